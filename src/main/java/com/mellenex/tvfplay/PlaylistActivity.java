/*
 * Shows a series' seasons as swipeable tabs, each page backed by a season fragment. onCreate shows
 * an animated placeholder, reads ids and styling from the launching intent, wires the views, then
 * either fetches the seasons or, for a signed-out user, opens the sign-in screen. A successful
 * season response fills the pager adapter, may append an extras tab, picks the starting tab and,
 * after three seconds, swaps the placeholder for the content. onResume and onPause work as a pair:
 * the download tracker is opened and closed, the download receiver is registered and unregistered,
 * and screen telemetry is started and then posted.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import customobjects.responces.EpisodeBean;
import customobjects.responces.GetSeason;
import customobjects.responces.SeasonBean;
import customobjects.responces.TelemetryData;

import fragments.screens.SeasonFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.Telemetry;
import unnamed.SeasonPagerAdapter;
import unnamed.LocalBroadcaster;
import unnamed.ColorResolver;
import unnamed.BaseActivity3;
import unnamed.DownloadDatabase;

import utilities.TypefaceCache;
import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class PlaylistActivity extends BaseActivity3 {

    /**
     * Tab text colours and typefaces are resolved once in readIntentExtras and applied by
     * highlightTab.
     */
    private int selectedTabColor;
    private int unselectedTabColor;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    private TextView message;
    /**
     * Passed to the adapter as its selected index; Bundle.getInt gives 0 when the extra is absent.
     */
    private int rank;
    private String episodeId;
    private String seriesId;
    private String categoryId;
    private String seasonId;
    /**
     * The string "1" makes the tab after the last season the starting tab instead of the matched
     * season.
     */
    private String isExtra;
    private String seriesName;
    private FrameLayout rootLayout;
    private LinearLayout mainContentLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;
    private SeasonPagerAdapter pagerAdapter;
    /**
     * Opened in onResume and closed in onPause, so it is open only while this screen is resumed;
     * getActivityTracker hands it out.
     */
    private DownloadDatabase activityTracker;
    /**
     * Forwarded to the adapter as its autoplay flag; false when the intent does not carry it.
     */
    private boolean fromClip;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sync like, comment and watchlist state returned from the episode screen
        if (requestCode == 9090) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    EpisodeBean bean = data.getParcelableExtra("EPISODE_BEAN");

                    // Only the page currently on screen is updated; the null check covers the
                    // adapter returning no fragment for that position.
                    SeasonFragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                    if (fragment != null) {
                        EpisodeBean bean1 = fragment.getSelectedEpisode();
                        if (bean != null && bean1 != null) {
                            bean1.setIsLiked(bean.getIsLiked());
                            bean1.setmLikeCount(bean.getmLikeCount());
                            bean1.setmCommentCount(bean.getmCommentCount());
                            bean1.setAddToWatchList(bean.getAddToWatchList());
                            fragment.updateEpisode(bean1);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before any findViewById, and readIntentExtras must
        // run before initViews because initViews uses seriesName, categoryId and seriesId and may
        // call loadSeason, which reads the other extras.
        setContentView(R.layout.activity_playlist_v2);
        showSkeleton();
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes each registration made in onResume.
        activityTracker.close();
        LocalBroadcaster.getInstance(this).unregisterReceiver(downloadReceiver);
        try {
            // Telemetry needs a season title, so nothing is posted until at least one season has
            // been added.
            if (pagerAdapter.getSeasonCount() > 0) {
                int position = viewPager.getCurrentItem();
                String seasonName = pagerAdapter.getSeasonTitle(position).toString();
                String seasonId = pagerAdapter.getSeasonIdText(position);
                // The extras tab is built with id -1, so it is reported with an empty season id.
                if (seasonId.equals("-1")) {
                    seasonId = "";
                }
                Telemetry.updateCurrentScreen("PLAYLIST_PAGE", seasonName, seasonId, "SEASON");
                Telemetry.postScreenEvent(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activityTracker.open();
        // Tracking starts with empty details; onPause fills in the season name and id before
        // posting the event.
        Telemetry.startScreenTracking("PLAYLIST_PAGE","","","");
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "PLAYLIST_PAGE");
        Bundle params = new Bundle();
        params.putString("screen_name", "PLAYLIST_PAGE");
        FirebaseAnalytics.getInstance(this).logEvent("screen_open", params);
        // Registered only while resumed, so download snackbars appear only when this screen is in
        // front.
        LocalBroadcaster.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
    }

    @Override
    protected View getRootView() {
        return rootLayout;
    }

    // Local broadcast receiver
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The status defaults to -1 when missing, so only an intent that explicitly
                // carries 903 shows the snackbar.
                int status = intent.getIntExtra("download_status", -1);
                if (status == 903) {
                    AppUtils.showSavedSnackbar(PlaylistActivity.this, getRootView(),
                            getString(R.string.download_saved_to_my_downloads));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shows the skeleton and hides both message and content, then requests the seasons for
     * categoryId and seriesId with two fixed arguments of 1; without a connection the generic
     * error is shown at once and no request is made.
     */
    public void loadSeason() {
        setLoadingState(View.VISIBLE, View.GONE, View.GONE);
        if (AppUtils.isNetworkConnected(this)) {
            Call<GetSeason> call = ApiClient.getApiRetrofit(this).create(ApiService.class).getSeason(categoryId, seriesId, 1, 1);
            call.enqueue(new Callback<GetSeason>() {

                // Captured when the callback object is built, just before enqueue, so the logged
                // durations cover the whole request.
                long startTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<GetSeason> call, Response<GetSeason> response) {
                    // UI work is skipped once the activity is finishing, but the error telemetry
                    // below still runs.
                    if (!isFinishing()) {
                        try {
                            GetSeason seasonResponse = response.body();
                            if (seasonResponse != null) {
                                if (seasonResponse.getStatus().equals("success")) {
                                    // Example: three seasons with extras set to 1 give a page
                                    // count of four, and seasonIndex starts at 2, the last season,
                                    // in case no id matches.
                                    int tabPos = seasonResponse.getSeasonBeans().length;
                                    int seasonIndex = tabPos - 1;

                                    pagerAdapter.setPageCount(seasonResponse.getExtras() == 1 ? tabPos + 1 : tabPos);
                                    pagerAdapter.setContentId(seasonResponse.getName());
                                    pagerAdapter.setShowTitle(episodeId);
                                    pagerAdapter.setSelectedIndex(rank);
                                    pagerAdapter.setAutoPlay(fromClip);
                                    for (int i = 0; i < tabPos; i++) {
                                        SeasonBean season = seasonResponse.getSeasonBeans()[i];
                                        season.setSeasonDisplayName(seasonResponse.getSeasonDisplayName());
                                        season.getTelemetryData().setEnSeasonDisplayName(seasonResponse.getTelemetryData().getEnSeasonDisplayName());
                                        // Integer.parseInt on the intent's strings throws for a
                                        // null or non-numeric id, which lands in the catch below
                                        // and shows the generic error.
                                        season.setCategoryId(Integer.parseInt(categoryId));
                                        season.setSeriesId(Integer.parseInt(seriesId));
                                        // Picks the tab of the season named in the intent; with
                                        // duplicate ids the last match wins.
                                        if (season.getSeasonId() == Integer.parseInt(seasonId)) {
                                            seasonIndex = i;
                                        }
                                        pagerAdapter.addSeason(season);
                                    }

                                    // For extras the tab after the last season is opened
                                    if (!isExtra.equals("1")) {
                                        tabPos = seasonIndex;
                                    }

                                    if (seasonResponse.getExtras() == 1) {
                                        // The extras tab gets season id -1, the value onPause maps
                                        // to an empty id.
                                        SeasonBean extra = new SeasonBean(-1, getString(R.string.global_extras), "", "", Integer.parseInt(seriesId), Integer.parseInt(categoryId), 1, new TelemetryData("Extras"));
                                        pagerAdapter.addSeason(extra);
                                    }

                                    // The adapter is notified before setupTabs so the tab strip
                                    // already has one tab per page to decorate.
                                    pagerAdapter.notifyDataSetChanged();

                                    // setupTabs selects tab 0 first; setCurrentItem then moves the
                                    // pager to the chosen tab.
                                    setupTabs();
                                    viewPager.setCurrentItem(tabPos);

                                    // The content is revealed after a fixed three-second delay.
                                    // Retrofit on Android delivers callbacks on the main thread,
                                    // so this Handler posts to the main looper.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setLoadingState(View.GONE, View.GONE, View.VISIBLE);
                                        }
                                    }, 3000);
                                } else {
                                    message.setText(seasonResponse.getMessage());
                                    setLoadingState(View.GONE, View.VISIBLE, View.GONE);
                                }
                            } else {
                                message.setText(getString(R.string.global_something_went_wrong_internet));
                                setLoadingState(View.GONE, View.VISIBLE, View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                message.setText(getString(R.string.global_something_went_wrong_internet));
                                setLoadingState(View.GONE, View.VISIBLE, View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Non-2xx responses are logged with their HTTP code and URL, in addition to
                    // the error already shown to the user.
                    if (response != null && !response.isSuccessful()) {
                        String errorMsg = AppUtils.getErrorMessage(getApplicationContext(), response);
                        Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR",
                                errorMsg, response.code(), call.request().url().toString(), "SEASON", "get");
                    }
                }

                @Override
                public void onFailure(Call<GetSeason> call, Throwable t) {
                    // Reached for transport errors or an unreadable response body; the failure is
                    // logged with code -1.
                    try {
                        message.setText(getString(R.string.global_something_went_wrong_internet));
                        setLoadingState(View.GONE, View.VISIBLE, View.GONE);
                    } catch (Exception ex) {

                    }

                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR",
                            t.getMessage(), -1, call.request().url().toString(), "SEASON", "get");
                }
            });
        } else {
            message.setText(getString(R.string.global_something_went_wrong_internet));
            setLoadingState(View.GONE, View.VISIBLE, View.GONE);
        }

    }

    /**
     * Lets the season fragments reach the shared download tracker.
     */
    public DownloadDatabase getActivityTracker() {
        return activityTracker;
    }

    private void readIntentExtras() {
        // Outside portrait, on KitKat and newer, sticky immersive mode hides the status and
        // navigation bars.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        activityTracker = new DownloadDatabase(this);
        // getExtras is assumed non-null; any missing string extra stays null and fails later when
        // parsed or compared.
        Bundle bundle = getIntent().getExtras();
        categoryId = bundle.getString("category_id");
        seriesId = bundle.getString("series_id");
        seasonId = bundle.getString("season_id");
        episodeId = bundle.getString("episode_id");
        seriesName = bundle.getString("series_name");
        // Crash reports from this screen carry the series id under a SERIES key.
        FirebaseCrashlytics.getInstance().setCustomKey("event_meta_data", seriesId);
        FirebaseCrashlytics.getInstance().setCustomKey("event_meta_key", "SERIES");
        rank = bundle.getInt("rank");
        isExtra = bundle.getString("is_extra");
        fromClip = bundle.getBoolean("from_clip", false);
        boldTypeface = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Bold.otf", this);
        regularTypeface = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", this);
        selectedTabColor = ColorResolver.getColor(this, R.color.fluorescent_orange);
        unselectedTabColor = ColorResolver.getColor(this, R.color.white);
    }

    private void showSkeleton() {
        // Pulses ll_animate_layout; it is a different view id from the one animateSkeleton fades.
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.skeleton_alpha_animation);
        findViewById(R.id.ll_animate_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_animate_layout).startAnimation(alphaAnimation);
    }

    private void initViews() {
        rootLayout = (FrameLayout) findViewById(R.id.root_parent);
        message = findViewById(R.id.message);
        mainContentLayout = findViewById(R.id.ll_main_content);
        tabLayout = findViewById(R.id.tab_season_layout);
        viewPager = findViewById(R.id.season_pager);
        backButton = findViewById(R.id.btn_back);
        // The back button behaves exactly like the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter is attached and given the series name before the tab strip is linked to the
        // pager.
        pagerAdapter = new SeasonPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setSource(seriesName);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // The first selection event only moves the pager; every later one also restyles the
            // tabs through highlightTab.
            boolean isFirst = false;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (isFirst) {
                    highlightTab(tab.getPosition());
                }
                isFirst = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // A signed-out user is sent to the sign-in screen in a cleared task, with a target built
        // from the category and series ids, and no seasons are loaded here.
        if (AppUtils.isLoggedIn(this)) {
            loadSeason();
        } else {
            Intent intent = new Intent(this, UserConnectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("launch_target_activity", "https://api-services.example/season/" + categoryId + "/" + seriesId);
            startActivity(intent);
        }
        AppUtils.getStringPref(getApplicationContext(), getString(R.string.setting), getString(R.string.autoplay_toggle), "0");
    }

    private void setupTabs() {
        // The tab strip is hidden when the adapter reports fewer than two seasons; for example,
        // one season plus an extras tab still shows tabs if both count.
        if (pagerAdapter.getSeasonCount() < 2) {
            tabLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // The custom layout must contain android.R.id.text1, which highlightTab looks up.
                tabLayout.getTabAt(i).setCustomView(R.layout.tab_series_header_viewpager);
            }
            highlightTab(0);
            tabLayout.getTabAt(0).select();
        }
    }

    /**
     * The three values set the skeleton, error message and content visibility: loading is VISIBLE,
     * GONE, GONE; an error is GONE, VISIBLE, GONE; loaded content is GONE, GONE, VISIBLE.
     */
    private void setLoadingState(int skeletonState, int errorMsgState, int viewPagerState) {
        animateSkeleton(skeletonState);
        message.setVisibility(errorMsgState);
        mainContentLayout.setVisibility(viewPagerState);
    }

    private void animateSkeleton(final int visibility) {
        View skeleton = findViewById(R.id.episode_skeleton);
        // Fades the episode skeleton to the requested visibility over 500 milliseconds.
        AppUtils.fadeView(skeleton, visibility, 500);
        System.gc();
    }

    /**
     * Gives the tab at position the bold typeface and selected colour and every other tab the
     * regular typeface and white. An exception, such as a tab without a custom view, stops the
     * loop and leaves later tabs unstyled.
     */
    private void highlightTab(int position) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TextView selectedTab = tabLayout.getTabAt(i).getCustomView().findViewById(android.R.id.text1);
                if (i == position) {
                    selectedTab.setTypeface(boldTypeface);
                    selectedTab.setTextColor(selectedTabColor);
                } else {
                    selectedTab.setTypeface(regularTypeface);
                    selectedTab.setTextColor(unselectedTabColor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends through the same local broadcaster that downloadReceiver listens on, so a
     * download-completed intent sent here reaches it while this screen is resumed.
     */
    public void sendBroadcastIntent(Intent intent) {
        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
    }

}
