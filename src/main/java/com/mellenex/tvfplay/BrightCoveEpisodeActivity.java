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
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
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

import unnamed.EpisodeDetails;
import unnamed.DownloadProgressDialog;
import unnamed.ResolutionDialog;
import unnamed.DownloadOptionsDialog;
import unnamed.RemoveDownloadDialog;
import unnamed.RemoveDownloadFragment;
import unnamed.RemoveWatchlistDialog;
import unnamed.PlaybackListener;
import unnamed.PlayerInfo;
import unnamed.AnalyticsTracker;
import unnamed.DownloadQueue;
import unnamed.EpisodeApi;
import unnamed.WatchTimeTracker;

import utilities.ApiClient;
import utilities.ApiFetcher;
import utilities.ApiHelper;

public class BrightCoveEpisodeActivity extends BaseBrightcoveActivity
    implements
        ResolutionDialog.ResolutionListener, DownloadOptionsDialog.DownloadOptionsListener,
        RemoveDownloadDialog.RemoveDownloadListener, RemoveWatchlistDialog.RemoveWatchlistListener, PlaybackListener,
        ApiFetcher.EpisodeFetcher.EpisodeFetcherListener, ApiFetcher.ReadNotificationFetcher.ReadNotificationListener,
        ApiFetcher.CommentFetcher.CommentFetcherListener
{

    // Receives callbacks from the comments page loaded in the web view
    private class CommentBridge {
        CommentBridge() {
        }

        @JavascriptInterface
        public void commentAdded(String message) {

            // Only the text before the first underscore is passed on. A message with no underscore
            // is passed whole.
            String split[] = message.split("_");
            submitComment(1, split[0]);
        }

        @JavascriptInterface
        public void commentRemoved(String message) {

            String split[] = message.split("_");
            submitComment(0, split[0]);
        }

        @JavascriptInterface
        public void commentLoaded() {

            // JavaScript interface methods are called off the main thread, so any view change is
            // posted to mainHandler.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCommentsView();
                }
            });
        }
    }

	/**
	 * States the orientation sensor handling moves through when switching between landscape,
	 * portrait and the standard layout.
	 */
	private enum SensorStateChangeActions
    {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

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
    videodownloadmanager.VideoDownloadHelper videoDownloadHelper;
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
    public EpisodeApi episodeApi;
	ScrollView bottomScrollView;
    int scrollPosition;
    WatchTimeTracker watchTimeTracker;
    RelativeLayout playerLayout;
    private com.google.android.gms.analytics.g analyticsTracker;
    private DownloadQueue downloadQueue;
    private Toolbar toolbar;
	private ApiFetcher.EpisodeFetcher episodeFetcher;
    private ApiFetcher.CommentFetcher commentFetcher;
    private ApiFetcher.ReadNotificationFetcher readNotificationFetcher;
    customobjects.Episode episode;
    private ImageView backButton;
    private LinearLayout episodeDetailsContainer;
    private Context activityContext;
    private TextView episodeNameText;
    private TextView seriesNameText;
    private String subtitleLanguage;
    private String audioLanguage;
    private long playbackPosition;
    private SensorStateChangeActions orientationState;
    private BrightcoveMediaController mediaController;
	private ImageView fullscreenButton;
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
    private Handler mainHandler;
    private ImageView channelLogo;
    private TextView episodeTitle;
    private TextView episodeDescription;
    EpisodeDetails episodeDetails;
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
    ArrayList<RelatedItem> resolutions = new ArrayList<>();
    ArrayList<RelatedItem> encryptedVideoFiles = new ArrayList<>();
    boolean isAutoPlay = true;
    /**
     * -1 means no index has been chosen yet.
     */
    Integer selectedIndex = -1;
    String watchedDuration = "0";
    String episodeUrl = "";
    /**
     * -1 means no resolution change is pending.
     */
    Integer pendingResolution = -1;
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
    private boolean hasSentDuration = false;
    private boolean immersiveModeEnabled = false;
    boolean isLiked = false;
    boolean controlsVisible2b = false;
    /**
     * Starts at -900, the state in which the download menu offers download options.
     */
    int downloadState = -900;
    int pendingSeekPosition = 0;
    private String siteId = "";
    private String parentPage = "";
    String episodeStatus = "";
    private Handler progressHandler = new Handler();
    private int playbackSecondsCounter = 0;
    boolean downloadTooltipShown = false;
    private boolean isCommentsVisible = true;
    private boolean isLeavingPage = false;
    private boolean isLikeLoaded = false;
    private boolean isTracking = false;
    private boolean isRelatedLoaded = false;
    private Handler progressHandler2 = new Handler();
    /**
     * Number of counted playing seconds between played-duration reports.
     */
    long playerHeartbeat = 60;
    int playedDuration = 0;
    boolean isBuffering = false;
    boolean isTrackingActive = false;
    boolean isAdPlaying = false;
    private int heartbeatInterval = 10;
    private boolean downloading = false;
    boolean isEpisodeLoaded = false;
    boolean analyticsDisabled = false;

    View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // Toggles full screen through the player's event emitter. Only entering records
            // is_fullscreen in the intent, and leaving does not clear it.
            if (baseVideoView.isFullScreen()) {

                baseVideoView.getEventEmitter().emit(EventType.EXIT_FULL_SCREEN);
            } else {

                baseVideoView.getEventEmitter().emit(EventType.ENTER_FULL_SCREEN);
                getIntent().putExtra("IS_FULLSCREEN".toLowerCase(), true);
            }
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    boolean ignoreFullScreenEnter = false;
    boolean hasShownFullScreenView = false;
    boolean fullScreenChangedByUser = false;

    /**
     * Runs once a second until the episode has played for ten counted seconds, then stops
     * rescheduling itself. Any exception is logged and swallowed, so a failed run ends the loop if
     * it happens before the next post.
     */
    private final Runnable playbackTicker =
            new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (playbackSecondsCounter < 10)
                        {
                            if (baseVideoView != null && baseVideoView.isPlaying())
                            {
                                playbackSecondsCounter++;
                            }

                            progressHandler.postDelayed(playbackTicker, 1000);
                        }
                        // The post above was already queued in this same run, so it must be
                        // cancelled once the counter reaches 10. The episode is then marked
                        // watched only once, after ten seconds in which the player was actually
                        // playing; paused seconds are not counted.
                        if (playbackSecondsCounter == 10)
                        {
                            watchTimeTracker.markWatched(episode.getEpisodeId());
                            progressHandler.removeCallbacks(playbackTicker);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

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
                // Statuses not listed above, including -1 when the extra is missing, leave message
                // null, and nothing is shown. The snackbar appears only in portrait.
                if(message != null) {

                    Configuration currentConfig = getResources().getConfiguration();
                    if(currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ApiHelper.showSnackbar(BrightCoveEpisodeActivity.this, getRootView(), message);
                    }
                }

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    };

    public BroadcastReceiver episodeUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("update_episode_details") && intent.getExtras() != null) {


                // Updates apply only when the broadcast's episode_id matches this screen's
                // episode. parseInt requires the stored id to be numeric.
                int refreshEpisodeDetails = Integer.parseInt(episode.getEpisodeId());

                if(refreshEpisodeDetails == intent.getExtras().getInt("episode_id")) {


                    switch (intent.getStringExtra("type")) {


                        case "WATCHLIST" : {

                            String watchList = intent.getStringExtra("IS_ADDED_TO_WATCH_LIST");
                            if(watchList != null) {

                                // Any value other than "0" counts as added. A missing extra leaves
                                // the current state unchanged.
                                boolean isAddedToWatchlist = !watchList.equals("0");
                                // controlsVisible2b holds the watchlist state; the watchlist click
                                // listener reads it to decide between removal and adding.
                                controlsVisible2b = isAddedToWatchlist;
                                updateWatchlistState();
                            }
                            break;
                        }

                        case "IS_LIKED" : {


                            String isLike = intent.getStringExtra("IS_LIKED");
                            if(isLike != null) {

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
            // keyboardHeightThreshold is taken to mean the soft keyboard is open. This only
            // applies in portrait, once the comment skeleton has been hidden and while the player
            // is still showing.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && findViewById(R.id.comment_skeleton).getVisibility() != View.VISIBLE
                    && playerLayout.getVisibility() == View.VISIBLE
                    && playerContainer.getRootView().getHeight() - playerContainer.getHeight() > keyboardHeightThreshold) {

                // Playback and any running ad are paused before the player is hidden. The ad
                // position is saved first so the ad can resume from the same point.
                playWhenReady = false;
                ApiHelper.stopProgressAnimation(progressAnimator, animatedProgressBar);
                baseVideoView.getEventEmitter().emit(EventType.PAUSE);

                if (adsStarted) {

                    savedAdProgress = adProgress;
                    if (adsManager != null) {
                        adsManager.pause();
                    }
                }

                if (playerLayout != null) {
                    // Hiding playerLayout also stops this listener from firing again until the
                    // player is shown.
                    playerLayout.setVisibility(View.GONE);
                }

                if (episodeDetailsContainer != null) {
                    episodeDetailsContainer.setVisibility(View.GONE);
                }

                enterCommentMode();
                // Orientation is locked and the sensor listener disabled, so rotating the device
                // does not bring the hidden player back while the user is typing.
                lockOrientation(1);

                if (orientationListener != null) {
                    orientationListener.disable();
                }
            }
        }
    };

    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // When analyticsDisabled is set, this action and the others guarded the same way only
            // show their restriction message.
            if(analyticsDisabled) {

                ApiHelper.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.geo_res_shared));
            }

            else {

                if(episode != null) {

                    // Set before the permission check, so it stays true even when the image is not
                    // prepared.
                    hasSentDuration = true;
                    // Before API 23 storage access is granted at install, so no runtime check is
                    // needed. From API 23 on, the share image is prepared only if permission is
                    // already held.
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

                ApiHelper.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.geo_res_liked));
            }

            else {

                // Likes are only attempted with a network connection. Otherwise a toast is shown
                // and the state is left untouched.
                if(ApiHelper.isNetworkConnected(BrightCoveEpisodeActivity.this)) {
                    if(episode != null) {

                        // The like state is flipped locally before the request is sent, and the
                        // icons are updated right away. The snackbar reflects the new state.
                        isLiked = !isLiked;
                        likeEpisode();

                        updateLikeState();

                        if(isLiked) {
                            ApiHelper.showLikedSnackbar(BrightCoveEpisodeActivity.this, playerContainer, downloadClickListener);
                        }

                        else {

                            ApiHelper.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.global_removed_from_like));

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

                ApiHelper.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.geo_res_watchlist));
            }

            else {

                if(episode!= null) {

                    // Removing needs confirmation through a dialog. Adding happens right away.
                    if(controlsVisible2b) {

                        RemoveWatchlistDialog.newInstance(Integer.parseInt(episode.getEpisodeId())).show(getSupportFragmentManager(), RemoveWatchlistDialog.class.getName());
                    }

                    else {

                        addToWatchlist();
                    }
                }
            }
        }
    };



    View.OnClickListener playlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(episode != null) {

                Intent intent = new Intent(BrightCoveEpisodeActivity.this, PlaylistActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("category_id", episode.getCategoryId());
                bundle.putString("series_id", episode.getSeriesId());
                bundle.putString("season_id", episode.getSeasonId());
                bundle.putString("episode_id", episode.getEpisodeId());
                bundle.putString("is_extra", episode.getIsExtra());
                bundle.putInt("rank", episode.getRank());
                bundle.putParcelable("next_episode", episode.getNextEpisode());
                intent.putExtras(bundle);
                // Request code 1115 identifies the playlist screen's result.
                startActivityForResult(intent, 1115);
                overridePendingTransition(R.anim.activity_fade_in, 0);

                try {
                    // Analytics failures are ignored so they cannot block opening the playlist.
                    AnalyticsTracker.trackEvent(getApplicationContext(), "PLAYLIST", "OPEN", episode.getEpisodeId(), "EPISODE", episodeStatus, 0L, "success", new JSONObject().put("type", baseVideoView.isFullScreen() ? "LANDSCAPE" : "PORTRAIT"));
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

                ApiHelper.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.geo_res_downloaded));
            }

            else {


                // With no encrypted files there is nothing to download, so only a message is
                // shown. Otherwise downloadState chooses the dialog. Its initial value of -900 (or
                // 905) opens the options dialog. 900, 901 and 902 open the progress dialog, and
                // 903 offers removal. Any other state does nothing.
                if (encryptedVideoFiles.size() > 0) {
                    if (downloadState == -900 || downloadState == 905) {

                        // Set just before the options dialog opens, so it marks the moment the
                        // user asked to download.
                        downloadRequestTime = System.currentTimeMillis();
                        DownloadOptionsDialog downloadOptionsDialog = DownloadOptionsDialog.newInstance(encryptedVideoFiles);
                        downloadOptionsDialog.show(getSupportFragmentManager(), DownloadOptionsDialog.class.getName());

                    } else if (downloadState == 901 || downloadState == 900 || downloadState == 902) {

                        DownloadProgressDialog downloadOptionsDialog = DownloadProgressDialog.newInstance(episode.getEpisodeId(), downloadState);
                        downloadOptionsDialog.show(getSupportFragmentManager(), DownloadProgressDialog.class.getName());
                    } else if (downloadState == 903) {

                        RemoveDownloadDialog removeDownloadDialog = RemoveDownloadDialog.newInstance(episode.getEpisodeId(), episode.getVideoFile().getVideoId(), getString(R.string.download_remove_download_message), ApiClient.getInstance().getUserId());
                        removeDownloadDialog.show(getSupportFragmentManager(), RemoveDownloadFragment.class.getName());
                    }
                } else {

                    ApiHelper.showSnackbar(BrightCoveEpisodeActivity.this, playerContainer, getString(R.string.download_brightcove_no_download_message));
                }
            }
        }
    };


    /**
     * Runs once a second while isTrackingActive is set. It counts only seconds that are playing,
     * not buffering and not in an ad. After playerHeartbeat counted seconds (60 by default) it
     * reports the clamped position and the count, then resets. For example, 60 playing seconds
     * followed by 5 buffering seconds produce one report of 60.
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
                            long playingPosition = clampSeekTime(duration, currentDuration);

                            if (baseVideoView.isPlaying() && !isBuffering && !isAdPlaying) {

                                playedDuration++;

                            }

                            // Uses >= rather than ==, so a heartbeat lowered below the current
                            // count still triggers a report on the next tick.
                            if (playedDuration >= playerHeartbeat) {

                                sendPlayedDuration(playingPosition, playedDuration);
                                playedDuration = 0;

                            }
                        }

                        // The tick is posted again even when the view is gone or the activity is
                        // finishing, so clearing isTrackingActive is the only way to stop the
                        // loop.
                        if(isTrackingActive) progressHandler2.postDelayed(trackingTicker, 1000);

                    }

                    catch (Exception ex)
                    {
                        ex.printStackTrace();

                    }
                }
            };
}
