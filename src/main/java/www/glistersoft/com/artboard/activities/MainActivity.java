/*
 * Runs the drawing screen: it wires tool icons, a size slider and two color swatches to a
 * PaintView, and sends the toolbar clicks through one onClick switch. Tool buttons highlight their
 * icon, pass an action name to the paint view, copy the foreground swatch color into it and sync
 * the slider, whose changes flow back as the paint size. Save, share and save-on-exit first check
 * storage permission, record the pending request in action, and replay it from the permission
 * callback once granted. The back button and the rate button open small dialogs, and a banner ad
 * is loaded at start.
 */
package www.glistersoft.com.artboard.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import www.glistersoft.com.artboard.R;
import www.glistersoft.com.artboard.paint_tool.PaintView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MainActivity extends BaseActivity {


    /**
     * Request code passed by makeRequest; onRequestPermissionsResult only acts on results carrying
     * this value.
     */
    private static final int STORAGE_REQUEST_CODE = 1;
    SeekBar sizeChanger;
    LinearLayout paintSizeView;
    ImageView add, minus;
    PaintView paintView;
    ImageView brush, line, rectangle, oval, eraser, clear, undo;
    ImageView about, rate, share, save;
    TextView tvSize;
    LinearLayout chooseColorView;
    LinearLayout bgColorView;
    /**
     * Pending storage-dependent request ("SAVE", "SHARE" or "EXIT"), set before the permission
     * check so the permission callback knows what to do once access is granted; empty until the
     * first such click.
     */
    String action = "";
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The ad request is sent whether or not a network is found; only the banner's visibility
        // depends on the check below.
        MobileAds.initialize(this, getResources().getString(R.string.admobBannerAppId));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        if (IsNetAvailable())
        {
            adView.setVisibility(View.VISIBLE);
        }
        else
        {
            adView.setVisibility(View.GONE);
        }

        paintView = findViewById(R.id.paintView);
        // The paint view is initialised with the display metrics before any touch can reach it.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        paintView.init(displayMetrics);

        paintSizeView = findViewById(R.id.paintSizeView);
        add = findViewById(R.id.add);
        minus = findViewById(R.id.minus);
        sizeChanger = findViewById(R.id.sizeChanger);
        sizeChanger.setMax(100);
        // The change listener is attached further down, so this call only positions the bar; the
        // paint view is not told this size and tvSize gets no text until the bar moves again.
        sizeChanger.setProgress(20);
        paintSizeView.setVisibility(View.GONE);
        tvSize = findViewById(R.id.tvSize);
        tvSize.setVisibility(View.GONE);

        about = findViewById(R.id.about);
        rate = findViewById(R.id.rate);
        share = findViewById(R.id.share);
        save = findViewById(R.id.save);
        brush = findViewById(R.id.brush);
        line = findViewById(R.id.line);
        rectangle = findViewById(R.id.rectangle);
        oval = findViewById(R.id.oval);
        eraser = findViewById(R.id.eraser);
        undo = findViewById(R.id.undo);
        clear = findViewById(R.id.clear);
        chooseColorView = findViewById(R.id.chooseColorView);
        bgColorView = findViewById(R.id.bgColorView);

        // Brush starts highlighted, matching the tool the toolbar shows as chosen at launch.
        brush.setBackgroundColor(getResources().getColor(R.color.selectedColor));

        // Each view below is handled by onClick, which this activity overrides and registers as
        // the click listener.
        about.setOnClickListener(this);
        rate.setOnClickListener(this);
        share.setOnClickListener(this);
        save.setOnClickListener(this);
        add.setOnClickListener(this);
        minus.setOnClickListener(this);
        brush.setOnClickListener(this);
        line.setOnClickListener(this);
        rectangle.setOnClickListener(this);
        oval.setOnClickListener(this);
        eraser.setOnClickListener(this);
        undo.setOnClickListener(this);
        clear.setOnClickListener(this);
        chooseColorView.setOnClickListener(this);
        bgColorView.setOnClickListener(this);

        sizeChanger.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the paint size, so the size stays within the bar's
                // range 0 to 100 whenever it is set from here.
                paintView.SetPaintSize(progress);
                tvSize.setText(progress + getResources().getString(R.string.progressEnd));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Touching the canvas closes an open size panel; VisibleSizeChanger reopens it.
        paintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HideSizeChanger();
                // Returning false leaves the event unconsumed, so the paint view's own touch
                // handling still runs and drawing works.
                return false;
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids with no case here fall through and do nothing.
        switch (v.getId()) {
            case R.id.about:
                startActivity(new Intent(MainActivity.this, About.class));
                break;
            case R.id.rate:
                ShowRateDialog();
                break;
            case R.id.share:
                action = "SHARE";
                if (IsStoragePermissionOn())
                    paintView.SharePaintImage(MainActivity.this);
                break;
            case R.id.save:
                action = "SAVE";
                if (IsStoragePermissionOn())
                    paintView.SavePaintImage(MainActivity.this);
                break;
            case R.id.add:
                // SeekBar clamps to its range, so pressing add at 100 or minus at 0 leaves the bar
                // where it is; otherwise the listener writes the new value back, e.g. size 20
                // becomes 21.
                sizeChanger.setProgress(paintView.GetPaintSize() + 1);
                break;
            case R.id.minus:
                sizeChanger.setProgress(paintView.GetPaintSize() - 1);
                break;
            case R.id.brush:
                ChangeBgColor(brush);
                paintView.SetAction("BRUSH");
                ChangeCurrentColor();
                // Moves the bar to whatever size the paint view reports after the action change,
                // so the slider and the tool agree.
                sizeChanger.setProgress(paintView.GetPaintSize());
                VisibleSizeChanger();
                break;
            case R.id.line:
                ChangeBgColor(line);
                paintView.SetAction("LINE");
                ChangeCurrentColor();
                sizeChanger.setProgress(paintView.GetPaintSize());
                VisibleSizeChanger();
                break;
            case R.id.rectangle:
                ChangeBgColor(rectangle);
                paintView.SetAction("RECTANGLE");
                ChangeCurrentColor();
                sizeChanger.setProgress(paintView.GetPaintSize());
                VisibleSizeChanger();
                break;
            case R.id.oval:
                ChangeBgColor(oval);
                paintView.SetAction("OVAL");
                ChangeCurrentColor();
                sizeChanger.setProgress(paintView.GetPaintSize());
                VisibleSizeChanger();
                break;
            case R.id.eraser:
                // The eraser skips ChangeCurrentColor, so the paint view's current color is not
                // reset from the swatch for this action.
                ChangeBgColor(eraser);
                paintView.SetAction("ERASER");
                sizeChanger.setProgress(paintView.GetPaintSize());
                VisibleSizeChanger();
                break;
            case R.id.undo:
                // Both swatch views are handed to the paint view along with the undo.
                paintView.Undo(chooseColorView, bgColorView);
                break;
            case R.id.clear:
                // Swatches are reset to black paint on white background, so later reads of their
                // backgrounds by ChangeCurrentColor or OpenColorPicker start from these defaults.
                paintView.clear();
                chooseColorView.setBackgroundColor(getResources().getColor(R.color.black));
                bgColorView.setBackgroundColor(getResources().getColor(R.color.white));
                ChangeBgColor(brush);
                break;
            case R.id.chooseColorView:
                OpenColorPicker(v);
                break;
            case R.id.bgColorView:
                OpenColorPicker(v);
                break;


        }
    }

    /**
     * Clears the background of all five tool icons, then highlights only the given one, so exactly
     * one tool looks selected.
     */
    public void ChangeBgColor(ImageView view) {
        brush.setBackgroundResource(0);
        line.setBackgroundResource(0);
        rectangle.setBackgroundResource(0);
        oval.setBackgroundResource(0);
        eraser.setBackgroundResource(0);
        view.setBackgroundColor(getResources().getColor(R.color.selectedColor));
    }

    /**
     * Opens a color dialog seeded with the swatch's current color; alpha is offered for the paint
     * color but not for the background swatch.
     */
    public void OpenColorPicker(final View view) {
        boolean supportsAlpha;
        if (view != bgColorView)
            supportsAlpha = true;
        else
            supportsAlpha = false;
        // Requires the swatch background to be a plain color drawable, as set by
        // setBackgroundColor; another drawable type would fail this cast.
        ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
        new AmbilWarnaDialog(this, colorDrawable.getColor(), supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // The swatch is recolored first, then only the paint view property matching that
                // swatch is updated; cancelling changes nothing.
                view.setBackgroundColor(color);
                if (view == bgColorView) {
                    paintView.ChangeBackground(color);
                }
                if (view == chooseColorView) {
                    paintView.ChangePaintColor(color);
                }

            }
        }).show();
    }

    /**
     * Hides the panel and its size label together, and only when shown, so repeated canvas touches
     * are harmless.
     */
    public void HideSizeChanger() {
        if (paintSizeView.getVisibility() == View.VISIBLE) {
            paintSizeView.setVisibility(View.GONE);
            tvSize.setVisibility(View.GONE);
        }

    }

    /**
     * Toggles rather than just shows: tapping a tool while the panel is open closes it.
     */
    public void VisibleSizeChanger() {
        if (paintSizeView.getVisibility() == View.GONE) {
            paintSizeView.setVisibility(View.VISIBLE);
            tvSize.setVisibility(View.VISIBLE);
        } else {
            paintSizeView.setVisibility(View.GONE);
            tvSize.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true only if write access is already granted; otherwise starts the request and
     * returns false, leaving the work to onRequestPermissionsResult.
     */
    public boolean IsStoragePermissionOn() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            makeRequest();
            return false;

        } else {
            return true;
        }
    }

    /**
     * Asks for write and read access together under one request code.
     */
    protected void makeRequest() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                STORAGE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case STORAGE_REQUEST_CODE:
                // Only the first result, write access, is checked; a denial or an empty result
                // array leaves the pending action undone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replays whatever click triggered the request; "EXIT" saves then closes the
                    // activity, matching the save-and-exit button.
                    if (action.equals("SAVE"))
                        paintView.SavePaintImage(MainActivity.this);
                    else if (action.equals("SHARE"))
                        paintView.SharePaintImage(MainActivity.this);
                    else if (action.equals("EXIT"))
                    {
                        paintView.SavePaintImage(MainActivity.this);
                        finish();
                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Builds a title-less exit dialog whose wording and buttons depend on whether anything has
        // been drawn.
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog_view);
        TextView askTitle = dialog.findViewById(R.id.title);
        TextView shareApp = dialog.findViewById(R.id.shareApp);
        TextView saveExit = dialog.findViewById(R.id.saveExit);
        TextView exit = dialog.findViewById(R.id.exit);
        // With nothing drawn the save-and-exit option is hidden, leaving share and exit.
        if(paintView.IsDraw())
        {
            askTitle.setText("Do you want to save this before exit ?");
        }
        else
        {
            askTitle.setText("Do you want to exit ?");
            saveExit.setVisibility(View.GONE);
        }
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "Art Board is a very helpful drawing tool. Install now \n https://play.google.com/store/apps/details?id=www.glistersoft.com.artboard");
                intent.setType("text/plain");
                intent = Intent.createChooser(intent, "Share via");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Records "EXIT" first so that, if permission must still be asked, the callback saves and
        // finishes after it is granted.
        saveExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action = "EXIT";
                if (IsStoragePermissionOn())
                {
                    paintView.SavePaintImage(MainActivity.this);
                    dialog.dismiss();
                    finish();
                }
                dialog.dismiss();
            }
        });
        // Closes without saving.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Reads the foreground swatch color and makes it the paint view's current color; relies on the
     * swatch having a color drawable background.
     */
    public void ChangeCurrentColor() {
        ColorDrawable colorDrawable = (ColorDrawable) chooseColorView.getBackground();
        paintView.SetCurrentColor(colorDrawable.getColor());
    }

    /**
     * The dialog is shown before listeners are attached; since it cannot be cancelled, only these
     * two buttons close it.
     */
    public void ShowRateDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog_layout);
        dialog.setCancelable(false);
        TextView rateApp = dialog.findViewById(R.id.rateApp);
        TextView later = dialog.findViewById(R.id.later);

        dialog.show();

        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=www.glistersoft.com.artboard");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
