package com.mellenex.tvfplay;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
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

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.captioning.BrightcoveCaptionStyle;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.management.BrightcoveClosedCaptioningManager;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.baseactivities.BaseVideoActivity;
import com.mellenex.tvfplay.model.episode.ClipData;

import customobjects.BusEvent;
import customobjects.Episode;
import customobjects.RelatedItem;
import customobjects.responces.TelemetryData;

import customview.font.AvenirBoldTextView;

import gcm.TVFFCMListenerService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUpdateDialogFragment;
import unnamed.DeviceInfo;
import unnamed.DownloadDatabase;
import unnamed.ForceUpdateDialog;
import unnamed.DeviceInfo2;
import unnamed.NextEpisode;
import unnamed.PlayerInfo;
import unnamed.ResolutionDialog;
import unnamed.Telemetry;
import unnamed.TimeController;

import utilities.ApiClient;
import utilities.ApiHelper;
import utilities.Logger;
import utilities.AppUtils;
import utilities.TypefaceCache;
import utilities.rest.ApiService;
import utilities.ApiFetcher.CommentFetcher;
import utilities.ApiFetcher.EpisodeFetcher;
import utilities.ApiFetcher.ReadNotificationFetcher;

/**
 * Results from the three fetchers come back through onApiSuccess and onApiFailure and are told
 * apart only by the tag string given with each request ("episode_api", "like_episode_api",
 * "comment_episode_api"). The resolution dialog and the time controller report back through the
 * other interfaces.
 */
public class ClipVideoActivity extends BaseVideoActivity implements ResolutionDialog.ResolutionListener,
        TimeController.ResetListener, EpisodeFetcher.EpisodeFetcherListener,
        ReadNotificationFetcher.ReadNotificationListener, CommentFetcher.CommentFetcherListener
{
    /**
     * Static so that it outlives the finishing instance. It is set to true just before this
     * activity replaces itself with a new launch. onDestroy then skips the ApiClient reset and
     * clears the flag.
     */
    private static boolean resolutionRestart;
    /**
     * Base URL handed to loadDataWithBaseURL for the locally built comments page. A finished page
     * whose URL starts with it is the comments page itself, and any other URL means the web view
     * has moved away from it.
     */
    String baseUrl;
    /**
     * URL of the last page the comments web view finished loading. It stays null until the first
     * page finishes. onBackPressed and updateCommentsVisibility compare it with baseUrl.
     */
    String currentPageUrl;
    WebView commentsWebView;
    ImageView likeButton;
    ImageView playlistButtonPortrait;
    ImageView playlistButtonLandscape;
    RelativeLayout captionQualityPanel;
    ProgressBar webViewProgressBar;
    TextView messageText;
    boolean controlsVisible;
    FrameLayout rootLayout;
    LinearLayout mainLayout;
    LinearLayout cancelCommentsButton;
    ImageView moreButton;
    TextView titleText;
    /**
     * Pixel gap between the root view's height and rootLayout's height above which the layout
     * listener treats the soft keyboard as open. It is 120dp, so 360px at density 3.0.
     */
    int keyboardThreshold;
    /**
     * Raised by one for each caption source every time startPlayback runs. The quality panel shows
     * the caption row only while this is above zero.
     */
    int captionSourceCount;
    LinearLayout bottomSocialContainer;
    LinearLayout topSocialContainer;
    LinearLayout likesContainer;
    LinearLayout shareContainer;
    ImageView bottomLikesIcon;
    ProgressBar progressBar;
    private Tracker analyticsTracker;
    private DownloadDatabase commentsLoader;
    private Toolbar toolbar;
    private EpisodeFetcher episodeFetcher;
    private CommentFetcher likeFetcher;
    private ReadNotificationFetcher notificationFetcher;
    private BrightcoveMediaController mediaController;
    ImageView bottomShareIcon;
    TextView bottomLikesText;
    TextView bottomShareText;
    int accentColor;
    public ApiService episodeApi;
    ScrollView bottomScrollView;
    int lightGrayColor;
    RelativeLayout upNextContainer;
    /**
     * Up-next thumbnail size, 240×135dp, which is a 16:9 box. It is passed to Glide as the decode
     * size and to ApiHelper.layoutUpNext.
     */
    int upNextWidth;
    int upNextHeight;
    ProgressBar upNextProgressBar;
    /**
     * Time the share sheet was opened. onStop logs the milliseconds since then as the share
     * event's duration.
     */
    long shareStartTime;
    TimeController timeController;
    TextView upNextDurationText;
    int geoColor;
    ProgressBar progressBarVideo;
    private ImageView upNextCloseButton;
    private FrameLayout upNextImageContainer;
    private ImageView nextEpisodeImage;
    private AvenirBoldTextView upNextLabelLandscape;
    private AvenirBoldTextView upNextLabelPortrait;
    private Space upNextBottomSpace;
    /**
     * Clip bounds in milliseconds, taken from the response's whole-second start_time and end_time.
     * The forward and rewind buttons stay inside them, and TimeController receives them through
     * setClipRange.
     */
    private int clipStartMillis;
    private int clipEndMillis;
    /**
     * Created in onEpisodeLoaded only when the app is not casting. Callers other than
     * startPlayback check it for null before use.
     */
    private PlayerInfo heartbeatTracker;
    private ExoPlayerVideoDisplayComponent videoDisplay;
    private TextView episodeTitleText;
    private TextView episodeDescriptionText;
    private ImageView channelLogoImage;
    private LinearLayout episodeDetailsContainer;
    private TextView geoRestrictionText;
    private TextView startBrowsingText;
    private String componentName;
    private String errorMessage;
    private long pageStartTime;
    /**
     * Current step of the orientation sensor state machine. It is null once the forced orientation
     * has been released.
     */
    private SensorStateChangeActions orientationState;
    RelativeLayout playerContainer;
    Episode currentEpisode;
    ClipData currentClip;
    Catalog catalog;
    Video currentVideo;
    MediaRouteButton castButton;
    /**
     * Raw list read from the video's "captionSources" property. The code treats each element as a
     * Pair of subtitle Uri and BrightcoveCaptionFormat.
     */
    List captionSources;
    OrientationEventListener orientationListener;
    LinearLayout touchLayout;
    RelativeLayout commentsContainer;
    ImageView fullScreenButton;
    ImageView forwardButton;
    ImageView rewindButton;
    ImageView playPauseButton;
    ImageView backButton;
    /**
     * The episode's mapping URL is concatenated between the head and the tail to form the comments
     * page. The head ends inside the data-href attribute and the tail closes it.
     */
    String commentsHtmlHead;
    String commentsHtmlTail;
    /**
     * Renditions offered in the quality dialog. filterResolutions replaces it with a new list
     * whose index 0 is the "auto" entry, so a saved index of 0 means automatic quality.
     */
    ArrayList<RelatedItem> resolutions = new ArrayList<>();
    /**
     * Starts as true so that the first setProgressVisible(false) really hides the video spinner,
     * since setProgressVisible acts only on a change.
     */
    boolean progressVisible = true;
    /**
     * Index picked in the previous launch, copied from the intent in startPlayback. -1 means none,
     * and the quality dialog then falls back to the saved preference.
     */
    Integer selectedResolutionIndex = -1;
    /**
     * Watched position in seconds, kept as a string. didSetVideo sets it to the clip's start_time,
     * and onPause parses it as a float to compute the watched percentage.
     */
    String watchedDuration = "0";
    String resolutionLabel = "";
    /**
     * Rendition index asked for by the launching intent. -1 makes startPlayback use the saved
     * "brightcove_resolution" preference instead.
     */
    Integer requestedResolution = -1;
    /**
     * Appended to the analytics action label in onEpisodeLoaded only when the alternate video id
     * is non-blank; it stays empty otherwise.
     */
    String akamaiSuffix = "";
    /**
     * Lets the catalog error handler retry once by fetching the clip again. A second error goes to
     * handlePlayerError.
     */
    private boolean playerRetried = false;
    /**
     * When false, showComments resumes playback as it restores the player. The keyboard layout
     * listener sets it to false before hiding the player.
     */
    boolean commentsOpen = false;
    /**
     * True while the quality panel is open, so that hideControls keeps the action bar showing.
     */
    boolean overlayOpen = false;
    /**
     * Read from the intent with a default of true. It decides whether applyAutoPlay starts
     * playback and which icon the play/pause button shows first.
     */
    boolean autoPlay = false;
    private String episodeId = "";
    private String telemetryPageId = "";
    private String notificationTitle = "";
    private String campaignId = "";
    String launchTarget = "";
    /**
     * Makes handleIntent, and so the clip fetch, run only on the first onResume, not on each
     * return to this screen.
     */
    private boolean firstResume = true;
    /**
     * Written on a background thread by shareWithImage and read by shareClip in onPostExecute. It
     * stays null when sharing goes ahead without storage permission.
     */
    private Uri shareImageUri = null;
    private boolean playbackCompleted = false;
    /**
     * Set by the share action. While it is true, onResume waits 1000 ms before attaching the
     * keyboard layout listener, and onPause skips the watched-duration event.
     */
    private boolean pendingPlaylistReturn = false;
    /**
     * Mirrors the player's full-screen state so that onWindowFocusChanged can re-hide the system
     * bars.
     */
    private boolean fullScreenActive = false;
    /**
     * Toggled at once when the like button is tapped; onApiFailure flips it back if the request
     * fails.
     */
    boolean liked = false;
    private String subtitleLanguage = "";
    private String parentPage = "";
    String referredMetaData = "";
    /**
     * Set when the share sheet opens and cleared in onResume. onStop logs the share only if the
     * activity stops before it resumes again.
     */
    boolean sharePending = false;
    String clipId = "";
    /**
     * The clip's batch name, used only when it is non-blank. Every telemetry call adds it as
     * "value" when it is not null.
     */
    String clipToken = null;
    /**
     * Set by applyAutoPlay. The one-shot didSetVideo listener starts playback after its seek when
     * this is true, then clears it.
     */
    private boolean playOnSeek = false;
    /**
     * Set by a 405 or 406 clip response. A looping placeholder video then plays, the controls stay
     * hidden, and like, share and watched-duration telemetry are turned off.
     */
    boolean geoRestricted = false;
    /**
     * Only emits the emitter event. The "enterFullScreen" and "exitFullScreen" listeners do the
     * layout, orientation and telemetry work, so a tap and a rotation take the same path.
     */
    View.OnClickListener fullScreenToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (baseVideoView.isFullScreen())
            {
                baseVideoView.getEventEmitter().emit("exitFullScreen");
            } else {
                baseVideoView.getEventEmitter().emit("enterFullScreen");
            }
        }
    };
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * Set by onConfigurationChanged after it has already applied the layout for a rotation. The
     * next full-screen event handler sees it, clears it and skips applying the layout a second
     * time.
     */
    boolean ignoreFullScreenEvent = false;
    /**
     * Set by the full-screen handlers just before they force an orientation.
     * onConfigurationChanged then ignores the rotation they caused once and clears the flag.
     */
    boolean ignoreOrientationChange = false;
    /**
     * Set when the intent asks to open in full screen, so the first "enterFullScreen" applies the
     * full-screen mode without setting ignoreOrientationChange.
     */
    boolean startFullScreen = false;
    // When the keyboard opens over the comments in portrait, the player is hidden to make room.
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            // Four conditions must all hold: portrait orientation, the comments spinner hidden
            // (page loaded), the player still visible, and the root view taller than rootLayout by
            // more than keyboardThreshold. Example at density 3.0: root 2340px and layout 1500px
            // give a gap of 840 > 360, so the keyboard counts as open. Once the player is GONE the
            // third condition fails, so later layout passes do nothing.
            int screenOrientation = getResources().getConfiguration().orientation;
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT &&
                    webViewProgressBar.getVisibility() != View.VISIBLE &&
                    playerContainer.getVisibility() == View.VISIBLE &&
                    (rootLayout.getRootView().getHeight() - rootLayout.getHeight()) > keyboardThreshold)
            {
                commentsOpen = false;
                baseVideoView.getEventEmitter().emit("pause");
                playerContainer.setVisibility(View.GONE);
                updateCommentsVisibility();
                // Portrait is locked and the sensor listener is stopped so that turning the device
                // while typing cannot push the player into full screen.
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (orientationListener != null)
                {
                    orientationListener.disable();
                }
            }
        }
    };
    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // On API 23 and above, checkStoragePermission returns false when the permission is
            // missing and starts the request itself; onRequestPermissionsResult then goes on with
            // or without the thumbnail. Below API 23 the thumbnail share starts at once.
            if (geoRestricted) {
                AppUtils.showMessage(ClipVideoActivity.this, rootLayout, getString(R.string.geo_res_watchlist));
            } else if (currentEpisode != null) {
                pendingPlaylistReturn = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (checkStoragePermission())
                    {
                        shareWithImage();
                    }
                } else {
                    shareWithImage();
                }
            }
        }
    };
    View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (geoRestricted) {
                AppUtils.showMessage(ClipVideoActivity.this, rootLayout, getString(R.string.geo_res_liked));
            } else if (currentEpisode != null) {
                if (AppUtils.isNetworkAvailable(ClipVideoActivity.this)) {
                    // The state is flipped before the request is sent, so sendLikeRequest carries
                    // the new value. The UI updates at once, and onApiFailure flips it back and
                    // redraws.
                    liked = !liked;
                    sendLikeRequest();
                    updateLikeState();
                    if (liked) {
                        AppUtils.showLikedSnackbar(ClipVideoActivity.this, rootLayout, shareListener);
                    } else {
                        AppUtils.showMessage(ClipVideoActivity.this, rootLayout, getString(R.string.global_removed_from_like));
                    }
                } else {
                    Toast.makeText(ClipVideoActivity.this, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    View.OnClickListener playlistListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (currentEpisode != null)
            {
                // Opened for result with request code 1115. onActivityResult relaunches using
                // whatever intent the playlist returns.
                Intent ep = new Intent(ClipVideoActivity.this, PlaylistActivity.class);
                Bundle playlistExtras = new Bundle();
                playlistExtras.putString("category_id", currentEpisode.getCategoryId());
                playlistExtras.putString("series_id", currentEpisode.getSeriesId());
                playlistExtras.putString("season_id", currentEpisode.getSeasonId());
                playlistExtras.putString("episode_id", currentEpisode.getId());
                playlistExtras.putString("is_extra", currentEpisode.getIsExtras());
                playlistExtras.putBoolean("from_clip", true);
                playlistExtras.putInt("rank", currentEpisode.getRank());
                playlistExtras.putParcelable("next_episode", currentEpisode.getNextEpisode());
                ep.putExtras(playlistExtras);
                startActivityForResult(ep, 1115);
                overridePendingTransition(R.anim.activity_fade_in, 0);
                // The playlist launch has already happened, so a telemetry failure here is dropped
                // without affecting navigation.
                try {
                    JSONObject params = new JSONObject();
                    params.put("type", baseVideoView.isFullScreen() ? "LANDSCAPE" : "PORTRAIT");
                    params.put("clip_id", clipId);
                    if (clipToken != null)
                        params.put("value", clipToken);
                    Telemetry.logReferredEvent(getApplicationContext(), "PLAYLIST", "OPEN", currentEpisode.getId(), "EPISODE", referredMetaData, 0L, "success", params);
                } catch (Exception ignore)
                {

                }
            }
        }
    };
    /**
     * Registered in onResume and unregistered in onPause through LocalBroadcastManager for
     * "DOWNLOAD_VIDEO_COMPLETED". It turns the "download_status" extra into a message.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                int downloadStatus = intent.getIntExtra("download_status", -1);
                String message = null;
                // A missing extra reads as -1 and, like any unlisted code, leaves message null, so
                // nothing is shown.
                switch (downloadStatus)
                {
                    case 900:
                        message = getString(R.string.download_queued_for_download);
                        break;
                    case 902:
                        message = getString(R.string.download_paused);
                        break;
                    case 903:
                        message = getString(R.string.download_saved_to_my_downloads);
                        break;
                    case 907:
                        message = getString(R.string.download_removed_from_my_downloads);
                        break;
                    case 908:
                        message = getString(R.string.download_removed_from_download_queue);
                        break;
                    // Both codes fall through to the same cancelled message.
                    case 909:
                    case 910:
                        message = getString(R.string.download_cancelled);
                        break;
                    default:
                        break;
                }
                // Messages show only in portrait, where the root layout is not taken over by the
                // full-screen player.
                if (message != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    AppUtils.showMessage(ClipVideoActivity.this, getRootView(), message);
                }
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    };


    /**
     * Order matters: bindViews creates baseVideoView and the media controller, which
     * setupPlayerListeners needs for its emitter and videoDisplay, and setupWebView needs the web
     * view that bindViews finds. No data is fetched here; the first onResume starts that through
     * handleIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApiClient.getInstance().setSource("");
        pageStartTime = System.currentTimeMillis();
        setContentView(R.layout.activity_clip_video_v2);
        initState();
        bindViews();
        setupPlayerListeners();
        setupWebView();
    }

    /**
     * Creates the fetchers, colors, tracker and comments page template, and converts the fixed dp
     * sizes to pixels for this display.
     */
    private void initState()
    {
        episodeApi = utilities.rest.ApiClient.getApiRetrofit(this).create(ApiService.class);
        commentsLoader = new DownloadDatabase(this);
        accentColor = ContextCompat.getColor(this, R.color.maccent);
        lightGrayColor = ContextCompat.getColor(this, R.color.light_gray);
        geoColor = ContextCompat.getColor(this, R.color.georestriction);
        MainActivity.setEpisodeOpened(true);
        episodeFetcher = new EpisodeFetcher();
        likeFetcher = new CommentFetcher();
        notificationFetcher = new ReadNotificationFetcher();
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        String selectedLanguage = DeviceInfo2.getLanguageCode(getBaseContext());
        // The script loads the comments SDK with locale en_US when the device language is empty or
        // "en", and hi_IN for any other language. The app id comes from a stored preference, "0"
        // if it is absent.
        commentsHtmlHead = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"><body style=\"background-color:#000000\"><div id=\"fb-root\"></div><script>(function(d, s, id) {  var js, fjs = d.getElementsByTagName(s)[0];  if (d.getElementById(id)) return;  js = d.createElement(s); js.id = id;  js.src = \"https://connect.facebook.net/" + ((TextUtils.isEmpty(selectedLanguage) || selectedLanguage.equalsIgnoreCase("en")) ? "en_US" : "hi_IN") + "/sdk.js#xfbml=1&version=v2.5&appId=" + AppUtils.getStringPreference(this, getString(R.string.setting), getString(R.string.facebook_id_comment), "0") + "\";  fjs.parentNode.insertBefore(js, fjs);}(document, 'script', 'facebook-jssdk'));</script><div class=\"fb-comments\" data-href=\"";
        // Subscribes the SDK's render, comment-create and comment-remove events to
        // JSInterface.commentLoaded, commentAdded and commentRemoved, which are the CommentBridge
        // methods registered in setupWebView.
        commentsHtmlTail = "\" data-numposts=\"10\" colorscheme=\"dark\"></div></body><script>window.fbAsyncInit = function(){FB.Event.subscribe('xfbml.render', function(response){JSInterface.commentLoaded();});FB.Event.subscribe('comment.create', function(response){JSInterface.commentAdded(response.commentID);});FB.Event.subscribe('comment.remove', function(response){JSInterface.commentRemoved(response.commentID);});};</script></html>";
        baseUrl = "http://videoapp.example";
        keyboardThreshold = (int) AppUtils.dpToPx(this, 120.0F);
        upNextWidth = (int) AppUtils.dpToPx(this, 240.0F);
        upNextHeight = (int) AppUtils.dpToPx(this, 135.0F);
        upNextProgressBar = (ProgressBar) findViewById(R.id.up_next_progress_bar);
        upNextProgressBar.setProgress(100);
    }

    public void bindViews()
    {
        geoRestrictionText = (TextView) findViewById(R.id.txt_geo_restriction);
        startBrowsingText = (TextView) findViewById(R.id.txt_start_browsing);
        webViewProgressBar = (ProgressBar) findViewById(R.id.web_view_progress_bar);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar starts hidden; showControls and hideControls show and hide it along with
        // the player controls.
        getSupportActionBar().hide();
        bottomScrollView = (ScrollView) findViewById(R.id.bottom_scrollview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        messageText = (TextView) findViewById(R.id.message);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        rootLayout = (FrameLayout) findViewById(R.id.root_parent);
        topSocialContainer = (LinearLayout) findViewById(R.id.social_video_top_container);
        bottomSocialContainer = (LinearLayout) findViewById(R.id.social_video_bottom_container);
        upNextDurationText = (TextView) findViewById(R.id.up_next_episode_duration);
        titleText = (TextView) findViewById(R.id.title);
        ((TextView)findViewById(R.id.up_next_label)).setText(R.string.player_watch_full);
        touchLayout = (LinearLayout) findViewById(R.id.on_touch_layout);
        captionQualityPanel = (RelativeLayout) findViewById(R.id.rl_caption_quality_main);
        commentsContainer = (RelativeLayout) findViewById(R.id.comments_container);
        commentsWebView = (WebView) findViewById(R.id.web_view);
        upNextCloseButton = (ImageView) findViewById(R.id.up_next_close);
        upNextImageContainer = (FrameLayout) findViewById(R.id.up_next_image_container);
        nextEpisodeImage = (ImageView) findViewById(R.id.next_episode_image);
        upNextLabelLandscape = (AvenirBoldTextView) findViewById(R.id.up_next_episode_label_landscape);
        upNextLabelPortrait = (AvenirBoldTextView) findViewById(R.id.up_next_episode_label_portrait);
        upNextBottomSpace = (Space) findViewById(R.id.up_next_bottom_space);
        upNextImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The up-next tile passes the current full-screen state on, so the next screen can
                // open in the same mode.
                ApiHelper.playNextEpisode(ClipVideoActivity.this, currentEpisode, baseVideoView.isFullScreen(), "MANUAL_PLAY", referredMetaData, null);
            }
        });
        startBrowsingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Finishes first, then posts BusEvent(111) on the default EventBus for whichever
                // subscriber handles it.
                finish();
                EventBus.getDefault().post(new BusEvent(111));
            }
        });
        upNextCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Builds a close event that names the next episode's id, or "" when there is
                    // none. Any exception in this block is dropped.
                    NextEpisode nextEpisode = currentEpisode.getNextEpisode();
                    String nextEpisodeId = "";
                    if (nextEpisode != null)
                    {
                        nextEpisodeId = nextEpisode.getId();
                    }
                    JSONObject params = new JSONObject();
                    params.put("clip_id", clipId);
                    if (clipToken != null)
                        params.put("value", clipToken);
                    Telemetry.logReferredEvent(getApplicationContext(), "WATCH_NEXT", "CLOSE", nextEpisodeId, "EPISODE", currentEpisode.getId(),
                            0L, "success", params);
                    upNextContainer.setVisibility(View.GONE);
                } catch (Exception ignored)
                {

                }
            }
        });
        playerContainer = (RelativeLayout) findViewById(R.id.brightcove_container);
        episodeDetailsContainer = (LinearLayout) findViewById(R.id.ll_episode_details_container);
        episodeTitleText = (TextView) findViewById(R.id.txt_episode_title);
        episodeDescriptionText = (TextView) findViewById(R.id.txt_episode_description);
        channelLogoImage = (ImageView) findViewById(R.id.iv_channel_logo);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LinearLayout.LayoutParams paramsP = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        // Sets the player to 16:9 of the screen width. The division comes first, so a 1080px width
        // gives 1080/16 = 67, times 9 = 603px, not 607.5.
        paramsP.height = (metrics.widthPixels / 16) * 9;
        playerContainer.setLayoutParams(paramsP);
        episodeDetailsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // Removes itself on the first layout pass, so it runs once.
                episodeDetailsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                episodeDetailsContainer.getMeasuredHeight();
            }
        });
        progressBarVideo = (ProgressBar) findViewById(R.id.progress_bar_video);
        baseVideoView = (BrightcoveExoPlayerVideoView)findViewById(R.id.brightcove_video_view);
        // The custom control bar layout holds the time texts, the seek bar and the full-screen
        // button found just below.
        mediaController = new BrightcoveMediaController(baseVideoView, R.layout.custom_media_controller_clip);
        baseVideoView.setMediaController(mediaController);
        videoDisplay = (ExoPlayerVideoDisplayComponent) baseVideoView.getVideoDisplay();
        Log.i("bopbop123", "ClipVideoActivity================");
        TextView currentTimeText = (TextView) mediaController.getBrightcoveControlBar().findViewById(R.id.current_time_custom);
        TextView endTimeText = (TextView) mediaController.getBrightcoveControlBar().findViewById(R.id.end_time_custom);
        BrightcoveSeekBar seekBarCustom = (BrightcoveSeekBar) mediaController.getBrightcoveControlBar().findViewById(R.id.seek_bar_custom);
        // TimeController gets the clip bounds later through setClipRange in onEpisodeLoaded.
        timeController = new TimeController(currentTimeText, endTimeText, this, seekBarCustom, baseVideoView);
        castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        castManager.setUpMediaRouteButton(castButton);
        // INVISIBLE rather than GONE keeps the button's space in the layout when casting is not
        // available.
        castButton.setVisibility(castManager.isCastAvailable() ? View.VISIBLE : View.INVISIBLE);
        bottomLikesIcon = (ImageView) findViewById(R.id.ic_bottom_likes);
        bottomShareIcon = (ImageView) findViewById(R.id.ic_bottom_share);
        bottomLikesText = (TextView) findViewById(R.id.txt_bottom_likes);
        bottomShareText = (TextView) findViewById(R.id.txt_bottom_share);
        likeButton = (ImageView) findViewById(R.id.btn_like);
        likeButton.setOnClickListener(likeListener);
        likesContainer = (LinearLayout) findViewById(R.id.likes_bottom_container);
        likesContainer.setOnClickListener(likeListener);
        playlistButtonLandscape = (ImageView) findViewById(R.id.btn_play_list_landscape);
        playlistButtonLandscape.setOnClickListener(playlistListener);
        playlistButtonPortrait = (ImageView) findViewById(R.id.btn_play_list_portrait);
        playlistButtonPortrait.setOnClickListener(playlistListener);
        ImageView shareButton = (ImageView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(shareListener);
        LinearLayout shareLandscape = (LinearLayout) findViewById(R.id.btn_big_share);
        shareLandscape.setOnClickListener(shareListener);
        shareContainer = (LinearLayout) findViewById(R.id.share_bottom_container);
        shareContainer.setOnClickListener(shareListener);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(backListener);
        moreButton = (ImageView) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The panel opens only once a rendition list exists. overlayOpen keeps the action
                // bar visible while the panel is up, and the play/pause button is set to PLAY to
                // match the pause.
                if (resolutions != null && resolutions.size() > 0) {
                    overlayOpen = true;
                    pausePlayer();
                    playPauseButton.setImageResource(R.drawable.play);
                    playPauseButton.setTag("PLAY");
                    showQualityPanel();
                }
            }
        });
        cancelCommentsButton = (LinearLayout) findViewById(R.id.btn_cancel_comments);
        cancelCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showComments();
            }
        });
        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int currentPosition = baseVideoView.getCurrentPosition();
                int targetPosition;
                // Jumps forward 10 s unless that would land within 0.5 s of the clip end; in that
                // case it clamps to the end. Example with a clip of 60000–120000 ms: position
                // 100000 < 109500 goes to 110000 and posts watched_duration 110. Position 112000
                // goes to 120000 and posts nothing.
                if (currentPosition < clipEndMillis - 10500)
                {
                    targetPosition = currentPosition + 10000;
                    watchedDuration = String.valueOf(targetPosition / 1000);
                    String params = "episode_id=" + currentEpisode.getId() + "&watched_duration=" + watchedDuration;
                    likeFetcher.post(ClipVideoActivity.this, "http://api-services.videoapp.example/v2", "/api/episode/duration", params, ClipVideoActivity.this, "update_watched_duration_api", false, null, "HEARTBEAT");
                } else {
                    targetPosition = clipEndMillis;
                }
                baseVideoView.seekTo(targetPosition);
                try {
                    JSONObject params = new JSONObject();
                    // The event records the position before the seek.
                    params.put("episode_name", currentEpisode.getTelemetryData().getEnName());
                    params.put("player_seek_time", currentPosition);
                    params.put("type", "brightcove".toLowerCase());
                    params.put("clip_id", clipId);
                    if (clipToken != null)
                        params.put("value", clipToken);
                    Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "FORWARD", currentEpisode.getId(), "EPISODE", 0L, "success", "", params, buildSessionParams());
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        });
        rewindButton = (ImageView) findViewById(R.id.btn_rewind);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int currentPosition = baseVideoView.getCurrentPosition();
                // Goes back 10 s when that stays more than 0.5 s after the clip start. Otherwise
                // it jumps to the clip start, but only when showControls marked the button
                // REWIND_ENABLED. Example with a start of 60000: position 75000 goes to 65000;
                // position 70200 goes to 60000 when the tag is enabled.
                if (currentPosition > clipStartMillis + 10500)
                {
                    baseVideoView.seekTo(currentPosition - 10000);
                    sendRewindEvent(currentPosition);
                } else if (rewindButton.getTag() != null && rewindButton.getTag().equals("REWIND_ENABLED"))
                {
                    baseVideoView.seekTo(clipStartMillis);
                    sendRewindEvent(currentPosition);
                }
                // The watched duration is posted on every tap, whether or not a seek happened, and
                // uses the position from before the seek.
                watchedDuration = String.valueOf(currentPosition / 1000);
                String params = "episode_id=" + currentEpisode.getId() + "&watched_duration=" + watchedDuration;
                likeFetcher.post(ClipVideoActivity.this, "http://api-services.videoapp.example/v2", "/api/episode/duration", params, ClipVideoActivity.this, "update_watched_duration_api", false, null, "HEARTBEAT");
            }
        });
        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
        playPauseButton.setTag("PAUSE");
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The tag names the action the next tap performs. "PAUSE" means the video is
                // playing and the pause icon is showing. Every place that changes the icon also
                // sets the tag so the two stay in step.
                if (playPauseButton.getTag().toString().equals("PAUSE"))
                {
                    pausePlayer();
                    playPauseButton.setImageResource(R.drawable.play);
                    playPauseButton.setTag("PLAY");
                } else {
                    baseVideoView.start();
                    playPauseButton.setImageResource(R.drawable.pause_dim70);
                    playPauseButton.setTag("PAUSE");
                }
            }
        });
        LinearLayout replayButton = (LinearLayout) findViewById(R.id.btn_replay);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Restarts playback from the current position; it does not seek back to the clip
                // start.
                baseVideoView.start();
            }
        });
        fullScreenButton = (ImageView) mediaController.getBrightcoveControlBar().findViewById(R.id.full_screen_custom);
        fullScreenButton.setOnClickListener(fullScreenToggleListener);
        upNextContainer = (RelativeLayout) findViewById(R.id.up_next_container);
        positionCancelButton();
    }

    /**
     * Reports a LIMIT failure. Its component name ("GEO" or "PLATFORM") and message were stored by
     * onApiSuccess just before this call, and its duration is the time since onCreate.
     */
    private void reportLimitFailure()
    {
        try {
            JSONObject params = new JSONObject();
            params.put("source", "EPISODE_PAGE");
            JSONObject errorParams = new JSONObject();
            errorParams.put("component_name", getRestrictedComponentName());
            errorParams.put("message", getErrorMessage());
            Telemetry.logEventObjects(this, "LIMIT", currentEpisode.getTelemetryData().getEnName(), currentEpisode.getId(), "EPISODE",
                    System.currentTimeMillis() - pageStartTime, "failure", errorParams, params);
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Pauses and switches the button to its PLAY state, so the next tap resumes.
     */
    @Override
    public void onClipEnded()
    {
        pausePlayer();
        playPauseButton.setImageResource(R.drawable.play);
        playPauseButton.setTag("PLAY");
    }

    /**
     * All listeners are attached once, before any video is added, so they also see the events
     * raised by the first load.
     */
    private void setupPlayerListeners()
    {
        int maxBandwidth = AppUtils.getIntPref(getApplicationContext(), getString(R.string.setting), getString(R.string.max_bandwidth), 0);
        // A stored bandwidth of 0 means no cap; any other value becomes the player's peak bitrate.
        if (maxBandwidth != 0)
        {
            videoDisplay.setPeakBitrate(maxBandwidth);
        }
        baseVideoView.getEventEmitter().on("sourceNotFound", new EventListener() {
            @Override
            public void processEvent(Event event)
            {
                reportPlayerError(event);
            }
        });
        baseVideoView.getEventEmitter().on("sourceNotPlayable", new EventListener() {
            @Override
            public void processEvent(Event event)
            {
                reportPlayerError(event);
            }
        });
        baseVideoView.getEventEmitter().on("progress", new EventListener() {
            // Field of the anonymous listener, so the count lasts across progress events for the
            // life of the activity.
            int progressTicks = 0;

            @Override
            public void processEvent(Event event)
            {
                Long duration = Long.parseLong(event.properties.get("duration").toString());
                Long playhead = Long.parseLong(event.properties.get("playheadPosition").toString());
                progressTicks++;
                setProgressVisible(false);
                // Within 3 s of the end, the whole duration counts as watched. Otherwise the
                // playhead is stored only on every 21st event, to keep updates sparse. Example:
                // duration 120000 and playhead 118000 give 121000 > 120000, so "120". Both values
                // are the whole video's, not the clip's.
                if (duration < playhead + 3000L) {
                    watchedDuration = String.valueOf(duration / 1000L);
                } else if (progressTicks > 20) {
                    progressTicks = 0;
                    watchedDuration = String.valueOf(playhead / 1000L);
                }
            }
        });
        Log.e("clipcheck", "outside=========");
        // once() fires for the first video set on this instance only. A resolution change starts a
        // new activity, which registers again.
        baseVideoView.getEventEmitter().once("didSetVideo", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                watchedDuration = currentClip.getStart_time();
                // start_time is seconds and is parsed as a float here, so "75" becomes 75000 ms.
                // currentClip is set in onEpisodeLoaded before the catalog lookup that leads to a
                // video being set.
                int seekMillis = Math.round(Float.parseFloat(watchedDuration) * 1000.0F);
                baseVideoView.seekTo(seekMillis);
                if (playOnSeek)
                {
                    baseVideoView.start();
                }
                playOnSeek = false;
            }
        });
        baseVideoView.getEventEmitter().on("didPlay", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                // In restricted mode the placeholder video plays, so every control is removed as
                // soon as it starts.
                if (geoRestricted) {
                    progressBarVideo.setVisibility(View.GONE);
                    forwardButton.setVisibility(View.GONE);
                    rewindButton.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.GONE);
                    fullScreenButton.setVisibility(View.GONE);
                    baseVideoView.getBrightcoveMediaController().hide();
                }
            }
        });
        baseVideoView.getEventEmitter().on("bufferingStarted", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                // Normal playback hides the touch overlay while buffering. Restricted mode shows
                // the spinner instead.
                if (!geoRestricted)
                {
                    updateTouchLayout();
                    touchLayout.setVisibility(View.GONE);

                } else {
                    setProgressVisible(true);
                    updateTouchLayout();
                }
            }
        });
        baseVideoView.getEventEmitter().on("bufferingCompleted", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                Log.e("nonono", "BUFFERING_COMPLETED=========");
                if (!geoRestricted)
                {
                    setProgressVisible(false);
                    updateTouchLayout();
                }
            }
        });
        baseVideoView.getEventEmitter().on("didPause", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
            }
        });
        baseVideoView.getEventEmitter().on("completed", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                // Restricted mode loops the placeholder. Normal playback fades the up-next tile in
                // over 500 ms.
                if (geoRestricted) {
                    baseVideoView.start();
                    baseVideoView.getBrightcoveMediaController().hide();
                } else {
                    playbackCompleted = true;
                    setProgressVisible(false);
                    upNextContainer.setAlpha(0.0F);
                    upNextContainer.animate().alpha(1.0F).setDuration(500L);
                    upNextContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        baseVideoView.getEventEmitter().on("enterFullScreen", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                fullScreenActive = true;
                View decorView = getWindow().getDecorView();
                hideSystemUi(decorView);
                // Three cases. An intent-requested start applies full screen at once. A tap-driven
                // event sets ignoreOrientationChange first, so the rotation it forces is not
                // handled again. An event that onConfigurationChanged emitted only clears its
                // flag, since the layout is already applied. The FULLSCREEN telemetry is logged in
                // all three cases.
                if (startFullScreen)
                {
                    startFullScreen = false;
                    enterFullScreenMode();
                } else if (!ignoreFullScreenEvent) {
                    ignoreOrientationChange = true;
                    enterFullScreenMode();
                } else {
                    ignoreFullScreenEvent = false;
                }
                try {
                    JSONObject params = new JSONObject();
                    params.put("episode_name", currentEpisode.getTelemetryData().getEnName());
                    params.put("type", "brightcove".toLowerCase());
                    params.put("clip_id", clipId);
                    if (clipToken != null)
                        params.put("value", clipToken);
                    Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "FULLSCREEN", currentEpisode.getId(), "EPISODE", 0L, "success", "", params, buildSessionParams());
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        });
        baseVideoView.getEventEmitter().on("exitFullScreen", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                fullScreenActive = false;
                View decorView = getWindow().getDecorView();
                showSystemUi(decorView);
                // A tap or back press sets ignoreOrientationChange before forcing portrait. An
                // event that came from a device rotation only clears ignoreFullScreenEvent.
                if (!ignoreFullScreenEvent) {
                    ignoreOrientationChange = true;
                    exitFullScreenMode();
                } else {
                    ignoreFullScreenEvent = false;
                }
                try {
                    JSONObject params = new JSONObject();
                    params.put("episode_name", currentEpisode.getTelemetryData().getEnName());
                    params.put("type", "brightcove".toLowerCase());
                    params.put("clip_id", clipId);
                    if (clipToken != null)
                        params.put("value", clipToken);
                    Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "EXIT_FULLSCREEN", currentEpisode.getId(), "EPISODE", 0L, "success", "", params, buildSessionParams());
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        });
        baseVideoView.getEventEmitter().on("didEnterFullScreen", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                if (heartbeatTracker != null)
                {
                    // Posted so that the size is read after the next layout pass, once the
                    // container has taken its full-screen dimensions. setPlayerSize takes height
                    // before width.
                    playerContainer.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            heartbeatTracker.setPlayerSize(playerContainer.getHeight(), playerContainer.getWidth());
                        }
                    });
                }
            }
        });
        baseVideoView.getEventEmitter().on("didExitFullScreen", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                if (heartbeatTracker != null)
                {
                    // Same deferred read as on entry, to report the player's size after it has
                    // shrunk back.
                    playerContainer.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            heartbeatTracker.setPlayerSize(playerContainer.getHeight(), playerContainer.getWidth());
                        }
                    });
                }
            }
        });
        baseVideoView.getEventEmitter().on("didHideMediaControls", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                // In restricted mode the hide event is ignored, so the restricted-mode toolbar
                // state set elsewhere is left as it is.
                if (!geoRestricted) {
                    hideControls();
                }
            }
        });
        baseVideoView.getEventEmitter().on("didShowMediaControls", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event)
            {
                showControls();
            }
        });
        baseVideoView.getEventEmitter().on("captionsDialogOk", new EventListener() {
            @Override
            public void processEvent(Event event)
            {
                // Closing the captions dialog with OK also closes the quality panel, which resumes
                // playback.
                hideQualityPanel();
            }
        });
        baseVideoView.getEventEmitter().on("didLoadClosedCaptions", new EventListener() {
            @Override
            public void processEvent(Event event)
            {
                // Each time captions load, the preset style with white text is applied to the
                // shared captioning manager.
                BrightcoveCaptionStyle bcStyle = BrightcoveCaptionStyle.createCaptionStyleFromPreset("0.5", Color.WHITE);
                BrightcoveClosedCaptioningManager mgr = BrightcoveClosedCaptioningManager.getInstance(baseVideoView.getContext());
                mgr.setStyle(bcStyle);
            }
        });
    }

    private void setupWebView()
    {
        commentsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Records the URL first, because updateCommentsVisibility compares it with
                // baseUrl.
                currentPageUrl = url;
                updateCommentsVisibility();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // The spinner appears only for the locally built comments page.
                // CommentBridge.commentLoaded hides it once the plugin has rendered.
                if (url.startsWith(baseUrl))
                {
                    webViewProgressBar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Closing the plugin's login popup reloads the comments page. Links carrying a
                // comment id are swallowed. Other https links go to AppUtils.openCommentsPageLink.
                // Every branch returns true, so the web view never follows a link through this
                // path.
                if (url.contains("https://www.facebook.com/plugins/close_popup.php"))
                {
                    commentsWebView.loadDataWithBaseURL(baseUrl, commentsHtmlHead + currentEpisode.getMappingUrl() + commentsHtmlTail, "text/html", null, null);
                } else if (url.contains("fb_comment_id")) {
                    return true;
                } else if ("https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                    AppUtils.openCommentsPageLink(view, url, baseUrl);
                }
                return true;
            }
        });
        WebSettings webSettings = commentsWebView.getSettings();
        // JavaScript is needed both for the comments SDK and for the JSInterface bridge. The
        // page's base URL is http, so mixed-content compatibility mode is set on API 21 and above,
        // together with third-party cookies for the embedded content.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(commentsWebView, true);
        }
        CommentBridge bridge = new CommentBridge();
        // The name must match the "JSInterface" calls written into commentsHtmlTail.
        commentsWebView.addJavascriptInterface(bridge, "JSInterface");
    }


    @Override
    public void onResume()
    {
        // The database is opened and the fetchers unpaused before super.onResume; onPause and
        // onDestroy undo these.
        commentsLoader.open();
        episodeFetcher.setPaused(false);
        likeFetcher.setPaused(false);
        notificationFetcher.setPaused(false);
        // Cleared here so that a share whose sheet never stopped this activity is not logged by a
        // later onStop.
        sharePending = false;
        super.onResume();
        if (firstResume)
        {
            firstResume = false;
            // Runs only on the first resume, so returning from another screen does not fetch the
            // clip again.
            handleIntent(getIntent());
        }
        // Registered here and unregistered in onPause, so each resume pairs with one pause.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_api"));
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
        // After a share, the keyboard listener is attached 1000 ms later and the flag cleared at
        // the same moment. Until then onPause still skips the watched-duration event.
        if (pendingPlaylistReturn)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    attachLayoutListener();
                    pendingPlaylistReturn = false;
                }
            }, 1000L);
        } else {
            attachLayoutListener();
        }
        // telemetryPageId and episodeId hold the values from the last loaded response, or empty
        // strings before any has arrived.
        Telemetry.startScreenTracking("EPISODE_PAGE", telemetryPageId, episodeId, "EPISODE");
    }

    private void attachLayoutListener()
    {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Telemetry.logScreenExit(getApplicationContext(), buildSessionParams());
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        commentsLoader.close();
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // The watched percentage is watchedMillis / duration × 100. Example: duration 600000 ms
        // and watchedDuration "75" give 75000 / 600000 × 100 = 12.5. It is logged only when
        // telemetry is active, the duration is positive and the clip is not restricted; parse
        // errors are caught and dropped.
        if (currentEpisode != null && !pendingPlaylistReturn) {
            try {
                long duration = ApiHelper.parseDurationMillis(currentEpisode.getVideoDuration().trim());
                long watchedMillis = (long) (Float.parseFloat(watchedDuration) * 1000.0F);
                JSONObject params = ApiHelper.buildWatchedPercentData(((float) watchedMillis / duration) * 100.0F);
                params.put("type", "brightcove".toLowerCase());
                params.put("video_duration", duration);
                params.put("source", parentPage);
                params.put("clip_id", clipId);
                if (!TextUtils.isEmpty(campaignId))
                {
                    params.put("title", notificationTitle);
                    params.put("campaign_id", campaignId);
                }
                if (clipToken != null)
                    params.put("value", clipToken);
                if (Telemetry.isActive() && duration > 0L && !geoRestricted)
                {
                    Logger.log("Parent Page : ", "Page :" + parentPage + "--->customParam : " + params.toString());
                    Telemetry.logEvent(getApplicationContext(), "WATCHED_DURATION", currentEpisode.getTelemetryData().getEnName(), currentEpisode.getId(), "EPISODE",
                            watchedMillis, "success", "", params, buildSessionParams());
                }
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Logs the share only when the activity stopped with a share still pending, timing it from
        // shareStartTime.
        if (sharePending)
        {
            try {
                JSONObject params = new JSONObject();
                params.put("clip_id", clipId);
                params.put("type", "others");
                if (clipToken != null)
                    params.put("value", clipToken);
                Telemetry.logEvent(getApplicationContext(), "EPISODE_SHARE", currentEpisode.getTelemetryData().getEnName(), currentEpisode.getId(), "EPISODE",
                        System.currentTimeMillis() - shareStartTime, "success", "", params, buildSessionParams());
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // The fetchers are paused before super.onDestroy.
        episodeFetcher.setPaused(true);
        likeFetcher.setPaused(true);
        notificationFetcher.setPaused(true);
        ApiHelper.clearPlayerState();
        super.onDestroy();
        if (orientationListener != null)
        {
            orientationListener.disable();
        }
        // A self-relaunch keeps the ApiClient state for the new instance; any other destroy resets
        // it. The static flag is then cleared for next time.
        if (!resolutionRestart)
        {
            ApiClient.getInstance().reset();
        }
        resolutionRestart = false;
    }

    public void handleIntent(Intent startingIntent)
    {
        // The clip fetch starts first. The rest only handles launches from a notification, marked
        // by the "notification_title" extra.
        applyIntentExtras(startingIntent, View.VISIBLE, View.INVISIBLE);
        Bundle bundle = startingIntent.getExtras();
        if (bundle.containsKey("notification_title"))
        {
            notificationTitle = bundle.getString("notification_title");
            campaignId = bundle.getString(TVFFCMListenerService.CAMPAIGN_ID_KEY);
            String utm = bundle.getString("utm_source");
            int notificationCount = AppUtils.getIntPref(getApplicationContext(), getString(R.string.setting), "notification_count", 0);
            // Lowers the stored unread-notification count by one each time a notification opens
            // this screen.
            AppUtils.putIntPref(getApplicationContext(), getString(R.string.setting), "notification_count", notificationCount - 1);
            try {
                JSONObject params = new JSONObject();
                params.put("type", bundle.toString());
                params.put("title", notificationTitle);
                params.put("campaign_id", campaignId);
                // Campaign handling runs only when a campaign id came with the notification. It
                // resets the stored campaign, records the new id, logs PUSH_OPENED with utm_source
                // defaulting to "marketing", and marks the notification read on the server.
                if (!TextUtils.isEmpty(campaignId))
                {
                    DeviceInfo.resetCampaign(getApplicationContext());
                    Telemetry.setCampaignParams("", "", "", "");
                    DeviceInfo.setCampaignId(campaignId);
                    JSONObject pushOpenedParams = new JSONObject();
                    pushOpenedParams.put("type", "episode");
                    pushOpenedParams.put("notification_type", bundle.getString("notification_type"));
                    pushOpenedParams.put("campaign_id", campaignId);
                    if (bundle.containsKey("choice"))
                    {
                        pushOpenedParams.put("choice", bundle.getString("choice"));
                    }
                    if (!TextUtils.isEmpty(utm))
                    {
                        pushOpenedParams.put("utm_source", utm);
                    } else {
                        pushOpenedParams.put("utm_source", "marketing");
                    }
                    Telemetry.logEvent(getApplicationContext(), "CAMPAIGN", "PUSH_OPENED", bundle.getString("episode_id".toLowerCase()), "EPISODE", 0L,
                            "success", "", pushOpenedParams);
                    markNotificationRead(campaignId);
                }
                // The READ event is logged for every notification launch, campaign or not.
                Telemetry.logEvent(getApplicationContext(), "REMOTE_NOTIFICATION", "READ", "", "", 0L, "success", "", params);
                if (bundle.containsKey("notification_id_key"))
                {
                    int id = bundle.getInt("notification_id_key");
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
                }
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
            if (bundle.containsKey("notification_id_key"))
            {
                int id = bundle.getInt("notification_id_key");
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
            }
        }
    }

    /**
     * Tells the server the campaign notification was read. The "read_api" tag is not handled in
     * onApiSuccess.
     */
    private void markNotificationRead(String pnId)
    {
        String params = "pn_id=" + pnId;
        notificationFetcher.post(this, "http://api-services.videoapp.example/v2", "/api/m/readnotification", params, this, "read_api", null, "READ_NOTIFICATION");
    }

    /**
     * Called by handleIntent with the spinner visible and content hidden, and by the catalog retry
     * with the spinner gone and content visible. Keys are lowercased, so
     * "SELECTED_RESOLUTION_FROM_INTENT" reads "selected_resolution_from_intent", matching what
     * onResolutionSelected writes; "IS_FULLSCREEN" reads the "is_fullscreen" extra.
     */
    public void applyIntentExtras(Intent startingIntent, int progressVisibility, int contentVisibility)
    {
        setLoadingState(progressVisibility, View.INVISIBLE, contentVisibility);
        Bundle bundle = startingIntent.getExtras();
        requestedResolution = bundle.getInt("SELECTED_RESOLUTION_FROM_INTENT".toLowerCase(), -1);
        resolutionLabel = bundle.getString("SELECTED_RESOLUTION_STRING_FROM_INTENT".toLowerCase(), "");
        autoPlay = bundle.getBoolean("AUTO_PLAY".toLowerCase(), true);
        launchTarget = bundle.getString("launch_target_activity", "");
        if (bundle.getBoolean("IS_FULLSCREEN".toLowerCase(), false))
        {
            // startFullScreen makes the "enterFullScreen" handler apply full screen straight away,
            // without treating it as a tap.
            startFullScreen = true;
            baseVideoView.getEventEmitter().emit("enterFullScreen");
        } else {
            enablePortraitSensor();
        }
        if (autoPlay)
        {
            playPauseButton.setImageResource(R.drawable.pause_dim70);
            playPauseButton.setTag("PAUSE");
        } else {
            playPauseButton.setImageResource(R.drawable.play);
            playPauseButton.setTag("PLAY");
        }
        parentPage = bundle.getString("PARENT_PAGE", "");
        referredMetaData = bundle.getString("REFERRED_META_DATA", "");
        clipId = bundle.getString("CLIP_ID", "");
        // The response comes back to onApiSuccess under the "episode_api" tag.
        episodeFetcher.fetch(this, "http://api-services.videoapp.example/v2", "/api/v2/episode/clip/" + clipId, this, "episode_api", null, "CLIP_DETAILS");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reacts only to rotations the user made. It applies the layout directly, then emits the
        // matching event with ignoreFullScreenEvent set so the handler does not apply it again. A
        // rotation forced by a full-screen handler is skipped once, and its flag cleared.
        if (!ignoreOrientationChange)
        {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                setFullScreen(true);
                applyFullScreenLayout();
                ignoreFullScreenEvent = true;
                baseVideoView.getEventEmitter().emit("enterFullScreen");
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setFullScreen(false);
                applyNormalLayout();
                ignoreFullScreenEvent = true;
                baseVideoView.getEventEmitter().emit("exitFullScreen");
            }
        } else {
            ignoreOrientationChange = false;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Order of exits: leave full screen; else return the comments view to its own page if it
        // has moved away; else bring the player back if the keyboard had hidden it; else close.
        if (baseVideoView.isFullScreen())
        {
            // Cleared so the exit is handled as a tap: it forces portrait and applies the normal
            // layout.
            ignoreFullScreenEvent = false;
            baseVideoView.getEventEmitter().emit("exitFullScreen");
        } else if (currentPageUrl != null && !currentPageUrl.startsWith(baseUrl)) {
            commentsWebView.loadDataWithBaseURL(baseUrl, commentsHtmlHead + currentEpisode.getMappingUrl() + commentsHtmlTail, "text/html", null, null);
        } else if (playerContainer.getVisibility() == View.GONE) {
            showComments();
        } else {
            finish();
        }
    }

    /**
     * Turns full screen on, then locks landscape and arms the sensor watch, then resizes.
     */
    private void enterFullScreenMode() {
        setFullScreen(true);
        enableLandscapeSensor();
        applyFullScreenLayout();
    }

    private void exitFullScreenMode()
    {
        setFullScreen(false);
        enablePortraitSensor();
        applyNormalLayout();
    }

    private void applyFullScreenLayout()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        // Height is the screen's shorter side, whichever orientation the metrics report at this
        // moment. A 1080×2340 reading gives 1080.
        if (metrics.heightPixels < metrics.widthPixels)
        {
            paramsL.height = metrics.heightPixels;
        } else {
            paramsL.height = metrics.widthPixels;
        }
        playerContainer.setLayoutParams(paramsL);
        setTopBarVisibility(View.GONE);
        topSocialContainer.setVisibility(View.VISIBLE);
        bottomSocialContainer.setVisibility(View.GONE);
        playlistButtonLandscape.setVisibility(View.VISIBLE);
        playlistButtonPortrait.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        fullScreenButton.setImageResource(R.drawable.collapes);
        titleText.setVisibility(View.VISIBLE);
        hideControls();
        // The final argument is 2 here and 1 in applyNormalLayout, selecting the up-next
        // arrangement for each mode.
        ApiHelper.layoutUpNext(this, upNextCloseButton, upNextBottomSpace, upNextLabelLandscape, upNextLabelPortrait,
                upNextImageContainer, upNextWidth, upNextHeight, 2);
    }

    private void applyNormalLayout()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LinearLayout.LayoutParams paramsP = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        // Height is 16:9 of the shorter side, with the division first. Example: a 2340×1080
        // reading taken before the rotation finishes gives 1080/16 = 67, times 9 = 603.
        if (metrics.widthPixels < metrics.heightPixels)
        {
            paramsP.height = metrics.widthPixels / 16 * 9;
        } else {
            paramsP.height = metrics.heightPixels / 16 * 9;
        }
        playerContainer.setLayoutParams(paramsP);
        setTopBarVisibility(View.VISIBLE);
        topSocialContainer.setVisibility(View.GONE);
        bottomSocialContainer.setVisibility(View.VISIBLE);
        playlistButtonLandscape.setVisibility(View.GONE);
        playlistButtonPortrait.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        fullScreenButton.setImageResource(R.drawable.expand);
        titleText.setVisibility(View.GONE);
        hideControls();
        ApiHelper.layoutUpNext(this, upNextCloseButton, upNextBottomSpace, upNextLabelLandscape, upNextLabelPortrait,
                upNextImageContainer, upNextWidth, upNextHeight, 1);
    }

    /**
     * The toolbar and the comments area are hidden and shown together.
     */
    private void setTopBarVisibility(int visibility)
    {
        toolbar.setVisibility(visibility);
        commentsContainer.setVisibility(visibility);
    }

    @Override
    public void onApiSuccess(JSONObject jObj, String url, String tag, Object obj, long loadTime)
    {
        if (tag.equals("episode_api"))
        {
            try {
                // A "{}" response counts as a timeout and goes to the last branch.
                if (!jObj.toString().equals("{}"))
                {
                    if (jObj.getString("status").equals("success"))
                    {
                        String updateApp = jObj.getJSONObject("data").optString("update_app", "");
                        String forceUpdateSendTime = jObj.getJSONObject("data").optString("force_update_send_time", "");
                        String appUpdateMessage = jObj.getJSONObject("data").optString("update_app_message", "");
                        // A "force" update shows its dialog and stops here, so the clip never
                        // loads. A "once" update shows its dialog only when force_update_send_time
                        // differs from the saved value, saves the new value, and then loads
                        // normally.
                        if (updateApp.equals("force"))
                        {
                            ForceUpdateDialog dialog = ForceUpdateDialog.newInstance(appUpdateMessage);
                            dialog.show(getSupportFragmentManager(), ForceUpdateDialog.class.getName());
                        } else {
                            if (updateApp.equals("once"))
                            {
                                if (!forceUpdateSendTime.equals(AppUtils.getStringPreference(this, getString(R.string.setting), "force_update_send_time", "")))
                                {
                                    AppUtils.putStringPref(this, getString(R.string.setting), "force_update_send_time", forceUpdateSendTime);
                                    AppUpdateDialogFragment dialog = AppUpdateDialogFragment.newInstance(appUpdateMessage);
                                    dialog.show(getSupportFragmentManager(), AppUpdateDialogFragment.class.getName());
                                }
                            }
                            geoRestrictionText.setVisibility(View.GONE);
                            startBrowsingText.setVisibility(View.GONE);
                            onEpisodeLoaded(jObj, url, loadTime);
                        }
                    } else {
                        // A 401 restarts the app at the login screen, clearing the task. The
                        // target passed on is built from the episode ids in the launch extras.
                        if (jObj.getString("resp_code").equals("401"))
                        {
                            Bundle bundle = getIntent().getExtras();
                            String eId = bundle.getString("episode_id".toLowerCase());
                            String seaId = bundle.getString("season_id".toLowerCase());
                            // The lowercased keys are "serie_id" and "category_id".
                            String sId = bundle.getString("SERIE_ID".toLowerCase());
                            String cId = bundle.getString("CATEGORY_ID".toLowerCase());
                            Intent loginIntent = new Intent(ClipVideoActivity.this, UserConnectActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            loginIntent.putExtra("launch_target_activity", "https://api-services.videoapp.example/episode/" + cId + "/" + sId + "/" + seaId + "/" + eId);
                            startActivity(loginIntent);
                            // In this response the episode sits at the top level, not under
                            // "data".
                            JSONObject episode = jObj.getJSONObject("episode");
                            String categoryId = "";
                            if (episode.has("telemetry_data"))
                            {
                                TelemetryData telemetryData1 = new Gson()
                                        .fromJson(episode.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                                if (telemetryData1 != null)
                                {
                                    categoryId = telemetryData1.getEnName();
                                }
                            }
                            String episodeId = episode.getString("episode_id");
                            // Relaunches carry FROM_SAME_ACTIVITY, so only the first launch counts
                            // as a clip view.
                            if (!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY"))
                            {
                                JSONObject clipViewParams = new JSONObject();
                                clipViewParams.put("type", "brightcove".toLowerCase());
                                clipViewParams.put("source", parentPage);
                                clipViewParams.put("clip_id", clipId);
                                clipViewParams.put("episode_name", categoryId == null ? "" : categoryId);
                                if (!TextUtils.isEmpty(campaignId))
                                {
                                    clipViewParams.put("title", notificationTitle);
                                    clipViewParams.put("campaign_id", campaignId);
                                }
                                if (clipToken != null)
                                    clipViewParams.put("value", clipToken);
                                TelemetryData telemetryData = new Gson().fromJson(jObj.toString(), TelemetryData.class);
                                Telemetry.logEvent(getApplicationContext(), "CLIP_VIEWS", "CLIP_VIEWS", episodeId, "EPISODE",
                                        loadTime, "failure", telemetryData.getEnMessage(), clipViewParams);
                            }
                        } else {
                            String respCode = jObj.getString("resp_code");
                            if (respCode.equals("405") || respCode.equals("406"))
                            {
                                geoRestrictionText.setVisibility(View.VISIBLE);
                                startBrowsingText.setVisibility(View.VISIBLE);
                                // 405 becomes "GEO" and 406 "PLATFORM"; reportLimitFailure sends
                                // that name with the message.
                                setComponentName(respCode.equals("405") ? "GEO" : "PLATFORM");
                                setErrorMessage(jObj.optString("message"));
                                geoRestricted = true;
                                showRestrictedState(jObj, url, loadTime);
                                // This needs the currentEpisode that showRestrictedState builds.
                                // If it is null, the exception goes to the outer catch and
                                // reportLimitFailure is skipped.
                                Telemetry.updateCurrentScreen("EPISODE_PAGE", telemetryPageId, currentEpisode.getId(), "EPISODE");
                                reportLimitFailure();
                            } else {
                                // Any other failure shows the server's message in place of the
                                // content.
                                messageText.setText(jObj.getString("message"));
                                setLoadingState(View.GONE, View.VISIBLE, View.GONE);
                                if (!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY"))
                                {
                                    JSONObject clipViewParams = new JSONObject();
                                    clipViewParams.put("type", "brightcove".toLowerCase());
                                    clipViewParams.put("source", parentPage);
                                    clipViewParams.put("clip_id", clipId);
                                    if (!TextUtils.isEmpty(campaignId))
                                    {
                                        clipViewParams.put("title", notificationTitle);
                                        clipViewParams.put("campaign_id", campaignId);
                                    }
                                    if (clipToken != null)
                                        clipViewParams.put("value", clipToken);
                                    TelemetryData telemetryData = new Gson().fromJson(jObj.toString(), TelemetryData.class);
                                    Telemetry.logEvent(getApplicationContext(), "CLIP_VIEWS", "CLIP_VIEWS", "0", "", loadTime, "failure",
                                            telemetryData.getEnMessage(), clipViewParams);
                                }
                            }
                        }
                    }
                } else {
                    messageText.setText(getString(R.string.global_request_timeout_message));
                    setLoadingState(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                    if (!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {
                        JSONObject clipViewParams = new JSONObject();
                        clipViewParams.put("type", "brightcove".toLowerCase());
                        clipViewParams.put("source", parentPage);
                        clipViewParams.put("clip_id", clipId);
                        if (!TextUtils.isEmpty(campaignId)) {
                            clipViewParams.put("title", notificationTitle);
                            clipViewParams.put("campaign_id", campaignId);
                        }
                        if (clipToken != null)
                            clipViewParams.put("value", clipToken);
                        Telemetry.logEvent(getApplicationContext(), "CLIP_VIEWS", "CLIP_VIEWS", "0", "", loadTime, "failure", getString(R.string.global_request_timeout_message), clipViewParams);
                    }
                }
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        } else if (tag.equals("like_episode_api")) {
            onLikeResponse(jObj, url, obj, loadTime);
        } else if (tag.equals("comment_episode_api")) {
            onCommentResponse(jObj, url, obj, loadTime);
        }
    }

    @Override
    public void onApiFailure(String url, String tag)
    {
        // A failed clip fetch shows the no-connection message. A failed like reverses the
        // optimistic toggle. Other tags are ignored.
        if (tag.equals("episode_api"))
        {
            messageText.setText(getString(R.string.global_no_internet_connection));
            setLoadingState(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        } else if (tag.equals("like_episode_api"))
        {
            liked = !liked;
            updateLikeState();
            Toast.makeText(this, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * obj is the Boolean sent with the request, the state the user chose, so the event reads ADDED
     * or REMOVED to match the request, not the current toggle.
     */
    private void onLikeResponse(JSONObject jObj, String url, Object obj, long loadTime)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("type", "clip");
            params.put("clip_id", clipId);
            params.put("source", "EPISODE_PAGE");
            if (clipToken != null)
                params.put("value", clipToken);
            if (jObj.getString("status").equals("success"))
            {
                Telemetry.logEvent(getApplicationContext(), "LIKE_ACTION", ((Boolean) obj).booleanValue() ? "ADDED" : "REMOVED", currentEpisode.getId(), "EPISODE", loadTime, "success", "", params, buildSessionParams());
            } else {
                TelemetryData telemetryData = new Gson().fromJson(jObj.toString(), TelemetryData.class);
                Telemetry.logEvent(getApplicationContext(), "LIKE_ACTION", "LIKE_ACTION", currentEpisode.getId(), "EPISODE", loadTime, "failure", telemetryData.getEnMessage(), params, buildSessionParams());
            }
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Stores the returned comments under the episode id. The database is open only between
     * onResume and onPause.
     */
    private void onCommentResponse(JSONObject jObj, String url, Object obj, long loadTime)
    {
        try {
            if (jObj.getString("status").equals("success"))
            {
                commentsLoader.saveComments(currentEpisode.getId(), jObj.getString("comments"));
            }
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Uses getString for required keys. Any missing key throws, and the catch drops the whole
     * load, leaving the spinner state as it was.
     */
    private void onEpisodeLoaded(JSONObject jObj, String url, long loadTime)
    {
        try {
            JSONObject epObj = jObj.getJSONObject("data").getJSONObject("clip");
            com.mellenex.tvfplay.model.TelemetryData clipTelemetry = null;
            if (epObj.has("telemetry_data"))
            {
                clipTelemetry = new Gson().fromJson(epObj.optJSONObject("telemetry_data").toString(), com.mellenex.tvfplay.model.TelemetryData.class);
            }
            currentClip = new ClipData(epObj.getString("name"),
                    epObj.getString("thumbnail_url"),
                    epObj.getString("batch_name"),
                    epObj.getString("clip_short_token"),
                    epObj.getString("start_time"),
                    epObj.getString("end_time"),
                    epObj.optString("episode_id"),
                    clipTelemetry
                    );
            if (currentClip.getBatch_name() != null && !currentClip.getBatch_name().trim().equals(""))
            {
                clipToken = currentClip.getBatch_name();
            }
            // start_time and end_time must be whole seconds here: "75" becomes 75000, and a
            // decimal string throws, which ends the load.
            clipStartMillis = Integer.parseInt(epObj.getString("start_time")) * 1000;
            clipEndMillis = Integer.parseInt(epObj.getString("end_time")) * 1000;
            timeController.setClipRange(clipStartMillis, clipEndMillis);
            JSONObject episodeDetailsObject = jObj.getJSONObject("data").getJSONObject("episode");
            TelemetryData episodeTelemetryData;
            // With telemetry data, page and episode ids come from it; without, the page id is ""
            // and the raw episode id is used.
            if (episodeDetailsObject.has("telemetry_data"))
            {
                episodeTelemetryData = new Gson().fromJson(episodeDetailsObject.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                telemetryPageId = episodeTelemetryData.getEnName();
                episodeId = episodeTelemetryData.getEnEpisodeId();
            } else {
                episodeTelemetryData = new TelemetryData("", "", "");
                telemetryPageId = "";
                episodeId = episodeDetailsObject.getString("id");
            }
            String videoId;
            // A non-blank alternate id wins over bc_video_id and adds the label suffix.
            if (episodeDetailsObject.getString("akamai_video_id").trim().equals(""))
            {
                videoId = episodeDetailsObject.getString("bc_video_id");
            } else {
                videoId = episodeDetailsObject.getString("akamai_video_id");
                akamaiSuffix = " (Akamai)";
            }
            // Built from the clip's own parent episode, so the up-next tile, labelled with the
            // watch-full text in bindViews, leads to the full episode.
            NextEpisode nextEpisode = new NextEpisode(episodeDetailsObject.optString("third_party"),
                    episodeDetailsObject.optString("season_id"),
                    episodeDetailsObject.optString("series_id"),
                    episodeDetailsObject.optString("aspect_medium_url"),
                    episodeDetailsObject.optString("id"),
                    episodeDetailsObject.optString("video_duration"),
                    episodeDetailsObject.optString("name"),
                    episodeDetailsObject.optString("category_id"),
                    episodeTelemetryData
                    );
            // Positional arguments must follow the Episode constructor order; the empty strings
            // fill fields this response does not carry.
            currentEpisode = new Episode(episodeDetailsObject.getString("id"),
                    "",
                    episodeDetailsObject.getString("name"),
                    "",
                    episodeDetailsObject.getString("description"),
                    "",
                    episodeDetailsObject.getString("aspect_small_url"),
                    "",
                    videoId,
                    "",
                    episodeDetailsObject.getString("video_duration"),
                    "",
                    episodeDetailsObject.getString("is_liked"),
                    episodeDetailsObject.getString("likes"),
                    jObj.optString("name", ""),
                    "",
                    "",
                    "",
                    episodeDetailsObject.getString("mapping_url"),
                    "",
                    episodeDetailsObject.getString("shorten_token"),
                    "",
                    "[]",
                    "",
                    "",
                    episodeDetailsObject.getString("season_id"),
                    episodeDetailsObject.getString("series_id"),
                    episodeDetailsObject.getString("category_id"),
                    Integer.valueOf(2),
                    "",
                    episodeDetailsObject.getString("series_name"),
                    episodeDetailsObject.getInt("rank"),
                    nextEpisode,
                    "",
                    episodeTelemetryData,
                    episodeDetailsObject.getString("channel_logo_url")
                    );
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "EPISODE_PAGE");
            bundle.putString("category", "VideoPlayed");
            // With an empty suffix, an episode named "Pilot" with id "e42" and clip "c7" gives
            // "Pilot:e42: clip_id=c7".
            bundle.putString("action", currentEpisode.getTelemetryData().getEnName() + ":" + currentEpisode.getId() + akamaiSuffix + ": clip_id=" + clipId);
            FirebaseAnalytics.getInstance(this).logEvent("screen_open", bundle);
            // While casting, the clip hands off to CommentsActivity, which finishes this one;
            // local playback is not set up.
            if (castManager.isCasting())
            {
                openComments();
            } else {
                bindEpisodeDetails();
                loadEpisodeDetailsView();
                // The tracker must exist before the catalog lookup, because startPlayback calls it
                // without a null check.
                heartbeatTracker = new PlayerInfo(baseVideoView.getEventEmitter(), this, "");
                heartbeatTracker.setPageInfo(telemetryPageId, episodeId);
                heartbeatTracker.setVideoDisplay(videoDisplay);
                heartbeatTracker.setVideoInfo(currentEpisode.getBrightcoveVideoId(), episodeDetailsObject.getString("video_account_id"));
                heartbeatTracker.setPlayerSize(playerContainer.getHeight(), playerContainer.getWidth());
                heartbeatTracker.start();
                catalog = new Catalog(baseVideoView.getEventEmitter(), episodeDetailsObject.getString("video_account_id"), episodeDetailsObject.getString("video_privacy_policy"));
                Logger.log("mEpisode.getmBrightcoveVideoId()", currentEpisode.getBrightcoveVideoId());
                catalog.findVideoByID(currentEpisode.getBrightcoveVideoId(), new VideoListener() {
                    @Override
                    public void onVideo(Video video)
                    {
                        currentVideo = video;
                        // Captions are read and applied before any source is added; startPlayback
                        // attaches them again when a single rendition is chosen.
                        captionSources = (List) video.getProperties().get("captionSources");
                        applySubtitles();
                        Map mCatalog = video.getSourceCollections();
                        for (Map.Entry entry : (Set<Map.Entry>) mCatalog.entrySet())
                        {
                            if (entry.getKey().toString().equals("application/vnd.apple.mpegurl"))
                            {
                                // One PlaylistResolver starts per https HLS source.
                                // filterResolutions runs at once on the cleared list, leaving only
                                // the auto entry, and the real list replaces it when a resolver
                                // finishes.
                                resolutions.clear();
                                for (Source source : ((SourceCollection) entry.getValue()).getSources())
                                {
                                    if (source.getUrl().contains("https"))
                                    {
                                        new PlaylistResolver(video).execute(source.getUrl());
                                    }
                                }
                                filterResolutions();
                            }
                        }
                    }

                    @Override
                    public void onError(String error)
                    {
                        super.onError(error);
                        try {
                            // The first catalog error triggers a new clip fetch with content
                            // visible and is logged as PLAYER_EXCEPTION. A second error goes to
                            // handlePlayerError and is logged as PLAYER_EXCEPTION_RETRY.
                            if (playerRetried)
                            {
                                handlePlayerError();
                                sendPlayerError("PLAYER_EXCEPTION_RETRY", error);
                            } else {
                                playerRetried = true;
                                applyIntentExtras(getIntent(), View.GONE, View.VISIBLE);
                                sendPlayerError("PLAYER_EXCEPTION", error);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Replaces the episode name that bindEpisodeDetails wrote, so the title shows the
            // clip's name.
            titleText.setText(currentClip.getName());
            Telemetry.updateCurrentScreen("EPISODE_PAGE", telemetryPageId, currentEpisode.getId(), "EPISODE");
            JSONObject params = new JSONObject();
            params.put("type", "brightcove".toLowerCase());
            if (parentPage != null && !parentPage.equals("")) {
                params.put("source", parentPage);
            }
            params.put("clip_id", clipId);
            params.put("episode_name", currentEpisode.getTelemetryData().getEnName());
            // A campaign title, when present, overwrites the clip title, since put replaces an
            // existing key.
            if (currentClip != null && currentClip.getTelemetry_data() != null)
            {
                params.put("title", currentClip.getTelemetry_data().getName());
            }
            if (!TextUtils.isEmpty(campaignId))
            {
                params.put("title", notificationTitle);
                params.put("campaign_id", campaignId);
            }
            if (clipToken != null)
                params.put("value", clipToken);
            // Copies utm_content from the deep link's query into the view event.
            if (launchTarget != null && !TextUtils.isEmpty(launchTarget) && launchTarget.contains("utm_content"))
            {
                Uri uri = Uri.parse(launchTarget);
                params.put("utm_content", uri.getQueryParameter("utm_content"));
            }
            if (getIntent().getExtras() != null && !getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY"))
            {
                Telemetry.logEvent(getApplicationContext(), "CLIP_VIEWS", "CLIP_VIEWS", currentEpisode.getId(), "EPISODE", loadTime,
                        "success", "", params);
                // A non-empty launch target without utm_source also counts as a deep-link open.
                if (!launchTarget.equals("") && !launchTarget.contains("utm_source"))
                {
                    Telemetry.logEvent(getApplicationContext(), "DEEPLINK", "EPISODE_PAGE", currentEpisode.getId(), "EPISODE", 0L, "success", "", params);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds currentEpisode without video fields. It then shows the restriction message and banner
     * and plays a looping local placeholder with its controls hidden. A missing "next_episode"
     * object throws inside the first try, which leaves currentEpisode unset.
     */
    private void showRestrictedState(JSONObject jObj, String url, long loadTime)
    {
        try {
            JSONObject epObj = jObj.getJSONObject("data").getJSONObject("episode");
            if (epObj.has("id"))
            {
                JSONObject nextEpObj = epObj.getJSONObject("next_episode");
                NextEpisode nextEpisode = null;
                // An empty "{}" next-episode object leaves nextEpisode null.
                if (nextEpObj != null && !nextEpObj.toString().equals("{}"))
                {
                    TelemetryData telemetryData = nextEpObj.has("telemetry_data") ?
                            new Gson()
                                    .fromJson(nextEpObj.optJSONObject("telemetry_data").toString(), TelemetryData.class) :
                            new TelemetryData("", "", "");
                    nextEpisode = new NextEpisode(nextEpObj.getString("third_party"), nextEpObj.getString("season_id"),
                            nextEpObj.getString("series_id"), nextEpObj.getString("aspect_medium_url"),
                            nextEpObj.getString("id"), nextEpObj.getString("video_duration"), nextEpObj.getString("name"),
                            nextEpObj.getString("category_id"), telemetryData
                            );
                }
                TelemetryData telemetryData;
                if (epObj.has("telemetry_data"))
                {
                    telemetryData = new Gson().fromJson(epObj.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                    telemetryPageId = telemetryData.getEnName();
                    episodeId = telemetryData.getEnEpisodeId();
                } else {
                    telemetryPageId = "";
                    episodeId = epObj.getString("id");
                    telemetryData = new TelemetryData("", "", "");
                }
                currentEpisode = new Episode(epObj.getString("id"), "", epObj.getString("name"), "",
                        epObj.getString("description"), "", epObj.getString("aspect_small_url"), "",
                        "", "", "", "", "", "",
                        jObj.optString("name", ""), "", "", "", epObj.getString("mapping_url"), "", "", "", "[]", "", "",
                        epObj.getString("season_id"),
                        epObj.getString("series_id"), epObj.getString("category_id"), Integer.valueOf(2), "",
                        epObj.getString("series_name"), epObj.getInt("rank"), nextEpisode, "", telemetryData,
                        epObj.getString("channel_logo_url")
                        );
            }
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
        try {
            String message = jObj.getString("message");
            geoRestrictionText.setText(message);
        } catch (Exception ignore)
        {

        }
        bindNoVideoState();
        loadEpisodeBanner();
        // The placeholder comes from the app's assets and restarts on "completed", so it loops.
        Uri uri = Uri.parse("file:///android_asset/video/whitenoise.mp4");
        baseVideoView.add(Video.createVideo(uri.toString()));
        baseVideoView.start();
        baseVideoView.getBrightcoveMediaController().hide();
        baseVideoView.setClickable(false);
        toolbar.bringToFront();
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * The first argument is the telemetry event name. Exceptions pass to the caller, and the
     * catalog error handler catches them.
     */
    private void sendPlayerError(String viewViewController, String error) throws Exception
    {
        JSONObject params = new JSONObject();
        params.put("type", "brightcove".toLowerCase());
        params.put("player_version", "6.2.2");
        params.put("clip_id", clipId);
        if (clipToken != null)
            params.put("value", clipToken);
        JSONObject sessionParams = null;
        if (heartbeatTracker != null)
        {
            sessionParams = heartbeatTracker.getPlayerData();
        }
        Telemetry.logEventWithAllExtras(getApplicationContext(), viewViewController, currentEpisode.getTelemetryData().getEnName(), currentEpisode.getId(), "EPISODE", 0L, "failure",
                "brightcove", "6.2.2", error, "Error during initialization", params, 0, sessionParams, buildSessionParams());
    }

    private void applyAutoPlay(boolean dismissProgress)
    {
        // Starting playback also arms playOnSeek, so the clip-start seek in didSetVideo is
        // followed by playing. Without autoplay, only the spinner is hidden.
        if (autoPlay)
        {
            baseVideoView.start();
            playOnSeek = true;
        } else {
            setProgressVisible(false);
        }
        if (dismissProgress)
            setProgressVisible(false);
    }

    /**
     * Locks to sensor landscape and sets the watch state. The listener is created on first use and
     * only re-enabled after that.
     */
    public void enableLandscapeSensor() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        orientationState = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
        if (orientationListener == null)
        {
            createOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    /**
     * Locks to portrait and starts watching for the device to be held upright.
     */
    public void enablePortraitSensor()
    {
        Log.i("ksksks", "shrinkToPotraitMode1=================");
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationState = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
        if (orientationListener == null)
        {
            createOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    // Releases the forced orientation once the device has physically turned to match it.
    private void createOrientationListener(boolean enable)
    {
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Landscape path: a reading of 60–120° or 240–300° means the device is really
                // sideways, which moves to the next state. A later reading of 0–40° or 320° and
                // above (upright) releases the lock when system auto-rotate is on, then stops the
                // watch.
                if (orientationState != null && orientationState == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES &&
                        (
                                ((orientation >= 60) && (orientation <= 120))
                                        || ((orientation >= 240) && (orientation <= 300))
                        )) {
                    orientationState = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                } else if (orientationState != null && orientationState == SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD && (orientation >= 0 && orientation <= 40
                        || orientation >= 320))
                {
                    // ACCELEROMETER_ROTATION is the system auto-rotate setting. The lock is
                    // released only when it is 1, and the watch stops either way.
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
                    {
                        setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    orientationState = null;
                    orientationListener.disable();
                } else if (orientationState != null && orientationState == SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES &&
                        (
                                ((orientation >= 300) && (orientation <= 359))
                                        || ((orientation >= 0) && (orientation <= 45))
                        ))
                {
                    orientationState = SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD;
                } else if (orientationState != null && orientationState == SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD
                        && ((orientation <= 300 && orientation >= 240) || (orientation <= 130 && orientation >= 60))
                        )
                {
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
                    {
                        setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    orientationState = null;
                    orientationListener.disable();
                }
            }
        };
        if (enable)
            orientationListener.enable();
    }

    /**
     * The clip id goes in the clip_short_token field, and like is 1 or 0. The Boolean passed along
     * comes back as obj in onLikeResponse.
     */
    public void sendLikeRequest()
    {
        String params = "clip_short_token=" + clipId + "&like=" + (liked ? "1" : "0");
        likeFetcher.post(this, "http://api-services.videoapp.example/v2", "/api/clip/like", params, this, "like_episode_api", false, Boolean.valueOf(liked), "CLIP_LIKE");
    }

    /**
     * Top margin = longer screen side − 50dp − 25dp. Example at density 3.0 with a 2340px side:
     * 2340 − 150 − 75 = 2115px. The height is fixed at 90dp and the width fills the parent.
     */
    private void positionCancelButton()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int marginLeft = (int) AppUtils.dpToPx(this, 25.0F);
        int size = (int) AppUtils.dpToPx(this, 90.0F);
        int marginBottom = (int) AppUtils.dpToPx(this, 50.0F);
        int margin = ((metrics.widthPixels > metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels) - marginBottom - marginLeft;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size);
        params.setMargins(0, margin, 0, 0);
        cancelCommentsButton.setLayoutParams(params);
    }

    /**
     * The cancel button appears only in keyboard mode (player GONE) while the comments page is its
     * own page.
     */
    private void updateCommentsVisibility()
    {
        if (playerContainer.getVisibility() == View.GONE && currentPageUrl.startsWith(baseUrl))
        {
            cancelCommentsButton.setVisibility(View.VISIBLE);
        } else {
            hideComments();
        }
    }

    private void hideComments()
    {
        cancelCommentsButton.setVisibility(View.GONE);
    }

    private void showComments()
    {
        // Playback resumes unless commentsOpen is set or the up-next tile is showing.
        if (!commentsOpen && upNextContainer.getVisibility() != View.VISIBLE)
        {
            baseVideoView.getEventEmitter().emit("play");
            playPauseButton.setImageResource(R.drawable.pause_dim70);
            playPauseButton.setTag("PAUSE");
        }
        hideComments();
        playerContainer.setVisibility(View.VISIBLE);
        enablePortraitSensor();
        // Posted so the scroll to top happens after the restored player has been laid out.
        bottomScrollView.post(new Runnable() {
            @Override
            public void run()
            {
                bottomScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Tints both like icons with the accent color when liked and clears the tint otherwise.
     */
    private void updateLikeState()
    {
        if (liked)
        {
            likeButton.setColorFilter(accentColor);
            bottomLikesIcon.setColorFilter(accentColor);
            bottomLikesText.setText(getString(R.string.global_liked));
        } else {
            likeButton.setColorFilter(null);
            bottomLikesIcon.setColorFilter(null);
            bottomLikesText.setText(getString(R.string.global_like));
        }
    }

    @Override
    protected void hideControls()
    {
        // While the quality panel is open the action bar stays up; the state still counts as
        // controls hidden.
        if (!overlayOpen)
            getSupportActionBar().hide();
        controlsVisible = false;
        updateTouchLayout();
    }

    private void showControls()
    {
        controlsVisible = true;
        getSupportActionBar().show();
        updateTouchLayout();
        // The rewind button is enabled when the position is more than 10.05 s past the clip start.
        // The click handler itself rewinds 10 s only past 10.5 s, so between the two it jumps to
        // the start. Example with start 0: position 10200 enables it, and a tap seeks to 0.
        if (baseVideoView.getCurrentPosition() > clipStartMillis + 10050)
        {
            rewindButton.setImageResource(R.drawable.rwd);
            rewindButton.setTag("REWIND_ENABLED");
        } else {
            rewindButton.setImageResource(R.drawable.rwd_dim40);
            rewindButton.setTag("REWIND_DISABLED");
        }
    }

    private void updateTouchLayout()
    {
        // The touch overlay shows only when the video spinner is gone and the controls are
        // visible.
        if (progressBarVideo.getVisibility() == View.GONE && controlsVisible)
        {
            touchLayout.setVisibility(View.VISIBLE);
        } else {
            touchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Arguments are spinner, message text and main content, in that order.
     */
    private void setLoadingState(int progressVisibility, int messageVisibility, int mainVisibility) {
        progressBar.setVisibility(progressVisibility);
        messageText.setVisibility(messageVisibility);
        mainLayout.setVisibility(mainVisibility);
    }

    private void shareClip()
    {
        Telemetry.disableTracking();
        String shortUrl = AppUtils.getStringPreference(this, getString(R.string.setting),
                getString(R.string.shorten_url_domain_name), "http://videoapp.example/");
        // The link is the stored short domain, then the clip id, then utm_medium=clip-share and
        // utm_content set to the episode id.
        String linkToShare = shortUrl + clipId + "?utm_medium=clip-share&utm_content=" + currentEpisode.getId();
        analyticsTracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory("ButtonClick")
                        .setAction("Share")
                        .setLabel(linkToShare)
                        .build()
        );
        String clipTitle = currentClip.getName();
        // Marked before the sheet opens, so that onStop can log the share.
        sharePending = true;
        shareStartTime = System.currentTimeMillis();
        AppUtils.shareWithAnalytics(this, "Watch " + clipTitle + " on VideoApp ", clipTitle + " " + linkToShare, shareImageUri, currentEpisode.getId(), currentEpisode.getName());
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it shows the rationale
     * snackbar, whose OK button requests the permission, or requests it directly. The share then
     * continues in onRequestPermissionsResult under request code 101.
     */
    private boolean checkStoragePermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                Snackbar snackbar = Snackbar.make(getRootView(), R.string.global_storage_permission_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.global_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                Telemetry.disableTracking();
                                ActivityCompat.requestPermissions(ClipVideoActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        101);
                            }
                        });
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                Button actionView = (Button) sbView.findViewById(R.id.snackbar_action);
                // The same font file is loaded for the message and the action.
                Typeface textFont = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", this);
                Typeface actionFont = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", this);
                textView.setTypeface(textFont);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(16.0F);
                textView.setMaxLines(5);
                actionView.setTypeface(actionFont);
                actionView.setTextSize(16.0F);
                sbView.setBackgroundColor(getResources().getColor(R.color.mprimary));
                snackbar.show();
                return false;
            } else {
                Log.i("d0d0d0", "ctivityCompat.requestPermissions=======================");
                Telemetry.disableTracking();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 101)
        {
            // A grant checks once more and shares with the thumbnail. A denial or an empty result
            // shares with only the link and title.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("d0d0d0", "onRequestPermissionsResult=======================" + checkStoragePermission());
                if (checkStoragePermission())
                    shareWithImage();
            } else {
                shareClip();
            }
        }
    }

    private void bindEpisodeDetails()
    {
        titleText.setText(currentEpisode.getName());
        // Any is_liked value other than "0" counts as liked.
        liked = !currentEpisode.getIsLiked().equals("0");
        updateLikeState();
        commentsWebView.loadDataWithBaseURL(baseUrl, commentsHtmlHead + currentEpisode.getMappingUrl() + commentsHtmlTail, "text/html", null, null);
        NextEpisode nextEpisode = currentEpisode.getNextEpisode();
        if (currentEpisode.getNextEpisode() != null)
        {
            upNextLabelPortrait.setText(nextEpisode.getName());
            upNextLabelLandscape.setText(nextEpisode.getName());
            // Only the first "00:" is removed, so "00:45:10" shows as "45:10".
            upNextDurationText.setText(nextEpisode.getDuration().replaceFirst("00:", ""));
            Glide.with(this)
                    .load(nextEpisode.getImageUrl())
                    .override(upNextWidth, upNextHeight)
                    .centerCrop()
                    .into(nextEpisodeImage);
        }
        // Hides the spinner and the message and shows the content.
        setLoadingState(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
    }

    /**
     * Restricted mode: the bar is tinted with the restriction color and the like label reset, but
     * the comments page still loads.
     */
    private void bindNoVideoState()
    {
        resetLikeBar();
        titleText.setText(currentEpisode.getName());
        commentsWebView.loadDataWithBaseURL(baseUrl, commentsHtmlHead + currentEpisode.getMappingUrl() + commentsHtmlTail, "text/html", null, null);
        setLoadingState(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
    }

    private void resetLikeBar()
    {
        bottomLikesIcon.setColorFilter(geoColor);
        bottomLikesText.setText(getString(R.string.global_like));
        bottomLikesText.setTextColor(geoColor);
        bottomShareIcon.setColorFilter(geoColor);
        bottomShareText.setText(getString(R.string.global_share));
        bottomShareText.setTextColor(geoColor);
        moreButton.setColorFilter(geoColor);
    }

    /**
     * Fills the channel logo, title and description for the restricted view.
     */
    private void loadEpisodeBanner() {
        Glide.with(this)
                .load(currentEpisode.getChannelLogoUrl())
                .centerCrop()
                .into(channelLogoImage);
        episodeTitleText.setText(currentEpisode.getName());
        episodeDescriptionText.setText(currentEpisode.getDescription());
    }

    /**
     * Fills the same channel logo, title and description fields for normal playback.
     */
    private void loadEpisodeDetailsView() {
        Glide.with(this)
                .load(currentEpisode.getChannelLogoUrl())
                .centerCrop()
                .into(channelLogoImage);
        episodeTitleText.setText(currentEpisode.getName());
        episodeDescriptionText.setText(currentEpisode.getDescription());
    }

    private void shareWithImage()
    {
        Log.i("dpdpdp123", "storeImage========      =======" + currentEpisode.getImageUrl());
        // The thumbnail decodes as a bitmap and is written to storage on a background thread.
        // onPostExecute then runs shareClip on the main thread with the saved Uri.
        Glide.with(this)
                .asBitmap()
                .load(currentClip.getThumbnail_url())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder)
                    {
                    }

                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> glideAnimation)
                    {
                        if (resource != null)
                        {
                            // Do the storing of the bitmap in other thread, preferably with AsyncTask
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params)
                                {
                                    shareImageUri = ApiHelper.saveBitmap(ClipVideoActivity.this, resource);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result)
                                {
                                    super.onPostExecute(result);
                                    shareClip();
                                }
                            }.execute();
                        }
                    }
                });
    }

    @Override
    protected void setProgressVisible(boolean visible)
    {
        // Changes the view only when the state differs, so repeated calls cost nothing.
        if (progressVisible != visible) {
            progressVisible = visible;
            progressBarVideo.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getRootView()
    {
        return rootLayout;
    }

    private void showQualityPanel()
    {
        captionQualityPanel.setVisibility(View.VISIBLE);
        // Every other overlay is hidden so the panel is the only thing over the video.
        if (touchLayout.getVisibility() == View.VISIBLE)
            touchLayout.setVisibility(View.GONE);
        if (toolbar.getVisibility() == View.VISIBLE)
            toolbar.setVisibility(View.GONE);
        if (mediaController.isShowing())
            mediaController.hide();
        ImageView closeButton = (ImageView) findViewById(R.id.rl_popup_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hideQualityPanel();
            }
        });
        LinearLayout qualityLayout = (LinearLayout) findViewById(R.id.ll_quality);
        TextView qualityText = (TextView) findViewById(R.id.txt_quality);
        // Without a label from the intent, it uses the saved index and falls back to 0 when the
        // index is out of range. Index 0 holds the -1 auto entry, so it reads "Auto"; a 720 entry
        // reads "720p".
        if (TextUtils.isEmpty(resolutionLabel))
        {
            int savedResolutionIndex = AppUtils.getIntPref(this, getString(R.string.setting), "brightcove_resolution", 0);
            if (resolutions != null)
            {
                if (savedResolutionIndex >= resolutions.size())
                    savedResolutionIndex = 0;
                if (resolutions.get(savedResolutionIndex).getResolution().intValue() == -1)
                {
                    resolutionLabel = "Auto";
                } else {
                    resolutionLabel = resolutions.get(savedResolutionIndex).getResolution() + "p";
                }
            }
        }
        qualityText.setText(String.format(getString(R.string.player_quality_n_s), resolutionLabel));
        LinearLayout captionLayout = (LinearLayout) findViewById(R.id.ll_caption);
        TextView captionText = (TextView) findViewById(R.id.txt_caption);
        String captionResolution = "OFF";
        // Shows OFF when captions are disabled, ON when enabled, and English when the chosen
        // language is "en-US".
        if (baseVideoView.getClosedCaptioningController().isCaptioningEnabled())
        {
            captionResolution = "ON";
            Log.i("hahaha123", "=================================2" + subtitleLanguage);
            if (subtitleLanguage.equals("en-US"))
            {
                captionResolution = "English";
            }
        }
        captionText.setText(String.format(getString(R.string.player_caption_n_s), captionResolution));
        if (captionSourceCount > 0)
        {
            captionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try {
                        baseVideoView.getClosedCaptioningController().showCaptionsDialog();
                    } catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }
            });
            captionLayout.setVisibility(View.VISIBLE);
        } else {
            captionLayout.setVisibility(View.GONE);
        }
        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (resolutions.size() > 0)
                {
                    Integer selectedPosition;
                    // Preselects the index chosen in this launch, if any, or else the saved one.
                    if (selectedResolutionIndex > -1)
                    {
                        selectedPosition = selectedResolutionIndex;
                    } else {
                        selectedPosition = AppUtils.getIntPref(ClipVideoActivity.this, getString(R.string.setting), "brightcove_resolution", 0);
                    }
                    ResolutionDialog dialog = ResolutionDialog.newInstance(resolutions, selectedPosition);
                    dialog.show(getSupportFragmentManager(), ResolutionDialog.class.getName());
                }
            }
        });
    }

    /**
     * Closes the panel and resumes playback, keeping the icon and tag in step.
     */
    private void hideQualityPanel()
    {
        captionQualityPanel.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        baseVideoView.start();
        playPauseButton.setImageResource(R.drawable.pause_dim70);
        playPauseButton.setTag("PAUSE");
        overlayOpen = false;
        hideControls();
    }

    /**
     * Logs the position from before the rewind seek.
     */
    private void sendRewindEvent(int currentPosition)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("episode_name", currentEpisode.getTelemetryData().getEnName());
            params.put("type", "brightcove".toLowerCase());
            params.put("player_seek_time", currentPosition);
            params.put("clip_id", clipId);
            if (clipToken != null)
                params.put("value", clipToken);
            Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "REWIND", currentEpisode.getId(), "EPISODE", 0L, "success", "", params, buildSessionParams());
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    // Sorts the renditions, drops duplicate heights and non-https ones, and puts "auto" first.
    public void filterResolutions()
    {
        // Sorting by height ascending comes before the duplicate check, so the first entry kept
        // for each height is one that sorts first. Example: [720, 360, 720, 240 over http] sorts
        // to [240, 360, 720, 720]; the 240 is dropped for not being https and the second 720 as a
        // duplicate, giving [auto, 360, 720].
        Collections.sort(resolutions, new Comparator() {
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareResolutions((RelatedItem) o1, (RelatedItem) o2);
            }

            public int compareResolutions(RelatedItem relatedItem, RelatedItem relatedItem2)
            {
                return relatedItem.getResolution().compareTo(relatedItem2.getResolution());
            }
        });
        String seenResolutions = "";
        ArrayList<RelatedItem> clean = new ArrayList<RelatedItem>();
        clean.add(new RelatedItem(Integer.valueOf(-1), "", "auto", ""));
        for (int i = 0; i < resolutions.size(); i++) {
            RelatedItem resolution = resolutions.get(i);
            if (!seenResolutions.contains(resolution.getResolution().toString()) && resolution.getUrl().contains("https://")) {
                seenResolutions += resolution.getResolution() + ",";
                clean.add(resolution);
            }
        }
        // The field now points to a new list, so earlier references to the old list keep the
        // unfiltered items.
        resolutions = clean;
    }

    /**
     * Changing quality restarts this activity with the chosen index and label, autoplay on, and
     * the current full-screen state. FROM_SAME_ACTIVITY keeps the relaunch from counting as a new
     * clip view.
     */
    @Override
    public void onResolutionSelected(int newPosition, String resolution)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("type", "brightcove".toLowerCase());
            params.put("res", resolution);
            params.put("episode_name", currentEpisode.getTelemetryData().getEnName());
            params.put("clip_id", clipId);
            if (clipToken != null)
                params.put("value", clipToken);
            Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "RESOLUTION_TOGGLE", currentEpisode.getId(), "EPISODE", 0L, "success", "", params, buildSessionParams());
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
        Telemetry.disableTracking();
        Intent intent = new Intent(this, ClipVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PARENT_PAGE", parentPage);
        bundle.putBoolean("FROM_SAME_ACTIVITY", true);
        // The relaunch fetches the clip by its short token, the same identifier the CLIP_ID extra
        // normally holds.
        bundle.putString("CLIP_ID", currentClip.getClip_short_token());
        bundle.putInt("SELECTED_RESOLUTION_FROM_INTENT".toLowerCase(), newPosition);
        bundle.putString("SELECTED_RESOLUTION_STRING_FROM_INTENT".toLowerCase(), resolution);
        bundle.putBoolean("AUTO_PLAY".toLowerCase(), true);
        bundle.putBoolean("is_fullscreen", baseVideoView.isFullScreen());
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
        // Set after finish() is called but before the destroy callback runs, so the old instance's
        // onDestroy still sees it.
        resolutionRestart = true;
        ApiClient.getInstance().reset();
    }

    /**
     * Same steps as hideQualityPanel, for the dismiss callback.
     */
    @Override
    public void onPanelDismissed()
    {
        captionQualityPanel.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        baseVideoView.start();
        playPauseButton.setImageResource(R.drawable.pause_dim70);
        playPauseButton.setTag("PAUSE");
        overlayOpen = false;
        hideControls();

    }

    /**
     * state 1 means a comment was added and 0 removed. getCommentRequest returns the path in index
     * 0 and the body in index 1. Errors are dropped.
     */
    private void sendCommentEvent(int state, String commentId)
    {
        try {
            String[] urlParts = AppUtils.getCommentRequest(currentEpisode.getCategoryId(),
                    currentEpisode.getSeriesId(), currentEpisode.getSeasonId(), currentEpisode.getId(),
                    "" + state, commentId
            );
            likeFetcher.post(this, "http://api-services.videoapp.example/v2", urlParts[0], urlParts[1], this, "comment_episode_api", false, null, "COMMENT");
            JSONObject params = new JSONObject();
            params.put("clip_id", clipId);
            if (clipToken != null)
                params.put("value", clipToken);
            Telemetry.logEvent(getApplicationContext(), "COMMENT", currentEpisode.getTelemetryData().getEnName(), currentEpisode.getId(), "EPISODE", 0L, "success", "", params);
        } catch (Exception ignore)
        {

        }
    }

    /**
     * Hands playback off to CommentsActivity with the current position in whole seconds (75500 ms
     * becomes 75) and the clip's token and batch, then closes this screen.
     */
    @Override
    protected void openComments()
    {
        Log.i("plplpl12", "mEpisode.getmCategoryId()=========" + currentEpisode.getCategoryId());
        Intent intent = new Intent(this, CommentsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("category_id", currentEpisode.getCategoryId());
        bundle.putString("serie_id", currentEpisode.getSeriesId());
        bundle.putString("episode_id", currentEpisode.getId());
        bundle.putString("season_id", currentEpisode.getSeasonId());
        if (currentClip != null)
        {
            bundle.putParcelable("clip", new unnamed.Clip(currentClip.getClip_short_token(), currentClip.getBatch_name()));
        }
        Log.i("mpompo", "====" + baseVideoView.getCurrentPosition());
        bundle.putString("PARENT_PAGE", "EPISODE_PAGE");
        bundle.putLong("seek_on_load", TimeUnit.MILLISECONDS.toSeconds(baseVideoView.getCurrentPosition()));
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void setCastButtonVisible(boolean enabled)
    {
        castButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onCastDisconnected(long loadTime, String result)
    {
        try {
            Log.d("Casting Test", "Disconnect : " + loadTime);
            // A negative duration means nothing is logged. Otherwise the stored cast start time is
            // reset to 0 after logging.
            if (loadTime < 0L)
                return;
            JSONObject params = new JSONObject();
            params.put("source", "EPISODE_PAGE");
            params.put("clip_id", clipId);
            if (clipToken != null)
                params.put("value", clipToken);
            Telemetry.logEvent(getApplicationContext(), "CAST", "DISCONNECT", "", "", loadTime, result, "", params);
            ApiHelper.setCastStartTime(getApplicationContext(), 0L);
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onCastConnected(String deviceDescription)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("source", "EPISODE_PAGE");
            params.put("clip_id", clipId);
            if (clipToken != null)
                params.put("value", clipToken);
            // Both branches log the same event; a non-empty device description is added as an
            // extra field.
            if (TextUtils.isEmpty(deviceDescription))
            {
                Telemetry.logEvent(getApplicationContext(), "CAST", "CONNECT", "", "", 0L, "success", "", params);
            } else {
                params.put("device_description", deviceDescription);
                Telemetry.logEvent(getApplicationContext(), "CAST", "CONNECT", "", "", 0L, "success", "", params);
            }
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onCastError(String error)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("clip_id", clipId);
            if (clipToken != null)
                params.put("value", clipToken);
            // The event names the episode when one is loaded, and is logged without an id
            // otherwise.
            if (currentEpisode != null && !TextUtils.isEmpty(currentEpisode.getId()))
            {
                String episodeId = currentEpisode.getId();
                Telemetry.logEvent(getApplicationContext(), "CAST", "EXCEPTION", episodeId, "EPISODE", 0L, "failure", error, params);
            } else {
                Telemetry.logEvent(getApplicationContext(), "CAST", "EXCEPTION", "", "", 0L, "failure", error, params);
            }
        } catch (Exception ignored)
        {

        }
    }

    private void pausePlayer() {
        baseVideoView.pause();
    }

    /**
     * A null view means the window's decor view. Immersive sticky with hidden navigation applies
     * only on KitKat and above.
     */
    private void hideSystemUi(View decorView)
    {
        if (decorView == null)
        {
            decorView = getWindow().getDecorView();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void showSystemUi(View decorView)
    {
        if (decorView == null)
        {
            decorView = getWindow().getDecorView();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the hidden system bars each time the window regains focus while in full
        // screen.
        if (hasFocus && fullScreenActive)
        {
            hideSystemUi(null);
        }
    }

    private void applySubtitles()
    {
        boolean subTitlesEnabled = AppUtils.getBooleanPreference(this, getString(R.string.setting), "enable_subtitle", true);
        if (subTitlesEnabled)
        {
            if (captionSources != null)
            {
                // The language is set only while it is empty, so the first source wins, and an
                // earlier value is kept.
                for (Pair pair : (List<Pair>) captionSources)
                {
                    if (subtitleLanguage.equals(""))
                    {
                        subtitleLanguage = ((BrightcoveCaptionFormat) pair.second).language();
                    }
                }
                // Captions are switched on only when some source gave a language and the
                // "enable_subtitle" preference, true by default, allows them.
                if (!subtitleLanguage.equals(""))
                {
                    baseVideoView.setClosedCaptioningEnabled(true);
                    baseVideoView.getClosedCaptioningController().setLocaleCode(subtitleLanguage);
                }
                Log.i("hahaha123", "=================================1" + subtitleLanguage);
            }
        }
    }

    private void reportPlayerError(Event event)
    {
        JSONObject errorDescription = new JSONObject();
        try {
            // Every event property is copied into the error description, and failures while
            // copying are dropped.
            if (event.properties != null)
            {
                for (Map.Entry<String, Object> entry : event.properties.entrySet())
                {
                    errorDescription.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception ignore)
        {

        }
        try {
            JSONObject sessionParams = null;
            if (heartbeatTracker != null)
            {
                sessionParams = heartbeatTracker.getPlayerData();
            }
            JSONObject playerErrorParams = new JSONObject();
            playerErrorParams.put("type", "brightcove".toLowerCase());
            playerErrorParams.put("player_version", "6.2.2");
            playerErrorParams.put("clip_id", clipId);
            if (clipToken != null)
                playerErrorParams.put("value", clipToken);
            Telemetry.logEventWithAllExtras(getApplicationContext(), "PLAYER_EXCEPTION", currentEpisode.getTelemetryData().getEnName(), currentEpisode.getId(), "EPISODE", 0L, "failure",
                    "brightcove", "6.2.2", event.getType(), errorDescription.toString(), playerErrorParams, 0, sessionParams, buildSessionParams());
        } catch (Exception ignore)
        {
            ignore.printStackTrace();
        }
        // Runs even if the telemetry call failed.
        handlePlayerError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The toolbar is shown again for every returning result.
        toolbar.setVisibility(View.VISIBLE);
        switch (requestCode)
        {
            case 1115:
            case 1116:
                // The returned intent is launched as the next screen, carrying the current
                // full-screen state. A null result leaves this screen as it was.
                if (data != null)
                {
                    resolutionRestart = true;
                    ApiClient.getInstance().reset();
                    Bundle bundle = data.getExtras();
                    bundle.putBoolean("is_fullscreen", baseVideoView.isFullScreen());
                    data.putExtras(bundle);
                    startActivity(data);
                    overridePendingTransition(0, 0);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * An IllegalStateException from the orientation request is printed and ignored, so callers
     * keep going.
     */
    private void setOrientation(int requestedOrientation)
    {
        try {
            setRequestedOrientation(requestedOrientation);
        } catch (IllegalStateException ignored)
        {
            ignored.printStackTrace();
        }
    }

    /**
     * Holds "GEO" or "PLATFORM" for reportLimitFailure.
     */
    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public String getRestrictedComponentName()
    {
        return componentName;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Returns an object with only session_id, or an empty object if the put fails.
     */
    private JSONObject buildSessionParams()
    {
        JSONObject sessionParams = new JSONObject();
        try {
            sessionParams.put("session_id", ApiClient.getInstance().getSessionId());
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        return sessionParams;
    }

    // Reads the HLS master playlist to list the available renditions; falls back to the MP4 sources.
    private class PlaylistResolver extends AsyncTask<String, Void, ArrayList<RelatedItem>>
    {
        /**
         * Kept so that an empty playlist result can fall back to the video's MP4 sources.
         */
        private Video video;

        PlaylistResolver(Video video)
        {
            this.video = video;
        }

        @Override
        protected ArrayList<RelatedItem> doInBackground(String... strings)
        {
            return fetchPlaylist(strings);
        }

        @Override
        protected void onPostExecute(ArrayList<RelatedItem> relatedItems)
        {
            onPlaylistFetched(relatedItems);
        }

        /**
         * Reads only the first URL, with a 60 s connect and 30 s read timeout. Any IOException
         * returns an empty list, which sends onPlaylistFetched to the MP4 fallback. The stream and
         * connection are closed in both cases.
         */
        protected ArrayList<RelatedItem> fetchPlaylist(String... uris)
        {
            HttpURLConnection client = null;
            try
            {
                URL url = new URL(uris[0]);
                client = (HttpURLConnection) url.openConnection();
                client.setConnectTimeout(60000);
                client.setReadTimeout(30000);
                client.setRequestMethod("GET");
                client.connect();
                InputStream in = client.getInputStream();
                try {
                    return parseMasterPlaylist(in, url);
                } finally {
                    in.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally {
                if (client != null)
                    client.disconnect();
            }
            return new ArrayList<>();
        }

        protected void onPlaylistFetched(ArrayList<RelatedItem> result)
        {
            super.onPostExecute(result);
            // A non-empty playlist replaces the list. Otherwise MP4 sources that have both a
            // height and a URL are used. Either way startPlayback filters the list and picks one.
            if (result != null && result.size() > 0)
            {
                resolutions = result;
                startPlayback();
            } else {
                Map mCatalog = video.getSourceCollections();
                Log.i("nononoo", "mCatalog=====2======" + mCatalog);
                for (Map.Entry entry : (Set<Map.Entry>) mCatalog.entrySet())
                {
                    if (entry.getKey().toString().equals("video/mp4"))
                    {
                        resolutions.clear();
                        for (Source source : ((SourceCollection) entry.getValue()).getSources())
                        {
                            if (source.getIntegerProperty("height") != null && source.getUrl() != null)
                            {
                                resolutions.add(
                                        new RelatedItem(source.getIntegerProperty("height"), "", source.getUrl(), "")
                                );
                            }
                        }
                    }
                }
                startPlayback();
            }
        }

        private void startPlayback()
        {
            filterResolutions();
            int selectedResolution;
            // The index from the intent wins and is also recorded for the quality dialog;
            // otherwise the saved preference applies.
            if (requestedResolution > -1)
            {
                selectedResolution = requestedResolution;
                selectedResolutionIndex = requestedResolution;
            } else {
                selectedResolution = AppUtils.getIntPref(ClipVideoActivity.this, getString(R.string.setting), "brightcove_resolution", 0);
            }
            // Index 0, the auto entry, or an index past the end adds the whole Video and lets the
            // player choose. Example with [auto, 360, 720]: 2 picks the 720 rendition, and 5 falls
            // back to auto.
            if (selectedResolution != 0 && resolutions.size() > selectedResolution)
            {
                RelatedItem resolution = resolutions.get(selectedResolution);
                heartbeatTracker.setAutoMode(false);
                heartbeatTracker.setSource(resolution);
                Logger.log("MediaHeartbeat", "Video URL = " + resolution.getUrl() + "--VideoSource : " + resolution.toString());
                // A Video built from a single URL carries no captions, so each caption source is
                // attached by hand. The language ends up as the last source's.
                baseVideoView.add(Video.createVideo(resolution.getUrl()));
                if (captionSources != null)
                {
                    for (Pair pair : (List<Pair>) captionSources)
                    {
                        baseVideoView.addSubtitleSource((Uri) pair.first, (BrightcoveCaptionFormat) pair.second);
                        subtitleLanguage = ((BrightcoveCaptionFormat) pair.second).language();
                        Log.i("hahaha123", "=================================3" + subtitleLanguage);
                    }
                }
            } else {
                Logger.log("MediaHeartbeat", "Video loading in auto mode");
                baseVideoView.add(video);
                heartbeatTracker.setAutoMode(true);
            }
            if (captionSources != null)
            {
                for (Pair pair : (List<Pair>) captionSources)
                {
                    // Counts the caption sources without reading them; the quality panel uses the
                    // count.
                    captionSourceCount += 1;
                }
            }
            applyAutoPlay(true);
        }

        private ArrayList<RelatedItem> parseMasterPlaylist(InputStream in, URL originalUrl)
        {
            ArrayList<RelatedItem> playlist = new ArrayList<>();
            try {
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String strLine;
                // Matches only #EXT-X-STREAM-INF lines where BANDWIDTH comes before RESOLUTION.
                // The line after a match is read as the rendition URI.
                Pattern p_bandwidth = Pattern.compile("^#EXT-X-STREAM-INF:.*BANDWIDTH=(\\d+).*RESOLUTION=([\\dx]+).*");
                while ((strLine = bufferedreader.readLine()) != null)
                {
                    Matcher m3 = p_bandwidth.matcher(strLine);
                    if (m3.matches())
                    {
                        strLine = bufferedreader.readLine();
                        URL url;
                        try {
                            url = new URL(strLine);
                        } catch (MalformedURLException mue) {
                            // A relative URI resolves against the master playlist URL, so
                            // "low/index.m3u8" sits next to the master file.
                            url = new URL(originalUrl, strLine);
                        }
                        Log.d("VideoApp", "Output 6:" + url.toString());
                        // "640x360" splits into width 640 and height 360. Heights outside 240,
                        // 270, 360, 480, 540 and 720, such as 1080, are left out. The bandwidth
                        // text is stored as the last field.
                        int width = Integer.parseInt(m3.group(2).split("x")[0]);
                        int height = Integer.parseInt(m3.group(2).split("x")[1]);
                        Integer[] qualities = {240, 270, 360, 480, 540, 720};
                        if (Arrays.asList(qualities).contains(height)) {
                            playlist.add(new RelatedItem(Integer.valueOf(height), Integer.valueOf(width), "", url.toString(), "", m3.group(1)));
                        }
                    }
                }
                bufferedreader.close();
                return playlist;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return playlist;
        }
    }

    /**
     * The web view calls these methods on a thread other than the UI thread, so any UI change has
     * to go through runOnUiThread.
     */
    private class CommentBridge
    {
        CommentBridge()
        {
        }

        @JavascriptInterface
        public void commentAdded(String id)
        {
            // Only the text before the first underscore is sent, so "123_456" sends "123".
            String[] ids = id.split("_");
            sendCommentEvent(1, ids[0]);
        }

        @JavascriptInterface
        public void commentLoaded()
        {
            // Hides the spinner and shows the page once the plugin has rendered.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    webViewProgressBar.setVisibility(View.INVISIBLE);
                    commentsWebView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void commentRemoved(String id)
        {
            String[] ids = id.split("_");
            sendCommentEvent(0, ids[0]);
        }
    }

    /**
     * Two paths of two steps each: watch for the device to match the forced orientation, then
     * release the lock when it turns away.
     */
    private enum SensorStateChangeActions
    {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }
}
