/*
 * Robolectric tests with native graphics drive MainActivity through clicks, touch drags and
 * colour-picker dialogs. They then check pixels drawn from the paint view or read back from the
 * saved PNG, along with swatch colours, visibilities, started intents and dialogs. open gives each
 * test a fresh activity. The helpers idle the main looper after every click, so posted work has
 * run before the assertions read the state.
 */
package www.glistersoft.com.artboard;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.graphics.Color.BLACK;
import static android.graphics.Color.RED;
import static android.graphics.Color.WHITE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import www.glistersoft.com.artboard.activities.About;
import www.glistersoft.com.artboard.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    MainActivity activity;
    /**
     * Kept as a plain View and driven only by touch events and draw, so the tests see it as a user
     * would.
     */
    View paintView;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        paintView = view(R.id.paintView);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        // Idling the main looper runs anything the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int background(int id) {
        // This fails with ClassCastException if the view's background is not a plain colour.
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    // Down at the first point, moves through the others, up at the last.
    void drag(float... p) {
        for (int i = 0; i < p.length; i += 2) {
            // Example: drag(20, 20, 100, 20, 100, 100) sends DOWN at (20,20), MOVE at (100,20) and
            // UP at (100,100); with two points there is no MOVE, and with one point only DOWN is
            // sent, so the stroke never ends.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == p.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Down and event times and meta state are all 0; only the action and position matter
            // here.
            paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[i], p[i + 1], 0));
        }
    }

    int pixel(int x, int y) {
        // It renders the view afresh at its laid-out size, so a stroke still in progress would
        // show too.
        Bitmap bitmap = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
        paintView.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    // Opens a swatch's picker, picks red in its square and presses the button.
    AlertDialog pick(int swatch, int button) {
        click(swatch);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The touch lands at the square's right edge on its top row; the tests then expect RED
        // from it.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        dialog.getButton(button).performClick();
        // Idling lets the button's listener apply the colour before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Art Board").listFiles();
        // listFiles gives null when the folder doesn't exist yet, so that becomes an empty array
        // and a count of 0.
        return files == null ? new File[0] : files;
    }

    @Test
    public void startShowsBrushSwatchesAndBannerOnlyOnline() {
        assertEquals(activity.getResources().getColor(R.color.selectedColor), background(R.id.brush));
        assertEquals(BLACK, background(R.id.chooseColorView));
        assertEquals(WHITE, background(R.id.bgColorView));
        assertEquals(View.GONE, view(R.id.paintSizeView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
        // With no active network, only a newly set-up activity is checked for the hidden banner;
        // the existing one is not rechecked, hence the relaunch.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
    }

    @Test
    public void brushFollowsTheFinger() {
        drag(20, 20, 100, 20, 100, 100);
        // (60,20) lies on the first segment; (60,60) is in the corner the L shape leaves empty.
        assertEquals(BLACK, pixel(60, 20));
        assertEquals(WHITE, pixel(60, 60));
    }

    @Test
    public void lineJoinsStartAndEnd() {
        click(R.id.line);
        drag(20, 20, 100, 20, 100, 100);
        // Only start and end count, so the diagonal from (20,20) to (100,100) passes (60,60),
        // while (60,20) on the finger's route stays white.
        assertEquals(BLACK, pixel(60, 60));
        assertEquals(WHITE, pixel(60, 20));
    }

    @Test
    public void rectangleHasTheTwoCorners() {
        click(R.id.rectangle);
        // The drag goes from bottom-right to top-left; (20,60) is on the sorted rectangle's left
        // edge, and the centre stays white because shapes are only outlined.
        drag(100, 100, 20, 20);
        assertEquals(BLACK, pixel(20, 60));
        assertEquals(WHITE, pixel(60, 60));
    }

    @Test
    public void ovalLiesInsideTheRectangle() {
        click(R.id.oval);
        drag(20, 20, 100, 100);
        // The oval fits inside 20..100 and so touches the left edge at (20,60); the corner point
        // (22,22) is outside the curve.
        assertEquals(BLACK, pixel(20, 60));
        assertEquals(WHITE, pixel(22, 22));
    }

    @Test
    public void eraserBringsTheBackgroundBack() {
        drag(20, 50, 100, 50);
        click(R.id.eraser);
        // The vertical eraser stroke crosses the horizontal one at (60,50), while (30,50) is too
        // far left to be reached.
        drag(60, 20, 60, 100);
        assertEquals(WHITE, pixel(60, 50));
        assertEquals(BLACK, pixel(30, 50));
        pick(R.id.bgColorView, BUTTON_POSITIVE);
        // Eraser strokes are replayed in the current background colour, so the erased spot turns
        // red with the new background.
        assertEquals(RED, pixel(60, 50));
    }

    @Test
    public void sizePanelTogglesAndSetsTheWidth() {
        click(R.id.brush);
        click(R.id.add);
        // The default width is 20, so one press of add shows 21 with the size suffix.
        assertEquals("21" + activity.getString(R.string.progressEnd), ((TextView) view(R.id.tvSize)).getText().toString());
        click(R.id.minus);
        click(R.id.minus);
        assertEquals(19, ((SeekBar) view(R.id.sizeChanger)).getProgress());
        click(R.id.brush);
        assertEquals(View.GONE, view(R.id.paintSizeView).getVisibility());
        click(R.id.brush);
        drag(20, 50, 100, 50);
        // A drag hides the size panel that the second brush click reopened.
        assertEquals(View.GONE, view(R.id.paintSizeView).getVisibility());
        // A width of 19 centred on y=50 covers about 40.5 to 59.5, so y=62 stays white.
        assertEquals(WHITE, pixel(60, 62));
        ((SeekBar) view(R.id.sizeChanger)).setProgress(40);
        drag(20, 150, 100, 150);
        // After the seek bar moves to 40, a stroke at y=150 reaches from 130 to 170, so y=165 is
        // now covered.
        assertEquals(BLACK, pixel(60, 165));
    }

    @Test
    public void paintPickerSetsTheNextStrokesOnOkOnly() {
        AlertDialog dialog = pick(R.id.chooseColorView, BUTTON_NEGATIVE);
        // The paint picker offers transparency, while the background picker in the next test hides
        // it.
        assertEquals(View.VISIBLE, dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_alphaCheckered).getVisibility());
        // Cancel leaves the paint colour as it was.
        assertEquals(BLACK, background(R.id.chooseColorView));
        pick(R.id.chooseColorView, BUTTON_POSITIVE);
        assertEquals(RED, background(R.id.chooseColorView));
        drag(20, 20, 100, 20);
        assertEquals(RED, pixel(60, 20));
    }

    @Test
    public void backgroundPickerSetsTheCanvas() {
        AlertDialog dialog = pick(R.id.bgColorView, BUTTON_POSITIVE);
        assertEquals(View.GONE, dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_alphaCheckered).getVisibility());
        assertEquals(RED, background(R.id.bgColorView));
        assertEquals(RED, pixel(5, 5));
    }

    @Test
    public void undoTakesBackStepsAndColours() {
        // Undo on an empty history must do nothing and not fail.
        click(R.id.undo);
        drag(20, 50, 100, 50);
        pick(R.id.chooseColorView, BUTTON_POSITIVE);
        pick(R.id.bgColorView, BUTTON_POSITIVE);
        // History is stroke, PAINT red, BG red: the first undo drops the background change only,
        // so paint stays red and the canvas goes back to white.
        click(R.id.undo);
        assertEquals(RED, background(R.id.chooseColorView));
        assertEquals(WHITE, background(R.id.bgColorView));
        assertEquals(WHITE, pixel(5, 5));
        click(R.id.undo);
        // The second undo drops the paint change, and the stroke drawn earlier is still black.
        assertEquals(BLACK, background(R.id.chooseColorView));
        assertEquals(BLACK, pixel(60, 50));
        click(R.id.undo);
        // The third undo removes the stroke itself.
        assertEquals(WHITE, pixel(60, 50));
    }

    @Test
    public void clearEmptiesAndResets() {
        pick(R.id.chooseColorView, BUTTON_POSITIVE);
        pick(R.id.bgColorView, BUTTON_POSITIVE);
        click(R.id.line);
        drag(20, 20, 100, 100);
        click(R.id.clear);
        assertEquals(WHITE, pixel(60, 60));
        assertEquals(BLACK, background(R.id.chooseColorView));
        assertEquals(WHITE, background(R.id.bgColorView));
        // Clear also switches the tool back to brush, so the line button loses its highlight and
        // the next drag follows the finger.
        assertNull(view(R.id.line).getBackground());
        drag(20, 20, 100, 20, 100, 100);
        assertEquals(BLACK, pixel(60, 20));
        assertEquals(WHITE, pixel(60, 60));
    }

    @Test
    public void saveAsksForStorageThenWritesThePng() throws Exception {
        drag(20, 50, 100, 50);
        click(R.id.save);
        String[] permissions = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The request uses code 1, so the results below are delivered with that code.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Denied results (-1) must write nothing; granted ones (0) go on to save.
        activity.onRequestPermissionsResult(1, permissions, new int[]{-1, -1});
        assertEquals(0, saved().length);
        activity.onRequestPermissionsResult(1, permissions, new int[]{0, 0});
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved()[0].getPath()));
        byte[] png = Files.readAllBytes(saved()[0].toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(BLACK, bitmap.getPixel(60, 50));
        // The default width of 20 at y=50 covers 40 to 60, so y=70 is white in the decoded file.
        assertEquals(WHITE, bitmap.getPixel(60, 70));
    }

    @Test
    public void shareSendsThePng() {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        click(R.id.share);
        // Share opens a chooser, and the send intent it wraps is stored under EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(saved()[0].getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        click(R.id.about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());
        // Building About from the started intent checks that its layout inflates.
        Robolectric.buildActivity(About.class, intent).setup();
    }

    @Test
    public void rateDialogClosesOnlyByItsButtons() {
        click(R.id.rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back must not dismiss the rate dialog; only its own buttons do.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.later).performClick();
        assertFalse(dialog.isShowing());
        click(R.id.rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.rateApp).performClick();
        // The rate button opens a web page address for the app's package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=www.glistersoft.com.artboard"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backOffersShareThenSaveAndExit() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With nothing drawn, save-and-exit stays hidden in the exit dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.saveExit).getVisibility());
        dialog.findViewById(R.id.shareApp).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        drag(20, 50, 100, 50);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveExit).performClick();
        // Once there is a stroke and write permission, save-and-exit writes exactly one file and
        // finishes the activity.
        assertEquals(1, saved().length);
        assertTrue(activity.isFinishing());
    }
}
