/*
 * Drawing surface: a touch-down starts a Step whose path grows with each move, and onDraw paints
 * that path over an off-screen bitmap. On lift, the step joins the history and is drawn into the
 * bitmap for good. Colour changes are stored as path-less steps, so Redraw can rebuild both
 * colours and the whole picture from the history alone; undo and background changes work this way.
 * init must run before any touch or draw, because it creates the bitmap and canvas and calls
 * clear, which sets the tool, the colours and the background. Save and share both write the bitmap
 * as a new PNG.
 */
package www.glistersoft.com.artboard.paint_tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import www.glistersoft.com.artboard.R;

public class PaintView extends View {

    /**
     * One undoable step: a stroke or shape (with its path), or a change of the paint ("PAINT") or
     * background ("BG") colour (without one).
     */
    private static class Step {
        /**
         * Tool name for strokes, or "PAINT"/"BG" for colour changes.
         */
        final String action;
        /**
         * Colour and stroke width in pixels, taken when the step began; 0 for colour steps.
         */
        final int color, size;
        /**
         * Null for colour steps, which is how Redraw and IsDraw skip them.
         */
        final Path path;

        Step(String action, int color, int size, Path path) {
            this.action = action;
            this.color = color;
            this.size = size;
            this.path = path;
        }
    }

    /**
     * Full history in order; undo drops the tail, and Redraw replays it all.
     */
    private final ArrayList<Step> steps = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds every finished step; the stroke still under the finger is not in it yet.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Step current;
    private float startX, startY;
    private String action;
    private int size, color, bgColor;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void init(DisplayMetrics metrics) {
        // Sized to the screen rather than the view, so anything drawn past the screen's edge is
        // cut off.
        bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // clear leaves size alone, so undo and clear keep the width the user chose.
        size = 20;
        clear();
    }

    @Override
    protected void onDraw(Canvas c) {
        c.drawBitmap(bitmap, 0, 0, null);
        // The stroke still in progress is drawn on top each frame without touching the bitmap.
        if (current != null)
            draw(c, current);
    }

    private void draw(Canvas c, Step step) {
        // The eraser paints in whatever the background is now.
        paint.setColor(step.action.equals("ERASER") ? bgColor : step.color);
        // The shared Paint is set again on every call, so one step's colour or width never carries
        // over to the next.
        paint.setStrokeWidth(step.size);
        c.drawPath(step.path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                // Tool, colour and size are copied now, so changing them mid-drag or later doesn't
                // alter this step.
                current = new Step(action, color, size, new Path());
                current.path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                Shape(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Adding the lift point too means a quick tap-and-drag with no move events still
                // has its end point.
                Shape(x, y);
                steps.add(current);
                // The step is written into the bitmap once, and current becomes null so onDraw
                // stops drawing it on top.
                draw(canvas, current);
                current = null;
                break;
        }
        invalidate();
        // Returning true keeps the move and up events coming after the down.
        return true;
    }

    /**
     * Brush and eraser follow the finger; the other tools span the start point and (x, y).
     */
    private void Shape(float x, float y) {
        Path path = current.path;
        if (action.equals("BRUSH") || action.equals("ERASER")) {
            path.lineTo(x, y);
            return;
        }
        // Shapes are rebuilt from the start point each move, so only the latest finger position
        // counts: dragging (20,20)→(100,20)→(100,100) as a line gives one diagonal.
        path.reset();
        RectF rect = new RectF(startX, startY, x, y);
        // sort swaps the edges when dragging up or left: (100,100)→(20,20) becomes left 20, top
        // 20, right 100, bottom 100.
        rect.sort();
        if (action.equals("LINE")) {
            path.moveTo(startX, startY);
            path.lineTo(x, y);
        } else if (action.equals("RECTANGLE"))
            path.addRect(rect, Path.Direction.CW);
        else
            path.addOval(rect, Path.Direction.CW);
    }

    /**
     * Takes the colours from the steps and draws them again on the background.
     */
    private void Redraw() {
        // Colours fall back to black and white when no colour step exists; otherwise the last
        // PAINT and the last BG step win.
        color = Color.BLACK;
        bgColor = Color.WHITE;
        for (Step step : steps) {
            if (step.action.equals("PAINT"))
                color = step.color;
            else if (step.action.equals("BG"))
                bgColor = step.color;
        }
        // This must follow the colour pass, as background and eraser strokes both need the final
        // bgColor.
        bitmap.eraseColor(bgColor);
        for (Step step : steps)
            if (step.path != null)
                draw(canvas, step);
        invalidate();
    }

    public void SetAction(String action) {
        this.action = action;
    }

    public void SetPaintSize(int size) {
        this.size = size;
    }

    public int GetPaintSize() {
        return size;
    }

    /**
     * This sets the colour without recording a step, so the next Redraw (undo, background change,
     * clear) overrides it with the last PAINT colour or black.
     */
    public void SetCurrentColor(int color) {
        this.color = color;
    }

    public void ChangePaintColor(int color) {
        steps.add(new Step("PAINT", color, 0, null));
        this.color = color;
    }

    public void ChangeBackground(int color) {
        steps.add(new Step("BG", color, 0, null));
        // The full replay repaints erased areas in the new background too.
        Redraw();
    }

    public void Undo(LinearLayout paintSwatch, LinearLayout bgSwatch) {
        if (steps.isEmpty())
            return;
        // It removes the last step of any kind: with history stroke, PAINT red, BG red, one undo
        // brings back a white background with red paint.
        steps.remove(steps.size() - 1);
        Redraw();
        // The swatches take the colours Redraw just worked out from what is left of the history.
        paintSwatch.setBackgroundColor(color);
        bgSwatch.setBackgroundColor(bgColor);
    }

    public void clear() {
        steps.clear();
        action = "BRUSH";
        Redraw();
    }

    /**
     * Only strokes count; colour changes alone leave this false.
     */
    public boolean IsDraw() {
        for (Step step : steps)
            if (step.path != null)
                return true;
        return false;
    }

    public void SavePaintImage(Activity activity) {
        File file = WriteImage(activity);
        // Null means writing failed, and WriteImage has already shown why.
        if (file != null)
            Toast.makeText(activity, "Saved to " + file, Toast.LENGTH_LONG).show();
    }

    public void SharePaintImage(Activity activity) {
        File file = WriteImage(activity);
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            activity.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    /**
     * Writes the drawing as a new PNG in the app's folder of the public Pictures storage.
     */
    private File WriteImage(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // The result of mkdirs is not checked; if the folder can't be made, createTempFile below
        // throws and the catch reports it.
        dir.mkdirs();
        try {
            // createTempFile picks a new unique name starting with "drawing", so each save adds a
            // file instead of replacing one.
            File file = File.createTempFile("drawing", ".png", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (IOException e) {
            Toast.makeText(context, "Not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }
}
