/*
 * Runs the screen that plays one episode and shows its comments. EpisodeFetcher returns the
 * episode JSON, which becomes an Episode and an EpisodeBean. Playback then takes one of two paths:
 * a finished download is decrypted by DecryptTask into a temporary file and played, or the
 * Brightcove Catalog supplies the video and ManifestFetchTask reads its HLS master playlist to
 * build the rendition list before a source goes to the player view. Player events drive
 * watched-duration posts, telemetry, the up-next panel and the switch between the portrait and
 * full-screen landscape layouts, and an OrientationEventListener releases forced orientation locks
 * once the device has turned. A WebView loads a comments page made from headerHtml, the episode
 * mapping URL and footerHtml, and its script bridge sends comment changes to the comment API.
 * onCreate runs initSettings, which creates the fetchers, the download database and the HTML
 * halves, before initViews and setupWebView, which use them.
 */
package com.mellenex.tvfplay;
import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.mellenex.tvfplay.baseactivities.BaseBrightcoveActivity;
import customobjects.RelatedItem;
import customview.font.AvenirBoldTextView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import customobjects.responces.EpisodeBean;
import unnamed.InterruptDownloadDialog;
import unnamed.ResolutionDialog;
import unnamed.DownloadOptionsDialog;
import unnamed.VideoRemoveDialog;
import unnamed.RemoveWatchlistDialog;
import unnamed.PlayerInfo;
import unnamed.DownloadDatabase;
import unnamed.WatchTimeTracker;
import utilities.ApiClient;
import utilities.ApiFetcher.CommentFetcher;
import utilities.ApiFetcher.EpisodeFetcher;
import utilities.ApiFetcher.ReadNotificationFetcher;
import utilities.ApiHelper;
import utilities.rest.ApiService;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SharedElementCallback;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import chromecast.activities.CommentsActivity;
import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.captioning.BrightcoveCaptionStyle;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.management.BrightcoveClosedCaptioningManager;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.android.gms.analytics.GoogleAnalytics;
import customobjects.BusEvent;
import customobjects.Episode;
import gcm.TVFFCMListenerService;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import customobjects.responces.PutWatchList;
import customobjects.responces.TelemetryData;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AppUpdateDialogFragment;
import unnamed.DeviceInfo;
import unnamed.DeviceInfo2;
import unnamed.DownloadActionListener;
import unnamed.DownloadRequest;
import unnamed.ForceUpdateDialog;
import unnamed.NextEpisode;
import unnamed.ProgressListener;
import unnamed.Telemetry;
import unnamed.ToggleListener;
import utilities.AppUtils;
import utilities.CustomProgressDialog;
import utilities.Logger;
import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

/**
 * Plays one episode with the Brightcove player (an ExoPlayer video view) and hosts its comments
 * page in a WebView, download state, update prompts and notification-open tracking. Layout follows
 * fullscreen state and device orientation. It takes the callbacks of its dialogs (options, info,
 * resolution, watchlist and others), of the player, and of the episode, read-notification and
 * comment fetchers.
 */
public class BrightCoveEpisodeActivity extends BaseBrightcoveActivity
    implements
        ResolutionDialog.ResolutionListener, DownloadOptionsDialog.DownloadOptionsListener,
        VideoRemoveDialog.RemoveListener, RemoveWatchlistDialog.RemoveWatchlistListener,
        EpisodeFetcher.EpisodeFetcherListener,
        ReadNotificationFetcher.ReadNotificationListener,
        CommentFetcher.CommentFetcherListener, DownloadActionListener, ToggleListener
{

    // Receives callbacks from the comments page loaded in the web view
    private class CommentBridge {

        CommentBridge() {}

        /**
         * Called by the page script for each comment.create event with the new comment's id.
         * WebView runs bridge methods on one of its own threads, not the UI thread.
         */
        @JavascriptInterface
        public void commentAdded(String value) {
            // Only pages whose URL starts with baseUrl count as the comments page. Once the user
            // has followed a link away from it, scripts on the new page cannot post comment
            // changes through this bridge.
            if (!isCommentsPage()) {
                return;
            }
            // Only the part before the first underscore is sent as the comment id. A value with no
            // underscore is sent whole, because split then returns the whole string as element 0.
            final String[] data = value.split("_");
            // Flag 1 records an added comment; commentRemoved sends 0 for the same API.
            submitComment(1, data[0]);
        }

        @JavascriptInterface
        public void commentLoaded() {
            // Posted to the main looper because showCommentsView changes view visibility, which
            // must happen on the UI thread, and this method runs on a WebView thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCommentsView();
                }
            });
        }

        /**
         * Called by the page script for each comment.remove event; it takes the same id handling
         * and page check as commentAdded.
         */
        @JavascriptInterface
        public void commentRemoved(String value) {
            if (!isCommentsPage()) {
                return;
            }
            final String[] data = value.split("_");
            // Flag 0 records the removal through the same request as an added comment.
            submitComment(0, data[0]);
        }

    }

	/**
	 * States of the orientation listener. After a forced rotation it waits in WATCH_FOR_... until
	 * the device is physically held in that orientation, then in SWITCH_FROM_..._TO_STANDARD until
	 * the device turns away again, and only then releases the lock. A null state means the
	 * listener has nothing to do.
	 */
	private enum SensorStateChangeActions
    {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    /**
     * Static, so it outlives this instance. onResolutionSelected and onActivityResult set it just
     * before a new copy of this screen starts. onDestroy reads it to skip ApiClient.reset and then
     * clears it, and sendPlayedDuration reads it to choose between the previous and the current
     * session id.
     */
    private static boolean isActivityVisible;
    String shareTitle;
    String shareMessage;
    WebView commentWebView;
    ImageView likeIcon;
    ImageView watchlistIcon;
    ImageView shareIcon;
    ImageView downloadIcon;
    ImageView playlistIcon;
	LinearLayout errorLayout;
    RelativeLayout loadingLayout;
	TextView errorText;
    boolean isLandscape;
	FrameLayout playerContainer;
    LinearLayout likeContainer;
    LinearLayout watchlistContainer;
    ImageView closeIcon;
    TextView titleText;
	int keyboardHeightThreshold;
    int playerHeight;
    LinearLayout shareContainer;
    LinearLayout downloadContainer;
    LinearLayout playlistContainer;
	LinearLayout descriptionLayout;
	ProgressBar loadingBar;
	RelativeLayout helpDownloadTooltip;
    int videoWidth;
    int videoHeight;
    ObjectAnimator progressAnimator;
    ProgressBar animatedProgressBar;
    long episodeStartTime;
    videodownloadmanager.DownloadActions videoDownloadHelper;
    long downloadRequestTime;
    TextView downloadLabel;
    int screenOrientation;
    LinearLayout bottomLikeContainer;
	LinearLayout bottomWatchlistContainer;
    ImageView bottomLikeIcon;
    ImageView bottomWatchlistIcon;
    ImageView bottomShareIcon;
    ImageView bottomDownloadIcon;
    TextView bottomLikeText;
    TextView bottomWatchlistText;
    TextView bottomShareText;
    TextView bottomDownloadText;
    TextView descriptionText;
    int selectedQuality;
	LinearLayout castLayout;
	LinearLayout actionBarLayout;
	LinearLayout bottomLayout;
	RelativeLayout controlsLayout;
	RelativeLayout captionQualityLayout;
	RelativeLayout bottomBarLayout;
    public ApiService episodeApi;
	ScrollView bottomScrollView;
    int scrollPosition;
    WatchTimeTracker watchTimeTracker;
    RelativeLayout playerLayout;
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private DownloadDatabase downloadQueue;
    private Toolbar toolbar;
	private EpisodeFetcher episodeFetcher;
    customobjects.Episode episode;
    private ImageView seriesBackground;
    private LinearLayout episodeDetailsContainer;
    private Context activityContext;
    private TextView episodeNameText;
    private TextView seriesNameText;
    /**
     * Empty until a caption language is picked. applySubtitleSettings and the offline caption loop
     * only fill it while it is empty, so in those paths the first listed track wins. startPlayback
     * overwrites it for each caption pair, which leaves the last one.
     */
    private String subtitleLanguage = "";
    private String audioLanguage;
    private long playbackPosition;
    /**
     * Set by switchToLandscape and switchToPortrait, moved on by the orientation listener, and set
     * back to null once the lock is released.
     */
    private SensorStateChangeActions orientationState;
    private BrightcoveMediaController mediaController;
	private ImageView playlistButton;
    private FrameLayout coverContainer;
    private ImageView coverImage;
    private AvenirBoldTextView episodeTitleView;
    private AvenirBoldTextView episodeDescriptionView;
    private Space space;
    private DownloadManager downloadManager;
    private PlayerInfo playerInfo;
    private ExoPlayerVideoDisplayComponent exoDisplay;
	private ImageView closeButton;
    private View commentSkeleton;
    /**
     * Bound to the main looper so that work posted from the WebView bridge thread runs on the UI
     * thread.
     */
    private Handler mainHandler;
    private ImageView channelLogo;
    private TextView episodeTitle;
    private TextView episodeDescription;
    EpisodeBean episodeDetails;
    Catalog catalog;
    Video currentVideo;
    MediaRouteButton mediaRouteButton;
    List downloadedVideos;
    OrientationEventListener orientationListener;
    LinearLayout topControlsLayout;
    LinearLayout bottomControlsLayout;
    ImageView fullscreenLikeIcon;
    ImageView fullscreenWatchlistIcon;
    ImageView fullscreenShareIcon;
    ImageView fullscreenDownloadIcon;
    ImageView fullscreenPlaylistIcon;
    String contentTitle;
    String contentDescription;
    /**
     * The rendition list shown by the quality dialog. ManifestFetchTask replaces it and
     * filterResolutions puts an "auto" entry at index 0, so a stored index of 0 means adaptive
     * playback.
     */
    ArrayList<RelatedItem> resolutions = new ArrayList<>();
    /**
     * Renditions offered for download, parsed from encrypted_video_files. An empty list makes the
     * download button show a "no download" message, and refreshDownloadState grays the icon.
     */
    ArrayList<RelatedItem> encryptedVideoFiles = new ArrayList<>();
    /**
     * Holds the last value passed to setLoadingVisible (starting at true). setLoadingVisible only
     * touches loadingBar when the value changes.
     */
    boolean isAutoPlay = true;
    /**
     * Index of the rendition given in the launching intent, or -1 when none was. When set, the
     * quality dialog preselects it instead of the stored preference.
     */
    Integer selectedIndex = -1;
    String watchedDuration = "0";
    String episodeUrl = "";
    /**
     * Rendition index from the launching intent, or -1. Any value of 0 or more also skips the
     * pilot in loadEpisodeDetails and overrides the stored preference in startPlayback.
     */
    Integer pendingResolution = -1;
    /**
     * Base URL for the generated comments page. Page URLs that start with it are the comments
     * page; any other URL is a page the user opened from it.
     */
    String baseUrl = "";
    private boolean hasRegisteredListeners = false;
    boolean playWhenReady = false;
    boolean hideActionBar = false;
    boolean controlsVisible = false;
    private String contentId = "";
    private String deepLink = "";
    private String episodeName = "";
    private String campaignId = "";
    private boolean canSkip = true;
    private Uri shareImageUri = null;
    private boolean isShareImageReady = false;
    /**
     * Set to true when sharing starts. While it is true, onPause skips the WATCHED_DURATION event,
     * and onResume waits one second before it adds the keyboard listener back and clears the flag.
     */
    private boolean hasSentDuration = false;
    /**
     * Tracks whether the full-screen immersive flags are wanted, so onWindowFocusChanged can apply
     * them again after the window regains focus.
     */
    private boolean immersiveModeEnabled = false;
    boolean isLiked = false;
    /**
     * Download state code. -900 means no record has been read yet; 900 queued, 901 downloading,
     * 902 paused, 903 downloaded and 905 removed are the codes this class acts on.
     * downloadMenuClickListener picks its dialog from this value.
     */
    int downloadState = -900;
    /**
     * Counts calls to checkReadyState. Only the second and later calls act, so two separate
     * sources (layout and renditions) must both report ready.
     */
    int pendingSeekPosition = 0;
    private String siteId = "";
    private String parentPage = "";
    String episodeStatus = "";
    /**
     * Created during field setup, so it is bound to the thread that builds the activity, the main
     * thread. playbackTicker reschedules itself on it.
     */
    private Handler progressHandler = new Handler();
    private int playbackSecondsCounter = 0;
    boolean downloadTooltipShown = false;
    /**
     * Read from the is_not_from_album extra (default true). onBackPressed uses it to choose which
     * background image serves as the shared element for the return transition.
     */
    private boolean isCommentsVisible = true;
    /**
     * Set once onBackPressed has logged the screen exit, so the onPause that follows does not log
     * it a second time.
     */
    private boolean isLeavingPage = false;
    /**
     * Set by checkReadyState when playback is ready but the player could not start yet. The
     * didSetVideo listener starts playback only while it is true and then clears it.
     */
    private boolean isLikeLoaded = false;
    /**
     * Guards startPostponedTransitionOnce so that only the first of its callers starts the
     * postponed transition.
     */
    private boolean isTracking = false;
    /**
     * True between onStart and onStop. checkReadyState and didSetVideo only start playback while
     * it is true.
     */
    private boolean isRelatedLoaded = false;
    private Handler trackingHandler = new Handler();
    /**
     * Seconds of counted playback between PLAYED_DURATION events, 60 by default; initSettings
     * replaces it from preferences.
     */
    long playerHeartbeat = 60;
    int playedDuration = 0;
    /**
     * While true, trackingTicker stops counting played seconds. didPlay and startPlayTracking
     * clear it, and the completed listener sets it.
     */
    boolean isBuffering = false;
    boolean isTrackingActive = false;
    /**
     * Set on bufferingStarted and cleared on bufferingCompleted and didPlay. trackingTicker counts
     * no seconds while it is true.
     */
    boolean isAdPlaying = false;
    /**
     * Number of player progress events between watched-duration posts. initSettings sets it to
     * twice the video_heartbeat preference.
     */
    private int heartbeatInterval = 10;
    private boolean downloading = false;
    boolean isEpisodeLoaded = false;
    /**
     * Set when the episode API answers with a geo or platform restriction (405 or 406). Like,
     * share, watchlist and download then only show a restriction message, player controls are
     * hidden, and a completed video restarts.
     */
    boolean analyticsDisabled = false;

    View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // The click only emits the event; the enterFullScreen and exitFullScreen listeners in
            // registerPlayerListeners change the layout and the orientation.
            if (baseVideoView.isFullScreen()) {

                baseVideoView.getEventEmitter().emit(EventType.EXIT_FULL_SCREEN);
            } else {

                baseVideoView.getEventEmitter().emit(EventType.ENTER_FULL_SCREEN);
                // Records the full-screen state in this activity's own intent, where
                // handleInitialLayout and loadEpisodeDetails read the same key.
                getIntent().putExtra("IS_FULLSCREEN".toLowerCase(), true);
            }
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both back buttons behave like the system back key, with its order of full screen,
            // comments page, hidden player and leaving.
            onBackPressed();
        }
    };

    boolean ignoreFullScreenEnter = false;
    boolean hasShownFullScreenView = false;
    boolean fullScreenChangedByUser = false;

    /**
     * Polls once a second and counts only seconds in which the player is actually playing, up to
     * 10. At the tenth counted second it marks the episode viewed in WatchTimeTracker and stops.
     * For example, 4 s played, 20 s paused and then 6 s played marks the view after about 30
     * polls.
     */
    private final Runnable playbackTicker =
            new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Below 10 the ticker reschedules itself whether or not a second was
                        // counted, so pausing delays the view mark but does not end the polling.
                        if (playbackSecondsCounter < 10)
                        {
                            if (baseVideoView != null && baseVideoView.isPlaying())
                            {
                                playbackSecondsCounter++;
                            }

                            progressHandler.postDelayed(playbackTicker, 1000);
                        }
                        // Checked apart from the branch above so the same run that reaches 10
                        // marks the view at once. removeCallbacks then drops the postDelayed made
                        // earlier in that same run.
                        if (playbackSecondsCounter == 10)
                        {
                            appSettings.markViewed(episode.getId());
                            progressHandler.removeCallbacks(playbackTicker);
                        }
                    }
                    catch (Exception ex)
                    {
                        // An exception here ends this run, and the ticker is not rescheduled by
                        // this catch.
                        ex.printStackTrace();
                    }
                }
            };

    /**
     * Registered in onResume and removed in onPause for local DOWNLOAD_VIDEO_COMPLETED broadcasts.
     * It maps the download_status code to a message. Unknown codes, including the -1 default for a
     * missing extra, leave the message null and show nothing.
     */
    BroadcastReceiver downloadStatusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {

                int status = intent.getIntExtra("download_status", -1);
                String message = null;
                switch (status) {


                    case 907:


                        message = getString(R.string.download_removed_from_my_downloads);
                        break;



                    case 900:

                        message = getString(R.string.download_queued_for_download);
                        break;


                    // Codes 909 and 910 both show the cancelled message.
                    case 909:
                    case 910:

                        message = getString(R.string.download_cancelled);
                        break;

                    case 902:

                        message = getString(R.string.download_paused);
                        break;


                    case 903:

                        message = getString(R.string.download_saved_to_my_downloads);
                        break;

                    case 908:

                        message = getString(R.string.download_removed_from_download_queue);
                        break;


                }
                // Only status codes mapped above produce a snackbar.
                if(message != null) {

                    Configuration currentConfig = getResources().getConfiguration();
                    // The message appears only in portrait; in landscape the status is dropped
                    // without a message.
                    if(currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        AppUtils.showSnackbar(BrightCoveEpisodeActivity.this, getRootView(), message);
                    }
                }

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    };

    /**
     * Registered in initViews and removed in onDestroy, so it also receives updates while the
     * screen is paused. It keeps the like and watchlist state in step with changes made for this
     * episode elsewhere in the app.
     */
    public BroadcastReceiver episodeUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // getAction is only compared after intent is known to be non-null, and episode must be
            // loaded because its id is needed next.
            if (intent != null && intent.getAction().equals("update_episode_details") && intent.getExtras() != null && episode != null) {


                // The episode id string is parsed as an int; the extra is read with getInt, which
                // gives 0 when it is missing, so a missing id matches no real episode.
                int refreshEpisodeDetails = Integer.parseInt(episode.getId());

                if(refreshEpisodeDetails == intent.getExtras().getInt("episode_id")) {


                    // String.valueOf turns a missing type extra into "null", which matches no
                    // case.
                    switch (String.valueOf(intent.getStringExtra("type"))) {


                        case "WATCHLIST" : {

                            String watchList = intent.getStringExtra("IS_ADDED_TO_WATCH_LIST");
                            if(watchList != null) {

                                // Any value other than "0" counts as added, including an empty
                                // string.
                                boolean isAddedToWatchlist = !watchList.equals("0");
                                // The watchlist click listener reads it to decide between
                                // removal and adding.
                                addedToWatchlist = isAddedToWatchlist;
                                updateWatchlistState();
                            }
                            break;
                        }

                        case "IS_LIKED" : {


                            String isLike = intent.getStringExtra("IS_LIKED");
                            if(isLike != null) {

                                // As with the watchlist, any value other than "0" counts as liked;
                                // the icons and label are then repainted.
                                isLiked = !isLike.equals("0");
                                updateLikeState();
                            }
                            break;
                        }

                    }

                }
            }
        }
    };

    // Hides the player while the soft keyboard is open over the comments in portrait
    ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // A gap between the root height and the player container height that is larger than
            // layoutThreshold (120 dp) is taken to mean the soft keyboard is open. This only
            // applies in portrait, once the comment skeleton has been hidden and while the player
            // is still showing.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && findViewById(R.id.comment_skeleton).getVisibility() != View.VISIBLE
                    && brightcoveContainer.getVisibility() == View.VISIBLE
                    && playerContainer.getRootView().getHeight() - playerContainer.getHeight() > layoutThreshold) {

                // Playback is stopped before the player is hidden, so the video does not keep
                // running behind the keyboard.
                playWhenReady = false;
                ApiHelper.cancelUpNext(progressAnimator, downloadProgressBar);
                baseVideoView.getEventEmitter().emit(EventType.PAUSE);

                // An ad in progress is paused through adsManager, and its progress is kept in
                // savedAdProgress.
                if (adsStarted) {

                    savedAdProgress = adProgress;
                    if (adsManager != null) {
                        adsManager.pause();
                    }
                }

                if (brightcoveContainer != null) {
                    // Hiding brightcoveContainer also stops this listener from firing again until the
                    // player is shown.
                    brightcoveContainer.setVisibility(View.GONE);
                }

                if (episodeDetailsContainer != null) {
                    episodeDetailsContainer.setVisibility(View.GONE);
                }

                // With the player hidden and a comments page showing, this makes the button that
                // returns to the video visible.
                updateOverlayVisibility();
                // Portrait is locked and the orientation listener disabled, so turning the device
                // while typing neither releases the lock nor enters full screen. showInfo later
                // calls switchToPortrait, which enables the listener again.
                lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (orientationListener != null) {
                    orientationListener.disable();
                }
            }
        }
    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(analyticsDisabled) {

                // A restricted episode cannot be shared; only the restriction message appears.
                AppUtils.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.geo_res_shared));
            }

            else {

                if(episode != null) {

                    // Set before the image work starts. onPause then skips its watched-duration
                    // event, and onResume delays the keyboard listener while the share sheet is
                    // up.
                    hasSentDuration = true;
                    // Below Android 6.0 storage permission is granted at install, so the image is
                    // prepared at once. Otherwise hasStoragePermission asks for it and returns
                    // false, and onRequestPermissionsResult continues the share.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        prepareShareImage();
                    } else if (hasStoragePermission()) {
                        prepareShareImage();
                    }
                }

            }

        }
    };


    View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(analyticsDisabled) {

                AppUtils.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.geo_res_liked));
            }

            else {

                // Without a network the state is left as it is and a toast appears.
                if(AppUtils.isNetworkConnected(BrightCoveEpisodeActivity.this)) {
                    if(episode != null) {

                        // The local flag flips before the request is sent. onApiFailure for
                        // like_episode_api flips it back and repaints.
                        isLiked = !isLiked;
                        // likeEpisode reads isLiked, so it must run after the flip above.
                        likeEpisode();

                        updateLikeState();

                        if(isLiked) {
                            AppUtils.showLikedSnackbar(BrightCoveEpisodeActivity.this, playerContainer, shareClickListener);
                        }

                        else {

                            AppUtils.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.global_removed_from_like));

                        }
                    }
                }

                else {

                    Toast.makeText(BrightCoveEpisodeActivity.this, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    View.OnClickListener watchlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(analyticsDisabled) {

                AppUtils.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.geo_res_watchlist));
            }

            else {

                if(episode!= null) {

                    // Removal asks for confirmation first and toggles through onRemoveConfirmed;
                    // adding toggles at once.
                    if(addedToWatchlist) {

                        RemoveWatchlistDialog.newInstance(Integer.parseInt(episode.getId())).show(getSupportFragmentManager(), RemoveWatchlistDialog.class.getName());
                    }

                    else {

                        onWatchlistToggle();
                    }
                }
            }
        }
    };

    /** The removal was confirmed in RemoveWatchlistDialog: the watchlist state flips back. */
    @Override
    public void onRemoveConfirmed(com.mellenex.tvfplay.model.watchlist.Watchlist watchlist, int episodeId) {
        onWatchlistToggle();
    }



    View.OnClickListener playlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(episode != null) {

                // The playlist screen gets the ids of this episode, its rank and its next episode.
                Intent intent = new Intent(BrightCoveEpisodeActivity.this, PlaylistActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("category_id", episode.getCategoryId());
                bundle.putString("series_id", episode.getSeriesId());
                bundle.putString("season_id", episode.getSeasonId());
                bundle.putString("episode_id", episode.getId());
                bundle.putString("is_extra", episode.getIsExtras());
                bundle.putInt("rank", episode.getRank());
                bundle.putParcelable("next_episode", episode.getNextEpisode());
                intent.putExtras(bundle);
                // Request code 1115. onActivityResult restarts this screen with the returned
                // intent when the result code is also 1115.
                startActivityForResult(intent, 1115);
                overridePendingTransition(R.anim.activity_fade_in, 0);

                try {
                    // A failure to build or send the telemetry event is ignored; the playlist is
                    // already open.
                    Telemetry.logReferredEvent(getApplicationContext(), "PLAYLIST", "OPEN", episode.getId(), "EPISODE", episodeStatus, 0L, "success", new JSONObject().put("type", baseVideoView.isFullScreen() ? "LANDSCAPE" : "PORTRAIT"));
                } catch (Exception ex) {
                }
            }
        }
    };


    View.OnClickListener downloadMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Log.i("mpmpfgfg", "mDownloadStatus=============" + downloadState);

            if(analyticsDisabled) {

                AppUtils.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.geo_res_downloaded));
            }

            else {


                // An empty encryptedVideoFiles list means the episode offers no download.
                if (encryptedVideoFiles.size() > 0) {
                    // With no record (-900) or a removed download (905), the quality options are
                    // offered; downloadRequestTime marks the start for the QUEUE telemetry in
                    // startDownload.
                    if (downloadState == -900 || downloadState == 905) {

                        downloadRequestTime = System.currentTimeMillis();
                        DownloadOptionsDialog downloadOptionsDialog = DownloadOptionsDialog.newInstance(encryptedVideoFiles);
                        downloadOptionsDialog.show(getSupportFragmentManager(), DownloadOptionsDialog.class.getName());

                    } else if (downloadState == 901 || downloadState == 900 || downloadState == 902) {

                        InterruptDownloadDialog downloadOptionsDialog = InterruptDownloadDialog.newInstance(episode.getId(), downloadState);
                        downloadOptionsDialog.show(getSupportFragmentManager(), InterruptDownloadDialog.class.getName());
                    } else if (downloadState == 903) {

                        VideoRemoveDialog removeDownloadDialog = VideoRemoveDialog.newInstance(episode.getId(), episode.getTelemetryData().getEnName(), getString(R.string.download_remove_download_message), ApiClient.getInstance().getSessionId());
                        removeDownloadDialog.show(getSupportFragmentManager(), VideoRemoveDialog.class.getName());
                    }
                } else {

                    AppUtils.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.download_brightcove_no_download_message));
                }
            }
        }
    };


    /**
     * Runs once a second while isTrackingActive is set. It counts seconds in which the player
     * plays with neither isBuffering nor isAdPlaying set, and when the count reaches
     * playerHeartbeat it sends a PLAYED_DURATION event and starts counting again. With the default
     * of 60, a minute of uninterrupted play gives one event reporting 60 s.
     */
    private final Runnable trackingTicker =
            new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {


                        if(baseVideoView != null && !isFinishing()) {

                            int duration = baseVideoView.getDuration();
                            int currentDuration = baseVideoView.getCurrentPosition();
                            // clampPosition gets the duration as the base and the current position
                            // as the override, so the current position is reported unless it is 0,
                            // in which case the duration is used; both are kept within 0 to 5
                            // hours.
                            long playingPosition = clampPosition(duration, currentDuration);

                            if (baseVideoView.isPlaying() && !isBuffering && !isAdPlaying) {

                                playedDuration++;

                            }

                            if (playedDuration >= playerHeartbeat) {

                                // sendPlayedDuration turns the counted seconds into milliseconds,
                                // so 60 is reported as 60000.
                                sendPlayedDuration(playingPosition, playedDuration);
                                playedDuration = 0;

                            }
                        }

                        // Reschedules only while tracking is active. stopPlayTracking clears the
                        // flag and removes any pending run, which ends the chain.
                        if(isTrackingActive) trackingHandler.postDelayed(trackingTicker, 1000);

                    }

                    catch (Exception ex)
                    {
                        // An exception skips the reschedule above, so tracking stops until
                        // startPlayTracking runs again.
                        ex.printStackTrace();

                    }
                }
            };
    /**
     * 120 dp in pixels. The keyboard listener treats a larger gap between the root height and the
     * container height as an open keyboard.
     */
    int layoutThreshold;
    WatchTimeTracker appSettings;
    /**
     * The up-next countdown bar (up_next_progress_bar), animated from 0 to 100 by
     * progressAnimator.
     */
    ProgressBar downloadProgressBar;
    private TextView closeLabel;
    int geoRestrictedColor;
    /**
     * Set in onCreate. sendLimitFailureEvent reports the time elapsed since then.
     */
    private long sessionStartTime;
    LinearLayout bottomBar, contentLayout;
    ImageView fullscreenIcon, rewindButton;
    ImageView headerThumbnail, expandButton;
    private CommentFetcher apiFetcher;



    /**
     * Result of DecryptTask: onFailed after an error or a cancel, onFinished after the temporary
     * file has been written.
     */
    interface ActionCallback {
        void onFailed();
        void onFinished(String result);
    }

    /**
     * activeTint marks an enabled like, watchlist or download icon; iconTint grays the download
     * icon when no download is offered.
     */
    int activeTint, iconTint;
    /**
     * Size of the up-next thumbnail in pixels, 240 by 135 dp, which is 16:9.
     */
    int savedWidth, savedHeight;
    /**
     * The two halves of the comments page; the episode mapping URL is placed between them each
     * time the page loads.
     */
    String headerHtml;
    String footerHtml;
    String contentSubtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utilities.ApiClient.getInstance().setSource("");
        sessionStartTime = System.currentTimeMillis();
        // Content transitions must be requested before setContentView; requestFeature fails after
        // the content is set.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setAllowReturnTransitionOverlap(true);
        }
        setContentView(R.layout.activity_brightcove_episode_v2);
        episodeNameText = findViewById(R.id.txt_geo_restriction);
        closeLabel = findViewById(R.id.txt_start_browsing);
        activityContext = this;

        closeIcon = findViewById(R.id.iv_episode_bg);
        seriesBackground = findViewById(R.id.iv_series_bg);


        if (Build.VERSION.SDK_INT >= 21) {

            // The shared-element enter transition waits for the background image. The 800 ms timer
            // starts it anyway if Glide is slow, and startPostponedTransitionOnce lets only the
            // first of these calls through.
            supportPostponeEnterTransition();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPostponedTransitionOnce();
                }
            }, 800);

            // Without the trans_bg_url extra, both background images are hidden and only the timer
            // starts the transition.
            if (getIntent() != null && getIntent().hasExtra("trans_bg_url")) {

                Glide.with(this).load(getIntent().getStringExtra("trans_bg_url")).dontAnimate().listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        startPostponedTransitionOnce();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        startPostponedTransitionOnce();
                        return false;
                    }
                }).into(closeIcon);
                if (getIntent().hasExtra("is_not_from_album")) {
                    // Also decides which image onBackPressed maps as the shared element for the
                    // return transition.
                    isCommentsVisible = getIntent().getBooleanExtra("is_not_from_album", true);
                    Glide.with(this).load(getIntent().getStringExtra("trans_bg_url")).dontAnimate().into(seriesBackground);

                }
            } else {
                closeIcon.setVisibility(View.GONE);

                seriesBackground.setVisibility(View.GONE);
            }

        } else {
            closeIcon.setVisibility(View.GONE);

            seriesBackground.setVisibility(View.GONE);
        }
        // The comment skeleton shows first, then settings, components, views, player, web view and
        // data load in that order.
        showSkeleton();
        initSettings();
        initComponents();
        initViews();
        initPlayer();
        setupWebView();
        loadEpisodeData();
    }

    /**
     * Called by the 800 ms timer and by both Glide callbacks; the isTracking flag lets only the
     * first call start the transition.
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
        // The video_heartbeat preference (default "10") is doubled. The progress listener posts
        // after its counter passes this value, so "10" gives a watched-duration post on every 21st
        // progress event.
        heartbeatInterval = Integer.valueOf(AppUtils.getStringPreference(this, getString(R.string.setting), getString(R.string.video_heartbeat), "10")) * 2;
        episodeApi = utilities.rest.ApiClient.getApiRetrofit(this).create(ApiService.class);
        downloadQueue = new DownloadDatabase(this);
        // The download database is loaded here, before any download state is read for the episode.
        downloadQueue.load();
        appSettings = WatchTimeTracker.getInstance(this);
        activeTint = ContextCompat.getColor(this, R.color.maccent);
        iconTint = ContextCompat.getColor(this, R.color.light_gray);
        geoRestrictedColor = ContextCompat.getColor(this, R.color.georestriction);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        episodeFetcher = new EpisodeFetcher();
        apiFetcher = new CommentFetcher();
        notificationFetcher = new ReadNotificationFetcher();
        // The fetchers start unpaused; onDestroy pauses them again.
        episodeFetcher.setPaused(false);
        apiFetcher.setPaused(false);
        notificationFetcher.setPaused(false);
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);


        // An empty code or "en" selects the en_US comments script; any other code selects hi_IN.
        String languageCode = DeviceInfo2.getLanguageCode(getBaseContext());
        // Facebook comments page, split where the commented URL goes between headerHtml and footerHtml
        headerHtml = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"></head><body style=\"background-color:#000000\"><div id=\"fb-root\"></div><script>(function(d, s, id) {  var js, fjs = d.getElementsByTagName(s)[0];  if (d.getElementById(id)) return;  js = d.createElement(s); js.id = id;  js.src = \"https://connect.facebook.net/" + (TextUtils.isEmpty(languageCode) || languageCode.equalsIgnoreCase("en") ? "en_US" : "hi_IN") + "/sdk.js#xfbml=1&version=v2.5&appId=" + AppUtils.getStringPreference(this, getString(R.string.setting), getString(R.string.facebook_id_comment), "0") + "\";  fjs.parentNode.insertBefore(js, fjs);}(document, 'script', 'facebook-jssdk'));</script><div class=\"fb-comments\" data-href=\"";
        // The closing half asks for 10 posts in the dark scheme and subscribes page events to
        // JSInterface, the name CommentBridge is registered under in setupWebView: render calls
        // commentLoaded, create calls commentAdded and remove calls commentRemoved.
        footerHtml = "\" data-numposts=\"10\" colorscheme=\"dark\"></div></body><script>window.fbAsyncInit = function(){FB.Event.subscribe('xfbml.render', function(response){JSInterface.commentLoaded();});FB.Event.subscribe('comment.create', function(response){JSInterface.commentAdded(response.commentID);});FB.Event.subscribe('comment.remove', function(response){JSInterface.commentRemoved(response.commentID);});};</script></html>";
        // Base URL passed to loadDataWithBaseURL each time the comments page loads.
        baseUrl = "http://videoplay.example";

        // dpToPx scales by display density; at 3× density this is 360 px.
        layoutThreshold = (int) AppUtils.dpToPx(this, 120.0F);
        // A non-numeric player_heartbeat preference throws here, during onCreate.
        playerHeartbeat = Long.parseLong(AppUtils.getStringPreference(this, getString(R.string.setting), getString(R.string.player_heartbeat), "60"));
        savedWidth = (int) AppUtils.dpToPx(this, 240.0F);
        savedHeight = (int) AppUtils.dpToPx(this, 135.0F);
        downloadProgressBar = findViewById(R.id.up_next_progress_bar);

        // Countdown length is watchnext_seconds (default 7) times 1000 plus 500 ms, 7500 ms by
        // default; the animator moves the bar from 0 to 100 over that time.
        Integer animationDelay = Integer.valueOf(AppUtils.getIntPref(this, getString(R.string.setting), getString(R.string.watchnext_seconds), 7)) * 1000 + 500;
        progressAnimator = ObjectAnimator.ofInt(downloadProgressBar, "progress", 0, 100);
        progressAnimator.setDuration(animationDelay);
        // Used by CommentBridge to reach the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());

    }
    LinearLayout videoCompletedLayout;
    boolean actionBarShown;
    MediaRouteButton castButton;
    LinearLayout helpWatchlistContainer;
    RelativeLayout watchlistTooltip;
    LinearLayout helpPlaylistContainer;
    RelativeLayout playlistTooltip;
    LinearLayout onTouchLayout;
    private Space spacer;
    RelativeLayout brightcoveContainer;
    String currentFilter = "0";
    boolean popupVisible = false;
    private ImageView nextEpisodeImage;
    ImageView forwardButton;
    TextView durationText;
    ImageView bottomLikesIcon;
    ImageView likeButton;
    LinearLayout captionRow;
    ImageView downloadActionIcon;
    TextView bottomLikesText;
    LinearLayout actionLayout;
    ImageView watchlistButton;
    LinearLayout addWatchlistBottomContainer;
    LinearLayout commentsContainer;
    ImageView controlBarFullscreenButton;
    ImageView backButton3;
    ImageView moreButton;
    RelativeLayout upNextContainer;
    LinearLayout cancelCommentsButton;
    LinearLayout downloadBottomContainer;
    TextView helpDownloadTooltipLabel;
    LinearLayout helpDownloadContainer;

    /**
     * Sends a LIMIT failure event with the time since onCreate. getPlaybackPosition and
     * getVideoUrl return whatever the matching setters stored; if that is null, JSONObject.put
     * drops the key.
     */
    private void sendLimitFailureEvent() {
        try {
            JSONObject eventArgs = new JSONObject();
            eventArgs.put("source", "EPISODE_PAGE");

            JSONObject metadata = new JSONObject();
            metadata.put("component_name", getPlaybackPosition());
            metadata.put("message", getVideoUrl());

            // If episode or its telemetry data is missing, the exception is caught and printed and
            // no event is sent.
            Telemetry.logEventObjects(this, "LIMIT",
                    episode.getTelemetryData().getEnName(),
                    episode.getTelemetryData().getEnEpisodeId(),
                    "EPISODE",
                    System.currentTimeMillis() - sessionStartTime,
                    "failure",
                    metadata,
                    eventArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar starts hidden; onControlsHidden and showActionBarWithRewind
        // switch it later.
        getSupportActionBar().hide();

        errorText = (TextView) findViewById(R.id.message);
        errorLayout = (LinearLayout) findViewById(R.id.main_layout);
        playerContainer = (FrameLayout) findViewById(R.id.root_parent);

        descriptionLayout = (LinearLayout) findViewById(R.id.social_video_top_container);
        bottomLayout = (LinearLayout) findViewById(R.id.social_video_bottom_container);

        durationText = (TextView) findViewById(R.id.up_next_episode_duration);
        titleText = (TextView) findViewById(R.id.title);

        contentLayout = (LinearLayout) findViewById(R.id.on_touch_layout);
        actionBarLayout = (LinearLayout) findViewById(R.id.video_completed_layout);
        captionQualityLayout = (RelativeLayout) findViewById(R.id.rl_caption_quality_main);
        commentsContainer = (LinearLayout) findViewById(R.id.comments_container);
        commentWebView = (WebView) findViewById(R.id.web_view);

        coverImage = (ImageView) findViewById(R.id.up_next_close);
        coverContainer = (FrameLayout) findViewById(R.id.up_next_image_container);
        nextEpisodeImage = (ImageView) findViewById(R.id.next_episode_image);

        episodeTitleView = (AvenirBoldTextView) findViewById(R.id.up_next_episode_label_landscape);
        episodeDescriptionView = (AvenirBoldTextView) findViewById(R.id.up_next_episode_label_portrait);

        spacer = (Space) findViewById(R.id.up_next_bottom_space);

        // The restricted-episode screen offers this label to leave; it finishes and posts BusEvent
        // 111 on EventBus.
        closeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventBus.getDefault().post(new BusEvent(111));
            }
        });

        coverContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the up-next image plays the next episode at once, labelled MANUAL_PLAY,
                // keeping the current full-screen state.
                ApiHelper.playNextEpisode(
                        BrightCoveEpisodeActivity.this,
                        episode,
                        baseVideoView.isFullScreen(),
                        "MANUAL_PLAY",
                        episodeStatus,
                        null
                );
            }
        });

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the episode has loaded does nothing.
                if (episode == null)
                    return;
                String nextEpisodeName = "";
                NextEpisode nextEpisode = episode.getNextEpisode();
                if (nextEpisode != null)
                    nextEpisodeName = nextEpisode.getName();
                // The close is reported with the next episode's name, or an empty string when
                // there is none.
                Telemetry.logReferredEvent(getApplicationContext(), "WATCH_NEXT", "CLOSE",
                        nextEpisodeName, "EPISODE",
                        episode.getId(),
                        0L, "success", null);
                // Listeners on the countdown animator are removed before the panel is hidden, so
                // its callbacks no longer run for this countdown.
                progressAnimator.removeAllListeners();
                upNextContainer.setVisibility(View.GONE);
            }
        });

        brightcoveContainer = (RelativeLayout) findViewById(R.id.brightcove_container);
        episodeDetailsContainer = (LinearLayout) findViewById(R.id.ll_episode_details_container);
        episodeTitle = (TextView) findViewById(R.id.txt_episode_title);
        episodeDescription = (TextView) findViewById(R.id.txt_episode_description);
        blockedTitleText = (TextView) findViewById(R.id.txt_blocked_title);
        blockedMessageText = (TextView) findViewById(R.id.txt_blocked_message);
        channelLogo = (ImageView) findViewById(R.id.iv_channel_logo);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                brightcoveContainer.getLayoutParams();

        // Player height keeps a 16:9 ratio of the screen width.
        params.height = displayMetrics.widthPixels / 16 * 9;
        // For a 1080 px wide screen, 1080 / 16 = 67 (integer division drops the remainder), and 67
        // × 9 = 603 px high.
        brightcoveContainer.setLayoutParams(params);

        // One-time layout listener: it removes itself first, then reads the measured height of the
        // details block and places the help tooltips below it.
        episodeDetailsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                episodeDetailsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = episodeDetailsContainer.getMeasuredHeight();
                positionHelpTooltips(displayMetrics, params, height);
            }
        });

        loadingBar = (ProgressBar) findViewById(R.id.progress_bar_video);
        baseVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);
        // A custom control-bar layout replaces the default one; the full-screen button is found
        // inside it below.
        mediaController = new BrightcoveMediaController(baseVideoView, R.layout.custom_media_controller_new);
        baseVideoView.setMediaController(mediaController);

        // Live DVR controls are turned off for this on-demand player.
        baseVideoView.getBrightcoveMediaController().setDVRControllerEnabled(false);


        // The ExoPlayer display component is kept for the peak bitrate cap and for PlayerInfo.
        exoDisplay = (ExoPlayerVideoDisplayComponent) baseVideoView.getVideoDisplay();
        castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        castManager.setUpMediaRouteButton(castButton);
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        castButton.setVisibility(!castManager.isCastAvailable() ? View.INVISIBLE : View.VISIBLE);

        bottomLikesIcon = (ImageView) findViewById(R.id.ic_bottom_likes);
        bottomShareIcon = (ImageView) findViewById(R.id.ic_bottom_share);
        downloadActionIcon = (ImageView) findViewById(R.id.ic_bottom_download);
        bottomWatchlistIcon = (ImageView) findViewById(R.id.ic_bottom_watchlist);

        bottomLikesLabel = (TextView) findViewById(R.id.txt_bottom_likes);
        bottomShareText = (TextView) findViewById(R.id.txt_bottom_share);
        downloadLabel = (TextView) findViewById(R.id.txt_bottom_download);
        bottomWatchlistText = (TextView) findViewById(R.id.txt_bottom_watchlist);

        // Each action has a top-bar view and a bottom-bar view that share one listener.
        downloadIcon = (ImageView) findViewById(R.id.btn_download);
        downloadIcon.setOnClickListener(downloadMenuClickListener);
        downloadBottomContainer = (LinearLayout) findViewById(R.id.download_bottom_container);
        downloadBottomContainer.setOnClickListener(downloadMenuClickListener);

        likeButton = (ImageView) findViewById(R.id.btn_like);
        likeButton.setOnClickListener(likeClickListener);
        captionRow = (LinearLayout) findViewById(R.id.likes_bottom_container);
        captionRow.setOnClickListener(likeClickListener);

        watchlistButton = (ImageView) findViewById(R.id.btn_watchlist);
        watchlistButton.setOnClickListener(watchlistClickListener);
        addWatchlistBottomContainer = (LinearLayout) findViewById(R.id.add_watchlist_bottom_container);
        addWatchlistBottomContainer.setOnClickListener(watchlistClickListener);

        // This landscape playlist button opens the same playlist; applyLandscapeLayout shows it
        // and applyPortraitLayout shows playlistButton instead.
        closeButton = (ImageView) findViewById(R.id.btn_play_list_landscape);
        closeButton.setOnClickListener(playlistClickListener);
        playlistButton = (ImageView) findViewById(R.id.btn_play_list_portrait);
        playlistButton.setOnClickListener(playlistClickListener);

        (findViewById(R.id.btn_share)).setOnClickListener(shareClickListener);
        (findViewById(R.id.btn_big_share)).setOnClickListener(shareClickListener);
        actionLayout = (LinearLayout) findViewById(R.id.share_bottom_container);
        actionLayout.setOnClickListener(shareClickListener);

        backButton3 = (ImageView) findViewById(R.id.btn_back);
        backButton3.setOnClickListener(backClickListener);
        overlayBackButton.setOnClickListener(backClickListener);
        moreButton = (ImageView) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quality and caption panel opens only once renditions are known; the player
                // pauses while it is open.
                if (resolutions != null && resolutions.size() > 0) {
                    popupVisible = true;
                    baseVideoView.pause();
                    showPopupControls();
                }
            }
        });

        cancelCommentsButton = (LinearLayout) findViewById(R.id.btn_cancel_comments);
        cancelCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from a comments page to the player.
                showInfo();
            }
        });

        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the episode loads, the button does nothing.
                if (episode == null)
                    return;
                int position = baseVideoView.getCurrentPosition();
                int duration = baseVideoView.getDuration();
                // Skips 10 seconds ahead, or to the end when less than that is left.
                if (position < duration - 10500) {
                    // For example, at 30000 ms of 600000 ms: 30000 < 589500, so the target is
                    // 40000 ms, currentFilter becomes "40" and watched_duration=40 is posted.
                    // Within the last 10.5 s, duration is left as is, so seekTo jumps to the end
                    // and nothing is posted.
                    duration = position + 10000;
                    currentFilter = String.valueOf(duration / 1000);
                    String query = "episode_id=" + episode.getId() + "&watched_duration=" + currentFilter;
                    apiFetcher.post(BrightCoveEpisodeActivity.this, "http://api.streaming.example/v2",
                            "/api/episode/duration", query, BrightCoveEpisodeActivity.this,
                            "update_watched_duration_api", false, null,
                            "HEARTBEAT");
                }

                // After a skip, duration holds the target position rather than the video length.
                baseVideoView.seekTo(duration);
                try {
                    // The reported seek time is the position before the skip.
                    Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "FORWARD", episode.getId(), "EPISODE", 0L, "success", "",
                            new JSONObject().put("episode_name", episode.getTelemetryData().getEnName()).put("type",
                                    "brightcove".toLowerCase()).put("player_seek_time", position), getSessionJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rewindButton = (ImageView) findViewById(R.id.btn_rewind);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (episode == null)
                    return;
                baseVideoView.isPlaying();
                int position = baseVideoView.getCurrentPosition();
                // More than 10.5 s in, the player moves back 10 s. Otherwise it goes to 0 only
                // when showActionBarWithRewind has tagged the button REWIND_ENABLED, which it does
                // when the position is above 10050 ms as the controls appear.
                if (position > 10500) {
                    baseVideoView.seekTo(position - 10000);
                    reportSeekBack(position);
                } else if (rewindButton.getTag() != null && rewindButton.getTag().equals("REWIND_ENABLED")) {
                    baseVideoView.seekTo(0);
                    reportSeekBack(position);
                }
                // The position before the rewind is posted in whole seconds, for example 25 for
                // 25400 ms. The post happens even when no seek was made.
                currentFilter = String.valueOf(position / 1000);
                String query = "episode_id=" + episode.getId() + "&watched_duration=" + currentFilter;
                apiFetcher.post(BrightCoveEpisodeActivity.this, "http://api.streaming.example/v2",
                        "/api/episode/duration", query, BrightCoveEpisodeActivity.this,
                        "update_watched_duration_api", false, null,
                        "HEARTBEAT");
            }
        });

        // The tag follows the didPlay and didPause listeners: "PAUSE" while playing, so a tap
        // pauses, and "PLAY" otherwise, so a tap starts.
        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
        playPauseButton.setImageResource(R.drawable.play);
        playPauseButton.setTag("PLAY");
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playPauseButton.getTag().toString().equals("PAUSE"))
                    baseVideoView.pause();
                else
                    baseVideoView.start();
            }
        });
        (findViewById(R.id.btn_replay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay also restarts the 10-second view counter from zero.
                baseVideoView.start();
                playbackSecondsCounter = 0;
                progressHandler.post(playbackTicker);
            }
        });
        controlBarFullscreenButton = (ImageView) mediaController.getBrightcoveControlBar().findViewById(R.id.full_screen_custom);
        // The control-bar button and the overlay button share the same toggle.
        controlBarFullscreenButton.setOnClickListener(fullscreenClickListener);
        fullscreenIcon = overlayFullscreenButton;
        overlayFullscreenButton.setOnClickListener(fullscreenClickListener);

        upNextContainer = (RelativeLayout) findViewById(R.id.up_next_container);
        // Needs cancelCommentsButton, found above, before it can set its layout.
        positionShareBar();

        // Stays registered until onDestroy, so like and watchlist updates also arrive while the
        // screen is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(episodeUpdateReceiver, new IntentFilter("update_episode_details"));

        // Kept for the keyboard listener, which only hides the player after the skeleton is gone.
        commentSkeleton = findViewById(R.id.comment_skeleton);
    }

    // Places the help tooltips below the player and the episode details.
    private void positionHelpTooltips(DisplayMetrics metrics, LinearLayout.LayoutParams params, int detailsHeight) {
        int downloadTop;
        int watchlistTop;
        // Hindi text uses a 7 dp offset and other languages 9 dp. The watchlist tooltip sits one
        // pixel below the download tooltip.
        if (DeviceInfo2.getLanguageCode(getBaseContext()).equals("hi")) {
            downloadTop = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 7.0F);
            watchlistTop = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 7.0F) + 1;
        } else {
            downloadTop = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 9.0F);
            watchlistTop = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 9.0F) + 1;
        }
        // The download tooltip's right margin is the centre of the first quarter of the width less
        // 27 dp. For 1080 px at 3× density: 1080 / 4 / 2 = 135, less 81, gives 54 px.
        final int downloadRight = (int) (metrics.widthPixels / 4 / 2 - AppUtils.dpToPx(this, 27.0F));
        // The watchlist margin adds another quarter: with the same screen, 270 + 135 − 201 = 204,
        // less 1, gives 203 px.
        final int watchlistRight = (int) (metrics.widthPixels / 4 + metrics.widthPixels / 4 / 2 - AppUtils.dpToPx(this, 67.0F)) - 1;
        final int playlistTop = (int) AppUtils.dpToPx(this, 19.0F);
        final int playlistRight = (int) AppUtils.dpToPx(this, 46.9F);

        helpDownloadContainer = (LinearLayout) findViewById(R.id.help_download_container);
        helpDownloadTooltip = (RelativeLayout) findViewById(R.id.help_download_tooltip);
        helpDownloadTooltipLabel = (TextView) findViewById(R.id.help_download_tooltip_label);
        final int downloadTopMargin = downloadTop;
        // Posted so the new margins are set after the current layout pass.
        helpDownloadTooltip.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams tooltipParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tooltipParams.setMargins(0, downloadTopMargin, downloadRight, 0);
                helpDownloadTooltip.setLayoutParams(tooltipParams);
            }
        });

        helpWatchlistContainer = (LinearLayout) findViewById(R.id.help_watchlist_container);
        watchlistTooltip = (RelativeLayout) findViewById(R.id.help_watchlist_tooltip);
        final int watchlistTopMargin = watchlistTop;
        watchlistTooltip.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams tooltipParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tooltipParams.setMargins(0, watchlistTopMargin, watchlistRight, 0);
                watchlistTooltip.setLayoutParams(tooltipParams);
            }
        });

        helpPlaylistContainer = (LinearLayout) findViewById(R.id.help_playlist_container);
        playlistTooltip = (RelativeLayout) findViewById(R.id.help_playlist_tooltip);
        playlistTooltip.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams tooltipParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tooltipParams.setMargins(0, playlistTop, playlistRight, 0);
                playlistTooltip.setLayoutParams(tooltipParams);
            }
        });
    }

    private void showEpisodeDetails() {
        // Fills the channel logo, title and description from episode, which must already be set.
        Glide.with(this).load(episode.getChannelLogoUrl()).centerCrop().into(channelLogo);
        episodeTitle.setText(episode.getName());
        episodeDescription.setText(episode.getDescription());
    }

    private void refreshEpisodeDetails() {
        // Same as showEpisodeDetails; used on the restricted-episode path after the placeholder
        // episode is built.
        Glide.with(this).load(episode.getChannelLogoUrl()).centerCrop().into(channelLogo);
        episodeTitle.setText(episode.getName());
        episodeDescription.setText(episode.getDescription());
    }

    @Override
    protected void handleInitialLayout() {
        // skipInitialLayout comes from the base activity and skips this step entirely.
        if (!skipInitialLayout) {
            Bundle extras = getIntent().getExtras();
            // Opened in portrait and not in full screen, the screen may show a help tooltip first.
            // Otherwise, or with no extras, it goes straight to checkReadyState.
            if (extras != null && !extras.getBoolean("IS_FULLSCREEN".toLowerCase(), false)
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                showHelpTooltipsIfNeeded();
            } else {
                checkReadyState(false);
            }
        }
    }

    // Shows the first pending help tooltip: download, then playlist, then watchlist.
    private void showHelpTooltipsIfNeeded() {
        // Portrait stays locked while a tooltip shows; hideHelpTooltip calls switchToPortrait,
        // which lets the listener release it later.
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (AppUtils.getBooleanPreference(this, getString(R.string.setting), "SHOW_DOWNLOAD_HELP_TOOLTIP", true)) {
            helpDownloadTooltipLabel.setText(getString(R.string.download_help_text));
            // Only one tooltip shows per visit. Each is disabled in preferences when shown, so the
            // next visit shows the next one in the order.
            showHelpTooltip(helpDownloadContainer, "SHOW_DOWNLOAD_HELP_TOOLTIP", "DOWNLOAD_FUNCTIONALITY");
        } else if (AppUtils.getBooleanPreference(this, getString(R.string.setting), "SHOW_PLAYLIST_HELP_TOOLTIP", true)) {
            showHelpTooltip(helpPlaylistContainer, "SHOW_PLAYLIST_HELP_TOOLTIP", "PLAYLIST_FUNCTIONALITY");
        } else if (AppUtils.getBooleanPreference(this, getString(R.string.setting), "SHOW_WATCHLIST_HELP_TOOLTIP", true)) {
            showHelpTooltip(helpWatchlistContainer, "SHOW_WATCHLIST_HELP_TOOLTIP", "WATCHLIST_FUNCTIONALITY");
        } else {
            // With no tooltip pending, layout goes on at once.
            switchToPortrait();
            checkReadyState(false);
        }
    }
    ImageView episodeImage;
    ImageView leftIcon;
    ImageView rightIcon;
    ImageView overlayImage;
    DownloadActions offlineDownloader;
    ImageView actionIcon;
    ImageView secondaryActionIcon;
    TextView statusText;
    private PlayerInfo layoutListener;
    ImageView playPauseButton;
    boolean actionBarHidden = false;
    private boolean isAutoRotateEnabled = true;
    private boolean isCompletedOnce = false;
    private volatile String currentPageUrl;
    boolean isBackPressed = false;
    boolean isLikeEnabled = false;

    interface ResultCallback {
        void onResult();

        void onResult(String value);
    }

    private void lockOrientation(int orientation) {
        try {
            // An IllegalStateException from setRequestedOrientation is printed and the orientation
            // is left as it was.
            setRequestedOrientation(orientation);
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the help tooltip and hides it again on tap or after five seconds.
     *
     * @param helpOverlay tooltip layout
     * @param key         preference key of the tooltip
     * @param fromScreen  screen reported to analytics
     */
    private void showHelpTooltip(final LinearLayout helpOverlay, final String key, String fromScreen) {

        // Save help tooltip key in app preference as shown status
        AppUtils.putBoolPref(this, getString(R.string.setting), key, false);

        // Make help tooltip visible to show popup content
        helpOverlay.setVisibility(View.VISIBLE);

        // A tap hides the tooltip before the timer does.
        helpOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing the playlist tooltip also shows the media controls.
                hideHelpTooltip(helpOverlay, key.equals("SHOW_PLAYLIST_HELP_TOOLTIP"));
            }

        });

        // Five-second timer with no work per tick. onFinish hides the tooltip only if it is still
        // visible, so a tap before then is not repeated.
        new android.os.CountDownTimer(5000L, 1000L) {

            @Override
            public void onTick(long millis) {

            }

            @Override
            public void onFinish() {
                try {

                    if (helpOverlay.getVisibility() == View.VISIBLE) {
                        hideHelpTooltip(helpOverlay, key.equals("SHOW_PLAYLIST_HELP_TOOLTIP"));
                    }

                } catch (java.lang.Exception ignored) {
                }
            }
        }.start();

        try {
            // Without a loaded episode the exception is caught and the event is not sent.
            Telemetry.logEvent(getApplicationContext(), "HELP_OVERLAY", fromScreen, episode.getId(), "EPISODE", 0L, "success", "", null);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    private void hideHelpTooltip(LinearLayout helpOverlay, boolean showControls) {
        helpOverlay.setVisibility(View.GONE);
        switchToPortrait();
        // Counts as one of the two checkReadyState calls needed before playback can start.
        checkReadyState(false);
        if (showControls) {
            baseVideoView.getEventEmitter().emit("showMediaControls");
        }
    }

    private void registerPlayerListeners() {
        // A stored max_bandwidth of 0, the default, leaves the player's bitrate uncapped.
        int playerPeakSize = AppUtils.getIntPref(getApplicationContext(),
                getString(R.string.setting), getString(R.string.max_bandwidth),
                0);

        if (playerPeakSize != 0) {
            exoDisplay.setPeakBitrate(playerPeakSize);
        }

        // Both source errors go to reportPlayerError, which also sends the LIMIT failure event.
        baseVideoView.getEventEmitter().on("sourceNotFound", new EventListener() {
            @Override
            public void processEvent(Event event) {
                reportPlayerError(event);
            }
        });

        baseVideoView.getEventEmitter().on("sourceNotPlayable", new EventListener() {
            @Override
            public void processEvent(Event event) {
                reportPlayerError(event);
            }
        });

        baseVideoView.getEventEmitter().on("error", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Generic errors are reported only when they carry a message.
                if (event.properties != null && event.properties.keySet().contains("message")) {
                    reportEmitterError(event);
                }
            }
        });

        // Reports the watched time near the end or after every few progress events
        baseVideoView.getEventEmitter().on("progress", new EventListener() {
            // Progress events since the last periodic post; it is only reset on that periodic
            // path.
            int updateCount = 0;

            @Override
            public void processEvent(Event event) {
                // watchedSeconds (from the base activity) grows by half a second per progress
                // event.
                watchedSeconds = watchedSeconds + 0.5;
                Long duration = Long.parseLong(event.properties.get("duration").toString());
                Long playedLength = Long.parseLong(event.properties.get("playheadPosition").toString());
                updateCount++;
                setLoadingVisible(false);
                // Within the last 3 s, the full duration is posted on every progress event. For
                // example, with duration 600000 and playhead 598000, 600000 < 601000, so 600 is
                // sent.
                if (duration < (playedLength + (3 * 1000))) {
                    currentFilter = String.valueOf(((duration) / 1000));
                    sendWatchedDuration(episode.getId(), (duration / 1000));
                } else if (updateCount > heartbeatInterval) {
                    updateCount = 0;
                    currentFilter = String.valueOf((playedLength / 1000));
                    sendWatchedDuration(episode.getId(), (playedLength / 1000));
                }
            }
        });

        baseVideoView.getEventEmitter().once("didSetVideo", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                // currentFilter holds the saved watched position in seconds, as a string.
                currentFilter = episode.getWatchedDuration();

                // Resume from the saved position unless coming from watch next
                if (!parentPage.equals("WATCH_NEXT")) {
                    // Resumes only when more than 20% has been watched, by
                    // ApiHelper.getWatchedPercentage. Seconds become milliseconds, so "95.5"
                    // becomes 95500. Coming from WATCH_NEXT always starts at 0.
                    float watchedPercentage = ApiHelper.getWatchedPercentage(episode.getVideoDuration(), episode.getWatchedDuration());
                    if (watchedPercentage > 20) {
                        int playTiming = Math.round(Float.parseFloat(currentFilter) * 1000);
                        baseVideoView.seekTo(playTiming);
                    } else {
                        baseVideoView.seekTo(0);
                    }
                } else {
                    baseVideoView.seekTo(0);
                }
                // Starts only when checkReadyState already found the player ready (isLikeLoaded),
                // no ad is showing and the activity is started; the flag is then cleared.
                if (isLikeLoaded && !isAdShowing && isRelatedLoaded) {
                    baseVideoView.start();
                }
                if (isAdShowing) {
                    baseVideoView.pause();
                }
                isLikeLoaded = false;
            }
        });
        baseVideoView.getEventEmitter().on("bufferingStarted", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                // Buffering sets isAdPlaying, so trackingTicker counts no seconds until
                // bufferingCompleted or didPlay clears it.
                isAdPlaying = true;
                // The loading bar is not shown over an ad or for a restricted episode.
                if (!isAdShowing && !analyticsDisabled)
                    setLoadingVisible(true);
                if (!analyticsDisabled) {
                    hideControls();
                    updateControlsVisibility();
                }
            }
        });
        baseVideoView.getEventEmitter().on("bufferingCompleted", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                isAdPlaying = false;
                setLoadingVisible(false);
                if (!analyticsDisabled)
                    updateControlsVisibility();
            }
        });

        baseVideoView.getEventEmitter().on("didPlay", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {

                // For a restricted episode the placeholder video plays without any controls or the
                // series background.
                if (analyticsDisabled) {
                    fullscreenIcon.setVisibility(View.GONE);
                    rewindButton.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.GONE);
                    seriesBackground.setVisibility(View.GONE);
                    baseVideoView.getBrightcoveMediaController().hide();
                    hideCloseButton();
                } else {
                    isAdPlaying = false;
                    isBuffering = false;
                    hideControls();
                    // The button image and tag now offer pause, which the play/pause click
                    // listener reads.
                    playPauseButton.setImageResource(R.drawable.pause_dim70);
                    playPauseButton.setTag("PAUSE");
                }

            }
        });
        baseVideoView.getEventEmitter().on("didPause", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                playPauseButton.setImageResource(R.drawable.play);
                playPauseButton.setTag("PLAY");
            }
        });


        // Once only: the first video set fades the transition image out.
        baseVideoView.getEventEmitter().once("setVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (closeIcon != null) {
                    hideCloseButton();
                }
            }
        });


        baseVideoView.getEventEmitter().on("completed", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                // For a restricted episode the placeholder restarts at once and the 10-second view
                // counter starts over.
                if (analyticsDisabled) {
                    progressHandler.removeCallbacks(playbackTicker);
                    baseVideoView.start();
                    playbackSecondsCounter = 0;
                    progressHandler.post(playbackTicker);
                    baseVideoView.getBrightcoveMediaController().hide();

                } else {
                    // isBuffering stops trackingTicker from counting after the end, and
                    // isCompletedOnce makes a later seek hide the end-of-video bar.
                    isBuffering = true;
                    isCompletedOnce = true;
                    setLoadingVisible(false);
                    progressHandler.removeCallbacks(playbackTicker);

                    ApiHelper.showUpNext(BrightCoveEpisodeActivity.this, upNextContainer, downloadProgressBar,
                            progressAnimator,
                            episode,
                            baseVideoView.isFullScreen(), episodeStatus,
                            appSettings);
                    showControls();

                    if (baseVideoView != null) {
                        // reportProgress reports the current position, or the duration when the
                        // position is 0.
                        reportProgress(baseVideoView.getDuration(), baseVideoView.getCurrentPosition());
                    }

                }


            }
        });

        baseVideoView.getEventEmitter().on("enterFullScreen", new EventListener() {

            @Override
            @Default
            public void processEvent(Event event) {
                // Immersive mode is recorded so it can be applied again on window focus.
                immersiveModeEnabled = true;
                View decorView = getWindow().getDecorView();
                enterImmersiveMode(decorView);

                if (isLikeEnabled) {
                    isLikeEnabled = false;
                    enterFullscreen();
                } else if (!ignoreFullScreenEnter) {
                    fullScreenChangedByUser = true;
                    enterFullscreen();
                } else {
                    ignoreFullScreenEnter = false;
                }

                try {

                    Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "FULLSCREEN", episode.getId(), "EPISODE", 0L, "success", "", new JSONObject().put("episode_name", episode.getTelemetryData().getEnName()).put("type", "brightcove".toLowerCase()), getSessionJson());
                    // Full screen during an ad is also reported as an ad event.
                    if (isAdShowing) {
                        onAdEvent("AD_FULLSCREEN", "success", null);
                    }
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }

            }
        });

        baseVideoView.getEventEmitter().on("exitFullScreen", new EventListener() {


            @Override
            @Default
            public void processEvent(Event event) {
                immersiveModeEnabled = false;
                View decorView = getWindow().getDecorView();
                exitImmersiveMode(decorView);


                // The same handshake with onConfigurationChanged as for entering full screen.
                if (!ignoreFullScreenEnter) {
                    fullScreenChangedByUser = true;
                    exitFullscreen();
                } else {
                    ignoreFullScreenEnter = false;
                }

                try {
                    Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "EXIT_FULLSCREEN", episode.getId(), "EPISODE", 0L, "success", "", new JSONObject().put("episode_name", episode.getTelemetryData().getEnName()).put("type", "brightcove".toLowerCase()), getSessionJson());
                    if (isAdShowing) {
                        onAdEvent("AD_EXIT_FULLSCREEN", "success", null);
                    }
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }


            }
        });

        baseVideoView.getEventEmitter().on("didEnterFullScreen", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                if (layoutListener != null) {
                    // Posted so the container size is read after the full-screen layout has been
                    // applied.
                    brightcoveContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutListener.setPlayerSize(brightcoveContainer.getHeight(), brightcoveContainer.getWidth());
                        }
                    });
                }
            }
        });

        baseVideoView.getEventEmitter().on("didExitFullScreen", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                if (layoutListener != null) {
                    // The same deferred size update after leaving full screen.
                    brightcoveContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutListener.setPlayerSize(brightcoveContainer.getHeight(), brightcoveContainer.getWidth());
                        }
                    });
                }
            }
        });

        baseVideoView.getEventEmitter().on("didHideMediaControls", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                // For a restricted episode, hiding the controls changes nothing else.
                if (!analyticsDisabled)
                    onControlsHidden();
            }
        });

        baseVideoView.getEventEmitter().on("didShowMediaControls", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                // suppressControls, from the base activity, keeps the action bar and rewind state
                // unchanged.
                if (!suppressControls) {
                    showActionBarWithRewind();
                }
            }
        });

        baseVideoView.getEventEmitter().on("seekTo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // After the video has ended once, any seek hides the end-of-video bar.
                if (isCompletedOnce) {
                    hideControls();
                }
            }
        });

        baseVideoView.getEventEmitter().on("captionsDialogOk", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Confirming the caption dialog closes the quality panel and resumes playback.
                hidePopupControls();
            }
        });


        baseVideoView.getEventEmitter().on("didLoadClosedCaptions", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // A fixed preset style is applied each time captions load.
                BrightcoveCaptionStyle captionStyle = BrightcoveCaptionStyle.createCaptionStyleFromPreset("0.5", -1);
                BrightcoveClosedCaptioningManager.getInstance(baseVideoView.getContext())
                        .setStyle(captionStyle);
            }

        });
    }


    private void sendWatchedDuration(String episode_id, long watchedVideoLength) {
        // Form-encoded body, for example episode_id=12&watched_duration=95. The tag
        // update_watched_duration_api routes the answer to onApiSuccess, which copies
        // currentFilter into the download database when the episode is downloaded.
        String params = "episode_id=" + episode_id + "&watched_duration=" + watchedVideoLength;
        apiFetcher.post(this, "http://api-services.example/v2", "/api/episode/duration", params, this, "update_watched_duration_api", false, null, "HEARTBEAT");
    }

    private void setupWebView() {
        commentWebView.setWebChromeClient(new WebChromeClient());
        commentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onBackPressed and updateOverlayVisibility read this URL to tell the comments
                // page from other pages.
                contentSubtitle = url;
                updateOverlayVisibility();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Written here on the UI thread; the bridge reads it from a WebView thread, which
                // is why the field is volatile.
                currentPageUrl = url;
                // Only the comments page brings back the skeleton; other pages load without it.
                if (url.startsWith(baseUrl)) {
                    showSkeleton();
                }
                super.onPageStarted(view, url, favicon);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("https://www.facebook.com/plugins/close_popup.php")) {
                    // Reload the comments page after the popup is closed
                    Logger.log("Mapping url:", episode.getMappingUrl());
                    commentWebView.loadDataWithBaseURL(baseUrl, headerHtml + episode.getMappingUrl() + footerHtml, "text/html", null, null);
                } else if (url.contains("fb_comment_id")) {

                } else {
                    // Any other link goes to AppUtils.openCommentsPageLink.
                    AppUtils.openCommentsPageLink(view, url, baseUrl);
                }

                // Returns true for every URL, so the WebView never navigates by itself; each case
                // above decides what loads.
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The newer overload hands the URL to the string version so both behave the same.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

        });
        WebSettings settings = commentWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Plain http content is never loaded inside an https page.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // Third-party cookies are accepted for this WebView only.
            CookieManager.getInstance().setAcceptThirdPartyCookies(commentWebView, true);
        }

        CommentBridge bridge = new CommentBridge();
        // The name must match JSInterface in footerHtml, or the page events reach no method.
        commentWebView.addJavascriptInterface(bridge, "JSInterface");
    }


    private boolean isCommentsPage() {
        String url = currentPageUrl;
        // False until a page has started loading.
        return url != null && baseUrl != null && url.startsWith(baseUrl);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Marks the activity started; checkReadyState and didSetVideo only start playback while it
        // is set.
        isRelatedLoaded = true;
        offlineDownloader = DownloadActions.getInstance(this);
        offlineDownloader.setProgressListener(new ProgressListener() {

            @Override
            public void onProgress(long downloadId, int status, int percent, final int episodeId, long bytesDone, long totalBytes, int reason, int notificationType) {
                // Only progress for the episode on screen, and only notificationType 1, repaints
                // the download label; for example, percent 45 becomes " 45%".
                if (episode != null && episode.getId().equals("" + episodeId)) {
                    if (notificationType == 1) {
                        applyDownloadStatus(status, " " + percent + "%");
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        appSettings.resume();
        isBackPressed = false;
        super.onResume();

        // True only until the first onResume, so the intent is handled and the view ticker started
        // once per instance.
        if (isAutoRotateEnabled) {
            isAutoRotateEnabled = false;
            Intent brightCoveIntent = getIntent();
            handleIntent(brightCoveIntent);
            progressHandler.post(playbackTicker);

        }
        // Both local receivers are paired with unregister calls in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_api"));
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
        ApiHelper.applyWindowSettings(this);

        // After a share the keyboard listener comes back a second later, and hasSentDuration is
        // then cleared.
        if (hasSentDuration) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerLayoutListener();
                    hasSentDuration = false;
                }
            }, 1000L);
        } else {
            registerLayoutListener();
        }

        // Track the screen view
        Logger.log("ScreenTracking", "Player on Resume : ");
        Telemetry.startScreenTracking("EPISODE_PAGE", episodeName, contentId, "EPISODE");

        // Resumes the up-next countdown if it was showing when the screen paused.
        ApiHelper.resumeUpNext(this, upNextContainer,
                downloadProgressBar, progressAnimator,
                episode,
                baseVideoView.isFullScreen(),
                episodeStatus,
                appSettings);

        // Restarts the one-second played-time ticker.
        startPlayTracking();
    }

    private void registerLayoutListener() {
        // Added in onResume and removed in onPause, so it only runs while the screen is in front.
        playerContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }
    ImageView shareButton;
    int captionTrackCount;
    long lastUpdateTimestamp;
    TextView bottomLikesLabel;
    private ReadNotificationFetcher notificationFetcher;
    private TextView blockedTitleText;
    private TextView blockedMessageText;
    EpisodeBean episodeBean;
    String mediaUrl = "";
    boolean autoPlay = false;
    private String campaignTitle = "";
    String referredMetaData = "";
    boolean autoResolution = false;
    boolean openedInFullScreen = false;

    @Override
    public void onPause() {
        super.onPause();
        appSettings.pause();
        // The view ticker stops; onResume does not restart it after the first resume.
        progressHandler.removeCallbacks(playbackTicker);
        ApiHelper.cancelUpNext(progressAnimator, downloadProgressBar);
        Logger.log("ScreenTracking", "Player on Pause : ");
        // Skipped when onBackPressed has already logged the exit.
        if (!isLeavingPage) {
            Telemetry.logScreenExit(getApplicationContext(), getSessionJson());
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
        playerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        try {
            // currentFilter is seconds as a string; "95" becomes 95000 ms.
            long playedMillis = (long) (Float.parseFloat(currentFilter) * 1000.0F);
            // With no episode this throws; the catch below then stops the tracking ticker.
            long totalDuration = ApiHelper.parseDurationMillis(episode.getVideoDuration().trim());
            // Reports the played time, or the total when it is 0, and stops the ticker.
            stopPlayTracking(totalDuration, playedMillis);
            if (episode != null && !hasSentDuration) {
                // For example, 95000 of 600000 ms gives about 15.8 percent.
                JSONObject metadata = ApiHelper.buildWatchedPercentData((float) playedMillis / totalDuration * 100.0F);
                metadata.put("type", "brightcove".toLowerCase());
                metadata.put("video_duration", totalDuration);
                metadata.put("source", parentPage);
                if (!TextUtils.isEmpty(campaignId)) {
                    metadata.put("title", campaignTitle);
                    metadata.put("campaign_id", campaignId);
                }
                // The event needs active telemetry and a known total duration.
                if (Telemetry.isActive() && totalDuration > 0L) {
                    Logger.log("Parent Page : ", "Page :" + parentPage + "--->customParam : " + metadata.toString());
                    // For a decrypted download (autoResolution) the event is always sent; for
                    // streams only when the episode is not restricted.
                    if (autoResolution) {
                        Telemetry.logEvent(getApplicationContext(), "WATCHED_DURATION", episode.getTelemetryData().getEnName(), episode.getId(), "EPISODE", playedMillis, "success", "", metadata, getSessionJson());
                    } else if (!analyticsDisabled) {
                        Telemetry.logEvent(getApplicationContext(), "WATCHED_DURATION", episode.getTelemetryData().getEnName(), episode.getId(), "EPISODE", playedMillis, "success", "", metadata, getSessionJson());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Stops tracking even when the report above failed part-way.
            isTrackingActive = false;
            trackingHandler.removeCallbacks(trackingTicker);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isRelatedLoaded = false;
        offlineDownloader.removeProgressListener();
        // shareEpisode sets this flag, and onResume clears it. Stopping while it is set logs
        // EPISODE_SHARE with the time since the share started.
        if (isBackPressed) {
            try {
                long shareDuration = System.currentTimeMillis() - lastUpdateTimestamp;
                Telemetry.logEvent(getApplicationContext(), "EPISODE_SHARE", episode.getTelemetryData().getEnName(),
                        episode.getId(), "EPISODE", shareDuration, "success", "", new JSONObject().put("type", "others"), getSessionJson());
            } catch (Exception e) {
                // no-op
            }
        }
    }

    @Override
    public void onDestroy() {
        // The fetchers were given this activity as listener; they are paused for good before the
        // rest of teardown, so no answer reaches the destroyed screen.
        episodeFetcher.setPaused(true);
        apiFetcher.setPaused(true);
        notificationFetcher.setPaused(true);
        downloadQueue.close();
        // Clears the shared player state in ApiHelper for the next screen.
        ApiHelper.clearPlayerState();
        if (autoResolution) {
            // After playing a decrypted download, the playback settings changed for it are
            // restored.
            utilities.AppUtils.restorePlaybackSettings(getApplicationContext());
        }
        super.onDestroy();
        // Disabled after super.onDestroy so no orientation callback outlives the screen.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(episodeUpdateReceiver);
        // Skipped when this instance has already started its replacement; the flag is then
        // cleared.
        if (!isActivityVisible) {
            utilities.ApiClient.getInstance().reset();
        }
        isActivityVisible = false;
    }

    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Only intents opened from a notification carry notification_title.
        if (extras != null && extras.containsKey("notification_title")) {
            campaignTitle = extras.getString("notification_title");
            campaignId = extras.getString(TVFFCMListenerService.KEY_CAMPAIGN_ID);
            String utmSource = extras.getString("utm_source");
            // Decreases the stored unread notification count by one.
            int notificationCount = utilities.AppUtils.getIntPref(getApplicationContext(), getString(R.string.setting),
                    "notification_count", 0);
            utilities.AppUtils.putIntPref(getApplicationContext(), getString(R.string.setting), "notification_count",
                    notificationCount - 1);
            try {
                JSONObject readParams = new JSONObject();
                // The whole extras bundle text is reported as the read type.
                readParams.put("type", extras.toString());
                readParams.put("title", campaignTitle);
                readParams.put("campaign_id", campaignId);
                // A campaign id starts a new campaign context, logs PUSH_OPENED and marks the
                // notification read on the server.
                if (!TextUtils.isEmpty(campaignId)) {
                    DeviceInfo.resetCampaign(getApplicationContext());
                    Logger.log("Tracking",
                            "Player Activity startScreenTrackingWithoutPostScreenValuesReset========================2 ");
                    Telemetry.setCampaignParams("", "", "", "");
                    DeviceInfo.setCampaignId(campaignId);
                    JSONObject campaignParams = new JSONObject();
                    campaignParams.put("type", "episode");
                    campaignParams.put("notification_type", extras.getString("notification_type"));
                    campaignParams.put("campaign_id", campaignId);
                    if (extras.containsKey("choice")) {
                        campaignParams.put("choice", extras.getString("choice"));
                    }
                    if (!TextUtils.isEmpty(utmSource)) {
                        campaignParams.put("utm_source", utmSource);
                    } else {
                        // Without a utm_source, "marketing" is reported.
                        campaignParams.put("utm_source", "marketing");
                    }
                    Telemetry.logEvent(getApplicationContext(), "CAMPAIGN", "PUSH_OPENED",
                            extras.getString("episode_id".toLowerCase()), "EPISODE", 0L, "success", "", campaignParams);
                    markNotificationRead(campaignId);
                }
                Telemetry.logEvent(getApplicationContext(), "REMOTE_NOTIFICATION", "READ", "", "", 0L, "success", "", readParams);
                if (extras.containsKey("notification_id_key")) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                    if (notificationManager != null) {
                        notificationManager.cancel(extras.getInt("notification_id_key"));
                    }
                }
                // Tells WatchTimeTracker this visit came from a notification.
                appSettings.markFromNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs outside the try, so the notification is also cleared when the telemetry above
            // throws.
            if (extras.containsKey("notification_id_key")) {
                int notificationId = extras.getInt("notification_id_key");
                NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }
        }
        // While casting the ids go to the cast screen (openCommentsPage); otherwise the episode is
        // fetched again with VISIBLE (0) as both start and end state.
        if (castManager.isCasting()) {
            // While casting, the ids go to the comments screen, which then replaces this one.
            String episodeId = extras.getString("episode_id".toLowerCase());
            String seasonId = extras.getString("season_id".toLowerCase());
            String seriesId = extras.getString("SERIE_ID".toLowerCase());
            openCommentsPage(extras.getString("CATEGORY_ID".toLowerCase()), seriesId, episodeId, seasonId);
        } else {
            // The episode is fetched again with VISIBLE (0) for both visibility arguments.
            loadEpisode(intent, 0, 0);
        }
    }

    private void markNotificationRead(String notificationId) {
        // Body read_api posts to the read-notification endpoint; its answer comes back through
        // onApiSuccess.
        String body = "pn_id=" + notificationId;
        notificationFetcher.post(this, "http://api-services.example/v2", "/api/m/readnotification", body, this, "read_api", null,
                "READ_NOTIFICATION");
    }

    public void loadEpisode(Intent intent, int startVisibility, int endVisibility) {
        // Only the second and third arguments are applied: the error text becomes INVISIBLE and
        // the error layout takes endVisibility.
        setErrorVisibility(startVisibility, View.INVISIBLE, endVisibility);
        Bundle extras = intent.getExtras();
        // Resolution choices arrive from onResolutionSelected under lowercased keys; -1 and ""
        // mean none.
        pendingResolution = extras.getInt("SELECTED_RESOLUTION_FROM_INTENT".toLowerCase(), -1);
        mediaUrl = extras.getString("SELECTED_RESOLUTION_STRING_FROM_INTENT".toLowerCase(), "");
        autoPlay = extras.getBoolean("AUTO_PLAY".toLowerCase(), true);
        // Full screen is requested before the fetch, so the landscape layout is in place before
        // the video loads.
        if (extras.getBoolean("IS_FULLSCREEN".toLowerCase(), false)) {
            openedInFullScreen = true;
            baseVideoView.getEventEmitter().emit("enterFullScreen");
        }
        // PARENT_PAGE is read with its upper-case spelling, as the sender stores it.
        parentPage = extras.getString("PARENT_PAGE", "");
        referredMetaData = extras.getString("REFERRED_META_DATA", "");
        String episodeId = extras.getString("episode_id".toLowerCase());
        String seasonId = extras.getString("season_id".toLowerCase());
        String seriesId = extras.getString("SERIE_ID".toLowerCase());
        String categoryId = extras.getString("CATEGORY_ID".toLowerCase());
        // Tagged episode_api; the answer goes to onApiSuccess and a network failure to
        // onApiFailure.
        episodeFetcher.fetch(this, "http://api-services.example/v2", utilities.AppUtils.buildEpisodeApiPath(categoryId, seriesId, seasonId, episodeId), this,
                "episode_api", null, "EPISODE");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // fullScreenChangedByUser marks the rotation this activity forced itself after a
        // full-screen click; that single change is skipped and the flag cleared.
        if (fullScreenChangedByUser) {
            fullScreenChangedByUser = false;
        } else {
            // A rotation by the device lays out first, then emits the full-screen event with
            // ignoreFullScreenEnter set, so the event listener does not lay out again.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setFullScreen(true);
                applyLandscapeLayout();
                ignoreFullScreenEnter = true;
                baseVideoView.getEventEmitter().emit("enterFullScreen");
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setFullScreen(false);
                applyPortraitLayout();
                ignoreFullScreenEnter = true;
                baseVideoView.getEventEmitter().emit("exitFullScreen");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps out in this order: full screen, a page opened from the comments, a hidden
        // player, and finally the screen itself.
        if (baseVideoView.isFullScreen()) {
            ignoreFullScreenEnter = false;
            baseVideoView.getEventEmitter().emit("exitFullScreen");
        } else if (contentSubtitle != null && !contentSubtitle.startsWith(baseUrl)) {
            commentWebView.loadDataWithBaseURL(baseUrl, headerHtml + episode.getMappingUrl() + footerHtml, "text/html", null, null);
        } else if (brightcoveContainer.getVisibility() == View.GONE) {
            // The player was hidden for the keyboard, so it is shown again.
            showInfo();
        } else {
            if (baseVideoView.getCurrentPosition() > 0) {
                // Position is in milliseconds and sent in whole seconds: 95400 becomes 95.
                sendWatchedDuration(episode.getId(), baseVideoView.getCurrentPosition() / 1000L);
            }
            // Stops watch-time tracking before the result is set.
            appSettings.stop();
            if (episode != null) {
                Intent resultIntent = new Intent();
                // The caller receives the EpisodeBean, carrying any like, comment and watchlist
                // changes.
                resultIntent.putExtra("EPISODE_BEAN", episodeBean);
                setResult(RESULT_OK, resultIntent);
            }
            // Coming from a series page, the screen finishes with no animation.
            if (getIntent().hasExtra("from_series")) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ((TVFApp) getApplication()).markActive();
                        // The exit is logged here, and isLeavingPage stops onPause from logging it
                        // again.
                        Telemetry.logScreenExit(getApplicationContext(), getSessionJson());
                        isLeavingPage = true;

                        // The return transition targets the episode background; the player is torn
                        // down and hidden first so the image is what animates.
                        if (isCommentsVisible) {
                            if (closeIcon.getVisibility() != View.VISIBLE) {
                                utilities.AppUtils.fadeView(closeIcon, 0, 100);
                            }
                            if (adsManager != null) {
                                adsManager.pause();
                                adsManager.destroy();
                            }
                            baseVideoView.setAlpha(0);
                            baseVideoView.stopPlayback();
                            if (baseVideoView.getRenderView() != null) {
                                baseVideoView.getRenderView().release();
                            }
                            baseVideoView.removeAllViews();
                            setEnterSharedElementCallback(new SharedElementCallback() {
                                @Override
                                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                                    // The first shared element name is mapped to the episode
                                    // background view.
                                    sharedElements.put(names.get(0), findViewById(R.id.iv_episode_bg));
                                    super.onMapSharedElements(names, sharedElements);
                                }
                            });
                            super.onBackPressed();

                        } else {
                            // Otherwise the series background fades in and becomes the shared
                            // element.
                            closeIcon.setVisibility(View.GONE);
                            utilities.AppUtils.fadeView(seriesBackground, 0, 100);
                            setEnterSharedElementCallback(new SharedElementCallback() {
                                @Override
                                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                                    sharedElements.put(names.get(0), findViewById(R.id.iv_series_bg));
                                    super.onMapSharedElements(names, sharedElements);
                                }
                            });
                            super.onBackPressed();

                        }
                    } else {
                        // Below Lollipop there is no shared-element transition, so the screen just
                        // finishes.
                        finish();
                    }
                } catch (Exception e) {
                    // Any failure in the transition steps still finishes the screen.
                    finish();
                }
            }
        }
    }

    private void enterFullscreen() {
        // Layout, orientation lock and landscape layout change together; exitFullscreen reverses
        // all three.
        setFullScreen(true);
        switchToLandscape();
        applyLandscapeLayout();
    }

    private void exitFullscreen() {
        setFullScreen(false);
        switchToPortrait();
        applyPortraitLayout();
    }

    private void applyLandscapeLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brightcoveContainer.getLayoutParams();
        // The smaller side is the landscape height, whether or not the metrics already reflect the
        // rotation.
        if (metrics.heightPixels < metrics.widthPixels) {
            params.height = metrics.heightPixels;
        } else {
            params.height = metrics.widthPixels;
        }
        brightcoveContainer.setLayoutParams(params);

        setToolbarVisibility(View.GONE);
        // In landscape the top description overlay shows and the bottom blocks and help tooltip
        // hide.
        if (descriptionLayout != null) descriptionLayout.setVisibility(View.VISIBLE);
        if (helpDownloadContainer != null) helpDownloadContainer.setVisibility(View.GONE);
        if (bottomLayout != null) bottomLayout.setVisibility(View.GONE);
        if (closeButton != null) closeButton.setVisibility(View.VISIBLE);
        if (playlistButton != null) playlistButton.setVisibility(View.GONE);
        if (backButton3 != null) backButton3.setVisibility(View.GONE);
        controlBarFullscreenButton.setImageResource(R.drawable.collapes);
        fullscreenIcon.setImageResource(R.drawable.collapes);
        if (headerLayout != null) headerLayout.setVisibility(View.GONE);
        if (titleText != null) titleText.setVisibility(View.VISIBLE);
        onControlsHidden();
        // The up-next panel is laid out for landscape with the saved thumbnail size.
        ApiHelper.layoutUpNext(this, coverImage, spacer, episodeTitleView, episodeDescriptionView, coverContainer, savedWidth, savedHeight, 2);
    }

    private void applyPortraitLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brightcoveContainer.getLayoutParams();
        if (metrics.widthPixels < metrics.heightPixels) {
            // 16:9 of the smaller side; for 1080 × 1920 that is 67 × 9 = 603 px.
            params.height = (metrics.widthPixels / 16) * 9;
        } else {
            params.height = (metrics.heightPixels / 16) * 9;
        }
        brightcoveContainer.setLayoutParams(params);

        setToolbarVisibility(View.VISIBLE);
        if (descriptionLayout != null) descriptionLayout.setVisibility(View.GONE);
        if (bottomLayout != null) bottomLayout.setVisibility(View.VISIBLE);
        if (closeButton != null) closeButton.setVisibility(View.GONE);
        if (playlistButton != null) playlistButton.setVisibility(View.VISIBLE);
        if (backButton3 != null) backButton3.setVisibility(View.VISIBLE);
        controlBarFullscreenButton.setImageResource(R.drawable.expand);
        fullscreenIcon.setImageResource(R.drawable.expand);
        if (headerLayout != null) headerLayout.setVisibility(View.GONE);
        if (titleText != null) titleText.setVisibility(View.GONE);
        onControlsHidden();
        // The up-next panel is laid out for portrait with the same thumbnail size.
        ApiHelper.layoutUpNext(this, coverImage, spacer, episodeTitleView, episodeDescriptionView, coverContainer, savedWidth, savedHeight, 1);
    }

    private void setToolbarVisibility(int visibility) {
        // Each view is skipped while it is null.
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(visibility);
        }
    }

    @Override
    public void onApiSuccess(JSONObject response, String url, String requestTag, Object extra, long responseTime) {
        // Answers are routed by request tag; tags not handled below are ignored.
        if (requestTag.equals("episode_api")) {
            try {
                // An empty JSON object is treated as a timeout.
                if (!response.toString().equals("{}")) {
                    if (response.getString("status").equals("success")) {
                        String updateType = response.getJSONObject("data").optString("update_app", "");
                        String updateSendTime = response.getJSONObject("data").optString("force_update_send_time", "");
                        String updateMessage = response.getJSONObject("data").optString("update_app_message", "");
                        // A forced update shows its dialog, and the episode is not loaded.
                        if (updateType.equals("force")) {
                            ForceUpdateDialog.newInstance(updateMessage).show(getSupportFragmentManager(), ForceUpdateDialog.class.getName());
                        } else {
                            // An optional update prompt is shown once per send time
                            if (updateType.equals("once") && !updateSendTime.equals(utilities.AppUtils.getStringPreference(this,
                                    getString(R.string.setting), "force_update_send_time", ""))) {
                                // The send time is saved first, so the same optional prompt does
                                // not appear again.
                                utilities.AppUtils.putStringPref(this, getString(R.string.setting),
                                        "force_update_send_time", updateSendTime);
                                unnamed.AppUpdateDialogFragment.newInstance(updateMessage).show(getSupportFragmentManager(), unnamed.AppUpdateDialogFragment.class.getName());
                            }
                            blockedTitleText.setVisibility(View.GONE);
                            blockedMessageText.setVisibility(View.GONE);
                            loadEpisodeDetails(response, url, responseTime);
                        }
                    } else if (response.getString("resp_code").equals("401")) {
                        // Not authorised: send the user to sign in, returning to this episode afterwards
                        Bundle extras = getIntent().getExtras();
                        String episodeId = extras.getString("episode_id".toLowerCase());
                        String seasonId = extras.getString("season_id".toLowerCase());
                        String seriesId = extras.getString("SERIE_ID".toLowerCase());
                        String categoryId = extras.getString("CATEGORY_ID".toLowerCase());
                        Intent intent = new Intent(this, UserConnectActivity.class);
                        // The sign-in screen starts in a new task and clears this one, and it
                        // receives the episode link to return to.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("launch_target_activity",
                                "https://api-services.example/episode/" + categoryId + "/" + seriesId + "/" + seasonId
                                + "/" + episodeId);
                        startActivity(intent);
                        JSONObject episodeJson = response.getJSONObject("episode");
                        String telemetryName = "";
                        if (episodeJson.has("telemetry_data")) {
                            TelemetryData telemetryData = new Gson()
                                    .fromJson(episodeJson.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                            if (telemetryData != null) {
                                telemetryName = telemetryData.getEnName();
                            }
                        }
                        String responseEpisodeId = episodeJson.getString("episode_id");
                        // FROM_SAME_ACTIVITY marks a restart for a resolution change; VIDEO_VIEWS
                        // is then not logged again.
                        if (!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {
                            JSONObject viewParams = new JSONObject();
                            viewParams.put("type", "brightcove".toLowerCase());
                            viewParams.put("source", parentPage);
                            if (!TextUtils.isEmpty(campaignId)) {
                                viewParams.put("title", campaignTitle);
                                viewParams.put("campaign_id", campaignId);
                            }
                            TelemetryData errorData = new Gson().fromJson(response.toString(), TelemetryData.class);
                            Telemetry.logEvent(getApplicationContext(), "VIDEO_VIEWS", telemetryName, responseEpisodeId, "EPISODE", responseTime, "failure",
                                    errorData.getEnMessage(), viewParams, getSessionJson());
                        }
                    } else {
                        String respCode = response.getString("resp_code");
                        // Codes other than 405 and 406 show the server message as an error.
                        if (!respCode.equals("405") && !respCode.equals("406")) {
                            errorText.setText(response.getString("message"));
                            setErrorVisibility(View.GONE, View.VISIBLE, View.GONE);
                            if (!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {
                                JSONObject viewParams = new JSONObject();
                                viewParams.put("type", "brightcove".toLowerCase());
                                viewParams.put("source", parentPage);
                                if (!TextUtils.isEmpty(campaignId)) {
                                    viewParams.put("title", campaignTitle);
                                    viewParams.put("campaign_id", campaignId);
                                }
                                TelemetryData errorData = new Gson().fromJson(response.toString(), TelemetryData.class);
                                Telemetry.logEvent(getApplicationContext(), "VIDEO_VIEWS", "",
                                        getIntent().getExtras().getString("episode_id"), "EPISODE", responseTime, "failure",
                                        errorData.getEnMessage(), viewParams, getSessionJson());
                            }
                        } else {
                            // Geo or platform restriction: a downloaded copy can still be played
                            setRestrictionType(respCode.equals("405") ? "GEO" : "PLATFORM");
                            setRestrictionMessage(response.optString("message"));
                            try {
                                JSONObject episodeJson = response.getJSONObject("data").getJSONObject("episode");
                                if (episodeJson.has("id")) {
                                    String episodeId = episodeJson.getString("id");
                                    // String.valueOf turns a missing path into "null", which the
                                    // check below treats as no download.
                                    String filePath = String.valueOf(downloadQueue.getDownloadInfo(downloadManager, episodeId).get("file_path"));
                                    // Both restricted paths disable sharing, liking, the watchlist
                                    // and downloading for this episode.
                                    analyticsDisabled = true;
                                    if (!TextUtils.isEmpty(filePath) && !filePath.equalsIgnoreCase("null")) {
                                        blockedTitleText.setVisibility(View.GONE);
                                        blockedMessageText.setVisibility(View.GONE);
                                        loadEpisodeDetails(response, url, responseTime);
                                    } else {
                                        // Without a download, a placeholder episode is built and a
                                        // looping asset plays while the restriction text shows.
                                        handleEpisodeData(response, url, responseTime);
                                        blockedTitleText.setVisibility(View.VISIBLE);
                                        blockedMessageText.setVisibility(View.VISIBLE);
                                        showFallbackEpisode();
                                        Telemetry.updateCurrentScreen("EPISODE_PAGE",
                                                episodeJson.optJSONObject("telemetry_data").optString("name"), episodeId,
                                                "EPISODE");
                                    }
                                    // Controls, details and the layout for the current orientation
                                    // are updated for both paths.
                                    updateControlsVisibility();
                                    refreshEpisodeDetails();
                                    refreshLayout();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    errorText.setText(getString(R.string.global_request_timeout_message));
                    setErrorVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                    if (!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {
                        JSONObject viewParams = new JSONObject();
                        viewParams.put("type", "brightcove".toLowerCase());
                        viewParams.put("source", parentPage);
                        if (!TextUtils.isEmpty(campaignId)) {
                            viewParams.put("title", campaignTitle);
                            viewParams.put("campaign_id", campaignId);
                        }
                        Telemetry.logEvent(getApplicationContext(), "VIDEO_VIEWS", "",
                                getIntent().getExtras().getString("episode_id"), "EPISODE", responseTime, "failure",
                                getString(R.string.global_request_timeout_message), viewParams, getSessionJson());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestTag.equals("like_episode_api")) {
            handleLikeResponse(response, url, extra, responseTime);
        } else if (requestTag.equals("comment_episode_api")) {
            handleCommentsResponse(response, url, extra, responseTime);
        } else if (requestTag.equals("update_watched_duration_api") && downloadQueue != null
                && downloadQueue.getDownloadStatus(downloadManager, episode.getId()) == 903) {
            downloadQueue.updateWatchedDuration(episode.getId(), currentFilter);
        }
    }
    List captionSources;
    private String currentUrl, pendingAction;
    private boolean isFirstLoad = false;
    boolean addedToWatchlist = false;

    @Override
    public void onApiFailure(String source, String apiName) {
        if(apiName.equals("episode_api")) {
            // Only a failed episode load shows the no-connection error.
            errorText.setText(getString(R.string.global_no_internet_connection));
            setErrorVisibility(View.INVISIBLE,View.VISIBLE,View.INVISIBLE);
        } else if(apiName.equals("like_episode_api")) {
            // The optimistic like flip from likeEpisodeClick is reverted and repainted.
            isLiked = !isLiked;
            updateLikeState();
            Toast.makeText(this,getString(R.string.global_no_internet_connection),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The last parameter carries the response time, reported as the event duration.
     */
    private void handleLikeResponse(JSONObject res, String apiName, Object tag, long rowId) {
        try {
            if (res.getString("status").equals("success")) {

                String liked = res.optString("is_liked");
                // is_liked "1" is logged as ADDED; any other value as REMOVED.
                Telemetry.logEvent(getApplicationContext(), "LIKE_ACTION", liked.equals("1")? "ADDED" : "REMOVED", episode.getId(), "EPISODE", rowId, "success", "", new JSONObject().put("source","EPISODE_PAGE"),getSessionJson());
                Log.e("jgjgjg","onLikeEpisodeApiCompleted=================="+liked);
                // The server's like count and state go to the bean and the download database, so a
                // saved download shows them too.
                episodeBean.setmLikeCount(res.getString("likes"));
                episodeBean.setIsLiked(liked);
                downloadQueue.updateLike(episode.getId(),liked,res.getString("likes"));

            } else {
                TelemetryData telemetryData = new Gson().fromJson(res.toString(), TelemetryData.class);
                Telemetry.logEvent(getApplicationContext(), "LIKE_ACTION", "LIKE_ACTION", episode.getId(), "EPISODE", rowId, "failure", telemetryData.getEnMessage(),new JSONObject().put("source","EPISODE_PAGE"),getSessionJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleCommentsResponse(JSONObject res, String apiName, Object tag, long rowId) {
        try {
            if (res.getString("status").equals("success")) {
                // The new comment count goes to the bean and the download record.
                episodeBean.setmCommentCount(res.getString("comments"));
                downloadQueue.updateComments(episode.getId(), res.getString("comments"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleEpisodeData(JSONObject result, String apiName, long rowId) {
        try {
            // Builds a minimal Episode for the restricted screen; a missing required field throws,
            // and the catch leaves episode as it was.
            JSONObject episodeSection = result.getJSONObject("data").getJSONObject("episode");
            if (episodeSection.has("id")) {
                JSONObject nextEp = episodeSection.optJSONObject("next_episode");
                NextEpisode nextEpisode = null;
                // An empty next_episode object counts as none.
                if(nextEp!=null  && !nextEp.toString().equals("{}")) {
                    // Missing telemetry gets a placeholder with empty strings so later getEnName
                    // calls do not hit null.
                    TelemetryData nextTD = nextEp.has("telemetry_data") ? new Gson().fromJson(nextEp.optJSONObject("telemetry_data").toString(), TelemetryData.class) : new TelemetryData("","","");
                    nextEpisode = new NextEpisode(nextEp.getString("third_party"), nextEp.getString("season_id"), nextEp.getString("series_id"), nextEp.getString("aspect_medium_url"), nextEp.getString("id"), nextEp.getString("video_duration"), nextEp.getString("name"), nextEp.getString("category_id"), nextTD);
                }
                TelemetryData telemetryData;
                if(episodeSection.has("telemetry_data")) {
                    telemetryData = new Gson().fromJson(episodeSection.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                    episodeName = telemetryData.getEnName();
                    contentId = telemetryData.getEnEpisodeId();
                }
                else {
                    episodeName = "";
                    contentId = episodeSection.optString("id");
                    telemetryData = new TelemetryData("","","");
                }
                episode = new Episode(episodeSection.getString("id"), "", episodeSection.getString("name"), "", episodeSection.getString("description"), "", episodeSection.getString("aspect_small_url"), "", "", "", "", "", "", "", result.optString("name",""), "","", "", episodeSection.getString("mapping_url"), "", "", "", "[]",  "", "", episodeSection.getString("season_id"),episodeSection.getString("series_id"), episodeSection.getString("category_id"), 2, "",episodeSection.getString("series_name"),episodeSection.getInt("rank"), nextEpisode,"",telemetryData,episodeSection.getString("channel_logo_url"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The restriction message goes to the text view; a missing message leaves it
            // unchanged.
            String message =result.getString("message");
            episodeNameText.setText(message);
        }catch (Exception e) {

        }
        // A bundled asset video stands in for the episode; the completed listener restarts it when
        // the episode is restricted.
        Uri uri = Uri.parse("file:///android_asset/video/whitenoise.mp4");
        baseVideoView.add(Video.createVideo(uri.toString()));
        baseVideoView.start();
        baseVideoView.getBrightcoveMediaController().hide();
        // Keeps the toolbar, and its back button, above the player.
        toolbar.bringToFront();
        toolbar.setVisibility(View.VISIBLE);
    }

    private void loadEpisodeDetails(JSONObject result, String apiName, long rowId) {
        try {
            // optString is used here, so missing fields become empty strings instead of throwing.
            JSONObject episodeSection = result.getJSONObject("data").getJSONObject("episode");
            if (episodeSection.has("id")) {
                TelemetryData telemetryData;
                if(episodeSection.has("telemetry_data")) {
                    telemetryData = new Gson().fromJson(episodeSection.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                    episodeName = telemetryData.getEnName();
                    contentId = telemetryData.getEnEpisodeId();
                }
                else {
                    episodeName = "";
                    contentId = episodeSection.getString("id");
                    telemetryData = new TelemetryData("","","");
                }


                JSONObject pillObj = episodeSection.optJSONObject("pilot");
                // A pilot loads only when none was chosen by resolution (pendingResolution is -1),
                // so a resolution restart skips it.
                if (pillObj != null && pillObj.length()>0 && pendingResolution==-1) {
                    Bundle bundle = getIntent().getExtras();
                    if(bundle!=null && bundle.getBoolean("IS_FULLSCREEN".toLowerCase(),false)) {
                        // Opened full screen, landscape is locked before the pilot starts.
                        switchToLandscape();
                    }
                    loadPilot(pillObj.getString("pilot_tag_url"), pillObj.getString("pilot_type"), pillObj.getString("pilot_viewed_call"), pillObj.getInt("time_between_units"));
                } else {
                    // With no pilot, checkReadyState may start playback itself.
                    pilotActive = false;
                }
                encryptedVideoFiles = ApiHelper.parseVideoResolutions(episodeSection.optString("encrypted_video_files", ""));
                String videoUrl;
                // When the akamai_video_id field is blank, bc_video_id is used; otherwise that
                // field is used, and episodeUrl gets a suffix added to the Firebase screen_open
                // action.
                if(episodeSection.optString("akamai_video_id", "").trim().equals("")) {
                    videoUrl = episodeSection.optString("bc_video_id", "");
                }
                else {
                    videoUrl = episodeSection.optString("akamai_video_id");
                    episodeUrl=" (Akamai)";
                }

                episodeBean = new customobjects.responces.EpisodeBean(episodeSection.optString("id"), episodeSection.optString("name"), episodeSection.optString("is_liked"), episodeSection.optString("likes"), episodeSection.optString("comments"), episodeSection.optString("added_to_watchlist"), telemetryData);

                JSONObject nextEp = episodeSection.optJSONObject("next_episode");
                NextEpisode nextEpisode = null;
                if(nextEp!=null  && !nextEp.toString().equals("{}")) {
                    TelemetryData nextTD = nextEp.has("telemetry_data") ? new Gson().fromJson(nextEp.optJSONObject("telemetry_data").toString(), TelemetryData.class) : new TelemetryData("","","");
                    nextEpisode = new NextEpisode(nextEp.optString("third_party"), nextEp.optString("season_id"), nextEp.optString("series_id"), nextEp.optString("aspect_medium_url"), nextEp.optString("id"), nextEp.optString("video_duration"), nextEp.optString("name"), nextEp.optString("category_id"),nextTD);
                }

                episode = new Episode(episodeSection.optString("id"), "", episodeSection.optString("name"), "", episodeSection.optString("description"), "", episodeSection.optString("aspect_small_url"), "",  videoUrl, episodeSection.optString("third_party_id"), episodeSection.optString("video_duration"), episodeSection.optString("watched_duration"), episodeSection.optString("is_liked"), episodeSection.optString("likes"), result.optString("name",""), "","", "", episodeSection.optString("mapping_url"), episodeSection.optString("uploaded_at"), episodeSection.optString("shorten_token"), "",  "[]", "", "", episodeSection.optString("season_id"), episodeSection.optString("series_id"), episodeSection.optString("category_id"), 2, episodeSection.optString("added_to_watchlist"), episodeSection.optString("series_name"), episodeSection.optInt("rank"), nextEpisode,episodeSection.optString("is_extras"), telemetryData,episodeSection.optString("channel_logo_url"));
                // A CURRENT_POSITION extra replaces the server's watched position with the given
                // number.
                if(getIntent() != null && getIntent().hasExtra("CURRENT_POSITION")) {
                    episode.setWatchedDuration(""+getIntent().getLongExtra("CURRENT_POSITION",0L));
                }

                Crashlytics.setString("screen_name", "EPISODE_PAGE");

                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "EPISODE_PAGE");
                bundle.putString("category", "VideoPlayed");
                bundle.putString("action", episode.getTelemetryData().getEnName() + ":" + episode.getId() + episodeUrl);
                FirebaseAnalytics.getInstance(this).logEvent("screen_open", bundle);

                // Binding the details also registers the player listeners, so listeners are in
                // place before any source is added.
                bindEpisodeDetails();
                showEpisodeDetails();
                // PlayerInfo receives page, display, video and size data and is started for this
                // episode.
                layoutListener = new PlayerInfo(baseVideoView.getEventEmitter(), this,"");
                layoutListener.setPageInfo(episodeName, contentId);
                layoutListener.setVideoDisplay(exoDisplay);
                layoutListener.setVideoInfo(episode.getBrightcoveVideoId(), episodeSection.optString("video_account_id",""));
                layoutListener.setPlayerSize(brightcoveContainer.getHeight(), brightcoveContainer.getWidth());
                layoutListener.start();

                Bundle b = getIntent().getExtras();
                HashMap details = downloadQueue.getDownloadInfo(downloadManager, episode.getId());
                String filePath =  String.valueOf(details.get("file_path"));
                // A finished download exists: decrypt it and play the local copy
                if (!TextUtils.isEmpty(filePath) && !(filePath).equalsIgnoreCase("null") && !b.getBoolean("IS_OFFLINE_VIDEO")) {
                    // IS_OFFLINE_VIDEO is set by onResolutionSelected, so after a resolution
                    // change the stream plays even when a download exists.
                    utilities.Logger.log("Alex - OfflineFilePath", filePath);
                    final String fileName = (String) details.get("download_file_name");
                    final String watchedDuration = (String) details.get("watched_duration");
                    final String videoDuration = (String) details.get("episode_duration");

                    episode.setVideoDuration(videoDuration);
                    // The Catalog lookup only fills the rendition list (resolutionsOnly); the
                    // local copy is what plays.
                    catalog = new Catalog(baseVideoView.getEventEmitter(), episodeSection.optString("video_account_id"), episodeSection.optString("video_privacy_policy"));
                    catalog.findVideoByID(episode.getBrightcoveVideoId(), new VideoListener() {
                        @Override
                        public void onVideo(Video video) {
                            Map<?, SourceCollection> map = video.getSourceCollections();
                            for (Map.Entry<?, SourceCollection> entry : map.entrySet()) {
                                if (entry.getKey().toString().equals("application/vnd.apple.mpegurl")) {
                                    resolutions.clear();
                                    for (Source source : entry.getValue().getSources()) {
                                        if (source.getUrl().contains("https")) {
                                            utilities.Logger.log("TVFPlay", "URL : " + source.getUrl());
                                            ManifestFetchTask fetchTask = new ManifestFetchTask(video, pillObj);
                                            fetchTask.resolutionsOnly = true;
                                            fetchTask.execute(new String[]{source.getUrl()});
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // The stored download file name also decides which of two key specs
                    // DecryptTask uses.
                    new DecryptTask(activityContext, filePath, fileName,  new ActionCallback() {
                        @Override
                        public void onFailed() {
                            // A failed or cancelled decrypt leaves the screen through the normal
                            // back handling.
                            onBackPressed();
                        }
                        @Override
                        public void onFinished(String data) {
                            // Marks offline playback: the quality dialog offers only auto and
                            // onResolutionSelected ignores choices.
                            autoResolution=true;
                            // watched_duration is seconds stored as a string. For example,
                            // "95" becomes 95000 ms. A missing or empty value starts from zero;
                            // other non-numeric text throws here, before playback starts.
                            int positionInMills = Math.round((TextUtils.isEmpty(watchedDuration) ? 0f : Float.parseFloat(watchedDuration)) * 1000);
                            // The same files-directory path DecryptTask writes to.
                            Uri uri = Uri.parse("file:///" + BrightCoveEpisodeActivity.this.getFilesDir() + "/temp.mp4");
                            currentVideo = Video.createVideo(uri.toString());
                            baseVideoView.add(currentVideo);
                            baseVideoView.seekTo(positionInMills);
                            baseVideoView.start();
                            String captionList = String.valueOf(details.get("caption_list"));
                            String videoName = String.valueOf(details.get("download_file_name"));
                            try {
                                // Removing the video file name leaves its folder. Caption j is
                                // stored there as "b" + j + video file name, the naming
                                // startDownload uses.
                                String base = filePath.replace(videoName, "");
                                utilities.Logger.log("Closed Caption", base);
                                JSONArray captionListJSONArray = new JSONArray(captionList);
                                for (int j = 0; j < captionListJSONArray.length(); j++) {
                                    JSONObject caption = (JSONObject) captionListJSONArray.get(j);
                                    String cp = base + "b" + j + videoName;
                                    File ff = new File(cp);
                                    if(ff.exists()) {
                                        // Only caption files that exist are counted; a count above
                                        // 0 shows the caption option.
                                        captionTrackCount++;
                                        baseVideoView.addSubtitleSource(Uri.parse("file:" + cp), BrightcoveCaptionFormat.createCaptionFormat(caption.getString("type"), caption.getString("language")));
                                        if(subtitleLanguage.equals("")) {
                                            subtitleLanguage = caption.getString("language");
                                        }
                                    }
                                }
                                // The first existing caption's language is applied when subtitles
                                // are enabled.
                                setSubtitleLocale(subtitleLanguage);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Looks for an HLS source on the local video in the same way as for
                            // streamed ones.
                            Map<?, SourceCollection> map = currentVideo.getSourceCollections();
                            for (Map.Entry<?, SourceCollection> entry : map.entrySet()) {
                                if (entry.getKey().toString().equals("application/vnd.apple.mpegurl")) {
                                    resolutions.clear();
                                    for (Source source : entry.getValue().getSources()) {
                                        if (source.getUrl().contains("https")) {
                                            utilities.Logger.log("TVFPlay", "URL : " + source.getUrl());
                                            new ManifestFetchTask(currentVideo, null).execute(new String[]{source.getUrl()});
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }).execute(new String[0]);
                } else {

                    catalog = new Catalog(baseVideoView.getEventEmitter(), episodeSection.optString("video_account_id"), episodeSection.optString("video_privacy_policy"));
                    catalog.findVideoByID(episode.getBrightcoveVideoId(), new VideoListener() {
                        @Override
                        public void onVideo(Video video) {
                            currentVideo = video;
                            // Caption sources are kept for startPlayback and for startDownload.
                            captionSources = (List) video.getProperties().get("captionSources");
                            applySubtitleSettings();
                            Map<?, SourceCollection> map = video.getSourceCollections();
                            for (Map.Entry<?, SourceCollection> entry : map.entrySet()) {
                                if (entry.getKey().toString().equals("application/vnd.apple.mpegurl")) {
                                    resolutions.clear();
                                    for (Source source : entry.getValue().getSources()) {
                                        if (source.getUrl().contains("https")) {
                                            utilities.Logger.log("TVFPlay", "URL : " + source.getUrl());
                                            // Only the first https HLS source is fetched; its
                                            // master playlist gives the renditions.
                                            new ManifestFetchTask(video, pillObj).execute(new String[]{source.getUrl()});
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            try {
                                // The first catalog error reloads the episode once; a second one
                                // stops the player.
                                if (isFirstLoad) {
                                    resetPlayer();
                                    reportPlayerError("PLAYER_EXCEPTION_RETRY", msg);
                                } else {
                                    isFirstLoad = true;
                                    // 8 and 0 are View.GONE and View.VISIBLE; only the second is
                                    // applied, which makes the error layout visible during the
                                    // retry.
                                    loadEpisode(getIntent(), 8, 0);
                                    reportPlayerError("PLAYER_EXCEPTION", msg);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

                titleText.setText(episode.getName());

                Telemetry.updateCurrentScreen("EPISODE_PAGE",episodeName,contentId, "EPISODE");

                // A resolution restart does not count as a new view.
                if(!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("type", "brightcove".toLowerCase());
                    eventInfo.put("source", parentPage);
                    if (!TextUtils.isEmpty(campaignId)) {
                        eventInfo.put("title", campaignTitle);
                        eventInfo.put("campaign_id", campaignId);
                    }

                    Telemetry.logEvent(getApplicationContext(), "VIDEO_VIEWS", episode.getTelemetryData() == null ? "" : episode.getTelemetryData().getEnName(), episode.getId(), "EPISODE", rowId, "success", "", eventInfo, getSessionJson());
                }
            } else {

                // With no episode id, the campaign title or "Episode" is shown as "... does not
                // exist".
                String title = !campaignTitle.equals("") ? campaignTitle : "Episode";
                errorText.setText(title + " does not exist");
                setErrorVisibility(View.INVISIBLE,View.VISIBLE,View.INVISIBLE);
                if(!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {
                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("type", "brightcove".toLowerCase());
                    eventInfo.put("source", parentPage);
                    if (!TextUtils.isEmpty(campaignId)) {
                        eventInfo.put("title", campaignTitle);
                        eventInfo.put("campaign_id", campaignId);
                    }
                    Telemetry.logEvent(getApplicationContext(), "VIDEO_VIEWS", title, getIntent().getExtras().getString("episode_id"), "EPISODE", rowId, "failure", title + " does not exist", eventInfo, getSessionJson());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void reportPlayerError(String event,String playerError)  throws  Exception {

        JSONObject playerInfo = null;
        // Player data is attached only once PlayerInfo exists.
        if(layoutListener!=null) {
            playerInfo = layoutListener.getPlayerData();
        }
        Telemetry.logEventWithAllExtras(getApplicationContext(), event, episode.getTelemetryData().getEnName(), episode.getId(), "EPISODE", 0L, "failure", "brightcove", "6.2.2", playerError,"Error during initialization",new JSONObject().put("type","brightcove".toLowerCase()).put("player_version","6.2.2") ,0,playerInfo,getSessionJson());
    }

    /**
     * The catalog failed again after the retry: playback stops and the loading view goes.
     */
    private void resetPlayer() {
        // Stops playback and hides the loading bar, leaving the screen as it is.
        baseVideoView.stopPlayback();
        setLoadingVisible(false);
    }

    /** The downloaded copy is removed (confirmed in the remove dialog, or cancelled in the progress dialog). */
    @Override
    public void onRemoveConfirmed(String episodeId) {
        // If removing throws, the download state is left as it was.
        try {
            // If removing throws, the download state stays as it was.
            this.downloadQueue.deleteDownload(episodeId, "EPISODE_PAGE");
            // 905 makes the next download click offer the options dialog again.
            this.setDownloadState(false, 905, getString(R.string.download_download));
        } catch (Exception e) {

        }
    }

    private void checkReadyState(boolean fromError) {
        // The first call only counts. From the second on, with actionBarHidden (from the base
        // activity) and no pilot, it starts the player if the activity is started and sets
        // isLikeLoaded so didSetVideo can start it too; otherwise it hides the loading bar.
        pendingSeekPosition++;
        if(pendingSeekPosition>=2) {
            if(actionBarHidden) {
                if(!pilotActive) {
                    if(isRelatedLoaded) {
                        baseVideoView.seekTo(baseVideoView.getCurrentPosition());
                        baseVideoView.start();
                    }
                    isLikeLoaded = true;
                }

            } else {
                setLoadingVisible(false);
            }
        }
        // An error, or renditions found without pilot data, hides the loading bar whatever the
        // count.
        if(fromError) {
            setLoadingVisible(false);
        }

    }


    @Override
    public void onWatchlistToggle() {
        // Without a network the flag stays and a toast appears.
        if(utilities.AppUtils.isNetworkAvailable(this)) {
            // Flipped before the request, which sends the new value; onFailure in toggleWatchlist
            // flips it back.
            addedToWatchlist =!addedToWatchlist;
            toggleWatchlist();
            updateWatchlistState();
        } else {
            Toast.makeText(this,getString(R.string.global_no_internet_connection),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDownloadAction(int action) {
        switch (action) {
            // 905 removes the download, 901 resumes it and 902 pauses it; other codes do nothing.
            case 905:
                onRemoveConfirmed(episode.getId());
                break;
            case 901:
                offlineDownloader.resumeDownload(Integer.parseInt(episode.getId()), "EPISODE_PAGE");
                // The label gets the stored progress, for example "Downloading 45%".
                setDownloadState(true, 901, getString(R.string.download_downloading)+getDownloadProgressText());
                break;
            case 902:
                offlineDownloader.pauseDownload(Integer.parseInt(episode.getId()), "EPISODE_PAGE");
                setDownloadState(true, 902, getString(R.string.download_paused_lbl)+getDownloadProgressText());
                break;
        }
    }


    public void setPlaybackPosition(String playbackPosition) {
        // Stored in currentUrl; sendLimitFailureEvent reports it as component_name.
        this.currentUrl = playbackPosition;
    }


    public String getPlaybackPosition() {
        return currentUrl;
    }


    public void setVideoUrl(String videoUrl) {
        // Stored in pendingAction; sendLimitFailureEvent reports it as message.
        this.pendingAction = videoUrl;
    }


    public String getVideoUrl() {
        return pendingAction;
    }


    public void switchToLandscape() {
        // SENSOR_LANDSCAPE allows either landscape side. The listener is created once and enabled
        // again on later calls.
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        orientationState = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
        if(orientationListener==null) {
            initOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }


    public void switchToPortrait() {
        // Portrait locks the screen upright; the listener later releases the lock once the device
        // is turned.
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationState = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
        if(orientationListener==null) {
            initOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }
    ImageView moreIcon;
    LinearLayout optionsLayout;
    Video video;
    List mediaList;
    LinearLayout secondaryLayout;
    ArrayList<RelatedItem> relatedItems = new ArrayList<>();
    boolean pausedByUser = false;
    boolean isRotationLocked = false;
    private Uri pendingUri = null;
    private void initOrientationListener(boolean watchingRotation){
        // Orientation is in degrees, 0 with the device upright; about 90 and 270 are the two
        // landscape holds.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // After a forced orientation change, waits until the device is actually turned
                // to that orientation and back before releasing the lock to the system rotation setting.
                //CASE1, CHANGE ORIENTATION FROM LANDSCAPE TO PORTRAIT
                if(orientationState!=null&&orientationState== SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES && (orientation>=60&&orientation<=120 || orientation>=240&&orientation<=300)){
                    orientationState = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD;

                }else if(orientationState!=null&&orientationState== SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD && (orientation>=0&&orientation<=40||orientation>=320)){
                    // ACCELEROMETER_ROTATION 1 means system auto-rotate is on; only then is the
                    // lock released to UNSPECIFIED. With auto-rotate off the forced orientation
                    // stays.
                    boolean autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
                    if (autoRotateOn) {
                        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


                    }

                    // Back to idle, and the listener disables itself until the next forced
                    // rotation.
                    orientationState = null;
                    orientationListener.disable();
                }

                //------CASE2 , CHANGE ORIENTATION PORTRAIT TO LANDSCAPE
                else if(orientationState!=null&&orientationState== SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES && (orientation>=300&&orientation<=359||orientation>=0&&orientation<=45)){
                    // Forced portrait: the device has been held upright (300–359 or 0–45), so the
                    // listener now waits for it to turn to landscape.
                    orientationState = SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD;

                }else if(orientationState!=null&&orientationState== SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD && (orientation<=300&&orientation>=240||orientation<=130&&orientation>=60)){
                    // Turned to landscape, 240–300 or 60–130 degrees; the release lets the system
                    // rotate the screen.
                    boolean autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
                    if (autoRotateOn) {
                        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


                    }

                    orientationState = null;
                    orientationListener.disable();
                }


            }
        };
        if(watchingRotation){
            orientationListener.enable();
        }
    }


    public void likeEpisode(){
        // isLiked, already flipped by the caller, is sent as "1" or "0"; args[0] is the path and
        // args[1] the body.
        String [] args = ApiHelper.buildLikeRequest(this.episode.getCategoryId(),this.episode.getSeriesId(),this.episode.getSeasonId(),this.episode.getId(),isLiked?"1":"0");

        // Tagged like_episode_api: success goes to handleLikeResponse and failure reverts the flip
        // in onApiFailure.
        apiFetcher.post(this, "http://api-services.streaming.example/v2", args[0], args[1], this, "like_episode_api", false, episode,"LIKE");
    }

    @Override
    public void reportAdViewed() {
        //report that the ad unit has been viewed
        apiFetcher.post(this, "http://api-services.streaming.example/v2", "/api/unit/viewed", "ad_campaign_id="+adCampaignId+"&ad_unit_id="+adUnitId, this, "AD_UPDATE_STATUS_API", false, episode,"AD_UNIT_VIEWED");
    }

    public void toggleWatchlist(){
        Map<String,Object>fields = new HashMap<>();
        fields.put("category_id",episode.getCategoryId());
        fields.put("series_id",episode.getSeriesId());
        fields.put("season_id",episode.getSeasonId());
        fields.put("episode_id",episode.getId());
        // Sends the current addedToWatchlist flag; the local state below follows the server's
        // answer, not this value.
        fields.put("watchlist",addedToWatchlist?"1":"0");

        episodeApi.updateWatchlist(fields).enqueue(new retrofit2.Callback<customobjects.responces.PutWatchList>() {
            // Start time of the call; telemetry reports the elapsed time as latency.
            long call_time=System.currentTimeMillis();
            @Override
            public void onResponse(retrofit2.Call<customobjects.responces.PutWatchList> call, retrofit2.Response<customobjects.responces.PutWatchList> response) {
                try {
                    customobjects.responces.PutWatchList item = response.body();
                    Log.i("dldldlas", "1=========" + call.request().url());
                    Log.i("dldldlas", "2=========" + new Gson().toJson(response.body()));
                    // Only a success with a loaded EpisodeBean updates the bean, the message and
                    // the download record.
                    if (item != null && item.getStatus().equals("success") && episodeBean != null) {

                        // The server's watchlist value, not the sent one, decides which message
                        // and telemetry follow.
                        if (item.getWatchlist().equals("0")) {
                            episodeBean.setAddToWatchList("0");
                            showWatchlistToast(false);
                            Telemetry.logEvent(BrightCoveEpisodeActivity.this.getApplicationContext(),"WATCHLIST", "REMOVED", episodeBean.getmId(), "EPISODE", System.currentTimeMillis() - call_time, "success", "", new JSONObject().put("source","EPISODE_PAGE").put("episode_name",episodeBean.getTelemetryData().getEnName()), getSessionJson());
                            downloadQueue.updateWatchlistStatus(episode.getId(), "0");

                        } else {
                            episodeBean.setAddToWatchList("1");
                            showWatchlistToast(true);

                            Telemetry.logEvent(BrightCoveEpisodeActivity.this.getApplicationContext(),"WATCHLIST", "ADDED", episodeBean.getmId(), "EPISODE", System.currentTimeMillis() - call_time, "success", "", new JSONObject().put("source","EPISODE_PAGE").put("episode_name",episodeBean.getTelemetryData().getEnName()), getSessionJson());
                            downloadQueue.updateWatchlistStatus(episode.getId(), "1");

                        }
                    }
                }catch(Exception e){}
                // A non-2xx answer is logged as an API error with its code and URL.
                if(response!=null && !response.isSuccessful()){
                    String error_msg = AppUtils.getErrorMessage(BrightCoveEpisodeActivity.this.getApplicationContext(),response);
                    Telemetry.logApiError(getApplicationContext(),"API_ERROR", "API_ERROR", System.currentTimeMillis() - call_time, "API_ERROR", error_msg, response.code(),call.request().url().toString(), "UPDATE_WATCHLIST", "put");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<customobjects.responces.PutWatchList> call, Throwable error) {
                // A network failure reverts the flip made in onWatchlistToggle and repaints the
                // icons.
                addedToWatchlist = !addedToWatchlist;
                updateWatchlistState();
                Telemetry.logApiError(getApplicationContext(),"API_ERROR", "API_ERROR", System.currentTimeMillis() - call_time, "API_ERROR", error.getMessage(), -1,call.request().url().toString(), "UPDATE_WATCHLIST", "put");
            }
        });
    }

    int screenWidth;
    int screenHeight;
    private void positionShareBar(){
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        int padding = (int) AppUtils.dpToPx(this, 25f);
        int height = (int) AppUtils.dpToPx(this, 90f);
        int statusBar = (int) AppUtils.dpToPx(this, 50f);
        // The longer screen side is used, so the bar is placed the same way in either orientation.
        int width = display.widthPixels > display.heightPixels ? display.widthPixels : display.heightPixels;
        // For 1920 px at 3× density: 1920 − (150 + 75) = 1695 px top margin, with a 270 px high
        // bar.
        int newTopMargin = width - (statusBar + padding);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(0, newTopMargin, 0, 0);
        cancelCommentsButton.setLayoutParams(layoutParams);
    }

    private void updateOverlayVisibility(){
        // The back-to-video button shows only while the player is hidden and the comments page is
        // loaded.
        if(brightcoveContainer.getVisibility()==View.GONE && contentSubtitle.startsWith(baseUrl)) {
                cancelCommentsButton.setVisibility(View.VISIBLE);
        }else{
            hideOverlay();
        }
    }
    private void hideOverlay(){
        cancelCommentsButton.setVisibility(View.GONE);
    }

    private void showInfo(){
        // Resumes playback only if the user had not paused and the up-next panel is not showing;
        // during an ad, only a paused ad resumes.
        if(!pausedByUser && upNextContainer.getVisibility()!= View.VISIBLE){
            if (isAdMode) {
                if (isAdPaused && adsManager != null) {

                    adsManager.resume();
                }

            } else {
                baseVideoView.getEventEmitter().emit(EventType.PLAY);
            }
        }

        ApiHelper.resumeUpNext(BrightCoveEpisodeActivity.this, upNextContainer, downloadProgressBar, progressAnimator, episode, baseVideoView.isFullScreen(),episodeStatus,appSettings);
        hideOverlay();
        brightcoveContainer.setVisibility(View.VISIBLE);
        if(episodeDetailsContainer != null){
            episodeDetailsContainer.setVisibility(View.VISIBLE);
        }
        // Portrait is locked again and the listener re-enabled; the keyboard listener had disabled
        // it.
        switchToPortrait();
        // Posted so the scroll to the top runs after the player is laid out again.
        bottomScrollView.post(new Runnable() {
            @Override
            public void run() {
                bottomScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });


    }
    private void tintActionIcons () {
        // The restricted color and default labels for every bottom action, plus the more button.
        bottomLikesIcon.setColorFilter(geoRestrictedColor);
        bottomLikesLabel.setText(getString(R.string.global_like));
        bottomLikesLabel.setTextColor(geoRestrictedColor);
        bottomShareIcon.setColorFilter(geoRestrictedColor);
        bottomShareText.setText(getString(R.string.global_share));
        bottomShareText.setTextColor(geoRestrictedColor);
        downloadActionIcon.setColorFilter(geoRestrictedColor);
        downloadLabel.setText(R.string.download_download);
        downloadLabel.setTextColor(geoRestrictedColor);
        bottomWatchlistIcon.setColorFilter(geoRestrictedColor);
        bottomWatchlistText.setText(getString(R.string.player_watchlist));
        bottomWatchlistText.setTextColor(geoRestrictedColor);
        moreButton.setColorFilter(geoRestrictedColor);
    }
    private void updateLikeState () {
        if (isLiked) {
            likeButton.setColorFilter(activeTint);
            bottomLikesIcon.setColorFilter(activeTint);
            bottomLikesLabel.setText(getString(R.string.global_liked));
        } else {
            // A null filter removes the tint.
            likeButton.setColorFilter(null);
            bottomLikesIcon.setColorFilter(null);
            bottomLikesLabel.setText(getString(R.string.global_like));
        }
    }
    private void updateWatchlistState () {
        if (addedToWatchlist) {
            watchlistButton.setColorFilter(activeTint);
            bottomWatchlistIcon.setColorFilter(activeTint);
            bottomWatchlistText.setText(getString(R.string.player_in_watchlist));
        } else {
            watchlistButton.setColorFilter(null);
            bottomWatchlistIcon.setColorFilter(null);
            bottomWatchlistText.setText(getString(R.string.player_watchlist));
        }
    }

    private void setDownloadState (boolean downloadedOrDownloading, String downloadState) {
        // Active tint for downloading or downloaded, none otherwise; the label is set either way.
        if (downloadedOrDownloading) {
            downloadIcon.setColorFilter(activeTint);
            downloadActionIcon.setColorFilter(activeTint);
        } else {
            downloadIcon.setColorFilter(null);
            downloadActionIcon.setColorFilter(null);
        }
        downloadLabel.setText(downloadState);
    }
    private void showControls(){
        actionBarLayout.setVisibility(View.VISIBLE);
    }

    private void hideControls () {
        actionBarLayout.setVisibility(View.GONE);
    }
    @Override
    protected void onControlsHidden () {
        // hideActionBar, when set, keeps the action bar visible.
        if(!hideActionBar) {
            getSupportActionBar().hide();
        }
        actionBarShown = false;
        updateControlsVisibility();

    }
    private void showActionBarWithRewind () {
        actionBarShown = true;
        getSupportActionBar().show();
        updateControlsVisibility();
        // Above 10050 ms the rewind button is tagged REWIND_ENABLED, which lets a short rewind go
        // back to 0.
        if (baseVideoView.getCurrentPosition() > 10050) {
            rewindButton.setImageResource(R.drawable.rwd);
            rewindButton.setTag("REWIND_ENABLED");
        } else {
            rewindButton.setImageResource(R.drawable.rwd_dim40);
            rewindButton.setTag("REWIND_DISABLED");
        }
    }

    private void updateControlsVisibility () {
        // controlsDisabled, from the base activity, hides both the bar and the overlay.
        if(controlsDisabled){
            getSupportActionBar().hide();
            contentLayout.setVisibility(View.GONE);
            return;
        }
        // The overlay shows only with the loading bar gone, the controls shown and the
        // end-of-video bar not visible.
        if (loadingBar.getVisibility() == View.GONE &&
                actionBarShown && actionBarLayout.getVisibility() != View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setLoadingVisible(boolean visible ) {
        // Only a change of value touches the view.
        if (isAutoPlay != visible) {
            isAutoPlay = visible;
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        }
    }
    private void setErrorVisibility (int keepOrNotFlag, int errorTextVisbility, int errorLayoutVisiblity) {
        // keepOrNotFlag is not applied.
        errorText.setVisibility(errorTextVisbility);
        errorLayout.setVisibility( errorLayoutVisiblity);
    }
    private void shareEpisode(){
        if (episode == null){
            return;
        }
        // Tracking is turned off before the share sheet opens.
        Telemetry.disableTracking();
        // Link is the short-link domain preference plus the episode's shorten token.
        String shortCode = AppUtils.getPreference(this, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://streaming.example/");
        shortCode+=episode.getShortenToken();

        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("ButtonClick").setAction("Share").setLabel(shortCode).build());

        String episodeTitle  = episode.getName();
        try {
            // The series name is added unless the title already starts with it; series "S" and
            // name "Ep 1" become "S Ep 1".
            if (!episode.getName().startsWith(episode.getSeriesName())) {
                episodeTitle = episode.getSeriesName() + " " + episode.getName();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // onStop uses these to log EPISODE_SHARE with the time since this moment.
        isBackPressed = true;
        lastUpdateTimestamp = System.currentTimeMillis();
        // pendingUri holds the saved image if prepareShareImage stored one; otherwise it is
        // whatever it was before.
        AppUtils.shareWithAnalytics(this, "Watch " + episodeTitle + " on VideoHub ", episodeTitle + " " + shortCode,pendingUri,episodeBean.getmId(),episodeBean.getmName());
    }
    private boolean hasStoragePermission () {

        // Returns true only when the permission is already granted; otherwise it asks and returns
        // false, and the answer arrives in onRequestPermissionsResult with code 101.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // After an earlier denial, a snackbar explains first and its OK button asks again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(BrightCoveEpisodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Snackbar snackbar = Snackbar.make(getRootView(), R.string.global_storage_permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.global_ok, new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            Telemetry.disableTracking();
                            ActivityCompat.requestPermissions(BrightCoveEpisodeActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    });
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            Button button = (Button) view.findViewById(R.id.snackbar_action);
            Typeface demiBoldFonts = utilities.TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", BrightCoveEpisodeActivity.this);
            Typeface boldFonts = utilities.TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", BrightCoveEpisodeActivity.this);
            textView.setTypeface(demiBoldFonts);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            textView.setMaxLines(5);
            button.setTypeface(boldFonts);
            button.setTextSize(16);
            view.setBackgroundColor(getResources().getColor(R.color.mprimary));
            snackbar.show();
            return false;

        }
        Log.i("d0d0d0", "ctivityCompat.requestPermissions=======================");
        Telemetry.disableTracking();
        // A first request goes straight to the system dialog.
        ActivityCompat.requestPermissions(BrightCoveEpisodeActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                101);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            // Granted: the image is saved and then shared. Denied: the share goes ahead without a
            // new image.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("d0d0d0", "onRequestPermissionsResult=======================" + hasStoragePermission());
                if (hasStoragePermission()) {
                    prepareShareImage();
                }
            } else {
                shareEpisode();
            }
        }
    }

    private void showFallbackEpisode(){
        // The restricted episode gets gray actions, its title and the comments page, and the error
        // layout is shown.
        tintActionIcons();
        titleText.setText(episode.getName());
        commentWebView.loadDataWithBaseURL(baseUrl, headerHtml + episode.getMappingUrl()+footerHtml, "text/html", null, null);
        setErrorVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);

    }

    @Override
    public View getRootView () {
        return playerContainer;
    }


    private void bindEpisodeDetails(){

        // Starts watch-time tracking for this episode id.
        appSettings.start(episode.getId(), "EPISODE");

        titleText.setText(episode.getName());
        // Any value other than "0" counts as liked or in the watchlist.
        isLiked = !episode.getIsLiked().equals("0");
        addedToWatchlist = !episode.getAddedToWatchlist().equals("0");
        updateLikeState();
        updateWatchlistState();
        commentWebView.loadDataWithBaseURL(baseUrl, headerHtml + episode.getMappingUrl()+footerHtml, "text/html", null, null);

        // Needs encryptedVideoFiles, which loadEpisodeDetails fills before calling this.
        refreshDownloadState();
        NextEpisode next=episode.getNextEpisode();

        if(episode.getNextEpisode()!=null){
            episodeDescriptionView.setText(next.getName());
            episodeTitleView.setText(next.getName());
            // Only the first "00:" is removed, so "00:12:30" becomes "12:30".
            durationText.setText(next.getDuration().replaceFirst("00:",""));
            Glide.with(BrightCoveEpisodeActivity.this)
                    .load(next.getImageUrl())
                    .override(savedWidth,savedHeight)
                    .centerCrop()

                    .into(nextEpisodeImage);
        }


        setErrorVisibility(View.INVISIBLE,View.INVISIBLE, View.VISIBLE);

        // The player listeners are registered each time details are bound.
        registerPlayerListeners();
    }


    private void prepareShareImage(){

        if(episode==null){
            return;
        }
        Log.i("dpdpdp123", "storeImage========      =======" + episode.getImageUrl());
        // Glide loads the bitmap, the AsyncTask saves it off the UI thread, and onPostExecute
        // starts the share on the UI thread.
        Glide.with(this).asBitmap().load(episode.getImageUrl()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> glideTransition) {
                if (bitmap != null) {
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            // Raw AsyncTask types; both helper methods take and return Void.
                            return storeImage((Void[])params);
                        }
                        @Override
                        protected void onPostExecute(Object o) {
                            onImageStored((Void) o);
                        }

                        protected Void storeImage(Void... params) {
                            // The saved file's Uri becomes the image passed to the share.
                            pendingUri = ApiHelper.saveBitmap(BrightCoveEpisodeActivity.this, bitmap);
                            return null;
                        }
                        protected void onImageStored(Void v) {
                            super.onPostExecute(v);
                            shareEpisode();
                        }
                    }.execute(new Void[0]);


                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });

    }
    LinearLayout detailsLayout;
    ImageView toggleIcon;
    LinearLayout downloadLayout;
    LinearLayout addWatchlistLayout;
    TextView helpDownloadLabel;

    private void showPopupControls() {
        captionQualityLayout.setVisibility(View.VISIBLE);
        // The caption row, the toolbar and the media controller are hidden under the panel.
        if (captionRow.getVisibility() == View.VISIBLE)
            captionRow.setVisibility(View.GONE);
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        }
        if (mediaController.isShowing())
            mediaController.hide();


        ImageView closeButton = (ImageView) findViewById(R.id.rl_popup_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopupControls();
            }
        });

        LinearLayout ll_quality = (LinearLayout) findViewById(R.id.ll_quality);
        TextView txtQuality = (TextView) findViewById(R.id.txt_quality);
        // With no chosen label, it comes from the stored index. An out-of-range index falls back
        // to 0, and -1 there means "Auto"; otherwise the height gets a "p", as in "720p". Offline
        // playback shows "AUTO".
        if (TextUtils.isEmpty(mediaUrl)) {

            int selectedValue = AppUtils.getIntPref(this, getString(R.string.setting),
                    "brightcove_resolution", 0);

            if (resolutions != null) {
                if (selectedValue >= resolutions.size()) selectedValue = 0;
                if (autoResolution) {
                    mediaUrl = "AUTO";
                } else {
                    if (resolutions.get(selectedValue).getResolution().intValue() == -1)
                        mediaUrl = "Auto";
                    else
                        mediaUrl = resolutions.get(selectedValue).getResolution() + "p";
                }
            }
        }

        txtQuality.setText(String.format(getString(R.string.player_quality_n_s), mediaUrl));

        String subtitleValueStr = "OFF";
        LinearLayout ll_caption = (LinearLayout) findViewById(R.id.ll_caption);
        TextView txtCaption = (TextView) findViewById(R.id.txt_caption);
        // Captions on show "ON", or "English" when the language is en-US.
        Boolean isCaptionEnabled = baseVideoView.getClosedCaptioningController().isCaptioningEnabled();
        if (isCaptionEnabled) {
            subtitleValueStr = "ON";
            Log.i("hahaha123", "=================================2" + subtitleLanguage);
            if (subtitleLanguage.equals("en-US"))
                subtitleValueStr = "English";
        }

        txtCaption.setText(String.format(getString(R.string.player_caption_n_s), subtitleValueStr));

        // The caption option exists only when caption tracks were added.
        if (captionTrackCount > 0) {
            ll_caption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        baseVideoView.getClosedCaptioningController().showCaptionsDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            ll_caption.setVisibility(View.VISIBLE);
        } else
            ll_caption.setVisibility(View.GONE);

        ll_quality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resolutions.size() > 0) {
                    Integer selectedQuality;
                    // A resolution from the intent is preselected; otherwise the stored
                    // preference.
                    if (selectedIndex > -1) {
                        selectedQuality = selectedIndex;
                    } else {
                        if (autoResolution) {
                            // Offline playback offers only the auto entry.
                            resolutions.clear();
                            resolutions.add(new RelatedItem(-1, "", "", ""));
                            selectedQuality = AppUtils.getIntPref(BrightCoveEpisodeActivity.this, getString(R.string.setting),
                                    "brightcove_resolution", 0);
                        } else {
                            selectedQuality = AppUtils.getIntPref(BrightCoveEpisodeActivity.this, getString(R.string.setting),
                                    "brightcove_resolution", 0);
                        }
                    }

                    ResolutionDialog resolutionDialog = ResolutionDialog.newInstance(resolutions, selectedQuality);
                    resolutionDialog.show(getSupportFragmentManager(), ResolutionDialog.class.getName());
                }

            }
        });

    }

    private void hidePopupControls() {
        // Mirrors onPanelDismissed: the panel closes and playback resumes.
        captionQualityLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        baseVideoView.start();
        hideActionBar = false;
        onControlsHidden();
    }

    private void reportSeekBack(int oldPosition) {
        try {
            // The reported seek time is the position before the rewind.
            Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "REWIND", episode.getId(), "EPISODE", 0L, "success", "",
                    new JSONObject().put("episode_name", episode.getTelemetryData().getEnName()).put("type", "brightcove".toLowerCase()).put("player_seek_time", oldPosition),
                    getSessionJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Download Functionality ====================

    /**
     * Refresh the download icon and label from the current download state.
     */
    private void refreshDownloadState() {
        // The state is read from the download database.
        int state = downloadQueue.getDownloadState(downloadManager, episode.getId());
        // With no download renditions, the icon is grayed and the plain label set.
        if(encryptedVideoFiles.size() > 0) applyDownloadStatus(state, null);
        else{
            downloadIcon.setColorFilter(iconTint);
            downloadActionIcon.setColorFilter(iconTint);
            downloadLabel.setText(getString(R.string.download_download));
        }
    }

    /**
     * Update the download UI based on current state.
     * @param state the download state code (900 queued, 901 downloading, 902 paused, 903 downloaded)
     * @param statusText optional progress text; when null the current progress text is used
     */
    private void applyDownloadStatus(int state, String statusText) {
        switch (state) {
            case 900:
                setDownloadState(true, state, getString(R.string.download_queued_lbl));
                break;
            case 901:
                // Without text the stored progress is used, for example " 45%".
                if (statusText == null) {
                    statusText = getDownloadProgressText();
                }
                setDownloadState(true, state, getString(R.string.download_downloading) + statusText);
                break;
            case 902:
                if (statusText == null) {
                    statusText = getDownloadProgressText();
                }
                setDownloadState(true, state, getString(R.string.download_paused_lbl) + statusText);
                break;
            case 903:
                // A finished download closes any open interrupt dialog, which no longer applies.
                InterruptDownloadDialog dialog = (InterruptDownloadDialog) getSupportFragmentManager().findFragmentByTag(InterruptDownloadDialog.class.getName());
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismiss();
                }
                setDownloadState(true, state, getString(R.string.download_downloaded));
                break;
            default:
                // Any other code, -900 and 905 among them, shows the plain download label.
                setDownloadState(false, state, getString(R.string.download_download));
                break;
        }
    }

    /**
     * Update the download button and remember the download state.
     *
     * @param enabled    true to show the active look, false for normal
     * @param state      the download state code
     * @param statusText label text to show
     */
    private void setDownloadState(boolean enabled, int state, String statusText) {
        setDownloadState(enabled, statusText);
        // downloadMenuClickListener reads this code.
        downloadState = state;
    }

    /**
     * Start the download process by queuing for offline download.
     *
     * @param relatedItem The resolution item to download
     */
    @Override
    public void startDownload(RelatedItem relatedItem, String qualityStr) {
        try {

            // Each request carries the app language and the episode's telemetry name.
            String langCode = unnamed.DeviceInfo2.getLanguageCode(this);
            String videoToken = relatedItem.getUrl();
            // The height plus "p", as in "720p".
            String videoResolution = relatedItem.getResolution() + "p";
            // collect the writable external storage paths
            File[] callFiles = ContextCompat.getExternalFilesDirs(this, null);
            List apiResponse = new ArrayList<>();
            for (File file : callFiles) {
                if (file != null && file.canWrite())
                    apiResponse.add(file.getPath());
            }

            // get the selected storage location
            int selectedItemPosition = AppUtils.getIntPref(this, getString(R.string.setting),
                    "storage_location", 0);
            // change it to index 0 if out of bounds
            if (apiResponse.size() <= selectedItemPosition)
                selectedItemPosition = 0;

            // With no writable storage only a toast appears and nothing is queued.
            if (apiResponse.size() == 0) {
                Toast.makeText(this, R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
            } else {
                String path = (String) apiResponse.get(selectedItemPosition);
                File dir = new File(path + File.separator + "offline");

                if (!dir.exists())
                    dir.mkdir();

                // A timestamp to the millisecond names the video file; the image gets an "a"
                // prefix and each caption "b" plus its index.
                String csfId = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault()).format(new Date());

                // true when another download is already running
                boolean isQueued = videodownloadmanager.DownloadPreferences.getInstance(this).hasActiveDownload();

                // Type 1 for the video; the image and captions use type 0.
                unnamed.DownloadRequest videoDownloadRequest = new unnamed.DownloadRequest(videoToken,
                        dir.getAbsolutePath(), csfId, 1, Integer.parseInt(
                                episode.getId()), episode.getName(), false, videoResolution, langCode, episode.getTelemetryData().getEnName());

                // -1 means the video was not queued; then no download record is written.
                long enqueue = offlineDownloader.enqueue(videoDownloadRequest);

                unnamed.DownloadRequest imageDownloadRequest = new unnamed.DownloadRequest(episode.getImageUrl(),
                        dir.getAbsolutePath(), "a" + csfId, 0, Integer.parseInt(
                                episode.getId()), episode.getName(), false, "", langCode, episode.getTelemetryData().getEnName());

                // also queue the episode's companion file
                offlineDownloader.enqueue(imageDownloadRequest);

                // queue every caption file and collect their formats in a json array
                JSONArray captions = new JSONArray();
                // Each caption is queued and its type and language stored, so offline playback can
                // attach them.
                if(captionSources != null) {
                    int i = 0;
                    for (Object capObject : captionSources) {
                        Pair cap = (Pair) capObject;
                        unnamed.DownloadRequest captionDownloadRequest = new unnamed.DownloadRequest(
                                cap.first.toString(), dir.getAbsolutePath(), "b" + i + csfId, 0,
                                Integer.parseInt(episode.getId()), episode.getName(), false, "", langCode,
                                episode.getTelemetryData().getEnName());
                        offlineDownloader.enqueue(captionDownloadRequest);
                        BrightcoveCaptionFormat captionFormat = (BrightcoveCaptionFormat) cap.second;
                        JSONObject captionObject = new JSONObject();
                        captionObject.put("type", captionFormat.type());
                        captionObject.put("language", captionFormat.language());
                        captions.put(captionObject);
                        i++;
                    }
                }

                if (enqueue != -1L) {
                    // record the download, in the order of the download table's columns (duration,
                    // description, image, path, captions, ids, watched, liked, watchlist, likes,
                    // comments, share token, quality, storage, English name)
                    downloadQueue.saveDownload(csfId, episode.getId(), episode.getName(), episode.getVideoDuration(),
                            episode.getDescription(), episode.getImageUrl(), AppUtils.buildEpisodeApiPath(episode.getCategoryId(), episode.getSeriesId(), episode.getSeasonId(),
                                    episode.getId()),
                            captions.toString(), "0", currentFilter, episode.getIsLiked(),
                            episode.getAddedToWatchlist(), episodeBean.getmLikeCount(), episodeBean.getmCommentCount(),
                            episode.getShortenToken(), qualityStr, "" + selectedItemPosition,
                            episode.getTelemetryData().getEnName());
                    // notify the user
                    if (isQueued) {
                        AppUtils.showMessage(this, playerContainer,
                                getString(R.string.download_queued_for_download));
                        setDownloadState(true, 900, getString(R.string.download_queued_lbl));
                    } else {
                        AppUtils.showMessage(this, playerContainer,
                                getString(R.string.download_saving_to_my_downloads));
                        setDownloadState(true, 901,
                                getString(R.string.download_downloading) + " 0%");
                    }
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The resume-play tooltip shows once, in portrait only.
                        if (AppUtils.getBooleanPreference(BrightCoveEpisodeActivity.this,
                                getString(R.string.setting), "SHOW_DOWNLOAD_RESUME_PLAY_HELP_TOOLTIP", true)) {
                            helpDownloadTooltipLabel.setText(getString(R.string.download_help_option_text));
                            showHelpTooltip(helpDownloadContainer, "SHOW_DOWNLOAD_RESUME_PLAY_HELP_TOOLTIP",
                                    "DOWNLOAD_FUNCTIONALITY_OPTIONS");
                        }
                    }

                    // The event duration is the time since the download button was tapped.
                    Telemetry.logEvent(getApplicationContext(), "VIDEO_DOWNLOAD", "QUEUE", episode.getId(), "EPISODE",
                            System.currentTimeMillis() - downloadRequestTime, "success", "", new JSONObject().put("episode_name", episode.getTelemetryData().getEnName()).put("source", "EPISODE_PAGE").put("res", videoResolution), getSessionJson());
                    analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("VideoDownloadRequests").setAction(episode.getTelemetryData().getEnName() + " - " + videoResolution).build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void filterResolutions() {
        // Sorts by height ascending before removing duplicates.
        Collections.sort(resolutions, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByResolution((RelatedItem) o1, (RelatedItem) o2);
            }

            public int compareByResolution(RelatedItem p1, RelatedItem p2) {
                return p1.getResolution().compareTo(p2.getResolution());
            }
        });
        String uniqueStr = "";
        ArrayList<RelatedItem> uniqueRenditions = new ArrayList<>();
        // Index 0 is the auto entry, which startPlayback treats as adaptive playback.
        uniqueRenditions.add(new RelatedItem(-1, -1, "", "auto", "", ""));
        for (int i = 0; i < resolutions.size(); i++) {
            RelatedItem rendition = resolutions.get(i);
            // Keeps one https rendition per height; heights 720, 360, 360, 240 give auto, 240,
            // 360, 720.
            if (!uniqueStr.contains(rendition.getResolution().toString()) && rendition.getUrl().contains("https://")) {
                uniqueStr += rendition.getResolution() + ",";
                uniqueRenditions.add(rendition);
            }
        }
        // The list is replaced, not edited in place.
        resolutions = uniqueRenditions;
    }

    @Override
    public void onResolutionSelected(int selectedQuality, String name) {
        // Offline playback ignores resolution choices.
        if (autoResolution) {
            return;
        }

        try {
            JSONObject properties = new JSONObject().put("episode_name", episode.getTelemetryData().getEnName()).put("res", name).put("type", "brightcove".toLowerCase());
            Telemetry.logEvent(getApplicationContext(), "VIDEO_ACTION", "RESOLUTION_TOGGLE", episode.getId(), "EPISODE", 0L, "success", "", properties, getSessionJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The screen's pending analytics event is sent before this instance finishes.
        Telemetry.postScreenEvent(getApplicationContext());
        // Changing resolution restarts this activity for the same episode and passes the choice in
        // extras. Most keys are lowercased, so "CATEGORY_ID" is stored as "category_id", but
        // "PARENT_PAGE", "FROM_SAME_ACTIVITY" and "IS_OFFLINE_VIDEO" keep their case, and the
        // receiver must read those exact spellings.
        Intent intent = new Intent(this, BrightCoveEpisodeActivity.class);
        // Most keys are lowercased, so "CATEGORY_ID" is stored as "category_id"; "PARENT_PAGE",
        // "FROM_SAME_ACTIVITY" and "IS_OFFLINE_VIDEO" keep their case and must be read with those
        // spellings.
        Bundle bundle = new Bundle();
        bundle.putString("PARENT_PAGE", parentPage);
        bundle.putBoolean("FROM_SAME_ACTIVITY", true);
        bundle.putString("CATEGORY_ID".toLowerCase(), episode.getCategoryId());
        bundle.putString("SERIE_ID".toLowerCase(), episode.getSeriesId());
        bundle.putString("season_id".toLowerCase(), episode.getSeasonId());
        bundle.putString("episode_id".toLowerCase(), episode.getId());
        bundle.putInt("SELECTED_RESOLUTION_FROM_INTENT".toLowerCase(), selectedQuality);
        bundle.putString("SELECTED_RESOLUTION_STRING_FROM_INTENT".toLowerCase(), name);
        bundle.putBoolean("AUTO_PLAY".toLowerCase(), true);
        bundle.putBoolean("IS_FULLSCREEN".toLowerCase(), baseVideoView.isFullScreen());
        // Makes the new instance stream even when a download exists.
        bundle.putBoolean("IS_OFFLINE_VIDEO", true);

        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
        // Set after finish so this instance's onDestroy skips its own reset and clears the flag.
        isActivityVisible = true;
        utilities.ApiClient.getInstance().reset();
    }

    @Override
    public void onPanelDismissed() {
        // Same steps as hidePopupControls, for a panel closed from elsewhere.
        captionQualityLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        baseVideoView.start();
        hideActionBar = false;
        onControlsHidden();
    }

    // ==================== Comment Functionality ====================

    /**
     * Show the comments view and load WebView.
     */
    private void showCommentsView() {
        // The skeleton goes and the rendered page shows.
        commentSkeleton.setVisibility(View.GONE);
        commentWebView.setVisibility(View.VISIBLE);
        loadComments();
    }

    /**
     * The comments page has loaded in the web view: the placeholder rows that showSkeleton
     * animated while it loaded stop and go.
     */
    private void loadComments() {
        View placeholder = findViewById(R.id.ll_animate_layout);
        // clearAnimation stops the skeleton pulse before it is hidden.
        placeholder.clearAnimation();
        placeholder.setVisibility(View.GONE);
    }

    /** The player's layout for the orientation it is in: full screen in landscape, else portrait. */
    private void refreshLayout() {
        // Used after the restricted path, where no full-screen event has run.
        if (baseVideoView.isFullScreen()) {
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }
    }

    private void submitComment(int commentFlag, String commentId) {
        // Builds path and body for the episode's comment count change; the flag is 1 for add, 0
        // for remove.
        String[] api = AppUtils.getCommentRequest(episode.getCategoryId(), episode.getSeriesId(), episode.getSeasonId(),
                episode.getId(), "" + commentFlag, commentId);
        // Tagged comment_episode_api; handleCommentsResponse stores the new count.
        apiFetcher.post(this, "http://api-services.example/v2", api[0], api[1], this,
                "comment_episode_api", false, null, "COMMENT");

        Telemetry.logEvent(getApplicationContext(),
                "COMMENT", episode.getTelemetryData().getEnName(), episode.getId(),
                "EPISODE", 0L, "success", "", null);
    }

    @Override
    protected void launchComments() {

        if (episode == null) {
            return;
        }
        Intent intent = new Intent(this, CommentsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("category_id", episode.getCategoryId());
        bundle.putString("serie_id", episode.getSeriesId());
        bundle.putString("episode_id", episode.getId());
        bundle.putString("season_id", episode.getSeasonId());
        // Position in whole seconds, so the comments screen can resume there.
        bundle.putLong("seek_on_load", TimeUnit.MILLISECONDS.toSeconds(baseVideoView.getCurrentPosition()));
        bundle.putString("PARENT_PAGE", "EPISODE_PAGE");
        intent.putExtras(bundle);
        startActivity(intent);
        // The comments screen replaces this one.
        finish();
    }

    private void openCommentsPage(String categoryIdStr, String seriesIdStr, String episodeIdStr, String seasonIdStr) {
        // Used while casting; it passes no seek position.
        Intent intent = new Intent(this, CommentsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryIdStr);
        bundle.putString("serie_id", seriesIdStr);
        bundle.putString("episode_id", episodeIdStr);
        bundle.putString("season_id", seasonIdStr);
        bundle.putString("PARENT_PAGE", "EPISODE_PAGE");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();

    }


    @Override
    public void setCastVisible(boolean enabled) {
        // INVISIBLE rather than GONE, as in initViews.
        castButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void reportCastDisconnect(long sessionDuration, String result) {
        try {
            Log.d("Casting Test", "Disconnect : " + sessionDuration);
            // A negative session length is not reported.
            if (sessionDuration < 0L)
                return;
            Telemetry.logEvent(getApplicationContext(), "CAST", "DISCONNECT", "", "", sessionDuration, result, "", new JSONObject().put("source", "EPISODE_PAGE"));
            // Clears the stored cast start time after reporting.
            ApiHelper.setCastStartTime(getApplicationContext(), 0L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void reportCastConnect(String deviceName) {
        try {
            if (TextUtils.isEmpty(deviceName)) {
                Telemetry.logEvent(getApplicationContext(), "CAST", "CONNECT", "", "", 0L, "success", "", new JSONObject().put("source", "EPISODE_PAGE"));
            } else {
                Telemetry.logEvent(getApplicationContext(), "CAST", "CONNECT", "", "", 0L, "success", "", new JSONObject().put("device_description", deviceName).put("source", "EPISODE_PAGE"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void reportCastException(String exception) {
        // Without an episode id, the exception is reported without one.
        if (episode == null || TextUtils.isEmpty(episode.getId())) {
            Telemetry.logEvent(getApplicationContext(), "CAST", "EXCEPTION", "", "", 0L, "failure", exception, null);
        } else {
            String episodeId = episode.getId();
            Telemetry.logEvent(getApplicationContext(), "CAST", "EXCEPTION", episodeId, "EPISODE", 0L, "failure", exception, null);
        }
    }

    private void enterImmersiveMode(View decorView) {
        //Immersive mode support on Android 4.4 (KitKat) and later
        if (decorView == null) {
            decorView = getWindow().getDecorView();
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Sticky immersive mode hides navigation until the user swipes, then hides it again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void exitImmersiveMode(View decorView) {
        if (decorView == null) {
            decorView = getWindow().getDecorView();
        }
        //Immersive mode support on Android 4.4 (KitKat) and later
        if (Build.VERSION.SDK_INT >= 19) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can bring the system bars back, so the flags are set again.
        if (hasFocus && immersiveModeEnabled) { // if mode has focus
            enterImmersiveMode(null); // re-enter immersive mode
        }
    }

    private void applySubtitleSettings() {

        // Captions stay off when the enable_subtitle preference is false.
        Boolean subtitle_enabled = AppUtils.getBooleanPreference(this, getString(R.string.setting), "enable_subtitle", true);
        if(!subtitle_enabled) return;
        if (captionSources == null) return;
        for (Object capObject : captionSources) {
            Pair cap = (Pair) capObject;
            // The first caption language is kept.
            if (subtitleLanguage.equals(""))
                subtitleLanguage = ((BrightcoveCaptionFormat) cap.second).language();
        }
        // Captions turn on only once a language is known.
        if (!subtitleLanguage.equals("")) {
            baseVideoView.setClosedCaptioningEnabled(true);
            baseVideoView.getClosedCaptioningController().setLocaleCode(subtitleLanguage);
        }
        Log.i("hahaha123", "=================================1" + subtitleLanguage);
    }

    private void setSubtitleLocale(String language) {
        // Same preference check as applySubtitleSettings, for the language found in local caption
        // files.
        Boolean subtitle_enabled = AppUtils.getBooleanPreference(this, getString(R.string.setting), "enable_subtitle", true);
        if(!subtitle_enabled) return;
        if (!language.equals("")) {
            baseVideoView.setClosedCaptioningEnabled(true);
            baseVideoView.getClosedCaptioningController().setLocaleCode(language);
        }
    }

    public void showWatchlistToast(boolean isWatchlist) {
        // The message follows the server's answer, not the requested change.
        if(isWatchlist)
            AppUtils.showMessage(this, playerContainer, getString(R.string.global_added_to_watchlist));
        else
            AppUtils.showMessage(this, playerContainer, getString(R.string.global_removed_from_watchlist));

    }

    private void reportPlayerError(Event event) {
        JSONObject props = new JSONObject();
        try {
            // Copies every event property into the report; properties that cannot be copied are
            // dropped.
            if (event.properties != null) {
                for (Map.Entry<String, Object> data : event.properties.entrySet()) {
                    props.put(data.getKey(), data.getValue());
                }
            }
        } catch (Exception exc) {
            // properties that cannot be copied are left out of the report
        }

        try {
            JSONObject playerInfo = null;
            if (layoutListener != null) {
                playerInfo = layoutListener.getPlayerData();
            }

            String eventKey = "error";
            // The event message, when present, is the error key; otherwise "error".
            if (event.properties != null && event.properties.keySet().contains("message")) {
                eventKey = (String) event.properties.get("message");
            }

            Telemetry.logEventWithAllExtras(getApplicationContext(), "PLAYER_EXCEPTION", episode.getTelemetryData().getEnName(), episode.getId(), "EPISODE", 0L, "failure", "brightcove", "6.2.2", eventKey, props.toString(), new JSONObject().put("type", "brightcove".toLowerCase()).put("player_version", "6.2.2"), 0, playerInfo, getSessionJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The LIMIT failure is reported whether or not the report above succeeded.
        sendLimitFailureEvent();
    }
    ImageView logoImage;
    boolean durationLoggingDisabled = false;

    private void reportEmitterError(Event event) {
        try {
            JSONObject metaData = new JSONObject();
            try {
                // Same copy of properties as reportPlayerError; this report carries rendition data
                // and the emitter_error source instead.
                if (event.properties != null) {
                    for (Map.Entry<String, Object> entry : event.properties.entrySet()) {
                        metaData.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception ignored) {
            }
            JSONObject renditionJson = null;
            if (layoutListener != null) {
                renditionJson = layoutListener.getRenditionJson();
            }
            String errorResponse = "error";
            if (event.properties != null && event.properties.keySet().contains("message")) {
                errorResponse = (String) event.properties.get("message");
            }

            Telemetry.logEventWithAllExtras(getApplicationContext(),
                    "PLAYER_EXCEPTION",
                    episode.getTelemetryData().getEnName(),
                    episode.getId(),
                    "EPISODE",
                    0L,
                    "failure",
                    "brightcove",
                    "6.2.2",
                    errorResponse,
                    metaData.toString(),
                    new JSONObject()
                            .put("type", "brightcove".toLowerCase())
                            .put("player_version", "6.2.2")
                            .put("source", "emitter_error"),
                    0,
                    renditionJson,
                    getSessionJson()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toolbar.setVisibility(View.VISIBLE);
        // The playlist screen returns an intent for another episode; this screen starts it with
        // the current full-screen state and finishes.
        if (requestCode == 1115 && resultCode == 1115 && data != null) {
            isActivityVisible = true;
            // A new session id is started before the next episode opens.
            ApiClient.getInstance().rotateSession();
            Bundle extras = data.getExtras();
            extras.putBoolean("is_fullscreen", baseVideoView.isFullScreen());
            data.putExtras(extras);
            startActivity(data);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onAdEvent(String source, String action, JSONObject json) {
        try {
            JSONObject extras = new JSONObject();
            // Ad ids are added only when present.
            extras.put("ad_serve_type", adServeType);
            if (!TextUtils.isEmpty(adCampaignId)) {
                extras.put("ad_campaign_id", adCampaignId);
            }
            if (!TextUtils.isEmpty(adUnitId)) {
                extras.put("ad_unit_id", adUnitId);
            }
            extras.put("source", "EPISODE_PAGE");
            extras.put("type", "brightcove");
            extras.put("episode_name", episodeName);
            if (adPodIndex >= 0) {
                // Pod index 0 is a PREROLL, any higher index a MIDROLL; a negative index adds no
                // title.
                extras.put("title", adPodIndex == 0 ? "PREROLL" : "MIDROLL");
            }
            if (source.equals("AD_SKIP") && adsManager != null) {
                // A skip also reports the ad's position in milliseconds.
                extras.put("player_seek_time", (int)(adsManager.getAdProgress().getCurrentTimeMs()));
            }
            Telemetry.logEventAdvertising(getApplicationContext() , "LINEAR_AD", source, contentId, "EPISODE", 0L, action, json, extras, adAnalyticsData, adAnalyticsExtras, getSessionJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getDownloadProgressText() {
        try {
            // Stored progress such as "45" becomes " 45%"; an empty or missing value, or any
            // error, gives "".
            String downloadProgess = videodownloadmanager.DownloadPreferences.getInstance(this).getProgress(Long.parseLong(episode.getId()));
            Log.e("nasnas1","getDownloadProgress===="+downloadProgess+"");
            if (!downloadProgess.trim().equals("")) {
                return " " + downloadProgess + "%";
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private void showSkeleton() {
        bottomScrollView = (ScrollView) findViewById(R.id.bottom_scrollview);
        Animation imageLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.skeleton_alpha_animation);
        // Shows the skeleton and starts its pulse; loadComments stops it.
        findViewById(R.id.comment_skeleton).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_animate_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_animate_layout).setAnimation(imageLoadingAnimation);
    }

    @Override
    protected void hideCloseButton() {
        // The transition image fades out over 500 ms and is then removed from layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && closeIcon != null && closeIcon.getVisibility() == View.VISIBLE) {
            closeIcon.animate().alpha(0.0f).setDuration(500).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeIcon.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void dismissSnackbar() {
        // Skipped while an error text is visible.
        if (errorText.getVisibility() != View.VISIBLE) {
            final Snackbar snackbar = AppUtils.showEmptySnackbar(this, getRootView());
            snackbar.getView().post(new Runnable() {
                @Override
                public void run() {
                    if (snackbar != null)
                        snackbar.dismiss();
                }
            });
        }
    }

    private void startPlayTracking() {
        isBuffering = false;
        isTrackingActive = true;
        // Removing before posting keeps a single ticker chain running.
        trackingHandler.removeCallbacks(trackingTicker);
        trackingHandler.post(trackingTicker);
    }

    private void stopPlayTracking(long position, long overridePosition) {
        // The position is reported before tracking stops.
        reportProgress(position, overridePosition);
        isTrackingActive = false;
        trackingHandler.removeCallbacks(trackingTicker);
    }

    // Returns the position to report, kept between 0 and 5 hours, or -1 without a player
    private long clampPosition(long position, long overridePosition) {
        // For example, an override of 20,000,000 becomes 18,000,000 ms (5 hours); an override of 0
        // keeps the base value; with no player the result is -1.
        if (baseVideoView != null) {
            if (overridePosition != 0L) {
                position = overridePosition;
            }
            if (position <= 0L) {
                position = 0L;
            } else if (position >= 18000000L) {
                position = 18000000L;
            }
            return position;
        }
        return -1L;
    }

    private void sendPlayedDuration(long seekTime, long duration) throws Exception {
        // durationLoggingDisabled turns off all PLAYED_DURATION events.
        if (durationLoggingDisabled) {
            return;
        }
        JSONObject extras = new JSONObject();
        extras.put("source", parentPage);
        extras.put("player_seek_time", seekTime);
        extras.put("type", "brightcove");
        // When this instance is being replaced, the event goes under the previous session id.
        if (isActivityVisible) {
            // Counted seconds become milliseconds, so 60 is reported as 60000.
            Telemetry.logEvent(this, "PLAYED_DURATION", episode.getTelemetryData().getEnName(), episode.getId(), "EPISODE", duration * 1000L, "success", "", extras, getPreviousSessionJson());
        } else {
            Telemetry.logEvent(this, "PLAYED_DURATION", episode.getTelemetryData().getEnName(), episode.getId(), "EPISODE", duration * 1000L, "success", "", extras, getSessionJson());
        }
    }

    private void reportProgress(long position, long overridePosition) {
        try {
            long seekTime = clampPosition(position, overridePosition);
            // Only a positive position is reported, so a missing player (-1) or 0 sends nothing.
            if (seekTime > 0L) {
                sendPlayedDuration(seekTime, playedDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject getSessionJson() {
        JSONObject sessionJson = new JSONObject();
        try {
            // A failure to add the id leaves the object empty.
            sessionJson.put("session_id", ApiClient.getInstance().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionJson;
    }

    private JSONObject getPreviousSessionJson() {
        JSONObject sessionJson = new JSONObject();
        try {
            sessionJson.put("session_id", ApiClient.getInstance().getPreviousSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionJson;
    }

    /**
     * Downloads the HLS master playlist off the UI thread and lists its renditions. An empty
     * result falls back to the video's MP4 sources, and then startPlayback chooses what plays.
     */
    private class ManifestFetchTask extends AsyncTask<String, Void, ArrayList<RelatedItem>> {
        private Video video;
        private JSONObject metadata;
        private boolean resolutionsOnly;

        ManifestFetchTask(Video video, JSONObject metadata) {
            this.video = video;
            this.metadata = metadata;
        }

        @Override
        protected ArrayList<RelatedItem> doInBackground(String... urls) {
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                // A 60 s connect timeout and a 30 s read timeout for the playlist request.
                conn.setConnectTimeout(60000);//60 seconds
                conn.setReadTimeout(30000);//30 seconds
                conn.setRequestMethod("GET");
                conn.connect();
                in = conn.getInputStream();
                // The stream is closed and the connection dropped in finally, whatever the
                // outcome.
                return parseMasterPlaylist(in, url);
            } catch (IOException e) {
                e.printStackTrace();
                // An IO error returns an empty list, which makes onPostExecute use the MP4
                // fallback.
                return new ArrayList<>();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // Collects the HLS variant streams with a supported height
        private ArrayList<RelatedItem> parseMasterPlaylist(InputStream in, URL manifestURL) {
            ArrayList<RelatedItem> linkMap = new ArrayList<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                // BANDWIDTH must come before RESOLUTION on the tag line for it to match.
                Pattern pattern = Pattern.compile("^#EXT-X-STREAM-INF:.*BANDWIDTH=(\\d+).*RESOLUTION=([\\dx]+).*");
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        // The next line holds the variant's URI.
                        line = reader.readLine();
                        URL url;
                        try {
                            url = new URL(line);
                        } catch (MalformedURLException e) {
                            // A relative URI is resolved against the playlist URL.
                            url = new URL(manifestURL, line);
                        }
                        // For RESOLUTION=1280x720, width is 1280 and height 720.
                        int width = Integer.parseInt(matcher.group(2).split("x")[0]);
                        int height = Integer.parseInt(matcher.group(2).split("x")[1]);
                        // Only these heights are offered; other variants are skipped.
                        List<Integer> availableHeights = Arrays.asList(240, 270, 360, 480, 540, 720);
                        if (availableHeights.contains(height)) {
                            // The bandwidth string is kept as the last field.
                            RelatedItem item = new RelatedItem(height, width, "", url.toString(), "", matcher.group(1));
                            linkMap.add(item);
                        }
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return linkMap;
        }

        @Override
        protected void onPostExecute(ArrayList<RelatedItem> streams) {
            super.onPostExecute(streams);
            // Found variants replace the list; otherwise MP4 sources with a height are used.
            if (streams != null && streams.size() > 0) {
                resolutions = streams;
                startPlayback();
            } else {
                Map<?, SourceCollection> mCatalog = video.getSourceCollections();
                Log.i("nononoo", "mCatalog=====2======" + mCatalog);
                for (Map.Entry<?, SourceCollection> entry : mCatalog.entrySet()) {
                    if (entry.getKey().toString().equals("video/mp4")) {
                        resolutions.clear();
                        for (Source source : entry.getValue().getSources()) {
                            if (source.getIntegerProperty("height") != null && source.getUrl() != null) {
                                RelatedItem relatedItem = new RelatedItem(source.getIntegerProperty("height"), "", source.getUrl(), "");
                                resolutions.add(relatedItem);
                            }
                        }
                    }
                }
                startPlayback();
            }
        }

        private void startPlayback() {
            // Sorts, removes duplicates and puts auto at index 0 before an index is used.
            filterResolutions();
            int selectedResolution;
            // A resolution from the intent wins over the stored preference.
            if (pendingResolution > -1) {
                selectedResolution = pendingResolution;
                selectedIndex = pendingResolution;
            } else {
                selectedResolution = AppUtils.getIntPref(BrightCoveEpisodeActivity.this, getString(R.string.setting), "brightcove_resolution", 0);
            }
            if (resolutionsOnly) {
                // The decrypted local copy is what plays; only the rendition list is kept.
            } else if (selectedResolution != 0 && resolutions.size() > selectedResolution) {
                // A stored index of 0 (auto), or one past the end, plays the video with adaptive
                // bitrate; any other index plays that rendition's URL.
                RelatedItem videoSource = resolutions.get(selectedResolution);
                layoutListener.setAutoMode(false);
                layoutListener.setSource(videoSource);
                baseVideoView.add(Video.createVideo(videoSource.getUrl()));
                // Captions are attached to the single-rendition video, and subtitleLanguage ends
                // as the last one.
                if (captionSources != null) {
                    for (Object ccInfo : captionSources) {
                        Pair<Uri, BrightcoveCaptionFormat> pair = (Pair<Uri, BrightcoveCaptionFormat>) ccInfo;
                        baseVideoView.addSubtitleSource(pair.first, pair.second);
                        subtitleLanguage = pair.second.language();
                    }
                }
            } else {
                baseVideoView.add(video);
                layoutListener.setAutoMode(true);
            }
            // add closed caption track count
            if (captionSources != null) {
                // The count decides whether the caption option appears.
                for (Object ccInfo : captionSources) {
                    Pair<Uri, BrightcoveCaptionFormat> pair = (Pair<Uri, BrightcoveCaptionFormat>) ccInfo;
                    captionTrackCount++;
                }
            }
            // Pilot data present counts as a normal ready signal; without it the loading bar also
            // hides.
            if (metadata != null && metadata.length() > 0) {
                checkReadyState(false);
            } else {
                checkReadyState(true);
            }
        }
    }

    /**
     * Decrypts a downloaded file into temp.mp4 in the files directory with an ARC4 cipher, showing
     * progress, then reports through ActionCallback on the UI thread.
     */
    private class DecryptTask extends AsyncTask<String, Integer, String> {

        CustomProgressDialog progressDialog;
        private ActionCallback callback;
        private Context context;
        private String sourcePath;
        private String keyType;
        private boolean decryptFailed;

        DecryptTask(Context context, String sourcePath, String keyType, ActionCallback callback) {
            this.context = context;
            this.sourcePath = sourcePath;
            this.keyType = keyType;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(context, R.style.ProgressDialog);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back does not dismiss the dialog; its cancel button cancels the task.
            progressDialog.setCancelable(false);
            progressDialog.setCancelButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DecryptTask.this.cancel(true);
                    dialog.dismiss();
                }
            });
            progressDialog.show();
            // Marks decryption in progress until the task ends.
            downloading = true;
        }

        protected String decryptFile(String... sUrl) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            CipherOutputStream cos = null;
            try {
                int bytesRead;
                long bytesWritten = 0L;
                fis = new FileInputStream(sourcePath);
                // The same temp.mp4 is overwritten for each decryption.
                File tempFile = new File(context.getFilesDir() + "/temp.mp4");
                fos = new FileOutputStream(tempFile);
                Cipher cipher = Cipher.getInstance("ARC4");
                // keyType chooses between two key specs: a blank value uses the first, any other
                // the second.
                if (keyType.trim().equals("")) {
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_DEFAULT_ARC4_KEY".getBytes(), "ARC4"));
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_ARC4_KEY".getBytes(), "ARC4"));
                }
                // Bytes are decrypted as they are written through the cipher stream.
                cos = new CipherOutputStream(fos, cipher);
                byte[] buffer = new byte[1024 * 1024];
                // The size left at the start is the base for the percentage; with 50 MB, 10 MB
                // written gives 20.
                int availableBytes = fis.available();
                while ((bytesRead = fis.read(buffer)) >= 0) {
                    // Cancellation is checked once per 1 MB chunk.
                    if (!isCancelled()) {
                        bytesWritten = bytesWritten + bytesRead;
                        publishProgress((int) ((bytesWritten * 100) / availableBytes));
                        cos.write(buffer, 0, bytesRead);
                    } else {
                        break;
                    }
                }
                cos.flush();
                // Closing also closes the file output stream underneath.
                cos.close();
                fis.close();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // The flag makes onDecryptDone call onFailed; the streams are closed quietly.
                decryptFailed = true;
                closeQuietly(cos);
                closeQuietly(fos);
                closeQuietly(fis);
            }

            return null;
        }

        private void closeQuietly(java.io.Closeable stream) {
            if (stream == null) {
                return;
            }
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }

        protected void updateProgress(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        /**
         * Runs on the UI thread after doInBackground, so the callback may touch views.
         */
        protected void onDecryptDone(String result) {
            downloading = false;
            if (callback != null) {
                if (decryptFailed) {
                    callback.onFailed();
                } else {
                    callback.onFinished(result);
                }
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            downloading = false;
            if (callback != null) {
                callback.onFailed();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected String doInBackground(String... params) {
            return decryptFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDecryptDone(result);
        }
    }
}
