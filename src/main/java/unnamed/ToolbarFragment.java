/*
 * Base fragment for screens with a collapsing toolbar header. onCreateView looks up the header
 * views through the subclass's getRootView before delegating to the parent class, so getRootView
 * must already return the inflated layout at that point. The setup casts the context stored in
 * onAttach to Activity. On Lollipop and later, the toolbar is extended by the status bar height,
 * and the status bar is tinted with the primary color in onViewCreated and in onResume. Each
 * resume also shows a network-state snackbar in the view given by getSnackbarView.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;

import utilities.AppUtils;

public abstract class ToolbarFragment extends BaseFragment2 {

    protected Context context;
    protected Toolbar toolbar;
    protected AppBarLayout appBar;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected FrameLayout headerBannerContainer;
    protected View bannerTransLayer;
    protected TextView titleText;
    protected LinearLayout channelTabLayout;

    abstract protected View getSnackbarView();
    abstract public View getRootView();


    private void setupCastContainer() {
    }


    private void setupToolbar() {
        // The views come from the subclass layout; the title is searched inside the toolbar only,
        // so the layout must contain custom_toolbar.
        headerBannerContainer = (FrameLayout) getRootView().findViewById(R.id.fl_header_banner);
        collapsingToolbar = (CollapsingToolbarLayout) getRootView().findViewById(R.id.collapsing_toolbar);
        appBar = (AppBarLayout) getRootView().findViewById(R.id.appbar);
        bannerTransLayer = (View) getRootView().findViewById(R.id.banner_trans_layer);
        toolbar = (Toolbar) getRootView().findViewById(R.id.custom_toolbar);
        channelTabLayout = (LinearLayout) getRootView().findViewById(R.id.ll_tab_channel_details);
        titleText = (TextView) toolbar.findViewById(R.id.txt_title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            Rect rect = new Rect();
            ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Before the decor view is laid out rect.top reads 0, so the system status bar
            // dimension is used instead.
            int statusBarResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // When neither source gives a height, 0 is used and the toolbar keeps its size and
            // gets no top padding.
            int statusBarHeight = rect.top > 0 ? rect.top
                    : statusBarResId > 0 ? context.getResources().getDimensionPixelSize(statusBarResId) : 0;
            // Grows the toolbar by the status bar height and pads its content below it. For
            // example, a 56px toolbar with a 24px status bar becomes 80px with 24px of top padding.
            params.height += statusBarHeight;
            // setPadding replaces all four paddings, so left, right and bottom become 0.
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Whether the collapsing header draws its own title over the banner; the screens that show
     * their title in the toolbar turn it off.
     */
    public void setBannerEnabled(boolean enabled) {
        // collapsingToolbar is assigned only in setupToolbar, so this works only after
        // onCreateView has run.
        collapsingToolbar.setTitleEnabled(enabled);
    }

    private void updateSnackbar() {
        // When connected, an empty snackbar is shown and then dismissed from a post on its own
        // view, which runs after the UI thread's current work; when offline, the offline snackbar
        // is shown instead.
        if (AppUtils.isNetworkConnected(context)) {
            Snackbar snackbar = AppUtils.showEmptySnackbar(context, getSnackbarView());
            if (snackbar!=null) {
                snackbar.getView().post(new Runnable(){
                    public void run() {
                        snackbar.dismiss();
                    }
                });
            }
        } else {
            AppUtils.showOfflineSnackbar(context, getSnackbarView());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the later Activity casts, which require the fragment to be attached to an
        // Activity.
        this.context = context;

        CastSessionHelper.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setupToolbar();
        setupCastContainer();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        CastSessionHelper.getInstance();
        super.onResume();
        Window mWindow = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only while the window draws system bar backgrounds,
            // so the flag is added before the color is set.
            mWindow = ((Activity)context).getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            mWindow.setStatusBarColor(getResources().getColor(R.color.mprimary));
        }

        // The network-state snackbar is refreshed on every resume.
        updateSnackbar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the color is set here, without adding the flag; onResume adds the flag later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Activity)context).getWindow().setStatusBarColor(getResources().getColor(R.color.mprimary));
        }
    }

}
