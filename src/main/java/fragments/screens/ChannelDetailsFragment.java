/*
 * Shows one channel's detail screen: a header banner, the logo, name, follower count and
 * description, plus a pager of one or two content tabs, with controls to follow, unfollow and
 * toggle notifications. The channel comes in as a parcelable argument in onCreate. onCreateView
 * shows a skeleton picked by tab type, and onViewCreated binds the views, sets up the tabs and
 * calls bindChannel. Page fragments then report through onContentLoaded, which hides the skeleton
 * and sends the one-time load telemetry and tooltips. Follow and notification clicks go to the
 * REST API through callFollowApi and updateNotificationStatus, whose responses update the shared
 * channel object, the icons and the follower text, and post EventBus events. App-bar offset
 * listeners fade the toolbar and status bar and show or hide the header title while the page
 * scrolls.
 */
package fragments.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.player.model.FollowUnFollowFromChannel;
import com.mellenex.tvfplay.player.model.FollowUnFollowFromEpisode;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.utils.RxEventBus;

import customobjects.responces.DefaultResponse;
import customobjects.responces.channeldetails.ChannelDetailsCategory;
import customobjects.responces.channeldetails.Tabs;

import customview.TooltipPopup;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ChannelTabsAdapter;
import unnamed.ColorResolver;
import unnamed.EnableNotificationDialog;
import unnamed.Navigator;
import unnamed.ScreenNavigator;
import unnamed.Telemetry;
import unnamed.ToolbarFragment;
import unnamed.UnfollowDialog;

import utilities.AppUtils;
import utilities.Logger;
import utilities.TextExpander;
import utilities.TypefaceCache;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

/**
 * Implements both dialog listener interfaces so UnfollowDialog and EnableNotificationDialog, which
 * bindChannel shows through getChildFragmentManager, report their outcome back to this fragment.
 */
public class ChannelDetailsFragment extends ToolbarFragment implements UnfollowDialog.UnfollowDialogListener, EnableNotificationDialog.EnableNotificationDialogListener {

    /**
     * Inflated in onCreateView; getRootView returns it, and showFilterPopup looks up its anchor
     * view inside it.
     */
    private View rootView;
    /**
     * Stays null until onViewCreated finds it; onContentLoaded returns early while it is null, so
     * load reports that arrive earlier are only recorded in the flags.
     */
    private View skeletonLayout;

    /**
     * Copied from the channel's telemetry data in onCreate and passed to almost every telemetry
     * call; they stay null when the channel argument is absent.
     */
    private String enName, enEpisodeId;
    /**
     * Becomes true once the load telemetry and tooltips have fired; onSaveInstanceState stores it
     * so a recreated fragment does not send them again.
     */
    private boolean isCalled = false;
    /**
     * Set in onAttach; trackChannelLoaded reports the milliseconds elapsed since this moment as
     * the load duration.
     */
    private long loadStartTime;
    private Context context;

    /**
     * Retrofit service built in onAttach; both follow and notification requests go through it.
     */
    private ApiService channelApi;

    /**
     * One mutable model shared by the whole screen: the API callbacks and the EventBus handler
     * change its following flag, notification status and follower count, and later reads see those
     * changes.
     */
    private ChannelDetailsCategory channel;
    private ChannelTabsAdapter pagerAdapter;
    private TabLayout tabLayout;

    /**
     * Resolved once in onCreate and applied by updateTabColors every time a tab is selected.
     */
    private int selectedTabColor, unselectedTabColor;
    private Typeface boldTypeface;
    /**
     * Holds the most recently opened filter popup; the row click handlers dismiss whichever
     * instance is stored here when they run.
     */
    private PopupWindow filterPopup;
    /**
     * Either "latest" or "popular"; showFilterPopup uses it to decide which row is highlighted,
     * and the row clicks replace it.
     */
    private String sortOrder = "latest";
    /**
     * Source page name, taken from the PARENT_PAGE argument or from the host Navigator; it is sent
     * as the telemetry source and chooses which open event trackChannelView logs.
     */
    private String parentPage;
    private CoordinatorLayout rootCoordinator;
    /**
     * Guard for trackChannelView so the channel-open event is sent at most once per fragment
     * instance.
     */
    private boolean telemetrySent = false;
    private ViewPager seriesPager;
    private View divider;

    private TextView channelNameText, followersText, descriptionText;
    private RelativeLayout followButtonContainer;
    private FrameLayout notificationContainer;
    private FrameLayout followingContainer;
    private ImageView notificationOnIcon;
    private ImageView notificationOffIcon;
    private ImageView followingIcon;
    private LinearLayout enabledView;
    private ImageView channelLogo;
    /**
     * Set by onContentLoaded; for a two-tab channel both must be true before the skeleton hides,
     * after which both are cleared again.
     */
    private boolean secondLoadDone = false;
    private boolean firstLoadDone = false;

    /**
     * Index into channel.getTabsList() for the page currently shown; the default-tab lookup and
     * pageChangeListener update it, and telemetry and the filter popup read it.
     */
    private int selectedTab = 0;

    @Override
    public void onEnableCancelled() {
        // The notification click shows the on icon before opening the dialog, so cancelling must
        // put the off icon back because nothing changed on the server.
        showNotificationOffIcon();
    }

    @Override
    public void onUnfollowConfirmed() {
        // The server answers an unfollow with code "204", and callFollowApi then brings back the
        // follow button and lowers the follower count.
        callFollowApi("unfollow", channel.getId() + "");
    }

    private void showNotificationOffIcon() {
        // Fades the on icon out and the off icon in over 300 ms, then switches the container to
        // the yellow background used for the off state.
        notificationOnIcon.animate().alpha(0f).setDuration(300).start();
        notificationOffIcon.animate().alpha(1f).setDuration(300).start();
        notificationContainer.setBackgroundResource(R.drawable.channel_icons_yellow_round_bg);
    }

    private void showNotificationToast(boolean wasEnabled) {
        // wasEnabled is the status before the toggle, so turning notifications off (true) shows
        // notification_off and turning them on (false) shows notification_on.
        AppUtils.showSnackbar(context,
                rootCoordinator,
                getString(wasEnabled ? R.string.notification_off : R.string.notification_on));
    }

    /**
     * EventBus subscriber, registered in onCreate and unregistered in onDestroy. Type 1 carries a
     * follow change and rebinds the whole header; any other type carries a notification change and
     * only animates the two icons and the container background.
     */
    @Subscribe
    public void followUnFollowFromEpisode(FollowUnFollowFromEpisode followUnFollowFromEpisode) {
        if (followUnFollowFromEpisode.getType() == 1) {
            channel.setFollowing(followUnFollowFromEpisode.isFollowed());
            if (followUnFollowFromEpisode.isFollowed()) {
                // A fresh follow starts with notifications off, which matches what the "201"
                // branch of callFollowApi does after a follow from this screen.
                channel.setNotificationStatus(false);
            }
            // bindChannel resets all header texts, icon states and follow visibility from the
            // model and installs the click listeners again.
            bindChannel(channel);
        } else {
            channel.setNotificationStatus(followUnFollowFromEpisode.isFollowed());
            if (channel.getNotificationStatus()) {
                notificationOnIcon.animate().alpha(1f).setDuration(300).start();
                notificationOffIcon.animate().alpha(0f).setDuration(300).start();
                notificationContainer.setBackgroundResource(R.drawable.channel_icons_black_round_bg);
            } else {
                notificationOnIcon.animate().alpha(0f).setDuration(300).start();
                notificationOffIcon.animate().alpha(1f).setDuration(300).start();
                notificationContainer.setBackgroundResource(R.drawable.channel_icons_yellow_round_bg);
            }
        }
    }

    @Override
    public void onEnableConfirmed() {
        // The off icon comes back because the dialog only sends the user to system settings; the
        // channel's notification status is not changed here.
        showNotificationOffIcon();
        Intent intent = new Intent();
        // The intent is built per API level: API 25 and up, including 26 and up, use the app
        // notification settings action with EXTRA_APP_PACKAGE; API 21 to 24 use the same action
        // with "app_package" and "app_uid" extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // On API 19 the intent is switched to the app's details settings page, addressed by a
        // package: URI built from the package name.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int applicationLoginStateCode, Intent dataIntent) {
        super.onActivityResult(requestCode, applicationLoginStateCode, dataIntent);
        // 11228 is the request code requireLogin passes with the login popup; a "success" STATUS
        // extra makes this publish RefreshStackPages(true) on RxEventBus.
        if (requestCode == 11228) {
            if (dataIntent != null && dataIntent.getStringExtra("STATUS").equalsIgnoreCase("success")) {
                RxEventBus.INSTANCE.publish(new RefreshStackPages(true));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The context kept here is used by almost every later method, and onCreate relies on it
        // already being set when it loads the typeface and colours.
        channelApi = ApiClient.getApiRetrofit(context).create(ApiService.class);
        // The load timer starts at attach time, so the reported load duration covers view creation
        // and the loading of every page.
        loadStartTime = System.currentTimeMillis();
        // the host activity must implement ScreenNavigator
        ScreenNavigator navigator = (ScreenNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration is paired with the unregister call in onDestroy, so events are delivered
        // for the whole life of the fragment instance, not just while its view exists.
        EventBus.getDefault().register(this);
        // requireNonNull throws NullPointerException when the fragment has no arguments at all;
        // channel can still be null when the key is missing.
        channel = Objects.requireNonNull(getArguments()).getParcelable("CHANNEL_DETAILS_CATEGORY");
        // The adapter is created here, before any view exists, so bindViews can attach it to the
        // pager as soon as the pager is found.
        pagerAdapter = new ChannelTabsAdapter(getChildFragmentManager(), channel);

        if (getArguments() != null && channel != null) {
            enName = channel.getTelemetryData().getEnName();
            enEpisodeId = channel.getTelemetryData().getEnEpisodeId();
            FirebaseCrashlytics.getInstance().setCustomKey("event_meta_data", enEpisodeId);
            FirebaseCrashlytics.getInstance().setCustomKey("event_meta_key", "CATEGORY");
        }
        // Restoring isCalled keeps a recreated fragment from logging the channel load and showing
        // the tooltips a second time.
        if (savedInstanceState != null)
            //isCalled : is telemetry sent
            isCalled = savedInstanceState.getBoolean("isCalled");

        boldTypeface = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Bold.otf", context);

        selectedTabColor = ColorResolver.resolveColor(context, R.color.fluorescent_orange);
        unselectedTabColor = ColorResolver.resolveColor(context, R.color.white_80_alpha);
        // Without a PARENT_PAGE argument, the host must implement Navigator.
        if (getArguments() != null && getArguments().containsKey("PARENT_PAGE"))
            parentPage = getArguments().getString("PARENT_PAGE");
        else
            parentPage = ((Navigator) context).getScreenName();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu, so only the channel menu and its
        // cast route button remain.
        menu.clear();
        inflater.inflate(R.menu.channel, menu);
        CastButtonFactory.setUpMediaRouteButton(context, menu,
                R.id.media_route_menu_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channel_details_v2, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // showSkeleton reads channel's tab list, so this step depends on onCreate having set
        // channel.
        showSkeleton(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuFilter) {
            // The filter popup is anchored to the ll_right_menu view inside rootView and opened
            // when the filter menu item is chosen.
            showFilterPopup(item.getActionView());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page listener is attached only between onResume and onPause; removing it here keeps
        // resume cycles from stacking duplicate listeners and stops tab telemetry while paused.
        seriesPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {

        super.onResume();
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "CHANNEL_PAGE");
        // A returning visit whose tracked screen label already equals this screen's name only
        // extends the screen time; every other case starts a new CHANNEL_PAGE tracking session
        // with the channel's telemetry ids.
        if (isReturningVisit() && Telemetry.screenState.getEventLabel().equals(screenName)) {
            Telemetry.updateScreenTime();
        } else {
            Telemetry.startScreenTracking("CHANNEL_PAGE", enName, enEpisodeId, "CATEGORY");
        }
        setBannerEnabled(false);
        seriesPager.addOnPageChangeListener(pageChangeListener);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "CHANNEL_PAGE");
        FirebaseAnalytics
                .getInstance(context)
                .logEvent("screen_open", bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate so the one-time load flag survives recreation.
        outState.putBoolean("isCalled", isCalled);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) context).setSupportActionBar(toolbar);
        skeletonLayout = view.findViewById(R.id.channel_details_skeleton_layout);
        // bindViews must run before the tab setup below, because it finds tabLayout, seriesPager
        // and divider and gives the pager its adapter.
        bindViews(view);
        if (channel != null) {
            String channelId = channel.getId()+"";
            // Only one and two tabs are handled; with any other count the tab strip and divider
            // keep whatever visibility the layout gives them.
            switch (channel.getTabsList().size()) {
                case 2:
                    divider.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    // setupWithViewPager builds one tab per adapter page, so setupTabs has to run
                    // after it to find the tabs it gives custom views.
                    tabLayout.setupWithViewPager(seriesPager);
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            updateTabColors(tab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    setupTabs();
                    break;
                case 1:
                    tabLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    // With a single page the only valid index is 0, whatever the default-tab
                    // lookup in bindViews picked.
                    selectedTab = 0;
                    break;
            }
            bindChannel(channel);
        } else {
            Logger.logDisabled("detailsPage", "channal Data null");
        }
    }

    @Override
    public void setScreenName() {
        // This is the name onResume compares with Telemetry's current screen label to tell a
        // returning visit from a new one.
        this.screenName = "CHANNEL_PAGE";
    }

    /**
     * get rootView ChannelDetailsFragment
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    protected View getSnackbarView() {
        return rootCoordinator;
    }

    /**
     * Sends the channel open event once
     */
    public void trackChannelView() {
        // A return here, or a channel that is null or has no tabs, sends nothing; in the latter
        // case telemetrySent stays false so a later call can still send the event. The
        // PLAY_FEED_PAGE parent gets the plain open event, every other parent gets one carrying
        // the selected tab's name, and a JSON failure falls back to the plain event.
        if (telemetrySent) {
            return;
        }
        if (channel != null && channel.getTabsList().size() > 0) {
            telemetrySent = true;
            if (parentPage.equals("PLAY_FEED_PAGE")) {
                Telemetry.logChannelOpened(context);
            } else {
                JSONObject m = new JSONObject();
                try {
                    m.put("type", channel.getTabsList().get(selectedTab).getName());
                    Telemetry.logChannelOpenedWithType(context, m);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Telemetry.logChannelOpened(context);
                }
            }
            // Apart from EPISODE_PAGE and FOLLOWING, screen tracking is restarted under the parent
            // page's own name.
            if (!parentPage.equals("EPISODE_PAGE") && !parentPage.equals("FOLLOWING")) {
                Telemetry.startScreenTracking(parentPage, parentPage, "", "");
            }
        }
    }

    /**
     * Bind views in ChannelDetailsFragment
     */
    private void bindViews(View view) {
        // When the view, the context or the attachment is missing, nothing is bound and every view
        // field stays null for the later methods that use them.
        if (view != null && context != null && isAdded()) {
            rootCoordinator = view.findViewById(R.id.cl_root_view_channel_details);
            ImageView bannerImage = view.findViewById(R.id.iv_header_banner);
            tabLayout = view.findViewById(R.id.tab_series_video_layout);
            seriesPager = view.findViewById(R.id.series_video_pager);
            divider = view.findViewById(R.id.hr_view_1);
            seriesPager.setAdapter(pagerAdapter);
            ImageView backButton = toolbar.findViewById(R.id.btn_back);

            channelNameText = view.findViewById(R.id.txt_episode_name);
            followersText = view.findViewById(R.id.txt_channel_followers);
            descriptionText = view.findViewById(R.id.txt_episode_description);
            followButtonContainer = view.findViewById(R.id.rl_follow_btn);

            notificationContainer = view.findViewById(R.id.flNotificationContainer);

            notificationOnIcon = view.findViewById(R.id.ivNotificationOn);
            notificationOffIcon = view.findViewById(R.id.ivNotificationOff);

            followingContainer = view.findViewById(R.id.flFollowingContainer);
            followingIcon = view.findViewById(R.id.ivFollowing);

            enabledView = view.findViewById(R.id.ll_enabled_view);

            channelLogo = view.findViewById(R.id.iv_channel_logo);

            // Click Listeners
            backButton.setOnClickListener(view1 -> ((Activity) context).onBackPressed());

            // A channel with a header image shows the banner, pushes the tab area down 203dp and
            // uses offsetListener for the fading toolbar; one without hides the banner, uses a
            // 100dp margin and a transparent app bar, and uses offsetListenerNoHeader.
            if (channel != null && !TextUtils.isEmpty(channel.getHeaderMobileUrl())) {
                headerBannerContainer.setVisibility(View.VISIBLE);
                appBar.addOnOffsetChangedListener(offsetListener);
                bannerImage.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> glide = Glide.with(context)
                        .load(channel.getHeaderMobileUrl())
                        .centerCrop();

                glide.into(bannerImage);
                // The value 203dp is converted to pixels for the screen and set as the top margin
                // of channelTabLayout inside the collapsing toolbar.
                int paddingTopChannelTab = (int) AppUtils.dpToPx(context, 203);
                CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) channelTabLayout.getLayoutParams();
                params.topMargin = paddingTopChannelTab;
                channelTabLayout.setLayoutParams(params);
            } else {
                headerBannerContainer.setVisibility(View.GONE);
                int paddingTopChannelTab = (int) AppUtils.dpToPx(context, 100);
                appBar.setBackgroundColor(0);
                CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) channelTabLayout.getLayoutParams();
                params.topMargin = paddingTopChannelTab;
                channelTabLayout.setLayoutParams(params);

                appBar.addOnOffsetChangedListener(offsetListenerNoHeader);
            }

            // initialTabSet is never reset in this class, so only the first bind of this fragment
            // instance expands the app bar and jumps to the default tab.
            if (!initialTabSet) {
                initialTabSet = true;
                if (channel == null || TextUtils.isEmpty(channel.getHeaderMobileUrl())) {
                    appBar.setExpanded(true, true);
                }
                // The tab whose name matches getDefaultTab case-insensitively becomes selectedTab;
                // if several match, the last one wins, and if none match selectedTab keeps its
                // value. For tabs [Series, Videos] with default "videos", selectedTab becomes 1.
                for (Tabs tabs : channel.getTabsList()) {
                    if (tabs.getName().equalsIgnoreCase(channel.getDefaultTab())) {
                        selectedTab = channel.getTabsList().indexOf(tabs);
                        int defaultTab = selectedTab;
                        // The jump is posted so it runs after the pager has laid out; the page
                        // listener is detached around setCurrentItem so moving to the default tab
                        // does not log a CHANNEL_TAB event.
                        seriesPager.post(() -> {
                            seriesPager.removeOnPageChangeListener(pageChangeListener);
                            seriesPager.setCurrentItem(defaultTab);
                            seriesPager.addOnPageChangeListener(pageChangeListener);
                        });
                    }
                }
            }
        }
    }

    /**
     * show skeleton page till data loaded
     */
    private void showSkeleton(View view) {
        // Chooses one of two skeleton layouts: skeleton_type2 when the relevant tab's type is
        // "series", and skeleton_type1 otherwise, both with the skeleton alpha animation.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.skeleton_alpha_animation);
        switch (channel.getTabsList().size()) {

            case 2:
                // For two tabs the default tab's type decides, with "series" kept when no tab name
                // matches the default; any other tab count shows neither skeleton.
                String channelDefaultTabType = "series";
                for (Tabs tab : channel.getTabsList()) {
                    if (tab.getName().equalsIgnoreCase(channel.getDefaultTab())) {
                        channelDefaultTabType = tab.getType();
                    }
                }
                if (channelDefaultTabType.equalsIgnoreCase("series")) {
                    view.findViewById(R.id.skeleton_type2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.skeleton_type2).setAnimation(animation);
                } else {
                    view.findViewById(R.id.skeleton_type1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.skeleton_type1).setAnimation(animation);
                }
                break;

            case 1:
                // Here the single tab's type is compared case-sensitively, whereas the two-tab
                // case uses equalsIgnoreCase.
                if (channel.getTabsList().get(0).getType().equals("series")) {
                    view.findViewById(R.id.skeleton_type2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.skeleton_type2).setAnimation(animation);
                } else {
                    view.findViewById(R.id.skeleton_type1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.skeleton_type1).setAnimation(animation);
                }
                break;
        }
    }

    //show tooltips with 800ms delay
    private void scheduleTooltips() {
        // A Handler created without a looper uses the calling thread's looper; showTooltips checks
        // the fragment's state again because 800 ms can pass after it has been detached.
        new Handler().postDelayed(() -> showTooltips(), 800);
    }

    private void showTooltips() {
        if (channel == null || context == null || !isAdded())
            return;

        // Shows at most one tooltip per call. The follow tooltip needs its preference unset, the
        // channel not followed and the follow button visible; failing that, the notification
        // tooltip needs its preference unset, notifications off and the follow button hidden.
        if (AppUtils.getBoolPref(context,
                getString(R.string.setting), "show_follow_channel_tooltip", true) &&
                !channel.isFollowing() && followButtonContainer.getVisibility() == View.VISIBLE) {
            showFollowTooltip(channel.getName(), followButtonContainer);
            // Clearing the preference right after showing means each tooltip appears only once
            // while that preference stays stored.
            AppUtils.putBoolPref(context,
                    getString(R.string.setting), "show_follow_channel_tooltip", false);
        } else if (AppUtils.getBoolPref(context,
                getString(R.string.setting), "show_enable_notification_tooltip", true) &&
                !channel.getNotificationStatus() && followButtonContainer.getVisibility() != View.VISIBLE) {
            showNotificationTooltip(notificationContainer);
            AppUtils.putBoolPref(context,
                    getString(R.string.setting), "show_enable_notification_tooltip", false);
        }
    }

    private void showNotificationTooltip(View target) {
        // Posting to the target waits for it to be laid out, so getLocationOnScreen and getHeight
        // return real values.
        target.post(() -> {
            TooltipPopup tooltip = new TooltipPopup(context, getString(R.string.enable_notification_hint));
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            Rect screenRect = new Rect();
            screenRect.left = location[0];
            screenRect.top = location[1];

            // The x position passed to show is the target's left edge minus the widths of
            // enabledView and followingContainer and 62dp; with left 900px, widths 200px and 100px
            // and 62dp as 124px, that gives 476px. The y position is the target's bottom edge.
            screenRect.right = screenRect.left - enabledView.getWidth() - followingContainer.getWidth() - (int) AppUtils.dpToPx(context, 62);
            screenRect.bottom = screenRect.top + target.getHeight();
            tooltip.show(target, screenRect.right, screenRect.bottom);

            // Closes the tooltip after five seconds unless the user has already dismissed it.
            new Handler().postDelayed(() -> {
                if (tooltip.isShowing())
                    tooltip.dismiss();
            }, 5000);


            //setup telemetry for tooltip show
            HashMap m2 = new HashMap();
            m2.put("source", "CHANNEL_PAGE");
            // Logs a HELP_OVERLAY event for the notification prompt with CHANNEL_PAGE as its
            // source, once for each time the tooltip is shown.
            Telemetry.logEventMapsSession(context, "HELP_OVERLAY", "PROMPT_NOTIFICATION", enEpisodeId, "CATEGORY", 0L, "success", null, m2, 0L);

        });
    }

    private void showFollowTooltip(String name, View target) {
        target.post(() -> {
            TooltipPopup tooltip = new TooltipPopup(context, String.format(getString(R.string.follow_channel_hint), name));
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            Rect screenRect = new Rect();
            screenRect.left = location[0];
            screenRect.top = location[1];
            // Names longer than nine characters move the tooltip further left by 2dp per
            // character: a 12-character name uses 32 + 24 = 56dp, while any name up to nine
            // characters uses a fixed 32dp.
            if (name.length() > 9) {
                screenRect.right = screenRect.left - target.getWidth() - (int) AppUtils.dpToPx(context, 32 + (name.length() * 2));
            } else {
                screenRect.right = screenRect.left - target.getWidth() - (int) AppUtils.dpToPx(context, 32);
            }
            screenRect.bottom = screenRect.top + target.getHeight();
            tooltip.show(target, screenRect.right, screenRect.bottom);

            new Handler().postDelayed(() -> {
                if (tooltip.isShowing())
                    tooltip.dismiss();
            }, 5000);

            //setup telemetry for tooltip show
            HashMap m2 = new HashMap();
            m2.put("source", "CHANNEL_PAGE");
            // Logs a HELP_OVERLAY event for the follow prompt with CHANNEL_PAGE as its source.
            Telemetry.logEventMapsSession(context, "HELP_OVERLAY", "PROMPT_FOLLOW", enEpisodeId, "CATEGORY", 0L, "success", null, m2, 0L);

        });
    }

    /**
     * Package-private flag that bindViews sets to limit the default-tab jump and app-bar expansion
     * to the first bind.
     */
    boolean initialTabSet;
    /**
     * Listener used when the channel has no header image: the toolbar stays opaque, and only the
     * header title is toggled by the scroll position.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListenerNoHeader = new AppBarLayout.OnOffsetChangedListener() {

        // assigned in first event
        int totalScrollRange = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // -1 marks that the scroll range has not been read yet; it is read on the first event
            // and then kept for the listener's lifetime.
            if (totalScrollRange == -1) {
                totalScrollRange = appBarLayout.getTotalScrollRange();
            }


            toolbar.setBackgroundColor(getResources().getColor(R.color.mprimary));


            collapsingToolbar.setScrimVisibleHeightTrigger(toolbar.getHeight());
            int tabHeight  = channelTabLayout.getHeight();
            int tabDiff = 100;
            tabHeight = tabHeight-tabDiff;
            // totalScrollRange + verticalOffset is the app-bar height still visible; the title
            // shows once that is at most the tab area height minus 100px. With range 600 and tab
            // height 400 the limit is 300, so offset -350 (250 left) shows the title.
            if (totalScrollRange + verticalOffset <= tabHeight) {
                showHeaderTitle(true);
            } else if (totalScrollRange + verticalOffset > tabHeight) {
                showHeaderTitle(false);
            }
        }
    };

    /**
     * Listener used when a header image is shown: it fades the status bar, toolbar and banner
     * overlay towards the primary colour as the app bar collapses, and toggles the title as in
     * offsetListenerNoHeader.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {

        // assigned in first event
        int totalScrollRange = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (totalScrollRange == -1) {
                totalScrollRange = appBarLayout.getTotalScrollRange();
            }
            // The app bar's Y goes from 0 towards -totalScrollRange as it collapses, so f runs
            // from 0 to -1. It is doubled above -0.5 and clamped to -1 below, so the alpha is
            // abs(255 * f): a quarter collapsed gives 127, and halfway or more gives 255.
            float f = (appBarLayout.getY() / appBarLayout.getTotalScrollRange());
            if (f > -0.5f) {
                f *= 2;
            } else {
                f = -1f;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = ((Activity) context).getWindow();

                // setStatusBarColor only takes effect when the window draws the system bar
                // backgrounds, so the flag is added before the colour is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.mprimary),
                        ((int) Math.abs(255 * f))));
            }

            toolbar.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.mprimary),
                    ((int) Math.abs(255 * f))));
            // The banner overlay is tinted only while the banner container is visible.
            if (headerBannerContainer.getVisibility() == View.VISIBLE) {
                bannerTransLayer.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.mprimary),
                        ((int) Math.abs(255 * f))));
            }


            collapsingToolbar.setScrimVisibleHeightTrigger(toolbar.getHeight());
            int tabHeight  = channelTabLayout.getHeight();
            int tabDiff = 100;
            tabHeight = tabHeight-tabDiff;
            if (totalScrollRange + verticalOffset <= tabHeight) {
                showHeaderTitle(true);
            } else if (totalScrollRange + verticalOffset > tabHeight) {
                showHeaderTitle(false);
            }
        }
    };

    /**
     * Records the selected page in selectedTab and logs a CHANNEL_TAB event with that tab's name;
     * onResume attaches it, onPause detaches it, and bindViews detaches it briefly while jumping
     * to the default tab.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectedTab = position;
            JSONObject m = new JSONObject();
            try {
                m.put("type", channel.getTabsList().get(selectedTab).getName());
                Telemetry.logEventWithCustomAlways(context, "CHANNEL_TAB", enName, enEpisodeId,
                        "CATEGORY", 0L, "success", "", m, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Setup TabLayout in ChannelDetailsFragment
     */
    private void setupTabs() {

        // Each tab gets the tab_profile_header_viewpager layout, and updateTabColors looks for
        // android.R.id.text1 inside it, so that layout must contain a view with that id.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tab_profile_header_viewpager);
            }
        }
        // Tab 0 is styled as selected at first; the default-tab jump posted by bindViews restyles
        // through the tab listener if another page becomes current.
        updateTabColors(0);
        tabLayout.getTabAt(0);
    }

    /**
     * Update TabLayout colors in ChannelDetailsFragment on selection
     */
    private void updateTabColors(int selected) {
        // Every tab gets the bold typeface; only the colour differs between the selected tab and
        // the rest. Tabs without a custom view are skipped, and any exception is printed and
        // ignored.
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    View v = tab.getCustomView();
                    if (v != null) {
                        TextView tabText = v.findViewById(android.R.id.text1);

                        if (i == selected) {
                            tabText.setTypeface(boldTypeface);
                            tabText.setTextColor(selectedTabColor);
                        } else {
                            tabText.setTypeface(boldTypeface);
                            tabText.setTextColor(unselectedTabColor);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mark content of ChannelDetailsFragment loaded on each tab
     *
     * @param loadCode - code for first and second load completed
     */

    void onContentLoaded(int loadCode) {
        // Page fragments report FIRST_LOAD_CODE or SECOND_LOAD_CODE; any other code sets no flag
        // but still goes through the checks below.
        switch (loadCode) {
            case FIRST_LOAD_CODE: {
                firstLoadDone = true;
                break;
            }
            case SECOND_LOAD_CODE: {
                secondLoadDone = true;
                break;
            }
        }

        // Reports arriving before onViewCreated has found the skeleton only set flags; for two
        // tabs they still count towards the pair needed later.
        if (skeletonLayout == null) {
            return;
        }
        // Single-tab channels hide the skeleton on any load
        if (channel.getTabsList().size() == 1) {
            skeletonLayout.setVisibility(View.GONE);

            if (isCalled == false) {
                isCalled = true;
                trackChannelLoaded();
                scheduleTooltips();
            }
        } else {
            // Multi page channels require both state flags to be true.
            if (firstLoadDone && secondLoadDone) {
                // Both flags are cleared once the pair is complete, so a later pair of reports
                // hides the already hidden skeleton again, while isCalled keeps the telemetry and
                // tooltips from repeating.
                firstLoadDone = false;
                secondLoadDone = false;
                skeletonLayout.setVisibility(View.GONE);
                if (isCalled == false) {
                    isCalled = true;
                    trackChannelLoaded();
                    scheduleTooltips();
                }
            }
        }

    }

    /**
     * The two codes page fragments pass to onContentLoaded; the only thing that matters is that
     * they differ.
     */
    static final int FIRST_LOAD_CODE = 111;
    static final int SECOND_LOAD_CODE = 112;


    /**
     * Send CHANNEL loaded event in Telemetry
     */
    private void trackChannelLoaded() {
        // Sends the CHANNEL load event with the parent page as source, the selected tab's name as
        // type, and the time since onAttach as duration; attaching at t and loading at t + 1500 ms
        // reports 1500.
        JSONObject m = new JSONObject();
        try {
            m.put("source", parentPage);
            m.put("type", channel.getTabsList().get(selectedTab).getName());
            Telemetry.logEventDelegate(context, "CHANNEL", enName, enEpisodeId, "CATEGORY", (System.currentTimeMillis() - loadStartTime), "success", "", m);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * function to get the sort order
     */
    private String getSortOrder() {
        return sortOrder;
    }

    /**
     * function to set the sort order
     */
    private void setSortOrder(String sort) {
        sortOrder = sort;
    }


    /**
     * show popup in channel details fragment
     */
    private void showFilterPopup(View view) {
        // Inflates the sort popup, highlights the current sort order, wires both rows and shows a
        // new PopupWindow each time it is called.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View popupView = inflater.inflate(R.layout.popup_more_channel_filter, null);

        LinearLayout mostPopular = popupView.findViewById(R.id.ll_most_popular);
        LinearLayout latestReleases = popupView.findViewById(R.id.ll_latest_releases);

        String sortOrder = getSortOrder();
        // Only "popular" and "latest" are ever stored; any other value would leave both rows with
        // their layout backgrounds.
        switch (sortOrder) {
            case "popular": {
                mostPopular.setBackgroundColor(ColorResolver.resolveColor(context, R.color.dark_jungle_green_with_alpha));
                latestReleases.setBackgroundColor(ColorResolver.resolveColor(context, R.color.onyx));
                break;
            }
            case "latest": {
                mostPopular.setBackgroundColor(ColorResolver.resolveColor(context, R.color.onyx));
                latestReleases.setBackgroundColor(ColorResolver.resolveColor(context, R.color.dark_jungle_green_with_alpha));
                break;
            }
        }
        //on popup item clicked
        mostPopular.setOnClickListener(view1 -> {
            // Each row logs the change through the current page's onFilterChanged, reloads every
            // page with the new order, stores it, dismisses the popup and expands the app bar. Any
            // exception is printed and swallowed, and the popup stays open if it happens before
            // the dismiss call.
            try {
                if (pagerAdapter != null) {
                    JSONObject m = new JSONObject();
                    try {
                        m.put("type", channel.getTabsList().get(selectedTab).getName());
                        m.put("value", "MOST_POPULAR");
                        pagerAdapter.getFragment(selectedTab).onFilterChanged(enName, enEpisodeId, m);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // All pages are refreshed, not just the visible one, so switching tabs
                    // afterwards shows the same order.
                    for (int pageIndex = 0; pageIndex < pagerAdapter.getCount(); pageIndex++) {
                        pagerAdapter.getFragment(pageIndex).refreshEpisodes("popular");
                    }

                    setSortOrder("popular");

                    filterPopup.dismiss();
                    appBar.setExpanded(true, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Unlike the popular row, this handler has no null check on pagerAdapter; an exception
        // from a null adapter would reach the outer catch.
        latestReleases.setOnClickListener(view12 -> {
            try {
                JSONObject m = new JSONObject();
                try {
                    m.put("type", channel.getTabsList().get(selectedTab).getName());
                    m.put("value", "LATEST_RELEASES");
                    pagerAdapter.getFragment(selectedTab).onFilterChanged(enName, enEpisodeId, m);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int pageIndex = 0; pageIndex < pagerAdapter.getCount(); pageIndex++) {
                    pagerAdapter.getFragment(pageIndex).refreshEpisodes("latest");
                }
                setSortOrder("latest");

                filterPopup.dismiss();
                appBar.setExpanded(true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The listeners read filterPopup when they are clicked, so assigning it after they are set
        // still lets them dismiss this instance.
        filterPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches close the popup; the transparent background drawable gives the window a
        // background so that behaviour also works on older platform versions.
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int xOff = (int) AppUtils.dpToPx(context, 0);
        int yOff = (int) AppUtils.dpToPx(context, 14f);
        // A zero horizontal offset and a negated 14dp vertical offset place the popup 14dp higher
        // than its normal drop-down position under ll_right_menu.
        filterPopup.showAsDropDown(rootView.findViewById(R.id.ll_right_menu), -xOff, -yOff);
    }

    protected void showHeaderTitle(boolean show) {
        if (show) {
            titleText.setVisibility(View.VISIBLE);
            // The title is set from the channel each time it is shown, so a changed name appears
            // the next time the title becomes visible.
            titleText.setText(channel.getName());
        } else {
            titleText.setVisibility(View.GONE);
        }
    }


    private void showNotificationOnIcon() {
        // Starting from 40% scale and overshooting back to full size makes the on icon pop in,
        // while the off icon fades out at the same time.
        notificationOnIcon.setScaleX(0.4f);
        notificationOnIcon.setScaleY(0.4f);
        notificationOnIcon.animate()
                .alpha(1f)
                .scaleX(1f).scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(300).start();
        notificationOffIcon.animate().alpha(0f).setDuration(300).start();
        notificationContainer.setBackgroundResource(R.drawable.channel_icons_black_round_bg);
    }

    /**
     * Fills the header from category and installs the follow, notification and following click
     * listeners again, replacing the earlier ones. Every call shown passes the channel field, so
     * the listeners read the same object the API callbacks change.
     */
    private void bindChannel(final ChannelDetailsCategory category) {
        String desc = category.getDescription();

        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(category.getLogoUrl())
                .centerCrop();
        // Glide loads the logo into channelLogo, center-cropped.
        requestBuilder.into(channelLogo);

        channelNameText.setText(category.getName());
        descriptionText.setText(desc);

        try {
            // The count is parsed as a number: "1" or "0" gives the singular word ("0 follower"),
            // "25" gives "25 followers". A value that does not parse, such as text with a
            // separator, goes to the catch branch and is shown as-is with the plural word.
            long nFollow = Long.parseLong(category.getFollowersCount());
            String followers = String.valueOf(nFollow);
            if (nFollow < 2) {
                String follower = getString(R.string.follower);
                followersText.setText(followers.concat(" ").concat(follower));
            } else {
                String followerss = getString(R.string.followers);
                followersText.setText(followers.concat(" ").concat(followerss));
            }
        } catch (Exception e) {
            String followerss_temp = getString(R.string.followers);
            followersText.setText(channel.getFollowersCount().concat(" ").concat(followerss_temp));
        }

        TextExpander.setupExpandableText(descriptionText,
                2, "...more", true,
                AppUtils.truncateText(desc, 100),
                AppUtils.truncateText(desc, 250));

        // This mirrors the two icon states used elsewhere: on means the black background, off
        // means the yellow one, each with a 300 ms cross-fade.
        if (category.getNotificationStatus()) {
            notificationOnIcon.animate().alpha(1f).setDuration(300).start();
            notificationOffIcon.animate().alpha(0f).setDuration(300).start();
            notificationContainer.setBackgroundResource(R.drawable.channel_icons_black_round_bg);
        } else {
            notificationOnIcon.animate().alpha(0f).setDuration(300).start();
            notificationOffIcon.animate().alpha(1f).setDuration(300).start();
            notificationContainer.setBackgroundResource(R.drawable.channel_icons_yellow_round_bg);
        }
        // A followed channel hides the follow button and shows enabledView, which holds the
        // notification and following controls; a channel that is not followed shows the reverse.
        followButtonContainer.setVisibility(category.isFollowing() ? View.GONE : View.VISIBLE);
        enabledView.setVisibility(category.isFollowing() ? View.VISIBLE : View.GONE);

        followButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // guests need to log in unless the guest rules allow it
                if (!AppUtils.isGuest() || GuestRules.INSTANCE.getFollow_unfollow_channel())
                {
                    // The follow button shrinks to 35% of its current width, so 300px becomes
                    // 105px, over 300 ms. The notification container, following container and icon
                    // are made transparent first so they can fade in during the sequence.
                    int width = followButtonContainer.getWidth();
                    int toWidth = (int) ((width / 100.0f) * 35.0f);
                    notificationContainer.setAlpha(0);
                    followingContainer.setAlpha(0);
                    followingIcon.setAlpha(0);
                    enabledView.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(notificationContainer, "alpha", 1);
                    animator.setDuration(300);
                    ObjectAnimator followinganimator = ObjectAnimator.ofFloat(followingContainer, "alpha", 1);
                    followinganimator.setStartDelay(100);
                    followinganimator.setDuration(600);
                    ObjectAnimator followingIconanimator = ObjectAnimator.ofFloat(followingIcon, "alpha", 1);
                    followingIconanimator.setDuration(600);

                    // Chain: the width shrink starts the button fade-out after 100 ms; that fade's
                    // start triggers the following container fade-in after another 100 ms; its end
                    // triggers the icon fade-in; and that end triggers the notification container
                    // fade-in.
                    followingIconanimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animator.start();
                        }
                    });
                    ObjectAnimator followHideAnimator = ObjectAnimator.ofFloat(followButtonContainer, "alpha", 0);
                    followHideAnimator.setDuration(300);
                    followHideAnimator.setStartDelay(100);
                    followHideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            followingIconanimator.start();
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            followinganimator.start();
                        }
                    });
                    // Each animation frame writes the animated width into the layout params and
                    // requests a layout, because changing the params alone does not resize the
                    // view.
                    ValueAnimator widthAnimator = ValueAnimator.ofInt(followButtonContainer.getWidth(), toWidth);
                    widthAnimator.setDuration(300);
                    widthAnimator.addUpdateListener(valueAnimator -> {
                        followButtonContainer.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                        followButtonContainer.requestLayout();
                    });
                    widthAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The follow request is sent only after the shrink finishes; the
                            // screen already looks followed, and the "201" response then sets
                            // notifications off and raises the count.
                            callFollowApi("follow", category.getId() + "");
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            followHideAnimator.start();
                        }
                    });
                    widthAnimator.start();
                } else requireLogin("FOLLOW");
            }
        });

        notificationContainer.setOnClickListener(view -> {
            if (!AppUtils.isGuest() || GuestRules.INSTANCE.getChannel_notification()) {
                // When notifications are on, the click disables them through the API. When they
                // are off and the system allows notifications, it enables them. When the system
                // blocks them, the dialog asks the user to open settings instead.
                if (category.getNotificationStatus()) {
                    updateNotificationStatus(category.getNotificationStatus(), category.getId() + "");
                } else {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    if (notificationManager.areNotificationsEnabled()) {
                        updateNotificationStatus(category.getNotificationStatus(), category.getId() + "");
                    } else {
                        EnableNotificationDialog.newInstance().show(getChildFragmentManager(), EnableNotificationDialog.class.getName());
                        // The on icon is shown while the dialog is up; both dialog callbacks
                        // switch back to the off icon, since this path never changes the server
                        // status.
                        showNotificationOnIcon();
                        HashMap m2 = new HashMap();
                        m2.put("source", "CHANNEL_PAGE");
                        Telemetry.logEventMapsSession(context, "HELP_OVERLAY", "NOTIFICATION_SETTINGS", enEpisodeId, "CATEGORY", 0L, "success", null, m2, 0L);
                    }
                }
            } else requireLogin("CHANNEL_ACTION");
        });

        followingContainer.setOnClickListener(view -> {
            if (!AppUtils.isGuest() || GuestRules.INSTANCE.getFollow_unfollow_channel()) {
                // Confirmation comes back through onUnfollowConfirmed, which sends the unfollow
                // request; cancelling leaves everything as it is.
                UnfollowDialog.newInstance(String.format(getString(R.string.unfollow_s), channel.getName())).show(getChildFragmentManager(), UnfollowDialog.class.getName());
            } else requireLogin("UN_FOLLOW");
        });
    }

    /**
     * followStatus is "follow" or "unfollow". After a successful body, code "201" is treated as
     * followed and "204" as unfollowed; any other code changes nothing on screen but the
     * CHANNEL_ACTION success event is still logged with the request duration.
     */
    private void callFollowApi(String followStatus, String channelId) {
        long requestStartTime = System.currentTimeMillis();
        channelApi.checkChannelSubscription(followStatus, channelId).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response != null) {
                    DefaultResponse body = response.body();
                    if (body != null && body.getStatus().equals("success")) {
                        switch (body.getRespCode()) {
                            case "201":
                                channel.setNotificationStatus(false);
                                notificationOnIcon.animate().alpha(0f).setDuration(300).start();
                                notificationOffIcon.animate().alpha(1f).setDuration(300).start();
                                notificationContainer.setBackgroundResource(R.drawable.channel_icons_yellow_round_bg);
                                // After a follow, the notification tooltip may now qualify,
                                // because the follow button is about to be hidden and
                                // notifications are off.
                                scheduleTooltips();
                                try {
                                    long nFollow = Long.parseLong(channel.getFollowersCount());
                                    // Counts below 1000 are raised by one and larger ones stay
                                    // unchanged, so 999 becomes 1000 but 1000 stays 1000; the new
                                    // value is stored back on the channel.
                                    nFollow = nFollow < 1000 ? nFollow + 1 : nFollow;
                                    String followers = String.valueOf(nFollow);
                                    if (nFollow < 2) {
                                        String follower = context.getString(R.string.follower);
                                        followersText.setText(followers.concat(" ").concat(follower));
                                    } else {
                                        String followerss = context.getString(R.string.followers);
                                        followersText.setText(followers.concat(" ").concat(followerss));
                                    }
                                    channel.setFollowersCount(followers + "");
                                } catch (Exception e) {
                                    String followerss_temp = context.getString(R.string.followers);
                                    followersText.setText(channel.getFollowersCount().concat(" ").concat(followerss_temp));
                                }

                                // Type 1 marks a follow change; updateNotificationStatus posts
                                // type 2 for notification changes.
                                EventBus.getDefault().post(new FollowUnFollowFromChannel(true, 1));
                                followButtonContainer.setVisibility(View.GONE);
                                break;
                            case "204":
                                // The follow button grows back from 30px to 90dp while fading in,
                                // and the following controls are hidden.
                                final int toWidth = Math.round(AppUtils.dpToPx(context, 90));
                                followButtonContainer.setVisibility(View.VISIBLE);
                                final ValueAnimator widthAnimator = ValueAnimator.ofInt(30, toWidth);
                                Logger.logDisabled("TVFPlay", "toWidth ; " + toWidth);
                                final ObjectAnimator animator = ObjectAnimator.ofFloat(followButtonContainer, "alpha", 1);
                                animator.setDuration(300);
                                widthAnimator.setDuration(300);
                                widthAnimator.addUpdateListener(valueAnimator -> {
                                    followButtonContainer.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                                    followButtonContainer.requestLayout();
                                });
                                widthAnimator.addListener(new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        super.onAnimationStart(animation);
                                        animator.start();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                });
                                widthAnimator.start();
                                enabledView.setVisibility(View.GONE);
                                try {
                                    long nFollow1 = Long.parseLong(channel.getFollowersCount());
                                    // Mirrors the follow case: 5 becomes 4 and 1 becomes 0, which
                                    // shows as "0 follower"; counts of 1000 or more stay
                                    // unchanged.
                                    nFollow1 = nFollow1 < 1000 ? nFollow1 - 1 : nFollow1;
                                    String followers_temp = String.valueOf(nFollow1);
                                    if (nFollow1 < 2) {
                                        String follower = context.getString(R.string.follower);
                                        followersText.setText(followers_temp.concat(" ").concat(follower));
                                    } else {
                                        String followerss = context.getString(R.string.followers);
                                        followersText.setText(followers_temp.concat(" ").concat(followerss));
                                    }
                                    channel.setFollowersCount(followers_temp);

                                } catch (Exception e) {
                                    String followerss = context.getString(R.string.followers);
                                    followersText.setText(channel.getFollowersCount().concat(" ").concat(followerss));
                                }

                                EventBus.getDefault().post(new FollowUnFollowFromChannel(false, 1));
                                break;
                        }

                        HashMap<String, String> params = new HashMap<>();
                        params.put("source", "CHANNEL_PAGE");
                        Telemetry.logEventMaps(context, "CHANNEL_ACTION", followStatus.toUpperCase(), enEpisodeId, "CATEGORY",
                                (System.currentTimeMillis() - requestStartTime), "success", null, params);
                    } else if (!response.isSuccessful()) {
                        // Reached only when the body is missing or not "success" and the HTTP
                        // status is not a success; a 2xx response whose body status differs logs
                        // nothing at all.
                        String msg = AppUtils.getErrorMessage(getActivity(), response);
                        Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR",
                                (System.currentTimeMillis() - requestStartTime), "API_ERROR", msg, response.code(), call.request()
                                        .url().toString(), "CHANNEL", "get");
                    }
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                // Network failures have no HTTP status, so -1 is logged as the code alongside the
                // request URL.
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - requestStartTime), "API_ERROR",
                        t.getMessage(), -1, call.request().url().toString(), "CHANNEL", "get");
            }
        });
    }

    private void requireLogin(String reason) {
        ((ScreenNavigator) context).navigateUp();
        startActivityForResult(LoginPopupActivity.Companion.createIntent(context,
                "CHANNEL_PAGE", reason), 11228);
    }

    private void updateNotificationStatus(boolean status, String channelId) {
        long requestStartTime = System.currentTimeMillis();
        // status is the current state, so a channel with notifications on sends "disable" and one
        // with them off sends "enable".
        String notificationStatus = (status) ? "disable" : "enable";
        channelApi.checkNotification(notificationStatus, channelId).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response != null) {
                    DefaultResponse body = response.body();
                    if (body != null && body.getStatus().equals("success")) {
                        switch (body.getRespCode()) {
                            // Both "201" and "204" flip the state: the icon changes, the channel's
                            // status becomes !status, a type-2 event is posted, and the toast
                            // reports the change.
                            case "201":
                                //fallthrough
                            case "204":
                                if (status) {
                                    showNotificationOffIcon();
                                } else {
                                    showNotificationOnIcon();
                                }
                                channel.setNotificationStatus(!status);
                                EventBus.getDefault().post(new FollowUnFollowFromChannel(!status, 2));
                                showNotificationToast(status);
                                break;
                        }

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("source", "CHANNEL_PAGE");
                        // The event name follows the requested action, NOTIFICATION_ON for
                        // "enable" and NOTIFICATION_OFF otherwise, even when the response code was
                        // neither "201" nor "204".
                        Telemetry.logEventMaps(context, "CHANNEL_ACTION",
                                ((notificationStatus.equals("enable")) ? "NOTIFICATION_ON" : "NOTIFICATION_OFF"),
                                enEpisodeId, "CATEGORY", (System.currentTimeMillis() - requestStartTime), "success", null, params);
                    } else if (!response.isSuccessful()) {
                        // As in callFollowApi, only responses whose HTTP status is not a success
                        // are logged as failures here; a 2xx response with a non-"success" body
                        // logs nothing.
                        String msg = AppUtils.getErrorMessage(getActivity(), response);
                        Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR",
                                (System.currentTimeMillis() - requestStartTime), "API_ERROR", msg, response.code(), call.request()
                                        .url().toString(), "CHANNEL", "get");
                    }
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - requestStartTime), "API_ERROR",
                        t.getMessage(), -1, call.request().url().toString(), "CHANNEL", "get");
            }
        });
    }
}
