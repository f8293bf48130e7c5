package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import utilities.AppUtils;

/**
 * Base class for activities that show the network state whenever they are resumed.
 */
public abstract class NetworkAwareActivity extends ClipPreferencesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Returns the view the network snackbar is anchored to.
     */
    protected abstract View getSnackbarAnchor();

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to the activity while offline shows the offline
        // message again.
        checkConnectionAndNotify();
    }

    /**
     * Shows the offline message when there is no connection, otherwise dismisses the connected snackbar.
     */
    private void checkConnectionAndNotify() {
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showOfflineSnackbar(this, getSnackbarAnchor());
        } else {
            Snackbar snackbar = AppUtils.makeConnectedSnackbar(this, getSnackbarAnchor());
            // The dismiss is posted to the snackbar view's queue, so it runs after the current
            // resume pass.
            snackbar.getView().post(snackbar::dismiss);
        }
    }

}
