/*
 * Shows one episode page: it fetches the episode named by the launching intent's ids, builds an
 * Episode from the JSON reply, plays the video in an embedded YouTube player fragment and loads a
 * Facebook comments plugin into a WebView below the player. The first onResume calls handleIntent,
 * whose fetch result flows through onApiSuccess and onEpisodeLoaded into designEpisodePage.
 * Playback is started only by playVideoWhenReady, which needs a second call, so both the player's
 * load callback and the page's readiness path (tooltips or comments) must arrive. While resumed,
 * progressRunnable ticks each second to send watched and played durations, and onPause,
 * onBackPressed and onVideoEnded send the last position. Like and watchlist taps update the UI
 * first and are rolled back if the request fails, and a 405 or 406 reply switches the page into a
 * restricted mode that greys out the bottom actions.
 */
package com.mellenex.tvfplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.SharedElementCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import chromecast.activities.CommentsActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.baseactivities.BaseCastActivity;

import customobjects.BusEvent;
import customobjects.Episode;
import unnamed.NextEpisode;

import customview.font.AvenirBoldTextView;

import gcm.TVFFCMListenerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.Telemetry;
import unnamed.AppUpdateDialogFragment;
import unnamed.DeviceInfo;
import unnamed.DeviceInfo2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utilities.rest.ApiService;
import customobjects.responces.PutWatchList;
import customobjects.responces.EpisodeBean;
import unnamed.ForceUpdateDialog;
import unnamed.WatchlistDialog;
import customobjects.responces.TelemetryData;
import unnamed.WatchTimeTracker;

import utilities.ApiClient;
import utilities.ApiFetcher.CommentFetcher;
import utilities.ApiFetcher.EpisodeFetcher;
import utilities.ApiFetcher.ReadNotificationFetcher;
import utilities.ApiHelper;
import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.Logger;
import utilities.TypefaceCache;

public class YouTubeEpisodeActivity extends BaseCastActivity implements WatchlistDialog.WatchlistDialogListener,
        EpisodeFetcher.EpisodeFetcherListener, ReadNotificationFetcher.ReadNotificationListener,
        CommentFetcher.CommentFetcherListener {

    /**
     * Static, so the instance being replaced sees it: onActivityResult sets it before starting the
     * episode picked in the playlist, and onDestroy reads it to skip generating a new session id,
     * then clears it.
     */
    private static boolean returningFromPlaylist;
    /**
     * Icons and labels of the bottom action bar; updateLikeUi, updateWatchlistUi and
     * showGeoRestrictedUi recolor and relabel them.
     */
    ImageView bottomLikesIcon;
    ImageView bottomShareIcon;
    ImageView bottomDownloadIcon;
    ImageView bottomWatchlistIcon;
    ImageView playlistButton;
    TextView bottomLikesText;
    TextView bottomShareText;
    TextView bottomDownloadText;
    TextView bottomWatchlistText;
    /**
     * Tint for the liked and in-watchlist states; updateLikeUi reloads it from resources before
     * using it.
     */
    int accentColor;
    /**
     * Tint applied to every bottom action when the episode is geo or platform restricted.
     */
    int geoRestrictedColor;
    ScrollView bottomScrollView;
    LinearLayout downloadHelpContainer;
    LinearLayout watchlistHelpContainer;
    LinearLayout playlistHelpContainer;
    RelativeLayout downloadHelpTooltip;
    RelativeLayout watchlistHelpTooltip;
    RelativeLayout playlistHelpTooltip;
    /**
     * Retrofit service built in loadSettings; in this class it is used for the watchlist update
     * request.
     */
    public ApiService episodeApi;
    /**
     * Shared WatchTimeTracker instance: started in designEpisodePage, paused and resumed with the
     * activity, told the episode was viewed after ten seconds of play, and stopped when leaving by
     * back press.
     */
    WatchTimeTracker playbackTracker;
    RelativeLayout upNextContainer;
    /**
     * Up-next thumbnail size, 240 by 135 dp converted to pixels, a 16:9 box used both for the
     * Glide override and for laying out the up-next panel.
     */
    int upNextWidth;
    int upNextHeight;
    YouTubePlayerFragment youtubeFragment;
    /**
     * Drives the up-next progress bar from 0 to 100 over the configured countdown; ApiHelper
     * starts, resumes and cancels it.
     */
    ObjectAnimator upNextAnimator;
    ProgressBar upNextProgressBar;
    FrameLayout youtubePlayerContainer;
    /**
     * Set when the share sheet opens so onStop can log how long the share took.
     */
    long shareStartTime;
    TextView upNextDurationText;
    private ImageView episodeBackground;
    private View commentSkeleton;
    private Handler mainHandler;
    private ImageView seriesBackground;
    /**
     * Cached player position and duration in milliseconds, refreshed by progressRunnable,
     * savePlaybackPosition and onVideoEnded, so onPause can report them without querying the
     * player.
     */
    private long playerPosition;
    private long playerDuration;
    /**
     * Main-thread handler used to launch the standalone player 800 ms later, giving the activity
     * time to settle first.
     */
    private Handler delayedHandler;
    private TextView episodeTitleText;
    private TextView episodeDescriptionText;
    private ImageView channelLogoView;
    private LinearLayout episodeDetailsContainer;
    private LinearLayout videoErrorContainer;
    private TextView geoRestrictionText;
    private TextView startBrowsingText;
    /**
     * componentName and message hold the kind of restriction (GEO or PLATFORM) and the server
     * message; reportLimitFailure sends both.
     */
    private String componentName;
    private String message;
    /**
     * Local store for like, watchlist and comment counts; opened in onResume and closed in
     * onPause.
     */
    private AnalyticsTracker localEpisodeStore;
    private Toolbar toolbar;
    private WebView commentsWebView;
    private Tracker analyticsTracker;
    private EpisodeFetcher episodeFetcher;
    private CommentFetcher commentFetcher;
    private ReadNotificationFetcher readNotificationFetcher;
    private ImageView upNextCloseButton;
    private FrameLayout upNextImageContainer;
    private ImageView nextEpisodeImage;
    private AvenirBoldTextView upNextLandscapeLabel;
    private AvenirBoldTextView upNextPortraitLabel;
    private Space upNextBottomSpace;
    /**
     * Activity start time; the LIMIT event reports the time elapsed since it.
     */
    private long activityStartTime;
    Episode episode;
    MediaRouteButton mediaRouteButton;
    /**
     * The prefix and suffix wrap the HTML-encoded episode mapping URL to form the comments page
     * loaded into the WebView.
     */
    String commentsHtmlPrefix;
    String commentsHtmlSuffix;
    /**
     * Base URL passed to loadDataWithBaseURL; any WebView URL starting with it means the generated
     * comments page is showing rather than a page navigated to from it.
     */
    String siteUrl;
    /**
     * URL of the last page that finished loading in the comments WebView; null until the first
     * page finishes.
     */
    String currentPageUrl;
    TextView messageText;
    LinearLayout mainLayout;
    LinearLayout cancelCommentsButton;
    RelativeLayout commentsContainer;
    LinearLayout playerContainer;
    FrameLayout rootParent;
    /**
     * Root height loss in pixels (120 dp) above which layoutChangeListener treats the soft
     * keyboard as open and hides the player.
     */
    int keyboardHeightThreshold;
    /**
     * Bean sent back to the caller as EPISODE_BEAN on back press; it is only built for
     * unrestricted episodes, so it stays null on restricted pages.
     */
    EpisodeBean episodeData;
    LinearLayout socialBottomContainer;
    LinearLayout downloadBottomContainer;
    LinearLayout likesBottomContainer;
    LinearLayout shareBottomContainer;
    LinearLayout watchlistBottomContainer;
    /**
     * Makes onResume process the launching intent only once, not on every return to the page.
     */
    private boolean isFirstResume = true;
    /**
     * Half of a handshake with episodeDesigned: designEpisodePage loads the video itself when the
     * player is already up, otherwise onInitializationSuccess loads it because the page was
     * designed first.
     */
    Boolean playerReady = false;
    /**
     * Set at the start of onBackPressed; it blocks playVideoWhenReady and makes
     * onInitializationSuccess repeat the back press if the player comes up after the user left.
     */
    Boolean backPressed = false;
    Boolean episodeDesigned = false;
    /**
     * Mirrors the player's fullscreen state as reported by its fullscreen listener; read by back
     * handling, up-next and the playlist telemetry.
     */
    Boolean isFullscreen = false;
    /**
     * Set when the keyboard hid the player while it was not playing, so showPlayerPanel does not
     * start playback the user had not been running.
     */
    boolean pausedByUser = false;
    boolean shareRequested = false;
    /**
     * Push data: a non-empty campaignId adds the notification title and campaign id to the view,
     * error and watched-duration payloads.
     */
    private String notificationTitle = "";
    private String pushTitle = "";
    private String campaignId = "";
    /**
     * Telemetry ids from the episode's telemetry_data; telemetryVideoId holds the English name and
     * telemetryEpisodeId the English episode id, both sent with screen tracking and ad events.
     */
    private String telemetryEpisodeId = "";
    private String telemetryVideoId = "";
    /**
     * Ids from the launching intent, used to build the episode API path and, when no episode is
     * loaded, the id reported with player errors.
     */
    private String epId = "";
    private String sId = "";
    private String seId = "";
    private String catId = "";
    /**
     * Content URI of the saved episode image attached to the share; it stays null until
     * loadShareImage's background save finishes.
     */
    private Uri shareImageUri = null;
    boolean isLiked = false;
    boolean isInWatchlist = false;
    /**
     * Number of playVideoWhenReady calls so far; playback begins once it reaches two.
     */
    int visibilityCheckCount = 0;
    /**
     * True when the YouTube app is disabled or not installed, in which case back press simply
     * finishes the activity.
     */
    private boolean youtubeAppDisabled = false;
    /**
     * PARENT_PAGE extra; WATCH_NEXT skips the resume seek, and the value is sent as the source in
     * telemetry.
     */
    private String parentPage = "";
    String referredMetaData = "";
    /**
     * Set by onPlaying and cleared by onVideoEnded, so an end event is handled only once per
     * stretch of playback and ignored if nothing has played.
     */
    boolean readyToPlayNext = false;
    private Handler progressHandler = new Handler();
    /**
     * Seconds of playback counted by heartBeatCounter before a PLAYED_DURATION event is sent and
     * the counter reset; read from the player_heartbeat setting, default 60.
     */
    long heartBeatThreshold = 60L;
    /**
     * Seconds the player spent playing since the last PLAYED_DURATION report.
     */
    int heartBeatCounter = 0;
    /**
     * Set at video end so the counter stops growing; cleared when a video starts or the heartbeat
     * restarts.
     */
    boolean videoEnded = false;
    /**
     * progressRunnable reschedules itself only while this is true; stopHeartBeat clears it.
     */
    boolean heartBeatRunning = false;
    private Handler countdownHandler = new Handler();
    /**
     * Seconds of actual playback counted by countdownRunnable, reset on each video start.
     */
    private int startCheckCount = 0;
    /**
     * Set when the share sheet opens and cleared on resume; if onStop runs while it is set, the
     * share is logged with its elapsed time.
     */
    boolean shareInProgress = false;
    /**
     * Chooses which background is faded back in for the return transition on back press.
     */
    private boolean isNotFromAlbum = true;
    /**
     * Stops onPause from logging a second screen exit after onBackPressed has logged one.
     */
    private boolean stoppedByBackPress = false;
    /**
     * Holds back the first UNKNOWN player error; a second one, or onDestroy while this is set,
     * reports it, and onVideoStarted or onPlaying drops it.
     */
    private boolean unknownErrorPending = false;
    /**
     * Set when playback falls back to the standalone player; designEpisodePage then launches that
     * player, and onPause skips the screen-exit event.
     */
    private boolean backgroundedWithPlayer = false;
    /**
     * Ensures the postponed enter transition is started once even though several callbacks try to
     * start it.
     */
    private boolean transitionStarted = false;
    /**
     * heartBeatThresholdMs is heartBeatIntervalSeconds times 1000; with the default of 10 seconds,
     * a watched duration is sent every 10 played seconds and a position below 10000 ms is sent
     * again once it passes that mark.
     */
    private long heartBeatThresholdMs = 10L;
    private long heartBeatIntervalSeconds = 10L;
    /**
     * Set when the episode API answers 405 or 406; it suppresses playback telemetry and turns the
     * bottom actions into restriction messages.
     */
    boolean geoRestricted = false;

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout must be inflated before the views below are looked up; the start time is
        // taken right after so the LIMIT event measures from page creation.
        super.onCreate(bundle);
        ApiClient.getInstance().setSource("");
        this.setContentView(R.layout.layout_youtube_episode_v2);
        this.activityStartTime = System.currentTimeMillis();

        this.episodeBackground = (ImageView) this.findViewById(R.id.iv_episode_bg);
        this.seriesBackground = (ImageView) this.findViewById(R.id.iv_series_bg);
        // On API 21 and above the enter transition is postponed until the shared background image
        // loads, with an 800 ms timer as backstop so the transition starts even if Glide never
        // calls back.
        if (Build.VERSION.SDK_INT >= 21) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YouTubeEpisodeActivity.this.startTransitionOnce();
                }
            }, 800L);
            this.supportPostponeEnterTransition();
            if (this.getIntent() != null && this.getIntent().hasExtra("trans_bg_url")) {
                // Both Glide callbacks start the transition and return false, so Glide still puts
                // the image or error state into the view as usual.
                Glide.with(this).load(this.getIntent().getStringExtra("trans_bg_url")).dontAnimate().listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        YouTubeEpisodeActivity.this.startTransitionOnce();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        YouTubeEpisodeActivity.this.startTransitionOnce();
                        return false;
                    }
                }).into(this.episodeBackground);
                // When the extra is present the same image is also loaded into the series
                // background, which back press fades in when the page was opened from an album.
                if (this.getIntent().hasExtra("is_not_from_album")) {
                    this.isNotFromAlbum = this.getIntent().getBooleanExtra("is_not_from_album", true);
                    Glide.with(this).load(this.getIntent().getStringExtra("trans_bg_url")).dontAnimate().into(this.seriesBackground);
                }
            } else {
                // Without a background URL nothing is shared between screens, so both background
                // views are hidden.
                this.episodeBackground.setVisibility(View.GONE);
                this.seriesBackground.setVisibility(View.GONE);
            }
        } else {
            this.episodeBackground.setVisibility(View.GONE);
            this.seriesBackground.setVisibility(View.GONE);
        }

        // After four seconds the episode background is hidden if still visible, covering cases
        // where neither the player load nor an error faded it out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!YouTubeEpisodeActivity.this.isFinishing() && YouTubeEpisodeActivity.this.episodeBackground.getVisibility() == View.VISIBLE) {
                    YouTubeEpisodeActivity.this.episodeBackground.setVisibility(View.GONE);
                }

            }
        }, 4000L);
        // showCommentSkeleton assigns bottomScrollView, which later layout code uses, and
        // loadSettings creates the fetchers, tracker, handlers and up-next animator that initViews
        // and later callbacks rely on, so this order matters.
        this.showCommentSkeleton();
        this.loadSettings();
        this.initCast();
        this.initViews();
        this.initAds();
    }

    /**
     * Glide success, Glide failure and the 800 ms timer may all call this; the flag lets only the
     * first start the postponed transition, and any exception is printed rather than crashing
     * creation.
     */
    private void startTransitionOnce() {
        try {
            if (!this.transitionStarted) {
                this.transitionStarted = true;
                this.supportStartPostponedEnterTransition();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Reads server-driven settings stored as preferences and builds the helpers, fetchers and
     * animator used for the rest of the activity's life.
     */
    private void loadSettings() {
        // The interval preference is stored as a string; "10" gives a 10 second interval and, on
        // the next line, a 10000 ms threshold.
        this.heartBeatIntervalSeconds = Long.valueOf(AppUtils.getStringPreference(this, this.getString(R.string.setting), this.getString(R.string.video_heartbeat), "10")).longValue();
        this.heartBeatThresholdMs = this.heartBeatIntervalSeconds * 1000L;
        this.episodeApi = utilities.rest.ApiClient.getApiRetrofit(this).create(ApiService.class);
        this.playbackTracker = WatchTimeTracker.getInstance(this);
        this.localEpisodeStore = new AnalyticsTracker(this);
        this.accentColor = ContextCompat.getColor(this, R.color.maccent);
        this.geoRestrictedColor = ContextCompat.getColor(this, R.color.georestriction);
        MainActivity.setEpisodeOpened(true);
        this.episodeFetcher = new EpisodeFetcher();
        this.commentFetcher = new CommentFetcher();
        this.readNotificationFetcher = new ReadNotificationFetcher();
        this.analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        // Any non-empty language code other than "en" loads the SDK in hi_IN; an empty code or
        // "en" loads en_US.
        String languageCode = DeviceInfo2.getLanguageCode(this.getBaseContext());
        // The prefix is an HTML page that loads the Facebook JavaScript SDK with the app id from
        // the facebook_id_comment setting and opens an fb-comments element whose data-href value
        // buildCommentsHtml appends.
        this.commentsHtmlPrefix = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"><body style=\"background-color:#000000\"><div id=\"fb-root\"></div><script>(function(d, s, id) {  var js, fjs = d.getElementsByTagName(s)[0];  if (d.getElementById(id)) return;  js = d.createElement(s); js.id = id;  js.src = \"https://connect.facebook.net/"
                + (!TextUtils.isEmpty(languageCode) && !languageCode.equalsIgnoreCase("en") ? "hi_IN" : "en_US")
                + "/sdk.js#xfbml=1&version=v2.5&appId=" + AppUtils.getStringPreference(this, this.getString(R.string.setting), this.getString(R.string.facebook_id_comment), "0")
                + "\";  fjs.parentNode.insertBefore(js, fjs);}(document, 'script', 'facebook-jssdk'));</script><div class=\"fb-comments\" data-href=\"";
        // The suffix closes the element and, once the SDK initialises, forwards render, comment
        // create and comment remove events to JSInterface, the name under which
        // FacebookCommentsBridge is registered.
        this.commentsHtmlSuffix = "\" data-numposts=\"10\" colorscheme=\"dark\"></div></body><script>window.fbAsyncInit = function(){FB.Event.subscribe('xfbml.render', function(response){JSInterface.commentLoaded();});FB.Event.subscribe('comment.create', function(response){JSInterface.commentAdded(response.commentID);});FB.Event.subscribe('comment.remove', function(response){JSInterface.commentRemoved(response.commentID);});};</script></html>";
        this.siteUrl = "http://videoapp.example";
        this.keyboardHeightThreshold = (int) AppUtils.dpToPx(this, 120.0F);
        // Number of played seconds per PLAYED_DURATION report, parsed from the player_heartbeat
        // setting with 60 as default.
        this.heartBeatThreshold = Long.parseLong(AppUtils.getStringPreference(this, this.getString(R.string.setting), this.getString(R.string.player_heartbeat), "60"));
        Log.i("gana123", "heartBeatThreshold===========" + this.heartBeatThreshold);
        // 240 by 135 dp is a 16:9 thumbnail box for the up-next card.
        this.upNextWidth = (int) AppUtils.dpToPx(this, 240.0F);
        this.upNextHeight = (int) AppUtils.dpToPx(this, 135.0F);
        this.upNextProgressBar = (ProgressBar) this.findViewById(R.id.up_next_progress_bar);
        // Countdown length in ms is the watchnext_seconds setting times 1000 plus 500; the default
        // of 7 gives 7500 ms.
        Integer upNextShowDuration = Integer.valueOf(AppUtils.getIntPref(this, this.getString(R.string.setting), this.getString(R.string.watchnext_seconds), 7)).intValue() * 1000 + 500;
        // Animates the progress bar's progress property from 0 to 100 over that countdown.
        this.upNextAnimator = ObjectAnimator.ofInt(this.upNextProgressBar, "progress", new int[]{0, 100});
        this.upNextAnimator.setDuration(upNextShowDuration.intValue());
        // mainHandler carries WebView bridge callbacks, which arrive off the main thread, back
        // onto it.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.delayedHandler = new Handler(Looper.getMainLooper());
    }

    public void initViews() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.messageText = (TextView) this.findViewById(R.id.message);
        this.mainLayout = (LinearLayout) this.findViewById(R.id.main_layout);
        this.playerContainer = (LinearLayout) this.findViewById(R.id.player_container);
        this.rootParent = (FrameLayout) this.findViewById(R.id.root_parent);
        this.socialBottomContainer = (LinearLayout) this.findViewById(R.id.social_video_bottom_container);
        this.upNextDurationText = (TextView) this.findViewById(R.id.up_next_episode_duration);
        this.videoErrorContainer = (LinearLayout) this.findViewById(R.id.videoPlayerWithError);
        this.geoRestrictionText = (TextView) this.findViewById(R.id.txt_geo_restriction);
        this.startBrowsingText = (TextView) this.findViewById(R.id.txt_start_browsing);
        this.upNextCloseButton = (ImageView) this.findViewById(R.id.up_next_close);
        this.upNextImageContainer = (FrameLayout) this.findViewById(R.id.up_next_image_container);
        this.nextEpisodeImage = (ImageView) this.findViewById(R.id.next_episode_image);
        this.upNextLandscapeLabel = (AvenirBoldTextView) this.findViewById(R.id.up_next_episode_label_landscape);
        this.upNextPortraitLabel = (AvenirBoldTextView) this.findViewById(R.id.up_next_episode_label_portrait);
        this.upNextBottomSpace = (Space) this.findViewById(R.id.up_next_bottom_space);
        this.upNextContainer = (RelativeLayout) this.findViewById(R.id.up_next_container);
        // Removing the animator's listeners first keeps whatever ApiHelper attached for countdown
        // end from also firing, then the next episode is opened as a manual play.
        this.upNextImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YouTubeEpisodeActivity.this.upNextAnimator.removeAllListeners();
                ApiHelper.playNextEpisode(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.episode, YouTubeEpisodeActivity.this.isFullscreen.booleanValue(), "MANUAL_PLAY", YouTubeEpisodeActivity.this.referredMetaData, null);
            }
        });
        // Leaves the restricted page and posts a bus event for other screens to react to.
        this.startBrowsingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YouTubeEpisodeActivity.this.finish();
                EventBus.getDefault().post(new BusEvent(111));
            }
        });
        // Closing up-next logs WATCH_NEXT CLOSE with the next episode's id, or an empty id when
        // there is none, then cancels the countdown listeners and hides the panel.
        this.upNextCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NextEpisode next = YouTubeEpisodeActivity.this.episode.getNextEpisode();
                String id = next != null ? next.getId() : "";
                Telemetry.logReferredEvent(YouTubeEpisodeActivity.this.getApplicationContext(), "WATCH_NEXT", "CLOSE", id, "EPISODE", YouTubeEpisodeActivity.this.episode.getId(), 0L, "success", null);
                YouTubeEpisodeActivity.this.upNextAnimator.removeAllListeners();
                YouTubeEpisodeActivity.this.upNextContainer.setVisibility(View.GONE);
            }
        });
        this.commentsContainer = (RelativeLayout) this.findViewById(R.id.comments_container);
        this.mediaRouteButton = (MediaRouteButton) this.findViewById(R.id.media_route_button);
        // The cast button is shown only when casting is available at setup;
        // onCastAvailabilityChanged updates it later.
        this.castManager.setUpMediaRouteButton(this.mediaRouteButton);
        this.mediaRouteButton.setVisibility(this.castManager.isCastAvailable() ? View.VISIBLE : View.GONE);

        // A missing YouTube package is treated the same as a disabled one.
        try {
            this.youtubeAppDisabled = !this.getPackageManager().getApplicationInfo("com.google.android.youtube", 0).enabled;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
            this.youtubeAppDisabled = true;
        }

        this.youtubePlayerContainer = (FrameLayout) this.findViewById(R.id.youtube_player_container);
        this.youtubeFragment = (YouTubePlayerFragment) this.getFragmentManager().findFragmentById(R.id.youtube_fragment);
        final DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final ViewGroup.LayoutParams params = this.youtubeFragment.getView().getLayoutParams();
        // Height is width divided by 16 first, then times 9, in integer math: a 1080 px wide
        // screen gives 67 times 9, 603 px; the fragment view's existing params object is changed
        // in place.
        params.height = metrics.widthPixels / 16 * 9;
        // Initialisation is asynchronous; onInitializationSuccess receives the player later,
        // possibly after the episode has loaded.
        this.youtubeFragment.initialize(this.getString(R.string.youtube_developer_key), this);
        ((ImageView) this.findViewById(R.id.btn_back)).setOnClickListener(this.backClickListener);
        this.bottomLikesIcon = (ImageView) this.findViewById(R.id.ic_bottom_likes);
        this.bottomShareIcon = (ImageView) this.findViewById(R.id.ic_bottom_share);
        this.bottomDownloadIcon = (ImageView) this.findViewById(R.id.ic_bottom_download);
        this.bottomWatchlistIcon = (ImageView) this.findViewById(R.id.ic_bottom_watchlist);
        this.bottomLikesText = (TextView) this.findViewById(R.id.txt_bottom_likes);
        this.bottomShareText = (TextView) this.findViewById(R.id.txt_bottom_share);
        this.bottomDownloadText = (TextView) this.findViewById(R.id.txt_bottom_download);
        this.bottomWatchlistText = (TextView) this.findViewById(R.id.txt_bottom_watchlist);
        this.downloadBottomContainer = (LinearLayout) this.findViewById(R.id.download_bottom_container);
        this.downloadBottomContainer.setOnClickListener(this.downloadClickListener);
        this.watchlistBottomContainer = (LinearLayout) this.findViewById(R.id.add_watchlist_bottom_container);
        this.watchlistBottomContainer.setOnClickListener(this.watchlistClickListener);
        this.likesBottomContainer = (LinearLayout) this.findViewById(R.id.likes_bottom_container);
        this.likesBottomContainer.setOnClickListener(this.likeClickListener);
        this.shareBottomContainer = (LinearLayout) this.findViewById(R.id.share_bottom_container);
        this.shareBottomContainer.setOnClickListener(this.shareClickListener);
        this.playlistButton = (ImageView) this.findViewById(R.id.btn_play_list_portrait);
        this.playlistButton.setOnClickListener(this.playlistClickListener);
        this.episodeDetailsContainer = (LinearLayout) this.findViewById(R.id.ll_episode_details_container);
        this.episodeTitleText = (TextView) this.findViewById(R.id.txt_episode_title);
        this.episodeDescriptionText = (TextView) this.findViewById(R.id.txt_episode_description);
        this.channelLogoView = (ImageView) this.findViewById(R.id.iv_channel_logo);
        // Tooltip positions depend on the details block's measured height, which exists only after
        // the first layout; the listener removes itself so the positions are computed once.
        this.episodeDetailsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                YouTubeEpisodeActivity.this.episodeDetailsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int detailsHeight = YouTubeEpisodeActivity.this.episodeDetailsContainer.getMeasuredHeight();
                YouTubeEpisodeActivity.this.positionHelpTooltips(metrics, params, detailsHeight);
            }
        });
        this.cancelCommentsButton = (LinearLayout) this.findViewById(R.id.btn_cancel_comments);
        this.cancelCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YouTubeEpisodeActivity.this.showPlayerPanel();
            }
        });
        this.commentsWebView = (WebView) this.findViewById(R.id.web_view);
        this.commentsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                YouTubeEpisodeActivity.this.currentPageUrl = url;
                YouTubeEpisodeActivity.this.updateCommentsVisibility();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only reloads of the generated comments page bring back the loading skeleton, not
                // pages navigated to from it.
                if (url.startsWith(YouTubeEpisodeActivity.this.siteUrl)) {
                    YouTubeEpisodeActivity.this.showCommentSkeleton();
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The plugin's close-popup URL reloads the comments page, comment permalinks are
                // ignored, and other links go to AppUtils; returning true keeps the WebView from
                // loading any of these URLs itself.
                if (url.contains("https://www.facebook.com/plugins/close_popup.php")) {
                    YouTubeEpisodeActivity.this.commentsWebView.loadDataWithBaseURL(YouTubeEpisodeActivity.this.siteUrl, YouTubeEpisodeActivity.this.buildCommentsHtml(), "text/html", null, null);
                } else {
                    if (url.contains("fb_comment_id")) {
                        return true;
                    }

                    AppUtils.openCommentsPageLink(view, url, YouTubeEpisodeActivity.this.siteUrl);
                }

                return true;
            }
        });
        WebSettings settings = this.commentsWebView.getSettings();
        // JavaScript is required for the comments SDK and the bridge; on API 21 and above mixed
        // content is refused and third-party cookies are accepted for this WebView.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.commentsWebView, true);
        }

        FacebookCommentsBridge bridge = new FacebookCommentsBridge();
        // The name must match JSInterface in the page script, or the comment events reach nothing.
        this.commentsWebView.addJavascriptInterface(bridge, "JSInterface");
        this.positionCommentsButton();
        Bundle bundle = this.getIntent().getExtras();
        // A page opened in fullscreen locks to sensor landscape before the player appears.
        if (bundle != null && bundle.getBoolean("is_fullscreen", false)) {
            this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Registered here and unregistered in onDestroy, so unlike the refresh and download
        // receivers it keeps receiving while the page is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.episodeUpdateReceiver, new IntentFilter("update_episode_details"));
        this.commentSkeleton = this.findViewById(R.id.comment_skeleton);
    }


    /**
     * Sends a LIMIT failure event carrying the restriction kind and server message, timed from
     * activity creation; any exception, such as a missing episode, is printed and swallowed.
     */
    private void reportLimitFailure() {
        try {
            JSONObject clientInfo = new JSONObject();
            clientInfo.put("source", "EPISODE_PAGE");
            JSONObject data = new JSONObject();
            data.put("component_name", this.getLimitComponentName());
            data.put("message", this.getMessage());
            Telemetry.logEventObjects(this, "LIMIT", this.episode.getTelemetryData().getEnName(), this.episode.getTelemetryData().getEnEpisodeId(), "EPISODE", System.currentTimeMillis() - this.activityStartTime, "failure", data, clientInfo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Both tooltip tops sit below the player and details block plus a fixed offset (63 dp for
     * Hindi, 65 dp otherwise), the watchlist one a pixel lower.
     */
    private void positionHelpTooltips(DisplayMetrics metrics, ViewGroup.LayoutParams params, int detailsHeight) {
        int topMarginDownloadTooltip;
        int topMarginWatchlistTooltip;
        if (DeviceInfo2.getLanguageCode(this.getBaseContext()).equals("hi")) {
            topMarginDownloadTooltip = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 63.0F);
            topMarginWatchlistTooltip = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 63.0F) + 1;
        } else {
            topMarginDownloadTooltip = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 65.0F);
            topMarginWatchlistTooltip = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 65.0F) + 1;
        }

        // Offsets are measured from quarters of the screen width: on a 1080 px screen at density
        // 3, the download value is 135 - 81 = 54 px and the watchlist value is 270 + 135 - 201 - 1
        // = 203 px.
        final int leftMarginDownloadTooltip = (int) ((float) (metrics.widthPixels / 4 / 2) - AppUtils.dpToPx(this, 27.0F));
        final int leftMarginWatchlistTooltip = (int) ((float) (metrics.widthPixels / 4) + (float) (metrics.widthPixels / 4 / 2) - AppUtils.dpToPx(this, 67.0F)) - 1;
        final int topMarginPlaylistTooltip = (int) AppUtils.dpToPx(this, 19.0F);
        final int leftMarginPlaylistTooltip = (int) AppUtils.dpToPx(this, 1.9F);
        this.downloadHelpContainer = (LinearLayout) this.findViewById(R.id.help_download_container);
        this.downloadHelpTooltip = (RelativeLayout) this.findViewById(R.id.help_download_tooltip);
        final int downloadTooltipTop = topMarginDownloadTooltip;
        // Each value goes into setMargins as the top and right margins; the change is posted so it
        // applies after the current layout pass.
        this.downloadHelpTooltip.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams downloadTooltipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                downloadTooltipParams.setMargins(0, downloadTooltipTop, leftMarginDownloadTooltip, 0);
                YouTubeEpisodeActivity.this.downloadHelpTooltip.setLayoutParams(downloadTooltipParams);
            }
        });
        this.watchlistHelpContainer = (LinearLayout) this.findViewById(R.id.help_watchlist_container);
        this.watchlistHelpTooltip = (RelativeLayout) this.findViewById(R.id.help_watchlist_tooltip);
        final int watchlistTooltipTop = topMarginWatchlistTooltip;
        this.watchlistHelpTooltip.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams watchlistTooltipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                watchlistTooltipParams.setMargins(0, watchlistTooltipTop, leftMarginWatchlistTooltip, 0);
                YouTubeEpisodeActivity.this.watchlistHelpTooltip.setLayoutParams(watchlistTooltipParams);
            }
        });
        this.playlistHelpContainer = (LinearLayout) this.findViewById(R.id.help_playlist_container);
        this.playlistHelpTooltip = (RelativeLayout) this.findViewById(R.id.help_playlist_tooltip);
        this.playlistHelpTooltip.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams playlistTooltipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                playlistTooltipParams.setMargins(0, topMarginPlaylistTooltip, leftMarginPlaylistTooltip, 0);
                YouTubeEpisodeActivity.this.playlistHelpTooltip.setLayoutParams(playlistTooltipParams);
            }
        });
    }

    private void bindEpisodeInfo() {
        // Fills the details block from the loaded episode; called right after designEpisodePage.
        Glide.with(this).load(this.episode.getChannelLogoUrl()).centerCrop().into(this.channelLogoView);
        this.episodeTitleText.setText(this.episode.getName());
        this.episodeDescriptionText.setText(this.episode.getDescription());
    }

    @Override
    public void onResume() {
        // The local store and fetchers are reopened and unpaused before super.onResume so
        // callbacks arriving during resume can use them.
        this.localEpisodeStore.open();
        this.episodeFetcher.setPaused(false);
        this.commentFetcher.setPaused(false);
        this.readNotificationFetcher.setPaused(false);
        this.playbackTracker.resume();
        super.onResume();
        // Coming back without passing through onStop clears the flag, so no share event is logged
        // in that case.
        this.shareInProgress = false;
        // The launching intent is processed once; later resumes keep the episode already shown.
        if (this.isFirstResume) {
            this.isFirstResume = false;
            this.handleIntent(this.getIntent());
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(this.refreshReceiver, new IntentFilter("refresh_api"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.downloadCompleteReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
        // On the first resume the telemetry ids are still empty because the fetch has not
        // returned; onEpisodeLoaded updates the current screen once they are known.
        Telemetry.startScreenTracking("EPISODE_PAGE", this.telemetryVideoId, this.telemetryEpisodeId, "EPISODE");
        if (this.rootParent != null) {
            this.rootParent.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutChangeListener);
        }

        // Restarts any up-next countdown that onPause cancelled; on the first resume the episode
        // may still be null.
        ApiHelper.resumeUpNext(this, this.upNextContainer, this.upNextProgressBar, this.upNextAnimator, this.episode, this.isFullscreen.booleanValue(), this.referredMetaData, this.playbackTracker);
        // Restarts the one-second progress ticks that onPause stopped.
        this.startHeartBeat();
    }

    @Override
    public void onPause() {
        // Pausing undoes onResume in the same pairs: tracker paused, up-next and view countdown
        // stopped, fetchers paused, store closed and receivers unregistered.
        super.onPause();
        this.playbackTracker.pause();
        ApiHelper.cancelUpNext(this.upNextAnimator, this.upNextProgressBar);
        this.countdownHandler.removeCallbacks(this.countdownRunnable);
        this.episodeFetcher.setPaused(true);
        this.commentFetcher.setPaused(true);
        this.readNotificationFetcher.setPaused(true);
        this.localEpisodeStore.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.downloadCompleteReceiver);
        // Back press and the standalone fallback log or skip the screen exit themselves, so it is
        // logged here only otherwise.
        if (!this.stoppedByBackPress && !this.backgroundedWithPlayer) {
            Telemetry.logScreenExit(this.getApplicationContext(), this.buildSessionParams());
        }

        if (this.rootParent != null) {
            this.rootParent.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutChangeListener);
        }

        // With a player the cached duration is used; without one the episode's duration text is
        // parsed, and with no episode it is 0.
        try {
            long duration;
            if (this.youTubePlayer != null) {
                duration = this.playerDuration;
            } else {
                duration = this.episode != null ? ApiHelper.parseDurationMillis(this.episode.getVideoDuration().trim()) : 0L;
            }

            // Sends the played seconds counted so far and stops the ticks before the final watched
            // percentage is built.
            this.stopHeartBeat(duration, this.playerPosition);
            if (this.youTubePlayer != null) {
                long currentPosition = this.playerPosition;
                // Watched percent is position over duration times 100, so 30000 ms of a 120000 ms
                // video gives 25.0.
                JSONObject wtData = ApiHelper.buildWatchedPercentData((float) currentPosition / (float) duration * 100.0F);
                wtData.put("type", "youtube".toLowerCase());
                wtData.put("video_duration", duration);
                wtData.put("source", this.parentPage);
                if (!TextUtils.isEmpty(this.campaignId)) {
                    wtData.put("title", this.notificationTitle);
                    wtData.put("campaign_id", this.campaignId);
                }

                // The event needs active telemetry, a positive duration and an unrestricted
                // episode.
                if (Telemetry.isActive() && duration > 0L && !this.geoRestricted) {
                    Telemetry.logEvent(this.getApplicationContext(), "WATCHED_DURATION", this.episode.getTelemetryData().getEnName(), this.episode.getId(), "EPISODE", currentPosition, "success", "", wtData, this.buildSessionParams());
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // If the share sheet took the user away, the share is logged with the time since
        // shareEpisode opened it.
        if (this.shareInProgress) {
            try {
                Telemetry.logEvent(this.getApplicationContext(), "EPISODE_SHARE", this.episode.getTelemetryData().getEnName(), this.episode.getId(), "EPISODE", System.currentTimeMillis() - this.shareStartTime, "success", "", (new JSONObject()).put("type", "others"), this.buildSessionParams());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        // The player is dropped first so clampPlaybackPosition returns -1 for any tick still in
        // flight.
        this.youTubePlayer = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.episodeUpdateReceiver);
        ApiHelper.clearPlayerState();
        // A single unknown player error that never repeated is reported when the page closes.
        if (this.unknownErrorPending) {
            this.reportPlayerError("UNKNOWN_ERROR", "UNKNOWN_ERROR");
        }

        super.onDestroy();
        // A new session id is made on every close except when a playlist pick replaces this page;
        // the static flag is then reset for the next instance.
        if (!returningFromPlaylist) {
            AppStateManager.getInstance().generateSessionId();
        }

        returningFromPlaylist = false;
    }

    public void handleIntent(Intent intent) {
        // Shows the main layout and hides the message while the episode loads.
        this.setLoadingVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
        Bundle extras = intent.getExtras();
        this.parentPage = extras.getString("PARENT_PAGE", "");
        this.epId = extras.getString("episode_id".toLowerCase());
        this.sId = extras.getString("season_id".toLowerCase());
        this.seId = extras.getString("serie_id".toLowerCase());
        this.catId = extras.getString("category_id".toLowerCase());
        this.referredMetaData = extras.getString("REFERRED_META_DATA", "");
        // A push-opened page decrements the stored notification count, logs the read, and for
        // campaign pushes resets campaign state, logs PUSH_OPENED and tells the server the push
        // was read.
        if (extras.containsKey("notification_title")) {
            this.notificationTitle = extras.getString("notification_title");
            int notificationCount = AppUtils.getIntPref(this.getApplicationContext(), this.getString(R.string.setting), "notification_count", 0);
            AppUtils.putIntPref(this.getApplicationContext(), this.getString(R.string.setting), "notification_count", notificationCount - 1);

            try {
                this.pushTitle = extras.getString(TVFFCMListenerService.KEY_TITLE);
                String utmSource = extras.getString("utm_source");
                this.campaignId = extras.getString(TVFFCMListenerService.KEY_CAMPAIGN_ID);
                JSONObject readData = new JSONObject();
                readData.put("type", extras.toString());
                readData.put("title", this.pushTitle);
                readData.put("campaign_id", this.campaignId);
                if (!TextUtils.isEmpty(this.campaignId)) {
                    DeviceInfo.resetCampaign(this.getApplicationContext());
                    // Campaign attribution from earlier is cleared before this push's campaign id
                    // becomes the current one.
                    Telemetry.setCampaignParams("", "", "", "");
                    DeviceInfo.setCampaignId(this.campaignId);
                    JSONObject campaignData = new JSONObject();
                    campaignData.put("type", "episode");
                    campaignData.put("notification_type", extras.getString("notification_type"));
                    Log.d("x0x0x0123", "TYPE : " + extras.getString("notification_type"));
                    campaignData.put("campaign_id", this.campaignId);
                    if (extras.containsKey("choice")) {
                        campaignData.put("choice", extras.getString("choice"));
                    }

                    // A push without utm_source is attributed to marketing.
                    if (!TextUtils.isEmpty(utmSource)) {
                        campaignData.put("utm_source", utmSource);
                    } else {
                        campaignData.put("utm_source", "marketing");
                    }

                    Telemetry.logEvent(this.getApplicationContext(), "CAMPAIGN", "PUSH_OPENED", this.epId, "EPISODE", 0L, "success", "", campaignData);
                    this.markNotificationRead(this.campaignId);
                }

                // Logged for every notification open, with the whole extras bundle as text in the
                // type field.
                Telemetry.logEvent(this.getApplicationContext(), "REMOTE_NOTIFICATION", "READ", "", "", 0L, "success", "", readData);
                if (extras.containsKey("notification_id_key")) {
                    NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
                    if (notificationManager != null) {
                        notificationManager.cancel(extras.getInt("notification_id_key"));
                    }
                }

                // Lets the watch-time tracker attribute this session to a notification.
                this.playbackTracker.markFromNotification();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Cancelled again outside the try so the notification is removed even if the block
            // above threw first.
            if (extras.containsKey("notification_id_key")) {
                int notificationId = extras.getInt("notification_id_key");
                NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }
        }

        // While casting, the page hands off to CommentsActivity and closes; otherwise the episode
        // is fetched and the reply comes back tagged episode_api.
        if (this.castManager.isCasting()) {
            this.openCommentsFor(this.catId, this.seId, this.epId, this.sId);
        } else {
            this.episodeFetcher.fetch(this, "http://api.videoapp.example/v2", AppUtils.buildEpisodeApiPath(this.catId, this.seId, this.sId, this.epId), this, "episode_api", null, "EPISODE");
        }

    }

    private void markNotificationRead(String pnId) {
        // The form body carries the campaign id as pn_id.
        String postBody = "pn_id=" + pnId;
        this.readNotificationFetcher.post(this, "http://api.videoapp.example/v2", "/api/m/readnotification", postBody, this, "read_api", null, "READ_NOTIFICATION");
    }

    private void designEpisodePage() {
        // Starts watch-time tracking and marks the page designed, so a player that initialises
        // later knows to load the video.
        this.playbackTracker.start(this.episode.getId(), "EPISODE");
        this.episodeDesigned = true;
        Log.i("ambmbmb", "designEpisodePage===============" + this.playerReady);
        // Three cases: a ready player loads the video now; with the standalone fallback active the
        // standalone player opens after 800 ms at the saved position; otherwise
        // onInitializationSuccess loads it later.
        if (this.episode.getVideoId() != null && !this.episode.getVideoId().trim().equals("") && this.playerReady) {
            this.youTubePlayer.loadVideo(this.episode.getVideoId());
        } else if (this.episode.getVideoId() != null && !this.episode.getVideoId().trim().equals("") && this.backgroundedWithPlayer) {
            this.delayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!YouTubeEpisodeActivity.this.isFinishing()) {
                        YouTubeEpisodeActivity.this.playYouTubeVideo(YouTubeEpisodeActivity.this.episode.getVideoId(), YouTubeEpisodeActivity.this.episode.getWatchedDuration());
                    }
                }
            }, 800L);
        }

        // Any server value other than "0" counts as set, so "1" shows liked or in watchlist.
        this.isLiked = !this.episode.getIsLiked().equals("0");
        this.isInWatchlist = !this.episode.getAddedToWatchlist().equals("0");
        if (this.geoRestricted) {
            this.showGeoRestrictedUi();
        } else {
            this.updateLikeUi();
            this.updateWatchlistUi();
        }

        // The up-next card is filled only when a next episode exists; its duration loses the first
        // "00:", so "00:12:34" shows as "12:34".
        NextEpisode nextEpisode = this.episode.getNextEpisode();
        if (this.episode.getNextEpisode() != null) {
            this.upNextPortraitLabel.setText(nextEpisode.getName());
            this.upNextLandscapeLabel.setText(nextEpisode.getName());
            this.upNextDurationText.setText(nextEpisode.getDuration().replaceFirst("00:", ""));
            Glide.with(this).load(nextEpisode.getImageUrl()).override(this.upNextWidth, this.upNextHeight).centerCrop().into(this.nextEpisodeImage);
        }

        // The comments page is loaded for this episode's mapping URL.
        this.commentsWebView.loadDataWithBaseURL(this.siteUrl, this.buildCommentsHtml(), "text/html", null, null);
        // Only an explicit is_fullscreen false opens in the small layout; true or missing extras
        // open fullscreen, and that path counts as one playVideoWhenReady call.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && !bundle.getBoolean("is_fullscreen", false)) {
            this.makeMinScreen();
        } else {
            this.makeFullScreen();
            this.playVideoWhenReady();
        }

        // Hides the message and keeps the main layout visible once the page is designed.
        this.setLoadingVisibility(View.GONE, View.GONE, View.VISIBLE);
    }

    private String buildCommentsHtml() {
        // The mapping URL is HTML-encoded because it goes inside an attribute, so "a&b" becomes
        // "a&amp;b"; a null URL becomes the text "null".
        return this.commentsHtmlPrefix + TextUtils.htmlEncode(String.valueOf(this.episode.getMappingUrl())) + this.commentsHtmlSuffix;
    }

    private boolean isOnCommentsPage() {
        // True only after a page starting with siteUrl has finished loading; the bridge ignores
        // comment events from anything else.
        String pageUrl = this.currentPageUrl;
        return pageUrl != null && pageUrl.startsWith(this.siteUrl);
    }

    private void makeFullScreen() {
        // Hides system bars and sets the fullscreen window flag before resizing.
        this.hideSystemUi(this.getWindow().getDecorView());
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setCommentsVisibility(View.GONE);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams youtubePlayerContainerParams = this.youtubePlayerContainer.getLayoutParams();
        ViewGroup.LayoutParams upNextContainerParams = this.upNextContainer.getLayoutParams();
        ViewGroup.LayoutParams youtubeFragmentParams = this.youtubeFragment.getView().getLayoutParams();
        // The player, up-next panel and fragment all take the shorter screen side, so a 1920 by
        // 1080 landscape screen gives 1080 px.
        if (metrics.heightPixels < metrics.widthPixels) {
            youtubePlayerContainerParams.height = metrics.heightPixels;
            upNextContainerParams.height = metrics.heightPixels;
            youtubeFragmentParams.height = metrics.heightPixels;
        } else {
            youtubePlayerContainerParams.height = metrics.widthPixels;
            upNextContainerParams.height = metrics.widthPixels;
            youtubeFragmentParams.height = metrics.widthPixels;
        }

        this.youtubePlayerContainer.setLayoutParams(youtubePlayerContainerParams);
        this.upNextContainer.setLayoutParams(upNextContainerParams);
        this.youtubeFragment.getView().setLayoutParams(youtubeFragmentParams);
        this.socialBottomContainer.setVisibility(View.GONE);
        this.fullscreenButton.setImageResource(R.drawable.tvf_ic_collapse);
        // Mode 2 lays out the up-next card for fullscreen; makeMinScreen passes 1 for the small
        // layout.
        ApiHelper.layoutUpNext(this, this.upNextCloseButton, this.upNextBottomSpace, this.upNextLandscapeLabel, this.upNextPortraitLabel, this.upNextImageContainer, this.upNextWidth, this.upNextHeight, 2);
        // Ad telemetry is told the player went fullscreen while an ad is showing.
        if (this.isAdShowing) {
            this.onAdEvent("AD_FULLSCREEN", "success", null);
        }

    }

    private void makeMinScreen() {
        this.showSystemUi(this.getWindow().getDecorView());
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams params = this.youtubePlayerContainer.getLayoutParams();
        ViewGroup.LayoutParams upNextParams = this.upNextContainer.getLayoutParams();
        ViewGroup.LayoutParams youtubeFragmentParams = this.youtubeFragment.getView().getLayoutParams();
        Log.i("lklklk", "makeMinScreen===================" + metrics.heightPixels);
        int height;
        // Height is 16:9 of the shorter side in integer math: 1080 px gives 1080 / 16 = 67, times
        // 9 = 603 px.
        if (metrics.widthPixels < metrics.heightPixels) {
            height = metrics.widthPixels / 16 * 9;
        } else {
            height = metrics.heightPixels / 16 * 9;
        }

        params.height = height;
        upNextParams.height = height;
        youtubeFragmentParams.height = height;
        this.youtubePlayerContainer.setLayoutParams(params);
        this.upNextContainer.setLayoutParams(upNextParams);
        this.youtubeFragment.getView().setLayoutParams(youtubeFragmentParams);
        this.setCommentsVisibility(View.VISIBLE);
        // The bottom bar is shown and the scroll view scrolled after the resize has been laid out.
        this.bottomScrollView.post(new Runnable() {
            @Override
            public void run() {
                YouTubeEpisodeActivity.this.socialBottomContainer.setVisibility(View.VISIBLE);
                YouTubeEpisodeActivity.this.bottomScrollView.fullScroll(33);
            }
        });
        this.fullscreenButton.setImageResource(R.drawable.expand);
        ApiHelper.layoutUpNext(this, this.upNextCloseButton, this.upNextBottomSpace, this.upNextLandscapeLabel, this.upNextPortraitLabel, this.upNextImageContainer, this.upNextWidth, this.upNextHeight, 1);
        if (this.isAdShowing) {
            this.onAdEvent("AD_EXIT_FULLSCREEN", "success", null);
        }

    }

    private void loadShareImage() {
        // The episode image is loaded as a bitmap, saved to a file on a background task, and
        // shareEpisode runs on the main thread once the URI is set; a null bitmap starts no share.
        Glide.with(this).asBitmap().load(this.episode.getImageUrl()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (bitmap != null) {
                    (new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... args) {
                            YouTubeEpisodeActivity.this.shareImageUri = ApiHelper.saveBitmap(YouTubeEpisodeActivity.this, bitmap);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            YouTubeEpisodeActivity.this.shareEpisode();
                        }
                    }).execute(new Void[0]);
                }

            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == 2) {
            this.onOrientationChanged(true);
        } else if (newConfig.orientation == 1) {
            this.onOrientationChanged(false);

            try {
                if (this.youTubePlayer != null) {
                    this.youTubePlayer.setFullscreen(false);
                }
            } catch (Exception exception) {
            }
        }

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Keeps the player and sets playerReady so designEpisodePage can load the video directly
        // from now on.
        this.youTubePlayer = player;
        this.playerReady = true;
        // Listeners and the initial load are set up only for a fresh player, not a restored one.
        if (!wasRestored) {
            if (this.getIntent().getExtras().getBoolean("is_fullscreen", false)) {
                this.youTubePlayer.setFullscreen(true);
            }

            this.youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoaded(String videoId) {
                    // Fades the background, then either plays straight away (WATCH_NEXT or no
                    // episode yet) or first seeks to the saved resume point; each path counts one
                    // playVideoWhenReady call.
                    YouTubeEpisodeActivity.this.fadeOutBackground();
                    if (YouTubeEpisodeActivity.this.parentPage.equals("WATCH_NEXT")) {
                        YouTubeEpisodeActivity.this.playVideoWhenReady();
                    } else {
                        if (YouTubeEpisodeActivity.this.episode == null) {
                            YouTubeEpisodeActivity.this.playVideoWhenReady();
                            return;
                        }

                        String pausedAt = YouTubeEpisodeActivity.this.episode.getWatchedDuration();
                        if (!TextUtils.isEmpty(pausedAt) && !pausedAt.equals("0") && !pausedAt.equalsIgnoreCase("null")) {
                            try {
                                // A saved "123.6" rounds to 124 s; with a 600000 ms video the
                                // limit is 585 s, so the player seeks to 124000 ms, while points
                                // in the last 15 seconds, or videos of 15 seconds or less, start
                                // from zero.
                                int pausedSeconds = Math.round(Float.parseFloat(pausedAt));
                                int maxSeekableSeconds = YouTubeEpisodeActivity.this.youTubePlayer.getDurationMillis() / 1000 - 15;
                                if (maxSeekableSeconds > 0 && pausedSeconds < maxSeekableSeconds) {
                                    YouTubeEpisodeActivity.this.youTubePlayer.seekToMillis(pausedSeconds * 1000);
                                }

                                YouTubeEpisodeActivity.this.playVideoWhenReady();
                            } catch (Exception exception) {
                                YouTubeEpisodeActivity.this.playVideoWhenReady();
                            }
                        } else {
                            YouTubeEpisodeActivity.this.playVideoWhenReady();
                        }
                    }

                }

                @Override
                public void onVideoStarted() {
                    // Each start resets the ten-second view count and starts countdownRunnable;
                    // reaching playback also drops a pending unknown error.
                    YouTubeEpisodeActivity.this.startCheckCount = 0;
                    YouTubeEpisodeActivity.this.videoEnded = false;
                    Log.i("gana123", "onVideoStarted=========");
                    YouTubeEpisodeActivity.this.countdownHandler.post(YouTubeEpisodeActivity.this.countdownRunnable);
                    YouTubeEpisodeActivity.this.unknownErrorPending = false;
                }

                @Override
                public void onVideoEnded() {
                    // Handled once per playback stretch: shows up-next, stops the view countdown,
                    // sends the final watched position and played seconds, then notifies the base
                    // class.
                    if (YouTubeEpisodeActivity.this.readyToPlayNext) {
                        YouTubeEpisodeActivity.this.readyToPlayNext = false;
                        YouTubeEpisodeActivity.this.videoEnded = true;
                        ApiHelper.showUpNext(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.upNextContainer, YouTubeEpisodeActivity.this.upNextProgressBar, YouTubeEpisodeActivity.this.upNextAnimator, YouTubeEpisodeActivity.this.episode, YouTubeEpisodeActivity.this.isFullscreen.booleanValue(), YouTubeEpisodeActivity.this.referredMetaData, YouTubeEpisodeActivity.this.playbackTracker);
                        YouTubeEpisodeActivity.this.countdownHandler.removeCallbacks(YouTubeEpisodeActivity.this.countdownRunnable);
                        Log.i("gana123", "onVideoEnded=========");
                        YouTubeEpisodeActivity.this.reportEndPosition();
                        // Position and duration are re-read because the last progress tick may be
                        // up to a second old.
                        YouTubeEpisodeActivity.this.playerDuration = YouTubeEpisodeActivity.this.youTubePlayer.getDurationMillis();
                        YouTubeEpisodeActivity.this.playerPosition = YouTubeEpisodeActivity.this.youTubePlayer.getCurrentTimeMillis();
                        YouTubeEpisodeActivity.this.reportHeartBeat(YouTubeEpisodeActivity.this.playerDuration, YouTubeEpisodeActivity.this.playerPosition);
                        YouTubeEpisodeActivity.this.onLeavePlayer();
                    }

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    YouTubeEpisodeActivity.this.reportPlayerError(errorReason.name(), errorReason.toString());
                }

                @Override
                public void onLoading() {
                }

                @Override
                public void onAdStarted() {
                }
            });
            this.youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    // Playing arms the next end event and cancels a held unknown error.
                    YouTubeEpisodeActivity.this.readyToPlayNext = true;
                    YouTubeEpisodeActivity.this.unknownErrorPending = false;
                }

                @Override
                public void onSeekTo(int newPositionMillis) {
                }

                @Override
                public void onBuffering(boolean isBuffering) {
                }

                @Override
                public void onPaused() {
                }

                @Override
                public void onStopped() {
                }
            });
            this.youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean isFullScreen) {
                    // The listener locks orientation to match, resizes the layout and logs
                    // FULLSCREEN or EXIT_FULLSCREEN; any exception is printed.
                    YouTubeEpisodeActivity.this.isFullscreen = isFullScreen;

                    try {
                        Log.i("kokoko12", "setOnFullscreenListener====" + YouTubeEpisodeActivity.this.getResources().getConfiguration().orientation);
                        if (isFullScreen) {
                            YouTubeEpisodeActivity.this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            YouTubeEpisodeActivity.this.makeFullScreen();
                            Telemetry.logEvent(YouTubeEpisodeActivity.this.getApplicationContext(), "VIDEO_ACTION", "FULLSCREEN", YouTubeEpisodeActivity.this.episode.getId(), "EPISODE", 0L, "success", "", (new JSONObject()).put("episode_name", YouTubeEpisodeActivity.this.episode.getTelemetryData().getEnName()).put("type", "youtube".toLowerCase()), YouTubeEpisodeActivity.this.buildSessionParams());
                        } else {
                            YouTubeEpisodeActivity.this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            YouTubeEpisodeActivity.this.makeMinScreen();
                            Telemetry.logEvent(YouTubeEpisodeActivity.this.getApplicationContext(), "VIDEO_ACTION", "EXIT_FULLSCREEN", YouTubeEpisodeActivity.this.episode.getId(), "EPISODE", 0L, "success", "", (new JSONObject()).put("episode_name", YouTubeEpisodeActivity.this.episode.getTelemetryData().getEnName()).put("type", "youtube".toLowerCase()), YouTubeEpisodeActivity.this.buildSessionParams());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }
            });
            // The other half of the handshake with designEpisodePage: if the episode loaded before
            // the player, its video is loaded now.
            if (this.episodeDesigned && this.episode.getVideoId() != null && !this.episode.getVideoId().trim().equals("")) {
                this.youTubePlayer.loadVideo(this.episode.getVideoId());
            }

            // A back press that came before the player was ready is replayed so the page still
            // leaves.
            if (this.backPressed) {
                this.onBackPressed();
            }

            if (player != null) {
                try {
                    player.addFullscreenControlFlag(8);
                } catch (Exception exception) {
                }
            }
        }

    }

    @Override
    protected void reportPlayerError(String errorText, String errorCode) {
        try {
            this.fadeOutBackground();
            if (this.geoRestricted) {
                return;
            }

            if (!TextUtils.isEmpty(errorText) && !errorText.equalsIgnoreCase("UNAUTHORIZED_OVERLAY")) {
                // The first unknown error is only remembered; it is reported if it happens again or on destroy
                if (errorText.contains("UNKNOWN") && !this.unknownErrorPending) {
                    this.unknownErrorPending = true;
                    return;
                }

                // The report carries the installed YouTube app's version, or an empty string when
                // it is not installed.
                JSONObject wtData = new JSONObject();
                wtData.put("type", "youtube".toLowerCase());
                wtData.put("player_version", this.getYouTubeVersion());
                if (this.episode != null) {
                    Telemetry.logEventWithAllExtras(this.getApplicationContext(), "PLAYER_EXCEPTION", this.episode.getTelemetryData().getEnName(), this.episode.getId(), "EPISODE", 0L, "failure", "youtube", "1.2.1", errorText, errorCode, wtData, 0, null, this.buildSessionParams());
                } else {
                    // Without an episode the id is the text after the last slash of the URL built
                    // from the intent ids, and nothing is sent when no URL comes back.
                    String episodeUrl = ApiHelper.buildEpisodeUrl(this.catId, this.seId, this.sId, this.epId);
                    if (episodeUrl != null) {
                        String episodeId = episodeUrl.substring(episodeUrl.lastIndexOf("/") + 1, episodeUrl.length());
                        Telemetry.logEventWithAllExtras(this.getApplicationContext(), "PLAYER_EXCEPTION", "PLAYER_EXCEPTION", episodeId, "EPISODE", 0L, "failure", "youtube", "1.2.1", errorText, errorCode, wtData, 0, null, this.buildSessionParams());
                    }
                }

                // After a report the pending flag is cleared, so the next unknown error is held
                // back again.
                this.unknownErrorPending = false;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

    }

    @Override
    protected YouTubePlayer.Provider getYouTubeProvider() {
        // Hands the base class the same player fragment that initViews initialised.
        return (YouTubePlayerFragment) this.getFragmentManager().findFragmentById(R.id.youtube_fragment);
    }

    @Override
    public void onBackPressed() {
        this.backPressed = true;
        // The position is saved before anything else so onPause's final report uses current
        // values.
        this.savePlaybackPosition();
        if (this.isFullscreen) {
            try {
                // If leaving fullscreen throws, the page falls back to the normal back behaviour
                // with a slide-down exit.
                this.youTubePlayer.setFullscreen(false);
            } catch (Exception exception) {
                super.onBackPressed();
                this.overridePendingTransition(0, R.anim.slide_to_down);
            }
        } else if (this.youtubeAppDisabled) {
            this.finish();
        } else if (this.currentPageUrl != null && !this.currentPageUrl.startsWith(this.siteUrl)) {
            this.commentsWebView.loadDataWithBaseURL(this.siteUrl, this.buildCommentsHtml(), "text/html", null, null);
        } else if (this.playerContainer.getVisibility() == View.GONE) {
            this.showPlayerPanel();
        } else {
            // Stops the progress ticks and sends the last position when it is above zero.
            this.progressHandler.removeCallbacks(this.progressRunnable);

            try {
                if (this.youTubePlayer != null && this.youTubePlayer.getCurrentTimeMillis() > 0) {
                    this.sendWatchedDuration((long) this.youTubePlayer.getCurrentTimeMillis());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // The caller receives the current episode bean; on restricted pages it is null.
            if (this.episode != null) {
                this.playbackTracker.stop();
                Intent returningIntent = new Intent();
                returningIntent.putExtra("EPISODE_BEAN", this.episodeData);
                this.setResult(Activity.RESULT_OK, returningIntent);
            }

            // Pages opened from a series finish with no animation; otherwise the exit is logged
            // here, the player released and the shared-element return transition prepared.
            if (this.getIntent().hasExtra("from_series")) {
                this.finish();
                this.overridePendingTransition(0, 0);
            } else {
                ((TVFApp) this.getApplication()).markActive();
                Telemetry.logScreenExit(this.getApplicationContext(), this.buildSessionParams());
                this.stoppedByBackPress = true;

                try {
                    this.youTubePlayer.release();
                } catch (Exception exception) {
                }

                if (Build.VERSION.SDK_INT >= 21) {
                    // From an album the episode background fades back in; otherwise the series
                    // background does, and the first shared element name is remapped to it.
                    if (this.isNotFromAlbum) {
                        if (this.episodeBackground.getVisibility() != View.VISIBLE) {
                            AppUtils.fadeView(this.episodeBackground, 0, 100);
                        }
                    } else {
                        this.episodeBackground.setVisibility(View.GONE);
                        AppUtils.fadeView(this.seriesBackground, 0, 100);
                        this.setEnterSharedElementCallback(new SharedElementCallback() {
                            @Override
                            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                                sharedElements.put(names.get(0), YouTubeEpisodeActivity.this.findViewById(R.id.iv_series_bg));
                                super.onMapSharedElements(names, sharedElements);
                            }
                        });
                    }
                }

                super.onBackPressed();
            }
        }

    }

    private void savePlaybackPosition() {
        // Refreshes the cached position from the player; any error, such as a released player,
        // keeps the previous values.
        try {
            if (this.youTubePlayer != null) {
                this.playerDuration = this.youTubePlayer.getDurationMillis();
                this.playerPosition = this.youTubePlayer.getCurrentTimeMillis();
            }
        } catch (Exception exception) {
        }

    }

    @Override
    protected void onCastDisconnected(long disconnectDuration, String status) {
        // A negative duration means there is nothing to report; otherwise the disconnect is logged
        // and the stored cast start time reset to 0.
        if (disconnectDuration < 0L) {
            return;
        }

        try {
            Telemetry.logEvent(this.getApplicationContext(), "CAST", "DISCONNECT", "", "", disconnectDuration, status, "", (new JSONObject()).put("source", "EPISODE_PAGE"));
            ApiHelper.setCastStartTime(this.getApplicationContext(), 0L);
        } catch (Exception exception) {
        }

    }

    @Override
    protected void onCastConnected(String deviceName) {
        try {
            // The device description is added only when a device name is known.
            if (TextUtils.isEmpty(deviceName)) {
                Telemetry.logEvent(this.getApplicationContext(), "CAST", "CONNECT", "", "", 0L, "success", "", (new JSONObject()).put("source", "EPISODE_PAGE"));
            } else {
                Telemetry.logEvent(this.getApplicationContext(), "CAST", "CONNECT", "", "", 0L, "success", "", (new JSONObject()).put("device_description", deviceName).put("source", "EPISODE_PAGE"));
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

    }

    @Override
    protected void onCastException(String errorString) {
        // The exception is tied to the episode when one with an id is loaded, otherwise logged
        // without an item.
        if (this.episode != null && !TextUtils.isEmpty(this.episode.getId())) {
            Telemetry.logEvent(this.getApplicationContext(), "CAST", "EXCEPTION", this.episode.getId(), "EPISODE", 0L, "failure", errorString, null);
        } else {
            Telemetry.logEvent(this.getApplicationContext(), "CAST", "EXCEPTION", "", "", 0L, "failure", errorString, null);
        }
    }

    @Override
    public void onCastAvailabilityChanged(boolean available) {
        // The button becomes INVISIBLE rather than GONE here, so it keeps its space in the
        // toolbar.
        this.mediaRouteButton.setVisibility(available ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onCastSessionStarted() {
        // Starting a cast moves playback to CommentsActivity with the current position in seconds,
        // e.g. 95400 ms becomes 95, then leaves this page through onBackPressed.
        if (this.episode == null) {
            return;
        }
        Intent intent = new Intent(this, CommentsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("category_id", this.episode.getCategoryId());
        bundle.putString("serie_id", this.episode.getSeriesId());
        bundle.putString("episode_id", this.episode.getId());
        bundle.putString("season_id", this.episode.getSeasonId());
        if (this.youTubePlayer == null) {
            bundle.putLong("seek_on_load", 0L);
        } else {
            bundle.putLong("seek_on_load", TimeUnit.MILLISECONDS.toSeconds(this.youTubePlayer.getCurrentTimeMillis()));
        }

        bundle.putString("PARENT_PAGE", "EPISODE_PAGE");
        intent.putExtras(bundle);
        this.startActivity(intent);
        this.onBackPressed();
    }

    /**
     * Same hand-off as a cast session start, but with ids from the intent because the episode has
     * not been fetched yet.
     */
    private void openCommentsFor(String categoryId, String seriesId, String episodeId, String seasonId) {
        Intent intent = new Intent(this, CommentsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        bundle.putString("serie_id", seriesId);
        bundle.putString("episode_id", episodeId);
        bundle.putString("season_id", seasonId);
        if (this.youTubePlayer == null) {
            bundle.putLong("seek_on_load", 0L);
        } else {
            bundle.putLong("seek_on_load", TimeUnit.MILLISECONDS.toSeconds(this.youTubePlayer.getCurrentTimeMillis()));
        }

        bundle.putString("PARENT_PAGE", "EPISODE_PAGE");
        intent.putExtras(bundle);
        this.startActivity(intent);
        this.onBackPressed();
    }

    @Override
    public View getSnackbarAnchor() {
        return this.rootParent;
    }

    private void setLoadingVisibility(int spinnerVisibility, int messageVisibility, int mainVisibility) {
        // Only the message and main layout visibilities are applied.
        this.messageText.setVisibility(messageVisibility);
        this.mainLayout.setVisibility(mainVisibility);
    }

    private boolean checkStoragePermission() {
        // Returns true when the storage permission is granted; otherwise asks for it, after a
        // rationale snackbar when the system says one should be shown, and returns false.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                View.OnClickListener okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Telemetry.disableTracking();
                        ActivityCompat.requestPermissions(YouTubeEpisodeActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
                    }
                };
                Snackbar snackbar = Snackbar.make(this.getSnackbarAnchor(), R.string.global_storage_permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.global_ok, okListener);
                View snackbarLayout = snackbar.getView();
                TextView snackbarText = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
                Button snackbarActionButton = (Button) snackbarLayout.findViewById(R.id.snackbar_action);
                Typeface demiTextFont = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", this);
                Typeface demiActionFont = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", this);
                snackbarText.setTypeface(demiTextFont);
                snackbarText.setTextColor(Color.WHITE);
                snackbarText.setTextSize(16.0F);
                snackbarText.setMaxLines(5);
                snackbarActionButton.setTypeface(demiActionFont);
                snackbarActionButton.setTextSize(16.0F);
                snackbarLayout.setBackgroundColor(this.getResources().getColor(R.color.mprimary));
                snackbar.show();
            } else {
                Telemetry.disableTracking();
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
            }

            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When request 101 is granted the permission is checked again and the share image is
        // loaded, resuming the share that asked for it.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && this.checkStoragePermission()) {
            this.loadShareImage();
        }

    }

    private void shareEpisode() {
        Telemetry.disableTracking();
        // The share link is the shorten_url_domain_name setting followed by the episode's shorten
        // token.
        String shareUrl = AppUtils.getStringPreference(this, this.getString(R.string.setting), this.getString(R.string.shorten_url_domain_name), "http://videoapp.example/") + this.episode.getShortenToken();
        String shareIdentifier = this.episode.getName();

        try {
            // The series name is prefixed unless the episode name already starts with it: series
            // "S" and episode "Ep 1" give "S Ep 1".
            if (!this.episode.getName().startsWith(this.episode.getSeriesName())) {
                shareIdentifier = this.episode.getSeriesName() + " " + this.episode.getName();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Marks the share so onStop can log it with the elapsed time.
        this.shareInProgress = true;
        this.shareStartTime = System.currentTimeMillis();
        AppUtils.shareWithAnalytics(this, "Watch " + shareIdentifier + " on VideoApp ", shareIdentifier + " " + shareUrl, this.shareImageUri, this.episodeData.getmId(), this.episodeData.getmName());
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "EPISODE_PAGE");
        bundle.putString("category", "Share");
        bundle.putString("action", shareUrl);
        FirebaseAnalytics.getInstance(this).logEvent("button_click", bundle);
    }

    private void setCommentsVisibility(int visibility) {
        this.commentsContainer.setVisibility(visibility);
    }

    private void updateLikeUi() {
        // Liked tints the icon with the accent color and shows the liked label; otherwise the tint
        // is removed.
        if (this.isLiked) {
            this.accentColor = ContextCompat.getColor(this, R.color.maccent);
            this.bottomLikesIcon.setColorFilter(this.accentColor);
            this.bottomLikesText.setText(this.getString(R.string.global_liked));
        } else {
            this.bottomLikesIcon.setColorFilter(null);
            this.bottomLikesText.setText(this.getString(R.string.global_like));
        }

    }

    private void showGeoRestrictedUi() {
        // Every bottom action gets the restricted tint and its default label, whatever the liked
        // or watchlist state.
        this.bottomLikesIcon.setColorFilter(this.geoRestrictedColor);
        this.bottomLikesText.setText(this.getString(R.string.global_like));
        this.bottomLikesText.setTextColor(this.geoRestrictedColor);
        this.bottomShareIcon.setColorFilter(this.geoRestrictedColor);
        this.bottomShareText.setText(this.getString(R.string.global_share));
        this.bottomShareText.setTextColor(this.geoRestrictedColor);
        this.bottomDownloadIcon.setImageResource(R.drawable.tvf_ic_download);
        this.bottomDownloadIcon.setColorFilter(this.geoRestrictedColor);
        this.bottomDownloadText.setText(R.string.download_download);
        this.bottomDownloadText.setTextColor(this.geoRestrictedColor);
        this.bottomWatchlistIcon.setColorFilter(this.geoRestrictedColor);
        this.bottomWatchlistText.setText(this.getString(R.string.player_watchlist));
        this.bottomWatchlistText.setTextColor(this.geoRestrictedColor);
    }

    private void updateWatchlistUi() {
        // In watchlist tints the icon with the accent color; otherwise the tint is cleared.
        if (this.isInWatchlist) {
            this.bottomWatchlistIcon.setColorFilter(this.accentColor);
            this.bottomWatchlistText.setText(this.getString(R.string.player_in_watchlist));
        } else {
            this.bottomWatchlistIcon.setColorFilter(null);
            this.bottomWatchlistText.setText(this.getString(R.string.player_watchlist));
        }

    }

    private void positionCommentsButton() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int marginFromBottom = (int) AppUtils.dpToPx(this, 25.0F);
        int buttonHeight = (int) AppUtils.dpToPx(this, 90.0F);
        int toolbarHeight = (int) AppUtils.dpToPx(this, 50.0F);
        // Top margin is the longer screen side minus toolbar and bottom margin, so 1920 px at
        // density 3 gives 1920 - 150 - 75 = 1695 px.
        int marginTop = (metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels) - toolbarHeight - marginFromBottom;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        params.setMargins(0, marginTop, 0, 0);
        this.cancelCommentsButton.setLayoutParams(params);
    }

    private void updateCommentsVisibility() {
        // The cancel button shows only while the player is hidden and the generated comments page
        // is loaded.
        if (this.playerContainer.getVisibility() == View.GONE && !TextUtils.isEmpty(this.currentPageUrl) && this.currentPageUrl.startsWith(this.siteUrl)) {
            this.cancelCommentsButton.setVisibility(View.VISIBLE);
        } else {
            this.hideCommentsButton();
        }

    }

    private void hideCommentsButton() {
        this.cancelCommentsButton.setVisibility(View.GONE);
    }

    private void showPlayerPanel() {
        // An ad resumes only if it was playing when the player was hidden; otherwise the video
        // resumes unless it was already paused or up-next is showing.
        if (this.isAdShowing) {
            if (this.resumeAdAfterComments && this.adsManager != null) {
                this.adsManager.resume();
            }
        } else {
            try {
                if (!this.pausedByUser && this.upNextContainer.getVisibility() != View.VISIBLE && this.youTubePlayer != null) {
                    this.youTubePlayer.play();
                }
            } catch (Exception exception) {
            }
        }

        // Restarts a cancelled up-next countdown, then shows the player and scrolls after layout.
        ApiHelper.resumeUpNext(this, this.upNextContainer, this.upNextProgressBar, this.upNextAnimator, this.episode, this.isFullscreen.booleanValue(), this.referredMetaData, this.playbackTracker);
        this.hideCommentsButton();
        this.playerContainer.setVisibility(View.VISIBLE);
        this.bottomScrollView.post(new Runnable() {
            @Override
            public void run() {
                YouTubeEpisodeActivity.this.bottomScrollView.fullScroll(33);
            }
        });
    }

    @Override
    public void onApiSuccess(JSONObject result, String url, String callerTag, Object tag, long duration) {
        // Replies are dispatched by the caller tag given when the request was made.
        if (callerTag.equals("episode_api")) {
            // An empty object is treated as a timeout.
            if (!result.toString().equals("{}")) {
                try {
                    if (result.getString("status").equals("success")) {
                        String updateApp = result.getJSONObject("data").optString("update_app", "");
                        String forceUpdateSendTime = result.getJSONObject("data").optString("force_update_send_time", "");
                        String updateMessage = result.getJSONObject("data").optString("update_app_message", "");
                        // A force update shows its dialog and does not load the episode; "once"
                        // shows its dialog only when the server's send time differs from the
                        // stored one, then stores it.
                        if (updateApp.equals("force")) {
                            ForceUpdateDialog.newInstance(updateMessage).show(this.getSupportFragmentManager(), ForceUpdateDialog.class.getName());
                        } else {
                            if (updateApp.equals("once") && !forceUpdateSendTime.equals(AppUtils.getStringPreference(this, this.getString(R.string.setting), "force_update_send_time", ""))) {
                                AppUtils.putStringPref(this, this.getString(R.string.setting), "force_update_send_time", forceUpdateSendTime);
                                AppUpdateDialogFragment.newInstance(updateMessage).show(this.getSupportFragmentManager(), AppUpdateDialogFragment.class.getName());
                            }

                            this.onEpisodeLoaded(result, url, duration);
                        }
                    } else if (result.getString("resp_code").equals("401")) {
                        Bundle bundle = this.getIntent().getExtras();
                        String epIdTemp = bundle.getString("episode_id".toLowerCase());
                        String sIdTemp = bundle.getString("season_id".toLowerCase());
                        String seIdTemp = bundle.getString("serie_id".toLowerCase());
                        String catIdTemp = bundle.getString("category_id".toLowerCase());
                        Intent intent = new Intent(this, UserConnectActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("launch_target_activity", "https://api.videoapp.example/episode/" + catIdTemp + "/" + seIdTemp + "/" + sIdTemp + "/" + epIdTemp);
                        this.startActivity(intent);
                        JSONObject episodeTemp = result.getJSONObject("episode");
                        String telemetryName = "";
                        if (episodeTemp.has("telemetry_data")) {
                            TelemetryData temp = new Gson().fromJson(episodeTemp.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                            if (temp != null) {
                                telemetryName = temp.getEnName();
                            }
                        }

                        String episodeName = episodeTemp.getString("episode_id");
                        JSONObject eventParams = new JSONObject();
                        eventParams.put("type", "youtube".toLowerCase());
                        eventParams.put("source", this.parentPage);
                        if (!TextUtils.isEmpty(this.campaignId)) {
                            eventParams.put("title", this.notificationTitle);
                            eventParams.put("campaign_id", this.campaignId);
                        }

                        // The whole reply is parsed as TelemetryData to get its English error
                        // message.
                        TelemetryData tData = new Gson().fromJson(result.toString(), TelemetryData.class);
                        Telemetry.logEvent(this.getApplicationContext(), "VIDEO_VIEWS", telemetryName, episodeName, "EPISODE", duration, "failure", tData.getEnMessage(), eventParams, this.buildSessionParams());
                    } else {
                        String errorCode = result.getString("resp_code");
                        // Other errors show the server message in place of the page and log a
                        // failed view.
                        if (!errorCode.equals("405") && !errorCode.equals("406")) {
                            this.messageText.setText(result.getString("message"));
                            this.setLoadingVisibility(View.GONE, View.VISIBLE, View.GONE);
                            JSONObject eventParams = new JSONObject();
                            eventParams.put("type", "youtube".toLowerCase());
                            eventParams.put("source", this.parentPage);
                            if (!TextUtils.isEmpty(this.campaignId)) {
                                eventParams.put("title", this.notificationTitle);
                                eventParams.put("campaign_id", this.campaignId);
                            }

                            TelemetryData tData = new Gson().fromJson(result.toString(), TelemetryData.class);
                            Telemetry.logEvent(this.getApplicationContext(), "VIDEO_VIEWS", "", this.getIntent().getExtras().getString("episode_id"), "EPISODE", duration, "failure", tData.getEnMessage(), eventParams, this.buildSessionParams());
                        } else {
                            // 405 is a geo restriction, 406 a platform restriction
                            this.setComponentName(errorCode.equals("405") ? "GEO" : "PLATFORM");
                            // A restricted episode still loads so its details show, while the
                            // player area is replaced by the restriction message, and a LIMIT
                            // event is sent.
                            this.setMessage(result.optString("message"));
                            this.geoRestricted = true;
                            this.videoErrorContainer.setVisibility(View.VISIBLE);
                            this.geoRestrictionText.setVisibility(View.VISIBLE);
                            this.startBrowsingText.setVisibility(View.VISIBLE);
                            this.youtubePlayerContainer.setVisibility(View.GONE);
                            this.onEpisodeLoaded(result, url, duration);
                            if (this.geoRestricted) {
                                this.reportLimitFailure();
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                this.messageText.setText(this.getString(R.string.global_request_timeout_message));
                this.setLoadingVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
            }
        } else if (callerTag.equals("like_episode_api")) {
            this.onLikeResponse(result, url, tag, duration);
        } else if (callerTag.equals("comment_episode_api")) {
            this.onCommentResponse(result, url, tag, duration);
        }

    }

    @Override
    public void onApiFailure(String url, String logTag) {
        if (logTag.equals("episode_api")) {
            this.messageText.setText(this.getString(R.string.global_no_internet_connection));
            this.setLoadingVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        } else if (logTag.equals("like_episode_api")) {
            this.isLiked = !this.isLiked;
            this.updateLikeUi();
            Toast.makeText(this, this.getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    public void updateLikeStatus() {
        // Sends the state the tap already set: isLiked was toggled before this call.
        String[] apiData = ApiHelper.buildLikeRequest(this.episode.getCategoryId(), this.episode.getSeriesId(), this.episode.getSeasonId(), this.episode.getId(), this.isLiked ? "1" : "0");
        this.commentFetcher.post(this, "http://api.videoapp.example/v2", apiData[0], apiData[1], this, "like_episode_api", false, this.episode, "LIKE");
    }

    @Override
    public void onAdUnitViewed() {
        // Reports the viewed ad unit to the server.
        this.commentFetcher.post(this, "http://api.videoapp.example/v2", "/api/unit/viewed", "ad_campaign_id=" + this.adCampaignId + "&ad_unit_id=" + this.adUnitId, this, "AD_UPDATE_STATUS_API", false, this.episode, "AD_UNIT_VIEWED");
    }

    public void updateWatchlist() {
        // Sends the new watchlist state; isInWatchlist was toggled before this call.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("category_id", this.episode.getCategoryId());
        paramMap.put("series_id", this.episode.getSeriesId());
        paramMap.put("season_id", this.episode.getSeasonId());
        paramMap.put("episode_id", this.episode.getId());
        paramMap.put("watchlist", this.isInWatchlist ? "1" : "0");
        this.episodeApi.updateWatchlist(paramMap).enqueue(new Callback<PutWatchList>() {
            // Captured when the callback is created, so the logged times measure the request round
            // trip.
            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<PutWatchList> call, Response<PutWatchList> response) {
                try {
                    PutWatchList responseData = response.body();
                    Log.i("dldldlas", "1=========" + call.request().url());
                    Log.i("dldldlas", "2=========" + new Gson().toJson(response.body()));
                    // The server's watchlist value decides the toast, event and local store entry:
                    // "0" is removed, anything else is added.
                    if (responseData != null && responseData.getStatus().equals("success") && YouTubeEpisodeActivity.this.episodeData != null) {
                        if (responseData.getWatchlist().equals("0")) {
                            YouTubeEpisodeActivity.this.episodeData.setAddToWatchList("0");
                            YouTubeEpisodeActivity.this.showWatchlistToast(false);
                            Telemetry.logEvent(YouTubeEpisodeActivity.this.getApplicationContext(), "WATCHLIST", "REMOVED", YouTubeEpisodeActivity.this.episodeData.getmId(), "EPISODE", System.currentTimeMillis() - this.startTime, "success", "", (new JSONObject()).put("source", "EPISODE_PAGE").put("episode_name", YouTubeEpisodeActivity.this.episodeData.getTelemetryData().getEnName()), YouTubeEpisodeActivity.this.buildSessionParams());
                            YouTubeEpisodeActivity.this.localEpisodeStore.setAddToWatchlist(YouTubeEpisodeActivity.this.episode.getId(), "0");
                        } else {
                            YouTubeEpisodeActivity.this.episodeData.setAddToWatchList("1");
                            YouTubeEpisodeActivity.this.showWatchlistToast(true);
                            Telemetry.logEvent(YouTubeEpisodeActivity.this.getApplicationContext(), "WATCHLIST", "ADDED", YouTubeEpisodeActivity.this.episodeData.getmId(), "EPISODE", System.currentTimeMillis() - this.startTime, "success", "", (new JSONObject()).put("source", "EPISODE_PAGE").put("episode_name", YouTubeEpisodeActivity.this.episodeData.getTelemetryData().getEnName()), YouTubeEpisodeActivity.this.buildSessionParams());
                            YouTubeEpisodeActivity.this.localEpisodeStore.setAddToWatchlist(YouTubeEpisodeActivity.this.episode.getId(), "1");
                        }
                    }
                } catch (Exception exception) {
                }

                // A non-2xx reply is logged as an API error with its HTTP code.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(YouTubeEpisodeActivity.this.getApplicationContext(), response);
                    Telemetry.logApiError(YouTubeEpisodeActivity.this.getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - this.startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "UPDATE_WATCHLIST", "put");
                }

            }

            @Override
            public void onFailure(Call<PutWatchList> call, Throwable error) {
                // A network failure reverses the toggle and redraws the button.
                YouTubeEpisodeActivity.this.isInWatchlist = !YouTubeEpisodeActivity.this.isInWatchlist;
                YouTubeEpisodeActivity.this.updateWatchlistUi();
                Telemetry.logApiError(YouTubeEpisodeActivity.this.getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - this.startTime, "API_ERROR", error.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put");
            }
        });
    }

    private void onEpisodeLoaded(JSONObject responseData, String url, long duration) {
        Log.i("flow20", "onEpisodeApiCompleted=========================" + responseData);

        try {
            // The episode object must have an id; without one the page shows a does-not-exist
            // message.
            JSONObject data = responseData.getJSONObject("data").getJSONObject("episode");
            if (data.has("id")) {
                Logger.log("TelemetryData", "Data : " + data.optJSONObject("telemetry_data"));
                TelemetryData telemetryData;
                // Without telemetry_data the episode id stands in for the telemetry episode id and
                // the name is empty.
                if (data.has("telemetry_data")) {
                    telemetryData = new Gson().fromJson(data.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                    this.telemetryVideoId = telemetryData.getEnName();
                    this.telemetryEpisodeId = telemetryData.getEnEpisodeId();
                } else {
                    this.telemetryVideoId = "";
                    this.telemetryEpisodeId = data.optString("id");
                    telemetryData = new TelemetryData("", "", "");
                }

                // Unrestricted episodes set up pilot ads when the pilot object is non-empty and
                // build the bean returned on back press.
                if (!this.geoRestricted) {
                    JSONObject pilotData = data.getJSONObject("pilot");
                    if (pilotData.length() > 0) {
                        this.setUpPilotAd(pilotData.getString("pilot_tag_url"), pilotData.getString("pilot_type"), pilotData.getString("pilot_viewed_call"), pilotData.getInt("time_between_units"));
                    } else {
                        this.hasPilotAds = false;
                    }

                    this.episodeData = new EpisodeBean(data.getString("id"), data.getString("name"), data.getString("is_liked"), data.getString("likes"), data.getString("comments"), data.getString("added_to_watchlist"), telemetryData);
                }

                JSONObject nextEpisodeData = data.getJSONObject("next_episode");
                NextEpisode nextEpisode;
                // An empty next_episode object means there is no up-next card.
                if (nextEpisodeData != null && !nextEpisodeData.toString().equals("{}")) {
                    TelemetryData nextEpisodeTelemetryData = nextEpisodeData.has("telemetry_data") ? new Gson().fromJson(nextEpisodeData.optJSONObject("telemetry_data").toString(), TelemetryData.class) : new TelemetryData("", "", "");
                    nextEpisode = new NextEpisode(nextEpisodeData.getString("third_party"), nextEpisodeData.getString("season_id"), nextEpisodeData.getString("series_id"), nextEpisodeData.getString("aspect_medium_url"), nextEpisodeData.getString("id"), nextEpisodeData.getString("video_duration"), nextEpisodeData.getString("name"), nextEpisodeData.getString("category_id"), nextEpisodeTelemetryData);
                } else {
                    nextEpisode = null;
                }

                // The restricted constructor leaves the video id, durations, like and watchlist
                // fields empty.
                if (this.geoRestricted) {
                    this.episode = new Episode(data.getString("id"), "", data.getString("name"), "", data.getString("description"), "", data.getString("aspect_small_url"), "", "", "", "", "", "", "", responseData.optString("name", ""), "", "", "", data.getString("mapping_url"), "", "", "", "[]", "", "", data.getString("season_id"), this.seId, this.catId, 2, "", data.getString("series_name"), data.getInt("rank"), nextEpisode, "", telemetryData, data.getString("channel_logo_url"));

                    try {
                        String geoDefaultMessage = responseData.getString("message");
                        this.geoRestrictionText.setText(geoDefaultMessage);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    this.episode = new Episode(data.getString("id"), "", data.getString("name"), "", data.getString("description"), "", data.getString("aspect_small_url"), "", "", data.getString("third_party_id"), data.getString("video_duration"), data.getString("watched_duration"), data.getString("is_liked"), data.getString("likes"), responseData.optString("name", ""), "", "", "", data.getString("mapping_url"), data.getString("uploaded_at"), data.getString("shorten_token"), "", "[]", "", "", data.getString("season_id"), this.seId, this.catId, 2, data.getString("added_to_watchlist"), data.getString("series_name"), data.getInt("rank"), nextEpisode, data.getString("is_extras"), telemetryData, data.getString("channel_logo_url"));
                }

                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "EPISODE_PAGE");
                bundle.putString("category", "VideoPlayed");
                // Firebase gets the English name and episode id joined by a colon.
                bundle.putString("action", this.episode.getTelemetryData().getEnName() + ":" + this.episode.getId());
                FirebaseAnalytics.getInstance(this).logEvent("screen_open", bundle);
                // The page is designed before the details are bound, then screen tracking is
                // updated with the ids now known.
                this.designEpisodePage();
                this.bindEpisodeInfo();
                Telemetry.updateCurrentScreen("EPISODE_PAGE", this.telemetryVideoId, this.telemetryEpisodeId, "EPISODE");
                if (!this.geoRestricted) {
                    JSONObject viewData = new JSONObject();
                    viewData.put("type", "youtube".toLowerCase());
                    viewData.put("source", this.parentPage);
                    if (!TextUtils.isEmpty(this.campaignId)) {
                        viewData.put("title", this.notificationTitle);
                        viewData.put("campaign_id", this.campaignId);
                    }

                    Telemetry.logEvent(this.getApplicationContext(), "VIDEO_VIEWS", this.episode.getTelemetryData().getEnName(), this.episode.getId(), "EPISODE", duration, "success", "", viewData, this.buildSessionParams());
                }
            } else {
                // Uses the notification title when there is one, so a plain open shows "Episode
                // does not exist".
                String entityName = !this.notificationTitle.equals("") ? this.notificationTitle : "Episode";
                this.messageText.setText(entityName + " does not exist");
                this.setLoadingVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                JSONObject failureData = new JSONObject();
                failureData.put("type", "youtube".toLowerCase());
                failureData.put("source", this.parentPage);
                if (!TextUtils.isEmpty(this.campaignId)) {
                    failureData.put("title", this.notificationTitle);
                    failureData.put("campaign_id", this.campaignId);
                }

                Telemetry.logEvent(this.getApplicationContext(), "VIDEO_VIEWS", entityName, this.getIntent().getExtras().getString("episode_id"), "EPISODE", duration, "failure", entityName + " does not exist", failureData, this.buildSessionParams());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void onLikeResponse(JSONObject responseData, String url, Object tag, long duration) {
        try {
            // On success the like is logged as ADDED when is_liked is "1", else REMOVED, and the
            // bean and local store get the server's count.
            if (responseData.getString("status").equals("success")) {
                String isLikedValue = responseData.optString("is_liked");
                Telemetry.logEvent(this.getApplicationContext(), "LIKE_ACTION", isLikedValue.equals("1") ? "ADDED" : "REMOVED", this.episode.getId(), "EPISODE", duration, "success", "", (new JSONObject()).put("source", "EPISODE_PAGE"), this.buildSessionParams());
                this.episodeData.setmLikeCount(responseData.getString("likes"));
                this.episodeData.setIsLiked(isLikedValue);
                this.localEpisodeStore.updateLikes(this.episode.getId(), isLikedValue, responseData.getString("likes"));
            } else {
                TelemetryData telemetry = new Gson().fromJson(responseData.toString(), TelemetryData.class);
                Telemetry.logEvent(this.getApplicationContext(), "LIKE_ACTION", "LIKE_ACTION", this.episode.getId(), "EPISODE", duration, "failure", telemetry.getEnMessage(), (new JSONObject()).put("source", "EPISODE_PAGE"), this.buildSessionParams());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void onCommentResponse(JSONObject responseData, String url, Object tag, long duration) {
        try {
            // On success the bean and local store take the server's comment count.
            if (responseData.getString("status").equals("success")) {
                this.episodeData.setmCommentCount(responseData.getString("comments"));
                this.localEpisodeStore.updateCommentsCount(this.episode.getId(), responseData.getString("comments"));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onWatchlistClicked() {
        if (AppUtils.isNetworkAvailable(this)) {
            this.isInWatchlist = !this.isInWatchlist;
            this.updateWatchlist();
            this.updateWatchlistUi();
        } else {
            Toast.makeText(this, this.getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    private void onCommentsLoaded() {
        // Rendered comments replace the skeleton and start the readiness path that leads to
        // tooltips or playback.
        this.commentSkeleton.setVisibility(View.GONE);
        this.commentsWebView.setVisibility(View.VISIBLE);
        this.onContentReady();
    }

    private void postCommentCount(int currentCount, String id) {
        Log.d("VideoApp", "Comments Count : " + currentCount);
        // The count is sent as text: 1 for an added comment, 0 for a removed one.
        String[] apiData = AppUtils.getCommentRequest(this.episode.getCategoryId(), this.episode.getSeriesId(), this.episode.getSeasonId(), this.episode.getId(), "" + currentCount, id);
        this.commentFetcher.post(this, "http://api.videoapp.example/v2", apiData[0], apiData[1], this, "comment_episode_api", false, null, "COMMENT");
        Telemetry.logEvent(this.getApplicationContext(), "COMMENT", this.episode.getTelemetryData().getEnName(), this.episode.getId(), "EPISODE", 0L, "success", "", this.buildSessionParams());
    }

    private void hideSystemUi(View decor) {
        // A null view falls back to the window's decor view; on API 19 and above a fixed flag set
        // hides the system bars.
        if (decor == null) {
            decor = this.getWindow().getDecorView();
        }

        if (Build.VERSION.SDK_INT >= 19) {
            decor.setSystemUiVisibility(4098);
        }

    }

    private void showSystemUi(View decor) {
        if (decor == null) {
            decor = this.getWindow().getDecorView();
        }

        if (Build.VERSION.SDK_INT >= 19) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        // System bars are hidden again whenever focus returns in fullscreen.
        if (focused && this.isFullscreen) {
            this.hideSystemUi(null);
        }

    }

    public void showWatchlistToast(boolean added) {
        if (added) {
            AppUtils.showMessage(this, this.rootParent, this.getString(R.string.global_added_to_watchlist));
        } else {
            AppUtils.showMessage(this, this.rootParent, this.getString(R.string.global_removed_from_watchlist));
        }

    }

    @Override
    protected void onContentReady() {
        // With pilot ads nothing happens here; otherwise a portrait, non-fullscreen page shows
        // help tooltips, which end in playVideoWhenReady, and other cases call it directly.
        if (!this.hasPilotAds) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null && !bundle.getBoolean("is_fullscreen", false) && this.getResources().getConfiguration().orientation == 1) {
                this.showHelpTooltips();
            } else {
                this.playVideoWhenReady();
            }
        }

    }

    private void showHelpTooltips() {
        // Locks portrait and shows at most one tooltip, in the order download, playlist,
        // watchlist; on a fourth visit none remain and playback is requested straight away.
        this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (AppUtils.getBooleanPreference(this, this.getString(R.string.setting), "SHOW_DOWNLOAD_HELP_TOOLTIP", true)) {
            this.showHelpOverlay(this.downloadHelpContainer, "SHOW_DOWNLOAD_HELP_TOOLTIP", "DOWNLOAD_FUNCTIONALITY");
        } else if (AppUtils.getBooleanPreference(this, this.getString(R.string.setting), "SHOW_PLAYLIST_HELP_TOOLTIP", true)) {
            this.showHelpOverlay(this.playlistHelpContainer, "SHOW_PLAYLIST_HELP_TOOLTIP", "PLAYLIST_FUNCTIONALITY");
        } else if (AppUtils.getBooleanPreference(this, this.getString(R.string.setting), "SHOW_WATCHLIST_HELP_TOOLTIP", true)) {
            this.showHelpOverlay(this.watchlistHelpContainer, "SHOW_WATCHLIST_HELP_TOOLTIP", "WATCHLIST_FUNCTIONALITY");
        } else {
            this.playVideoWhenReady();
        }

    }

    private void showHelpOverlay(final LinearLayout overlay, String preferenceKey, String analyticsCategory) {
        // The preference is cleared first, so each tooltip appears only once.
        AppUtils.putBoolPref(this, this.getString(R.string.setting), preferenceKey, false);
        overlay.setVisibility(View.VISIBLE);
        // A tap dismisses it; the timer below does the same if it is still visible.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YouTubeEpisodeActivity.this.dismissHelpOverlay(overlay);
            }
        });
        // Dismisses the overlay on its own after five seconds
        (new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    if (!YouTubeEpisodeActivity.this.isFinishing() && overlay.getVisibility() == View.VISIBLE) {
                        YouTubeEpisodeActivity.this.dismissHelpOverlay(overlay);
                    }
                } catch (Exception exception) {
                }

            }
        }).start();

        try {
            Telemetry.logEvent(this.getApplicationContext(), "HELP_OVERLAY", analyticsCategory, this.episode.getId(), "EPISODE", 0L, "success", "", null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Hiding the overlay counts as one playVideoWhenReady call; the visibility check in the timer
     * keeps a tapped overlay from counting twice.
     */
    private void dismissHelpOverlay(LinearLayout overlay) {
        overlay.setVisibility(View.GONE);
        this.playVideoWhenReady();
    }

    // Starts playback only on the second call, once both the player and the page are ready
    private void playVideoWhenReady() {
        // The count grows on every call: onLoaded makes it 1, onContentReady 2, and playback
        // starts; with pilot ads, no player or after back press nothing plays.
        ++this.visibilityCheckCount;
        if (this.visibilityCheckCount >= 2 && !this.hasPilotAds && this.youTubePlayer != null && !this.backPressed) {
            this.episodeBackground.setVisibility(View.GONE);
            // Play is posted so it runs after the background has been hidden.
            this.episodeBackground.post(new Runnable() {
                @Override
                public void run() {
                    YouTubeEpisodeActivity.this.youTubePlayer.play();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the standalone player and 1115 the playlist; a playlist pick arrives as an
        // intent to start, carrying the current fullscreen state, in place of this page.
        this.toolbar.setVisibility(View.VISIBLE);
        if (requestCode != 1) {
            if (requestCode == 1115 && resultCode == 1115 && data != null) {
                returningFromPlaylist = true;
                AppStateManager.getInstance().generateSessionId();
                data.putExtra("is_fullscreen", this.isFullscreen.booleanValue());
                this.startActivity(data);
                this.overridePendingTransition(0, 0);
                this.finish();
            }
        } else if (resultCode != Activity.RESULT_OK && data != null) {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(this, 0).show();
            } else {
                Toast.makeText(this, String.format(this.getString(R.string.youtube_err_player), errorReason.toString()), Toast.LENGTH_LONG).show();
            }
        } else {
            this.onBackPressed();
        }

    }

    @Override
    protected void fallBackToStandalonePlayer() {
        // Sets the flag so designEpisodePage launches the standalone player if the episode has not
        // loaded yet; if it has, the launch happens here after 800 ms.
        this.backgroundedWithPlayer = true;
        if (this.episodeDesigned && this.episode != null && this.episode.getVideoId() != null && !this.episode.getVideoId().trim().equals("")) {
            this.delayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!YouTubeEpisodeActivity.this.isFinishing()) {
                        YouTubeEpisodeActivity.this.playYouTubeVideo(YouTubeEpisodeActivity.this.episode.getVideoId(), YouTubeEpisodeActivity.this.episode.getWatchedDuration());
                    }
                }
            }, 800L);
        }
    }

    protected void playYouTubeVideo(String videoId, String seekTimeString) {
        // A saved "95.5" rounds to 96; empty, "0", "null" or unparsable values start at 0.
        int startAt = 0;
        if (!TextUtils.isEmpty(seekTimeString) && !seekTimeString.equals("0") && !seekTimeString.equalsIgnoreCase("null")) {
            try {
                startAt = Math.round(Float.parseFloat(seekTimeString));
            } catch (Exception exception) {
                startAt = 0;
            }
        }

        Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, this.getString(R.string.youtube_developer_key), videoId, startAt, true, false);
        if (intent != null) {
            // When nothing can handle the player intent, the service-missing error dialog is shown
            // instead.
            if (this.canHandleIntent(intent)) {
                this.startActivityForResult(intent, 1);
            } else {
                YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this, 2).show();
            }
        }

    }

    private boolean canHandleIntent(Intent intent) {
        // True when at least one activity resolves the intent.
        List<ResolveInfo> resolveInfo = this.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    private void startHeartBeat() {
        this.videoEnded = false;
        this.heartBeatRunning = true;
        // Removing before posting keeps repeated resumes from running two tick chains at once.
        this.progressHandler.removeCallbacks(this.progressRunnable);
        this.progressHandler.post(this.progressRunnable);
    }

    private void stopHeartBeat(long durationMs, long positionMs) {
        // Sends the remaining played seconds before stopping the ticks.
        this.reportHeartBeat(durationMs, positionMs);
        this.heartBeatRunning = false;
        this.progressHandler.removeCallbacks(this.progressRunnable);
    }

    private void sendWatchedDuration(long timeWatchedMs) {
        // The position is sent in whole seconds, so 125900 ms is sent as 125.
        String body = "episode_id=" + this.epId + "&watched_duration=" + timeWatchedMs / 1000L;
        this.commentFetcher.post(this, "http://api.videoapp.example/v2", "/api/episode/duration", body, this, "update_watched_duration_api", false, null, "HEARTBEAT");
    }

    private void sendPlayedDuration(long timeWatchedMs, long playedSeconds) throws Exception {
        // Restricted pages send nothing.
        if (this.geoRestricted) {
            return;
        }

        JSONObject wtData = new JSONObject();
        wtData.put("source", this.parentPage);
        wtData.put("player_seek_time", timeWatchedMs);
        wtData.put("type", "youtube".toLowerCase());
        // The event's duration is played seconds times 1000, so 60 seconds is 60000;
        // player_seek_time is the clamped position in ms.
        Telemetry.logEvent(this, "PLAYED_DURATION", this.episode.getTelemetryData().getEnName(), this.episode.getId(), "EPISODE", 1000L * playedSeconds, "success", "", wtData, this.buildSessionParams());
    }

    private void reportHeartBeat(long mediaDurationMs, long currentTimeMs) {
        try {
            // Sends only for a positive position, then resets the counter so the same seconds are
            // not reported twice.
            long timeWatchedMs = this.clampPlaybackPosition(mediaDurationMs, currentTimeMs);
            if (timeWatchedMs > 0L) {
                this.sendPlayedDuration(timeWatchedMs, this.heartBeatCounter);
                this.heartBeatCounter = 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void reportEndPosition() {
        try {
            // Uses the player's live values; 0 is still sent because only -1, no player, is
            // skipped.
            long timeWatchedMs = this.clampPlaybackPosition(this.youTubePlayer.getDurationMillis(), this.youTubePlayer.getCurrentTimeMillis());
            if (timeWatchedMs > -1L) {
                this.sendWatchedDuration(timeWatchedMs);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    // Uses the position when known, else the duration, capped to 0..5 hours; -1 without a player
    private long clampPlaybackPosition(long durationMs, long positionMs) {
        // Position 0 with a 600000 ms duration gives 600000, a seven-hour position gives 18000000,
        // and negative values give 0.
        if (this.youTubePlayer == null) {
            return -1L;
        } else {
            if (positionMs != 0L) {
                durationMs = positionMs;
            }

            if (durationMs <= 0L) {
                durationMs = 0L;
            } else if (durationMs >= 18000000L) {
                durationMs = 18000000L;
            }

            return durationMs;
        }
    }

    @Override
    public void onAdEvent(String eventAction, String status, JSONObject err) {
        try {
            JSONObject data = new JSONObject();
            // Index 0 is reported as PREROLL and any higher index as MIDROLL; a skip also carries
            // the ad's current position.
            data.put("ad_serve_type", this.adServeType);
            data.put("ad_campaign_id", this.adCampaignId);
            data.put("ad_unit_id", this.adUnitId);
            data.put("source", "EPISODE_PAGE");
            data.put("type", "brightcove");
            data.put("episode_name", this.telemetryVideoId);
            if (this.adPodIndex >= 0) {
                data.put("title", this.adPodIndex == 0 ? "PREROLL" : "MIDROLL");
            }

            if (eventAction.equals("AD_SKIP") && this.adsManager != null) {
                data.put("player_seek_time", (int) (this.adsManager.getAdProgress().getCurrentTimeMs()));
            }

            Telemetry.logEventAdvertising(this.getApplicationContext(), "LINEAR_AD", eventAction, this.telemetryEpisodeId, "EPISODE", 0L, status, err, data, this.adMetadata, this.adPlaybackInfo, this.buildSessionParams());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Called from onCreate and whenever the comments page reloads; it also assigns
     * bottomScrollView, which later layout code needs.
     */
    private void showCommentSkeleton() {
        this.bottomScrollView = (ScrollView) this.findViewById(R.id.bottom_scrollview);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.skeleton_alpha_animation);
        this.findViewById(R.id.comment_skeleton).setVisibility(View.VISIBLE);
        this.findViewById(R.id.ll_animate_layout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.ll_animate_layout).setAnimation(animation);
    }

    @Override
    protected void fadeOutBackground() {
        // Fades the episode background out over 500 ms on API 21 and above, then removes it from
        // layout.
        if (Build.VERSION.SDK_INT >= 21 && this.episodeBackground != null && this.episodeBackground.getVisibility() == View.VISIBLE) {
            this.episodeBackground.animate().alpha(0.0F).setDuration(500L).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    YouTubeEpisodeActivity.this.episodeBackground.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private String getYouTubeVersion() {
        // Returns the YouTube app's version name, or an empty string when the app is not
        // installed.
        String version = "";

        try {
            version = this.getPackageManager().getPackageInfo("com.google.android.youtube", 0).versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        return version;
    }

    @Override
    protected void dismissConnectionSnackbar() {
        // When no error message covers the page, a connected snackbar is made and dismissed on its
        // next frame.
        if (this.messageText.getVisibility() != View.VISIBLE) {
            final Snackbar snackbar = AppUtils.makeConnectedSnackbar(this, this.getSnackbarAnchor());
            snackbar.getView().post(new Runnable() {
                @Override
                public void run() {
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }

                }
            });
        }

    }

    /**
     * setRequestedOrientation can throw IllegalStateException; it is printed instead of crashing.
     */
    private void setOrientation(int orientation) {
        try {
            this.setRequestedOrientation(orientation);
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }

    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getLimitComponentName() {
        return this.componentName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    private JSONObject buildSessionParams() {
        // Each call builds a new object holding the current session id, so events carry the id
        // active at the time they are sent.
        JSONObject object = new JSONObject();
        try {
            object.put("session_id", AppStateManager.getInstance().getSessionId());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return object;
    }

    public BroadcastReceiver episodeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts for the shown episode are applied: its id is parsed as an int and
            // compared with the int extra.
            if (intent != null && intent.getAction().equals("update_episode_details") && intent.getExtras() != null && Integer.parseInt(YouTubeEpisodeActivity.this.episode.getId()) == intent.getExtras().getInt("episode_id")) {
                String type = intent.getStringExtra("type");
                int typeIndex = -1;
                // The hash cases, each checked again with equals, map WATCHLIST to 1 and IS_LIKED
                // to 0; any other type stays -1 and is ignored.
                switch (type.hashCode()) {
                    case -1788312115:
                        if (type.equals("WATCHLIST")) {
                            typeIndex = 1;
                        }
                        break;
                    case 1816703032:
                        if (type.equals("IS_LIKED")) {
                            typeIndex = 0;
                        }
                }

                switch (typeIndex) {
                    case 0:
                        String isLikedValue = intent.getStringExtra("IS_LIKED");
                        // A like change from another screen is redrawn, using the restricted look
                        // when the episode is restricted.
                        if (isLikedValue != null) {
                            YouTubeEpisodeActivity.this.isLiked = !isLikedValue.equals("0");
                            if (YouTubeEpisodeActivity.this.geoRestricted) {
                                YouTubeEpisodeActivity.this.showGeoRestrictedUi();
                            } else {
                                YouTubeEpisodeActivity.this.updateLikeUi();
                            }
                        }
                        break;
                    case 1:
                        String watchlistVal = intent.getStringExtra("IS_ADDED_TO_WATCH_LIST");
                        if (watchlistVal != null) {
                            YouTubeEpisodeActivity.this.isInWatchlist = !watchlistVal.equals("0");
                            YouTubeEpisodeActivity.this.updateWatchlistUi();
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int status = intent.getIntExtra("download_status", -1);
                // Only status 903 shows the saved-to-downloads snackbar.
                if (status == 903) {
                    AppUtils.showSavedSnackbar(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.getSnackbarAnchor(), YouTubeEpisodeActivity.this.getString(R.string.download_saved_to_my_downloads));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            YouTubeEpisodeActivity.this.onBackPressed();
        }
    };
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Restricted pages only show a message; on API 23 and above an ungranted permission
            // pauses the share until onRequestPermissionsResult resumes it.
            if (YouTubeEpisodeActivity.this.geoRestricted) {
                AppUtils.showMessage(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.rootParent, YouTubeEpisodeActivity.this.getString(R.string.geo_res_shared));
            } else if (YouTubeEpisodeActivity.this.episode != null) {
                YouTubeEpisodeActivity.this.shareRequested = true;
                if (Build.VERSION.SDK_INT >= 23) {
                    if (YouTubeEpisodeActivity.this.checkStoragePermission()) {
                        YouTubeEpisodeActivity.this.loadShareImage();
                    }
                } else {
                    YouTubeEpisodeActivity.this.loadShareImage();
                }
            }

        }
    };
    // Treats a large root height difference as the keyboard being open and hides the player
    ViewTreeObserver.OnGlobalLayoutListener layoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // A root 2340 px tall holding a 1500 px parent loses 840 px, above the 360 px
            // threshold at density 3, so the player is hidden while the keyboard is up.
            int heightDiff = YouTubeEpisodeActivity.this.rootParent.getRootView().getHeight() - YouTubeEpisodeActivity.this.rootParent.getHeight();
            if (YouTubeEpisodeActivity.this.playerContainer.getVisibility() == View.VISIBLE && heightDiff > YouTubeEpisodeActivity.this.keyboardHeightThreshold) {
                try {
                    // A showing ad is paused and remembers whether it was playing; otherwise the
                    // video is paused and pausedByUser records whether it was already stopped.
                    if (YouTubeEpisodeActivity.this.isAdShowing) {
                        YouTubeEpisodeActivity.this.resumeAdAfterComments = YouTubeEpisodeActivity.this.isAdPlaying;
                        if (YouTubeEpisodeActivity.this.adsManager != null) {
                            YouTubeEpisodeActivity.this.adsManager.pause();
                        }
                    } else {
                        if (YouTubeEpisodeActivity.this.youTubePlayer != null && YouTubeEpisodeActivity.this.youTubePlayer.isPlaying()) {
                            YouTubeEpisodeActivity.this.pausedByUser = false;
                            YouTubeEpisodeActivity.this.youTubePlayer.pause();
                        } else {
                            YouTubeEpisodeActivity.this.pausedByUser = true;
                        }

                        ApiHelper.cancelUpNext(YouTubeEpisodeActivity.this.upNextAnimator, YouTubeEpisodeActivity.this.upNextProgressBar);
                    }
                } catch (IllegalStateException exception) {
                    // A released player means the page cannot continue, so it finishes.
                    if (exception.getMessage().contains("YouTubePlayer has been released")) {
                        YouTubeEpisodeActivity.this.finish();
                    }
                }

                // Hiding the player may bring up the cancel-comments button.
                YouTubeEpisodeActivity.this.playerContainer.setVisibility(View.GONE);
                YouTubeEpisodeActivity.this.updateCommentsVisibility();
            }

        }
    };
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both branches show a message; no download starts from this page.
            if (YouTubeEpisodeActivity.this.geoRestricted) {
                AppUtils.showMessage(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.rootParent, YouTubeEpisodeActivity.this.getString(R.string.geo_res_downloaded));
            } else {
                AppUtils.showMessage(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.rootParent, YouTubeEpisodeActivity.this.getString(R.string.player_download_error_message));
            }

        }
    };
    View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isNetworkAvailable(YouTubeEpisodeActivity.this)) {
                if (YouTubeEpisodeActivity.this.geoRestricted) {
                    AppUtils.showMessage(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.rootParent, YouTubeEpisodeActivity.this.getString(R.string.geo_res_liked));
                } else if (YouTubeEpisodeActivity.this.episode != null) {
                    // The tap flips the state, sends it and redraws before the reply; onApiFailure
                    // reverses a network failure, and the liked snackbar offers the share action.
                    YouTubeEpisodeActivity.this.isLiked = !YouTubeEpisodeActivity.this.isLiked;
                    YouTubeEpisodeActivity.this.updateLikeStatus();
                    YouTubeEpisodeActivity.this.updateLikeUi();
                    if (YouTubeEpisodeActivity.this.isLiked) {
                        AppUtils.showLikedSnackbar(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.rootParent, YouTubeEpisodeActivity.this.shareClickListener);
                    } else {
                        AppUtils.showMessage(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.rootParent, YouTubeEpisodeActivity.this.getString(R.string.global_removed_from_like));
                    }
                }
            } else {
                Toast.makeText(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        }
    };
    View.OnClickListener watchlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (YouTubeEpisodeActivity.this.geoRestricted) {
                AppUtils.showMessage(YouTubeEpisodeActivity.this, YouTubeEpisodeActivity.this.rootParent, YouTubeEpisodeActivity.this.getString(R.string.geo_res_watchlist));
            } else if (YouTubeEpisodeActivity.this.episode != null) {
                // Removing goes through WatchlistDialog's confirmation, while adding calls
                // onWatchlistClicked directly.
                if (YouTubeEpisodeActivity.this.isInWatchlist) {
                    new WatchlistDialog().show(YouTubeEpisodeActivity.this.getSupportFragmentManager(), WatchlistDialog.class.getName());
                } else {
                    YouTubeEpisodeActivity.this.onWatchlistClicked();
                }
            }

        }
    };
    View.OnClickListener playlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (YouTubeEpisodeActivity.this.episode != null) {
                Intent playlistIntent = new Intent(YouTubeEpisodeActivity.this, PlaylistActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("category_id", YouTubeEpisodeActivity.this.episode.getCategoryId());
                bundle.putString("series_id", YouTubeEpisodeActivity.this.episode.getSeriesId());
                bundle.putString("season_id", YouTubeEpisodeActivity.this.episode.getSeasonId());
                bundle.putString("episode_id", YouTubeEpisodeActivity.this.episode.getId());
                bundle.putString("is_extra", YouTubeEpisodeActivity.this.episode.getIsExtras());
                bundle.putInt("rank", YouTubeEpisodeActivity.this.episode.getRank());
                bundle.putParcelable("next_episode", YouTubeEpisodeActivity.this.episode.getNextEpisode());
                playlistIntent.putExtras(bundle);
                // The result comes back in onActivityResult under request code 1115.
                YouTubeEpisodeActivity.this.startActivityForResult(playlistIntent, 1115);
                YouTubeEpisodeActivity.this.overridePendingTransition(R.anim.activity_fade_in, 0);

                try {
                    Telemetry.logReferredEvent(YouTubeEpisodeActivity.this.getApplicationContext(), "PLAYLIST", "OPEN", YouTubeEpisodeActivity.this.episode.getId(), "EPISODE", YouTubeEpisodeActivity.this.referredMetaData, 0L, "success", (new JSONObject()).put("type", YouTubeEpisodeActivity.this.isFullscreen ? "LANDSCAPE" : "PORTRAIT"));
                } catch (Exception exception) {
                }

            }

        }
    };
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without notification_count restart the page with its own intent, unless
            // the keyboard is accepting text.
            if (!intent.hasExtra("notification_count")) {
                InputMethodManager imm = (InputMethodManager) YouTubeEpisodeActivity.this.getSystemService("input_method");
                if (!imm.isAcceptingText()) {
                    Intent currentIntent = YouTubeEpisodeActivity.this.getIntent();
                    YouTubeEpisodeActivity.this.finish();
                    YouTubeEpisodeActivity.this.startActivity(currentIntent);
                }
            }

        }
    };
    // Counts seconds of actual playback and marks the episode viewed after ten
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls each second, counting only seconds in which the player is playing; at ten
                // it marks the episode viewed and stops.
                if (YouTubeEpisodeActivity.this.startCheckCount < 10) {
                    if (YouTubeEpisodeActivity.this.youTubePlayer != null && YouTubeEpisodeActivity.this.youTubePlayer.isPlaying()) {
                        ++YouTubeEpisodeActivity.this.startCheckCount;
                    }

                    YouTubeEpisodeActivity.this.countdownHandler.postDelayed(this, 1000L);
                }

                if (YouTubeEpisodeActivity.this.startCheckCount == 10) {
                    YouTubeEpisodeActivity.this.playbackTracker.markViewed(YouTubeEpisodeActivity.this.episode.getId());
                    YouTubeEpisodeActivity.this.countdownHandler.removeCallbacks(YouTubeEpisodeActivity.this.countdownRunnable);
                }
            } catch (Exception exception) {
            }

        }
    };
    // Runs every second while the heartbeat is on and reports watched and played durations
    private final Runnable progressRunnable = new Runnable() {
        // Set when a watched duration was sent before the position reached heartBeatThresholdMs,
        // so it is sent again once the position reaches it.
        boolean pendingHeartBeat = false;

        @Override
        public void run() {
            try {
                if (YouTubeEpisodeActivity.this.youTubePlayer != null && YouTubeEpisodeActivity.this.youTubePlayer.isPlaying()) {
                    // playedSeconds grows by one for each tick in which the player is playing.
                    YouTubeEpisodeActivity.this.playedSeconds = YouTubeEpisodeActivity.this.playedSeconds + 1.0;
                }

                if (YouTubeEpisodeActivity.this.youTubePlayer != null && !YouTubeEpisodeActivity.this.isFinishing()) {
                    YouTubeEpisodeActivity.this.playerDuration = YouTubeEpisodeActivity.this.youTubePlayer.getDurationMillis();
                    YouTubeEpisodeActivity.this.playerPosition = YouTubeEpisodeActivity.this.youTubePlayer.getCurrentTimeMillis();
                    long timeWatchedMs = YouTubeEpisodeActivity.this.clampPlaybackPosition(YouTubeEpisodeActivity.this.playerDuration, YouTubeEpisodeActivity.this.playerPosition);
                    if (YouTubeEpisodeActivity.this.youTubePlayer.isPlaying() && !YouTubeEpisodeActivity.this.videoEnded) {
                        ++YouTubeEpisodeActivity.this.heartBeatCounter;
                    }

                    // With the default threshold, a send at 8000 ms sets the flag and the next
                    // tick at 10000 ms or more sends again.
                    if (this.pendingHeartBeat && timeWatchedMs >= YouTubeEpisodeActivity.this.heartBeatThresholdMs) {
                        this.pendingHeartBeat = false;
                        YouTubeEpisodeActivity.this.sendWatchedDuration(timeWatchedMs);
                    }

                    // With a 10 second interval a watched duration goes out at counter 10, 20 and
                    // so on; at 60 the played report below also runs and resets the counter.
                    if (YouTubeEpisodeActivity.this.heartBeatCounter > 0 && (long) YouTubeEpisodeActivity.this.heartBeatCounter % YouTubeEpisodeActivity.this.heartBeatIntervalSeconds == 0L) {
                        if (timeWatchedMs < YouTubeEpisodeActivity.this.heartBeatThresholdMs) {
                            this.pendingHeartBeat = true;
                        }

                        YouTubeEpisodeActivity.this.sendWatchedDuration(timeWatchedMs);
                    }

                    if ((long) YouTubeEpisodeActivity.this.heartBeatCounter >= YouTubeEpisodeActivity.this.heartBeatThreshold) {
                        YouTubeEpisodeActivity.this.sendPlayedDuration(timeWatchedMs, (long) YouTubeEpisodeActivity.this.heartBeatCounter);
                        YouTubeEpisodeActivity.this.heartBeatCounter = 0;
                    }
                }

                // The chain continues only while the heartbeat runs; stopHeartBeat also removes
                // the queued tick.
                if (YouTubeEpisodeActivity.this.heartBeatRunning) {
                    YouTubeEpisodeActivity.this.progressHandler.postDelayed(YouTubeEpisodeActivity.this.progressRunnable, 1000L);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    };

    /**
     * Receives the comments page's events; these methods run on the WebView's own thread, and
     * commentLoaded moves its work to the main thread.
     */
    public class FacebookCommentsBridge {
        @JavascriptInterface
        public void commentAdded(String result) {
            if (!YouTubeEpisodeActivity.this.isOnCommentsPage()) {
                return;
            }
            // Only the part before the first underscore is sent, so "123_456" becomes "123".
            String id = result.split("_")[0];
            YouTubeEpisodeActivity.this.postCommentCount(1, id);
        }

        @JavascriptInterface
        public void commentLoaded() {
            YouTubeEpisodeActivity.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    YouTubeEpisodeActivity.this.onCommentsLoaded();
                }
            });
        }

        @JavascriptInterface
        public void commentRemoved(String id) {
            if (!YouTubeEpisodeActivity.this.isOnCommentsPage()) {
                return;
            }
            id = id.split("_")[0];
            YouTubeEpisodeActivity.this.postCommentCount(0, id);
        }
    }
}
