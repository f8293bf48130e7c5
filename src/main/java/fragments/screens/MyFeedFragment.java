/*
 * Shows the user's feed as tabs over a ViewPager. onCreate requests the tab list once, and the
 * response is padded to at least a videos tab and a series tab and bound to the pager.
 * onViewCreated rebinds the kept adapter and tabs when the view is rebuilt. A loading skeleton
 * stays up until onTelemetryEvent has received both list codes, and code 112 also sends a one-time
 * VIDEOS event. Selecting any tab but the first fades its badge, sends a last-seen update and,
 * once, a SHOWS event. An EventBus follow/unfollow event makes the next view creation show the
 * skeleton again.
 */
package fragments.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mellenex.tvfplay.EventTracker;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.player.model.FollowUnFollowFromChannel;

import customobjects.responces.DefaultResponse;
import customobjects.responces.DemographicCollection;
import customobjects.responces.channeldetails.Tabs;
import customobjects.responces.myfeed.UserFeedResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ColorResolver;
import unnamed.DemographicBaseFragment;
import unnamed.MyFeedPagerAdapter;
import unnamed.Navigator;
import unnamed.Telemetry;
import unnamed.VoidCallback;

import utilities.AppUtils;
import utilities.TypefaceCache;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class MyFeedFragment extends DemographicBaseFragment implements VoidCallback, MainActivity.TabRefreshable {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Tabs> tabs;
    private View skeletonLayout;
    private AppBarLayout appBar;
    /**
     * Set by the EventBus follow/unfollow handler and consumed by the next onCreateView, which
     * shows the skeleton and expands the app bar.
     */
    private boolean refreshPending;
    /**
     * One-time flags for the SHOWS and VIDEOS telemetry events, saved in onSaveInstanceState and
     * restored in onCreate so a recreated fragment does not send them again.
     */
    private boolean seriesTelemetrySent = false;
    private boolean episodeTelemetrySent = false;
    /**
     * Last isNoFeed value reported with code 111; the SHOWS event sent from hideTabBadge includes
     * it.
     */
    private boolean noFeed = false;
    /**
     * VIDEOS or SHOWS; sent in onResume's screen-tracking object and passed to showToast.
     */
    String currentType = "VIDEOS";
    /**
     * Set by codes 112 and 111 of onTelemetryEvent; the skeleton hides once both are true, and
     * then both reset.
     */
    private boolean videosLoaded = false;
    private boolean seriesLoaded = false;
    /**
     * Loaded in onActivityCreated and used by updateTabColors.
     */
    private Typeface boldTypeface;
    private int selectedTabColor;
    private int unselectedTabColor;

    private void hideTabBadge(int position) {
        // Start time for the SHOWS event, taken before the fade and the last-seen request.
        long tim = System.currentTimeMillis();
        // The first tab never fades a badge, sends the last-seen update or triggers the SHOWS
        // event.
        if (position == 0)
            return;
        try {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null && tab.getCustomView() != null) {
                TextView tvTabTitle = (TextView) tab.getCustomView().findViewById(R.id.badge);
                // Fades the badge to transparent over 200 ms by alpha only; showBatchBadges never
                // sets it back to opaque.
                tvTabTitle.animate()
                        .alpha(0.0f)
                        .setDuration(200)
                        .start();
                // Each selection of a later tab that has a custom view sends another last-seen
                // update.
                setupToolbar();
            }
        } catch (Exception e) {
            // A failure here is printed and skipped, so the telemetry below still runs.
            e.printStackTrace();
        }

        //sent series telemetry if filter is selected to series.
        if (!seriesTelemetrySent) {
            // The flag is set before sending, so this fires at most once per saved-state lifetime,
            // on the first selection of any non-first tab.
            seriesTelemetrySent = true;
            sendTelemetry("SHOWS", noFeed, tim);
        }
    }

    private ApiService apiService;
    private View rootView;
    private Navigator homeListener;
    private long attachTime;

    private void updateTabColors(int selectedPosition) {
        try {
            // Every tab gets the bold typeface and only the color differs: with selectedPosition 1
            // of 2, tab 1 gets the selected color and tab 0 the unselected one. Reads
            // android.R.id.text1 from the custom view set in setupTabViews; any exception ends the
            // loop and is only printed.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    TextView tvTabTitle = (TextView) tab.getCustomView().findViewById(android.R.id.text1);
                    if (i == selectedPosition) {
                        tvTabTitle.setTypeface(boldTypeface); // Set bold typeface
                        tvTabTitle.setTextColor(selectedTabColor); // Set selected text color
                    } else {
                        tvTabTitle.setTypeface(boldTypeface); // Set bold typeface
                        tvTabTitle.setTextColor(unselectedTabColor); // Set unselected text color
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {

        // Sends the last-seen update. A success is ignored; only failures and HTTP errors are
        // logged under FEEDS_LAST_SEEN, with durations measured from requestStart, taken at
        // enqueue.
        Call<DefaultResponse> sessionReq = apiService.lastSeenUpdate();
        long requestStart = System.currentTimeMillis();
        sessionReq.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onFailure(retrofit2.Call<DefaultResponse> call, Throwable t) {
                long requestEnd = System.currentTimeMillis();
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", requestEnd - requestStart, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "FEEDS_LAST_SEEN", "get");
            }

            @Override
            public void onResponse(retrofit2.Call<DefaultResponse> call, Response<DefaultResponse> response) {
                long requestEnd = System.currentTimeMillis();
                if (response != null && !response.isSuccessful()) {

                    String message = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", requestEnd - requestStart, "API_ERROR", message, response.code(), call.request().url().toString(), "FEEDS_LAST_SEEN", "get");
                }
            }
        });

    }

    private MyFeedPagerAdapter pagerAdapter;

    private void loadUserFeed() {
        long requestStart = System.currentTimeMillis();
        Call<UserFeedResponse> call = apiService.getUserFeeds();
        call.enqueue(new Callback<UserFeedResponse>() {
            @Override
            public void onResponse(Call<UserFeedResponse> call, Response<UserFeedResponse> response) {
                // Responses that arrive after the fragment has been removed are dropped.
                if (isAdded()) {
                    UserFeedResponse data = response.body();
                    if (data != null && data.getStatus().equals("success")) {

                        tabs = data.getTabListData().getTabsList();

                        if (tabs == null)
                            tabs = new ArrayList<>();

                        // Pads the list to at least a videos tab and a series tab. No tabs gives
                        // the default pair. A single episode tab gets a series tab added. A single
                        // tab of any other type is replaced by the default pair. Two or more tabs
                        // are kept as sent.
                        if (tabs.size() == 0) {
                            tabs.add(new Tabs(getString(R.string.videos_tab), "episode", false));
                            tabs.add(new Tabs(getString(R.string.series_tab), "series", false));
                        } else if (tabs.size() == 1) {
                            if (tabs.get(0).getType().equals("episode"))
                                tabs.add(new Tabs(getString(R.string.series_tab), "series", false));
                            else {
                                tabs.clear();
                                tabs.add(new Tabs(getString(R.string.videos_tab), "episode", false));
                                tabs.add(new Tabs(getString(R.string.series_tab), "series", false));
                            }
                        }

                        // Uses the child fragment manager, so the pages belong to this fragment.
                        // viewPager and tabLayout are the ones bound in setupTabs, and
                        // onViewCreated reattaches this adapter after a view rebuild.
                        pagerAdapter = new MyFeedPagerAdapter(getChildFragmentManager(), tabs);
                        viewPager.setAdapter(pagerAdapter);

                        setupTabViews(tabs);

                        if (tabs != null) {
                            // Here the first tab's type picks currentType; onTabSelected later
                            // picks it by position.
                            if (tabs.get(0).getType().equals("episode"))
                                currentType = "VIDEOS";
                            else
                                currentType = "SHOWS";

                            homeListener.showToast(currentType);
                        }
                    } else if (!response.isSuccessful()) {
                        // Only an HTTP error is logged; a successful response whose body is null
                        // or not "success" leaves the tabs untouched.
                        long requestEnd = System.currentTimeMillis();
                        String message = AppUtils.getErrorMessage(getActivity(), response);
                        Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", requestEnd - requestStart, "API_ERROR", message, response.code(), call.request().url().toString(), "MY_FEED", "get");
                    }
                }
            }

            @Override
            public void onFailure(Call<UserFeedResponse> call, Throwable t) {
                if (isAdded()) {
                    long requestEnd = System.currentTimeMillis();
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", requestEnd - requestStart, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "MY_FEED", "get");

                }
            }
        });
    }

    private void setupTabs() {
        // refreshSession runs before the guards, so it is called even when the view is not ready.
        super.refreshSession();
        // With no view or context, or when detached, this returns early and leaves tabLayout and
        // viewPager unbound.
        if (rootView == null || context == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        CoordinatorLayout parent = (CoordinatorLayout) rootView.findViewById(R.id.root_parent);

        tabLayout = (TabLayout) rootView.findViewById(R.id.my_feed_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.my_feed_view_pager);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager, recolors the tabs, then handles the badge. Position 0 maps to
                // VIDEOS and any other position to SHOWS, and that value is stored as an analytics
                // parameter.
                viewPager.setCurrentItem(tab.getPosition());
                updateTabColors(tab.getPosition());
                hideTabBadge(tab.getPosition());
                if (tabs != null) {
                    if (tab.getPosition() == 0)
                        currentType = "VIDEOS";
                    else
                        currentType = "SHOWS";
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", currentType);
                    AppUtils.storeAnalyticsParams(map);
                    homeListener.showToast(currentType);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setStatusBarStyle() {
        // Lays content out behind the status bar and colors the bar mprimary; context must be an
        // Activity. Before Lollipop nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Activity) context).getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            int color = ColorResolver.resolveColor(context, R.color.mprimary);
            ((Activity) context).getWindow().setStatusBarColor(color);
        }
    }

    @Subscribe
    public void followUnFollowFromChannel(FollowUnFollowFromChannel event) {
        Log.d("MyFeedFragment", "followUnFollowFromChannel: called");
        // Can arrive while the view is destroyed, since the bus registration lasts from onCreate
        // to onDestroy; the flag takes effect only at the next onCreateView.
        refreshPending = true;
    }

    @Override
    public void execute() {
        if (pagerAdapter != null) {
            // Refreshes only the page now shown and expands the app bar; appBar is set in
            // onCreateView, so a view is needed.
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }
        appBar.setExpanded(true, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The font and the two tab colors are resolved once and reused by updateTabColors on every
        // selection.
        boldTypeface = TypefaceCache.loadTypeface(
                "fonts/AvenirNextLTPro-Bold.otf",
                context
        );

        selectedTabColor = ColorResolver.resolveColor(context, R.color.fluorescent_orange);
        unselectedTabColor = ColorResolver.resolveColor(context, R.color.white_80_alpha);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Start time for the one-time VIDEOS event sent from onTelemetryEvent.
        attachTime = System.currentTimeMillis();
        apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
        // The host activity must implement Navigator or this cast throws.
        homeListener = (Navigator) context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the one-time telemetry flags, under the same keys that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            episodeTelemetrySent = savedInstanceState.getBoolean("isEpisodeTelemetryCalled");
            seriesTelemetrySent = savedInstanceState.getBoolean("isSeriesTelemetryCalled");
        }
        // Registered for the whole fragment lifetime, not only while the view exists.
        EventBus.getDefault().register(this);
        // The tab request is sent once per fragment instance, so a view rebuild does not fetch the
        // tabs again.
        loadUserFeed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_feed, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        if (getArguments() != null) {
            getArguments().getString("PARENT_PAGE");
        }
        if (refreshPending) {
            refreshPending = false;
            startSkeletonAnimation(rootView);
            appBar.setExpanded(true, true);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", currentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A fresh visit, or a return while screen tracking holds another label, starts tracking
        // with currentType; a return to this same screen only extends the screen time.
        if (!isReturningVisit() || !Telemetry.screenState.getEventLabel().equals(screenName)) {
            Telemetry.startScreenTrackingWithObject("MY_FEED_PAGE", "MY_FEED_PAGE", "", "", jsonObject);
        } else {
            Telemetry.updateScreenTime();
        }
        setSwipeEnabled(false);

        setStatusBarStyle();

        // Tags crash reports and logs a screen_open analytics event with the fixed screen name on
        // every resume.
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "MY_FEED_PAGE");
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "MY_FEED_PAGE");
        FirebaseAnalytics mFA = FirebaseAnalytics.getInstance(context);
        mFA.logEvent("screen_open", bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSeriesTelemetryCalled", seriesTelemetrySent);
        outState.putBoolean("isEpisodeTelemetryCalled", episodeTelemetrySent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTabs();

        skeletonLayout = view.findViewById(R.id.my_feed_skeleton_layout);

        // After a view rebuild the kept adapter is attached to the new pager; on the first
        // creation there is none yet.
        if (pagerAdapter != null)
            viewPager.setAdapter(pagerAdapter);

        // Tabs already fetched: hide the skeleton and rebuild the tab views now, since
        // loadUserFeed's callback will not run again.
        if (tabs != null && tabs.size() > 0) {
            initSession();
            setupTabViews(tabs);

            if (tabs != null) {
                if (tabs.get(0).getType().equals("episode"))
                    currentType = "VIDEOS";
                else
                    currentType = "SHOWS";

                homeListener.showToast(currentType);
            }
        }
    }

    @Override
    public void setScreenName() {
        screenName = "MY_FEED_PAGE";
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void refreshOnReturn() {
    }

    void initSession() {
        // Needs onViewCreated to have found skeletonLayout.
        skeletonLayout.setVisibility(View.GONE);
    }

    public void setupCastContainer() {
        // Shows the skeleton again and waits for a new code 112; seriesLoaded is left unchanged,
        // so an earlier 111 still counts.
        videosLoaded = false;
        skeletonLayout.setVisibility(View.VISIBLE);
        startSkeletonAnimation(rootView);
    }

    @Override
    protected void hideLoading(){

    }

    private void showBatchBadges(List<Tabs> tabList) {
        try {
            // Matches tabs to tabList by index and only shows badges; none is hidden here. Any
            // exception, such as fewer list entries than tabs, is printed and ends the loop.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    TextView tvTabTitle = (TextView) tab.getCustomView().findViewById(R.id.badge);
                    if (tabList.get(i).isShowBatch()) {
                        tvTabTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupTabViews(List<Tabs> tabList) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // This layout supplies the text1 title and the badge used by updateTabColors,
                // showBatchBadges and hideTabBadge.
                tab.setCustomView(R.layout.tab_profile_header_viewpager);
            }
        }
        // Colors and selection start at tab 0, so at least one tab is needed, which the padding in
        // loadUserFeed ensures.
        updateTabColors(0);

        // select the first tab
        tabLayout.getTabAt(0).select();

        // show tab badges unless the user is a guest
        if (!AppUtils.isGuest())
            showBatchBadges(tabList);
    }


    private void startSkeletonAnimation(View headView) {
        // Acts on skeleton_type1 inside the given view, which is a different view from
        // skeletonLayout.
        Animation skeletonAnim = AnimationUtils.loadAnimation(getContext(), R.anim.skeleton_alpha_animation);
        headView.findViewById(R.id.skeleton_type1).setVisibility(View.VISIBLE);
        View skeleton = headView.findViewById(R.id.skeleton_type1);
        skeleton.setAnimation(skeletonAnim);
    }

    // 111 and 112 report the two feed lists as loaded; the skeleton is hidden once both have reported.
    public void onTelemetryEvent(int eventType, boolean isNoFeed) {
        // Other codes set no flag but still run the both-loaded check below.
        switch (eventType) {
            case 111:
                seriesLoaded = true;
                noFeed = isNoFeed;
                break;
            case 112:
                videosLoaded = true;
                // Sent once and timed from attachTime; when the feed is empty the event also
                // carries a NO_FEED title.
                if (!episodeTelemetrySent) {
                    episodeTelemetrySent = true;
                    long tim = attachTime;
                    sendTelemetry("VIDEOS", isNoFeed, tim);
                }
                break;
        }
        if (seriesLoaded && videosLoaded) {
            // Both flags reset, so the skeleton hides again only after another 111 and 112.
            seriesLoaded = false;
            videosLoaded = false;
            skeletonLayout.setVisibility(View.GONE);
        }
    }

    private void sendTelemetry(String type, boolean noFeed, long tim) {
        // Builds a type field, plus a NO_FEED title when the feed is empty, and passes it with the
        // start time tim to the host's trackEvent; a host that is not an EventTracker gets
        // nothing.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            if (noFeed) {
                jsonObject.put("title", "NO_FEED");
            }
            if (context instanceof EventTracker) {
                ((EventTracker) context).trackEvent("MY_FEED", tim, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDemographicsLoaded(DemographicCollection demographics) {
    }
}
