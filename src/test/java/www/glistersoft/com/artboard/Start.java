/*
 * Sets MainActivity up at the given screen size and density, renders its decor view with the
 * status-bar and window decoration, not just the content, into a bitmap, and writes that bitmap
 * out as a PNG. The qualifiers fix the width, height and density the layout is measured against,
 * so the picture stays the same from run to run.
 */
package www.glistersoft.com.artboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import www.glistersoft.com.artboard.activities.MainActivity;

/** The start: opens MainActivity at a phone's size and writes what it shows to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // setupActivity takes the activity through resume and lays out the window, so the decor
        // view has a real width and height to size the bitmap from.
        View view = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target doesn't exist there,
        // opening the stream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Printing the path makes the written picture easy to find in the test output.
        System.out.println("target/screen.png");
    }
}
