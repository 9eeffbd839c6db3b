/*
 * Shows the about screen by inflating its layout once the activity is created.
 */
package www.glistersoft.com.artboard.activities;

import android.app.Activity;
import android.os.Bundle;

import www.glistersoft.com.artboard.R;

public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
