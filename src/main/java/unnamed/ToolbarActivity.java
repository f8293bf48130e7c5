package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.mellenex.tvfplay.R;

import utilities.AppUtils;

/**
 * Base of the offline screens with a toolbar (OfflineSavedVideosActivity). Tells the user when
 * the connection is gone or back, in snackbars on getAnchorView(), and once back online replays
 * the referral link saved while offline through handleDeepLink, as GoOfflineActivity does.
 */
public abstract class ToolbarActivity extends LocaleActivity {

    private Snackbar snackbar;
    /**
     * False when the opener has already shown that there is no connection
     * ("show_no_connection_on_page_open"); the first offline check then stays quiet.
     */
    private boolean showNoConnection = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNoConnection = getIntent().getBooleanExtra("show_no_connection_on_page_open", true);
    }

    /** The view the connection snackbars are anchored to. */
    protected abstract View getAnchorView();

    /** Tracks a referral link, or does nothing for an empty one. */
    protected abstract void handleDeepLink(Uri referralUri);

    /** Called on each connectivity change. */
    public void refreshConnectionState() {
        if (!AppUtils.isNetworkConnected(this)) {
            if (snackbar != null && snackbar.isShown()) snackbar.dismiss();
            if (showNoConnection) {
                AppUtils.showOfflineSnackbar(this, getAnchorView());
            }
            showNoConnection = true;
        } else {
            String uri = getSharedPreferences(getString(R.string.setting), 0)
                    .getString(getString(R.string.offline_referral_url), "");
            Uri referralUri = Uri.parse(uri);
            handleDeepLink(referralUri);
            snackbar = AppUtils.showConnectionEstablishedSnackbar(this, getAnchorView(), referralUri);
        }
    }
}
