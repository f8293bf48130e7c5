package unnamed;

import android.view.View;

/**
 * Base of the in-app web pages (WebViewActivity, WebViewFaqActivity, VideoWebActivity). Their root
 * view anchors the snackbars, including the network state that NetworkAwareActivity shows on each
 * resume.
 */
public abstract class WebBaseActivity extends NetworkAwareActivity {

    /** The page's root layout. */
    public abstract View getRootView();

    @Override
    protected View getSnackbarAnchor() {
        return getRootView();
    }
}
