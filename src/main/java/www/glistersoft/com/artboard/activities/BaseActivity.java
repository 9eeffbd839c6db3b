/*
 * Gives activities a network check and makes each subclass a click listener, leaving onClick for
 * the subclass to define.
 */
package www.glistersoft.com.artboard.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    public boolean IsNetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, and the check reports false.
        return info != null && info.isConnected();
    }
}
