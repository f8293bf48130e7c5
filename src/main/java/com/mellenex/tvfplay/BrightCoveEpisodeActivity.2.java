package com.mellenex.tvfplay;

import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.google.android.gms.analytics.Tracker;
import com.mellenex.tvfplay.baseactivities.AnalyticsSampleApp;
import com.mellenex.tvfplay.baseactivities.BaseActivity;
import unnamed.DownloadQueue;
import unnamed.EpisodeApi;
import unnamed.LanguageCodes;
import unnamed.OptionsDialog;
import unnamed.PlayerCallback;
import unnamed.RemoveWatchlistDialog;
import unnamed.ResolutionDialog;
import unnamed.SettingsDialog;
import unnamed.WatchTimeTracker;
import unnamed.auo;
import unnamed.et;
import unnamed.hg;
import utilities.ApiFetcher;
import utilities.AppUtils;
import utilities.SessionManager;

/**
 * Episode screen that plays a video and shows a comments page in a WebView, and takes the
 * callbacks of its dialogs, the player and the API fetchers.
 */
public class BrightCoveEpisodeActivity extends BaseActivity implements ResolutionDialog.ResolutionListener, OptionsDialog.OptionsListener, SettingsDialog.SettingsListener, RemoveWatchlistDialog.RemoveWatchlistListener, PlayerCallback, ApiFetcher.EpisodeApiFetcher.EpisodeFetcherListener , ApiFetcher.ReadNotificationFetcher.ReadNotificationListener , ApiFetcher.CommentFetcher.CommentFetcherListener {

    public EpisodeApi episodeApi;
    int layoutThreshold;
    private boolean isTracking;
    long playerHeartbeat = 60L;
    WatchTimeTracker appSettings;
    ObjectAnimator progressAnimator;
    ProgressBar downloadProgressBar;
    private ImageView closeIcon;
    private TextView closeLabel, episodeNameText;
    int accentColor;
    private DownloadManager downloadManager;
    private Handler mainHandler;
    private ImageView backButton;
    private Tracker analyticsTracker;
    private long sessionStartTime;
    private Context activityContext;
    LinearLayout bottomBar, contentLayout;
    ImageView fullscreenIcon, rewindButton;
    ImageView headerThumbnail, expandButton;
    WebView commentWebView;
    private ApiFetcher.CommentFetcher apiFetcher;
    private boolean isCommentsVisible = true;

    interface ActionCallback {
        void onFinished();

        void onFailed(String message);
    }

    int accentColor2, iconTint;
    int savedWidth, savedHeight;
    private int heartbeatInterval = 10;
    private DownloadQueue downloadQueue;
    private ApiFetcher.EpisodeApiFetcher episodeFetcher;
    private ApiFetcher.ReadNotificationFetcher commentFetcher;
    String baseUrl;
    String headerHtml;
    String footerHtml;
    String contentSubtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.getInstance().setUserId("");
        sessionStartTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setAllowReturnTransitionOverlap(true);
        }
        setContentView(R.layout.activity_brightcove_episode_v2);
        episodeNameText = findViewById(R.id.txt_geo_restriction);
        closeLabel = findViewById(R.id.txt_start_browsing);
        activityContext = this;

        closeIcon = findViewById(R.id.iv_episode_bg);
        backButton = findViewById(R.id.iv_series_bg);


        if (Build.VERSION.SDK_INT >= 21) {

            // The enter transition waits for the background image, and the 800 ms post is a
            // fallback so the screen still starts if the image never reports back.
            supportPostponeEnterTransition();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPostponedTransitionOnce();
                }
            }, 800);

            if (getIntent() != null && getIntent().hasExtra("trans_bg_url")) {

                Glide.with(this).load(getIntent().getStringExtra("trans_bg_url")).d().listener(new RequestListener<String, et>() {
                    @Override
                    public boolean onException(Exception e, String model, hg<et> target, boolean isFirstResource) {
                        startPostponedTransitionOnce();
                        // Returning false lets Glide still put the image into its target after
                        // this callback.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(et resource, String model, hg<et> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        startPostponedTransitionOnce();
                        return false;
                    }
                }).into(closeIcon);
                if (getIntent().hasExtra("is_not_from_album")) {
                    // Defaults to true when the extra is missing, and is only read on API 21+ with
                    // a trans_bg_url extra.
                    isCommentsVisible = getIntent().getBooleanExtra("is_not_from_album", true);
                    Glide.with(this).load(getIntent().getStringExtra("trans_bg_url")).d().into(backButton);

                }
            } else {
                closeIcon.setVisibility(View.GONE);

                backButton.setVisibility(View.GONE);
            }

        } else {
            closeIcon.setVisibility(View.GONE);

            backButton.setVisibility(View.GONE);
        }
        // initSettings runs before the rest because it creates mainHandler, which CommentBridge
        // posts to.
        showSkeleton();
        initSettings();
        initComponents();
        initViews();
        initPlayer();
        setupWebView();
        loadEpisodeData();
    }

    /**
     * Reached from the timeout, the image failure and the image success, so the flag makes sure
     * the transition starts only once.
     */
    private void startPostponedTransitionOnce() {
        try {
            if (!isTracking) {
                isTracking = true;
                supportStartPostponedEnterTransition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSettings() {
        // The stored value is doubled, so the default "10" gives 20. Text that is not a number
        // throws NumberFormatException.
        heartbeatInterval = Integer.valueOf(AppUtils.getSetting(this, getString(R.string.setting), getString(R.string.video_heartbeat), "10")) * 2;
        episodeApi = auo.a(this).a(EpisodeApi.class);
        downloadQueue = new DownloadQueue(this);
        downloadQueue.load();
        appSettings = WatchTimeTracker.getInstance(this);
        accentColor2 = ContextCompat.getColor(this, R.color.maccent);
        iconTint = ContextCompat.getColor(this, R.color.light_gray);
        accentColor = ContextCompat.getColor(this, R.color.georestriction);
        MainActivity.setSwipeEnabled(true);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        episodeFetcher = new ApiFetcher.EpisodeApiFetcher();
        apiFetcher = new ApiFetcher.CommentFetcher();
        commentFetcher = new ApiFetcher.ReadNotificationFetcher();
        episodeFetcher.setEnabled(false);
        apiFetcher.setEnabled(false);
        commentFetcher.setEnabled(false);
        analyticsTracker = ((AnalyticsSampleApp) getApplication()).getTracker();


        String languageCode = LanguageCodes.getLanguageCode(getBaseContext());
        // Facebook comments page, split where the commented URL goes between headerHtml and footerHtml
        headerHtml = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"></head><body style=\"background-color:#000000\"><div id=\"fb-root\"></div><script>(function(d, s, id) {  var js, fjs = d.getElementsByTagName(s)[0];  if (d.getElementById(id)) return;  js = d.createElement(s); js.id = id;  js.src = \"//connect.facebook.net/" + (TextUtils.isEmpty(languageCode) || languageCode.equalsIgnoreCase("en") ? "en_US" : "hi_IN") + "/sdk.js#xfbml=1&version=v2.5&appId=" + AppUtils.getSetting(this, getString(R.string.setting), getString(R.string.facebook_id_comment), "0") + "\";  fjs.parentNode.insertBefore(js, fjs);}(document, 'script', 'facebook-jssdk'));</script><div class=\"fb-comments\" data-href=\"";
        // The script calls JSInterface.commentLoaded, commentAdded and commentRemoved, which match
        // the methods of CommentBridge.
        footerHtml = "\" data-numposts=\"10\" colorscheme=\"dark\"></div></body><script>window.fbAsyncInit = function(){FB.Event.subscribe('xfbml.render', function(response){JSInterface.commentLoaded();});FB.Event.subscribe('comment.create', function(response){JSInterface.commentAdded(response.commentID);});FB.Event.subscribe('comment.remove', function(response){JSInterface.commentRemoved(response.commentID);});};</script></html>";
        baseUrl = "http://videoplay.example";

        layoutThreshold = (int) AppUtils.dpToPx(this, 120.0F);
        playerHeartbeat = Long.parseLong(AppUtils.getSetting(this, getString(R.string.setting), getString(R.string.player_heartbeat), "60"));
        // 240 x 135 dp is a 16:9 size.
        savedWidth = (int) AppUtils.dpToPx(this, 240.0F);
        savedHeight = (int) AppUtils.dpToPx(this, 135.0F);
        downloadProgressBar = findViewById(R.id.up_next_progress_bar);

        // The setting is in seconds plus half a second, so the default 7 gives 7 * 1000 + 500 =
        // 7500 ms for the bar to go from 0 to 100.
        Integer animationDelay = Integer.valueOf(AppUtils.getSetting(this, getString(R.string.setting), getString(R.string.watchnext_seconds), 7)) * 1000 + 500;
        progressAnimator = ObjectAnimator.ofInt(downloadProgressBar, "progress", 0, 100);
        progressAnimator.setDuration(animationDelay);
        // Built on the main looper, so anything posted here runs on the UI thread whichever thread
        // posts it.
        mainHandler = new Handler(Looper.getMainLooper());

    }


    /**
     * JavaScript calls these methods on a WebView thread, not the UI thread.
     */
    private class CommentBridge {
        CommentBridge() {}

        @JavascriptInterface
        public void commentLoaded() {
            mainHandler.post(new Runnable() { //this runs on the UI thread
                @Override
                public void run() {
                    showCommentsView();
                }
            });
        }

        @JavascriptInterface
        public void commentAdded(String data) {
            // Only the part before the first underscore is sent, so "123_456" gives "123". An id
            // with no underscore is sent whole.
            String[] responses = data.split("_");
            // 1 marks an added comment.
            submitComment(1, responses[0]);
        }

        @JavascriptInterface
        public void commentRemoved(String data) {
            String[] responses = data.split("_");
            submitComment(0, responses[0]); // 0 for remove comment
        }
    }
}
