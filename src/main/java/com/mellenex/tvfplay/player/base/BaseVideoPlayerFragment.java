/*
 * Shared base for episode player screens: it holds the current episode and drives its downloads,
 * likes, watchlist, channel follow and notification toggles, sharing, Cast session callbacks,
 * sensor-driven orientation release and ad analytics, while subclasses draw the UI through the
 * abstract hooks. The fragment sets up the API service, download database and downloader in
 * onAttach, and a subclass must assign episode before most methods run, since they read it without
 * a null check. Download actions go through one integer state in downloadState, which
 * setDownloadState writes and onDownloadClicked reads to pick a dialog. Server replies for likes,
 * watchlist and follows update the episode bean first and then call the matching UI hook, so the
 * bean stays in step with the screen.
 */
package com.mellenex.tvfplay.player.base;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.media.MediaRouter;

import chromecast.ExpandedControlsActivityUpgraded;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.material.snackbar.Snackbar;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.watchlist.Watchlist;
import com.mellenex.tvfplay.player.model.FollowUnFollowFromEpisode;
import com.mellenex.tvfplay.player.model.EpisodeBean;
import com.mellenex.tvfplay.player.model.PilotBean;

import customobjects.RelatedItem;
import customview.TooltipPopup;
import customobjects.responces.DefaultResponse;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;

import gcm.CustomCastNotificationService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.DeviceInfo2;
import unnamed.DownloadActionListener;
import unnamed.DownloadDatabase;
import unnamed.DownloadOptionsDialog;
import unnamed.DownloadRequest;
import unnamed.EventTracker;
import unnamed.InterruptDownloadDialog;
import unnamed.PlayerActionListener;
import unnamed.PlayerCallbacks;
import unnamed.PlayerInfo;
import unnamed.ProgressListener;
import unnamed.RemoveWatchlistDialog;
import unnamed.ResolutionDialog;
import unnamed.Telemetry;
import unnamed.VideoRemoveDialog;
import unnamed.WatchTimeTracker;

import utilities.ApiClient;
import utilities.ApiHelper;
import utilities.AppUtils;
import utilities.Logger;
import utilities.TypefaceCache;
import utilities.rest.ApiService;

import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

// Base player fragment.
// Owns shared playback state, analytics, downloads, share actions, follow/notification UI,
// dialog coordination, Cast setup, and ad-event tracking.
public abstract class BaseVideoPlayerFragment extends BaseFragment implements
        ResolutionDialog.ResolutionListener, DownloadOptionsDialog.DownloadOptionsListener,
        VideoRemoveDialog.RemoveListener, RemoveWatchlistDialog.RemoveWatchlistListener,
        DownloadActionListener, PlayerActionListener {

    /**
     * Measures watch time; it is declared here for subclasses and is not driven by any method in
     * this class.
     */
    protected WatchTimeTracker watchTimeTracker;
    protected ApiService episodeApi;
    protected CoordinatorLayout coordinatorLayout;

    /**
     * Playback details shared with subclasses; only declared here.
     */
    protected PlayerInfo playbackInfo;
    /**
     * Downloadable sources for the current episode, built by loadVideoSources; an empty list turns
     * the download button into a "not available" message and makes onDownloadClicked show a toast
     * instead of a dialog.
     */
    protected ArrayList<RelatedItem> relatedItems;
    /**
     * Local database of downloads; opened in onAttach and closed in onDetach, so any use between
     * those calls hits an open handle.
     */
    protected DownloadDatabase downloadQueue;
    /**
     * Shared downloader instance; onStart fetches it again before adding the progress listener,
     * and onStop removes that listener.
     */
    protected DownloadActions offlineDownloader;

    /**
     * Current episode; most methods read it without checking for null, so subclasses must set it
     * before calling download, share, follow or ad-tracking code.
     */
    protected EpisodeBean episode = null;
    /**
     * When true, onDownloadClicked, shareEpisode, toggleLike and onWatchlistClicked only show a
     * message and send no request.
     */
    protected boolean geoBlocked = false;
    protected boolean pendingLoad = false;
    /**
     * Last download state passed to setDownloadState; it starts at -900, the "not downloaded"
     * value, so the first tap on the button opens the quality picker.
     */
    protected int downloadState = -900;

    protected String contentType;
    protected boolean shareRequested = false;
    /**
     * True from the moment the share chooser is launched until onResume; if onStop runs while it
     * is still true, a share event is logged with the time since shareStartTime.
     */
    protected boolean sharePending = false;
    protected long shareStartTime;

    // Orientation state machine.
    protected OrientationEventListener orientationListener;
    /**
     * Current step of the orientation state machine in initOrientationListener; null means the
     * listener has nothing left to watch for.
     */
    protected SensorStateChangeActions orientationState;

    // Ad analytics context.
    protected String adServeType;
    protected String adCampaignId;
    protected String adUnitId;
    protected String adRequestUrl;
    protected int adRequestType;
    protected String adPlayerId;
    protected String adSessionId;

    // IMA runtime objects.
    protected ImaSdkFactory imaSdkFactory;
    protected AdsLoader adsLoader;
    protected AdsManager adsManager;
    protected AdDisplayContainer adDisplayContainer;

    // Playback and ad-position state.
    protected double playbackPosition = 0;
    /**
     * Sets the ad title in trackAdEvent: -1 leaves the title out, 0 gives "PREROLL" and any higher
     * value gives "MIDROLL".
     */
    protected int adPosition = -1;
    /**
     * Created at field initialisation, so it posts to the looper of the thread that built the
     * fragment.
     */
    protected Handler handler = new Handler();
    protected int pendingRequestCount = 0;
    protected boolean isLoading = false;
    protected boolean isRequesting = false;

    // Shared episode-page engagement UI.
    protected FrameLayout playerContainer;
    protected TextView followerCountText;
    protected RelativeLayout followLayout;
    protected FrameLayout notificationFrame;
    protected LinearLayout notificationLayout;
    protected FrameLayout notificationButton;
    protected TextView primaryText;
    protected TextView secondaryText;
    protected ImageView unfollowedIcon;
    protected ImageView followedIcon;
    protected ImageView notificationIcon;
    protected ObjectAnimator alphaAnimator;

    // Header widgets.
    protected ImageView bannerImage;
    protected TextView titleText;
    protected TextView subtitleText;
    protected View loadingView;

    // Shared dialogs, Cast manager, and download bookkeeping.
    private ResolutionDialog resolutionDialog;
    /**
     * Cast event callbacks created by setupCastManager; that method only builds the object and
     * does not add it to castManager.
     */
    protected VideoCastConsumer castListener;
    protected VideoCastManager castManager;
    private VideoRemoveDialog removeDownloadDialog;
    private InterruptDownloadDialog progressDialog;
    private RemoveWatchlistDialog confirmDialog;
    private DownloadOptionsDialog downloadOptionsDialog;

    /**
     * Time the quality picker was opened; startDownload subtracts it from the current time to
     * report how long the user took to choose.
     */
    private long qualityPickTime;
    /**
     * Content Uri of the saved poster bitmap; filled on the background thread in loadShareBitmap
     * and read by launchShareIntent once the save has finished.
     */
    private Uri shareImageUri = null;

    /**
     * Host activity callbacks; onAttach casts the context, so the host must implement
     * PlayerCallbacks or attaching throws ClassCastException.
     */
    protected PlayerCallbacks callbacks;

    /**
     * Builds the per-fragment API service, clears the source list and opens the download database
     * before any subclass code can use them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        episodeApi = utilities.rest.ApiClient.getApiRetrofit(context).create(ApiService.class);
        relatedItems = new ArrayList<>();
        downloadQueue = new DownloadDatabase(context).open();
        offlineDownloader = DownloadActions.getInstance(context);
        callbacks = (PlayerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the database opened in onAttach; later database calls must reopen it, as
        // onRemoveConfirmed does.
        downloadQueue.close();
    }

    /**
     * Implemented by subclasses to fetch episode details for the given ids; the Cast connect
     * callback calls it again to reload the current episode.
     */
    protected abstract void loadEpisodeContext(String categoryId, String seriesId, String episodeId, String seasonId);

    // Reads the episode's download options and refreshes the download button state.
    protected void loadVideoSources() {
        if (!isAdded()) {
            return;
        }

        if (episode == null) return;

        // Replaces the source list on every call, so a list from an earlier episode does not
        // linger; the parse result decides whether downloading is offered at all.
        relatedItems = ApiHelper.parseVideoResolutions(episode.getEncryptedVideoFiles());

        updateDownloadStatus();
    }

    /**
     * Reads the stored state for the episode id and either shows that state or, when no source
     * could be parsed, the "not available" view; it needs episode to be non-null, which
     * loadVideoSources checks.
     */
    private void updateDownloadStatus() {
        if (!isAdded()) {
            return;
        }

        // The null DownloadManager is cast so that the call resolves to the overload taking a
        // DownloadManager.
        int episodeDownloadState = downloadQueue.getDownloadState((DownloadManager) null, episode.getId());
        if (relatedItems.size() > 0) {
            showDownloadStatus(episodeDownloadState, null);
        } else {
            showDownloadUnavailable();
        }
    }

    // States: 900 queued, 901 downloading, 902 paused, 903 downloaded, -900/905 not downloaded.
    private void showDownloadStatus(int episodeDownloadState, String progress) {
        if (!isAdded()) {
            return;
        }

        // An unknown state falls to the default branch and is shown the same way as "not
        // downloaded".
        switch (episodeDownloadState) {
            case -900:
            case 905:
                setDownloadState(false, episodeDownloadState, getString(R.string.download_download));
                break;
            case 903:
                if (getActivity() != null) {
                    // The download has finished, so the interrupt dialog (looked up by its
                    // class-name tag) is no longer meaningful and is closed if it is showing.
                    InterruptDownloadDialog progressDialog = (InterruptDownloadDialog) getActivity().getSupportFragmentManager().findFragmentByTag(InterruptDownloadDialog.class.getName());
                    if (progressDialog != null && progressDialog.isVisible()) {
                        progressDialog.dismiss();
                    }
                }

                setDownloadState(true, episodeDownloadState, getString(R.string.download_downloaded));
                break;
            case 902:
                // For a paused download the percentage is read from saved preferences only when no
                // progress string is passed; a passed string is not shown in the paused label.
                setDownloadState(true, episodeDownloadState, getString(R.string.download_paused_lbl) + (progress == null ? getDownloadProgressText() : ""));
                break;
            case 901:
                // The live progress string from the listener is used as is, for example " 45%"
                // gives the downloading label followed by " 45%"; without it the saved percentage
                // is used.
                setDownloadState(true, episodeDownloadState, getString(R.string.download_downloading) + (progress == null ? getDownloadProgressText() : progress));
                break;
            case 900:
                setDownloadState(true, episodeDownloadState, getString(R.string.download_queued_lbl));
                break;
            default:
                setDownloadState(false, episodeDownloadState, getString(R.string.download_download));
                break;
        }
    }

    /**
     * Configures and starts the Cast companion manager and builds castListener, whose callbacks
     * time each session using a start time kept in preferences.
     */
    protected void setupCastManager() {
        // The receiver app id comes from settings, with a fixed fallback string when the setting
        // is absent.
        String appId = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.google_cast_id), "YOUR_CAST_APP_ID");
        // Cast options: Wi-Fi reconnection, notification with two actions, caption handling, lock
        // screen controls, an immersive controller, a custom namespace and notification service,
        // and the expanded controller activity as the tap target.
        CastConfiguration options = new CastConfiguration.Builder(appId)
                .enableWifiReconnection().enableNotification().enableCaptionManagement().enableDebug()
                .enableLockScreen()
                .setCastControllerImmersive(true)
                .setLaunchOptions(false, Locale.getDefault())
                .addNamespace("urn:x-cast:com.example.streamapp")
                .setCustomNotificationService(CustomCastNotificationService.class)
                .setNextPrevVisibilityPolicy(2)
                .addNotificationAction(1, true)
                .addNotificationAction(4, true)
                .setTargetActivity(ExpandedControlsActivityUpgraded.class)
                .build();

        // initialize must run before getInstance, which returns the manager that was set up with
        // these options.
        VideoCastManager.initialize(context, options);
        castManager = VideoCastManager.getInstance();
        castListener = new VideoCastConsumerImpl() {
            @Override
            public void onFailed(int reason, int statusCode) {
                // A positive reason is treated as a string resource id and resolved to text; zero
                // or less gives the fixed "Not Available" text.
                String errorMsg = reason > 0 ? getString(reason) : "Not Available";
                onCastError(errorMsg, episode.getId());
                onCastSessionEnded();
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata session, String s, boolean wasSuspended) {
                long timeTaken = System.currentTimeMillis();

                // A stored start time of zero means no session is being timed, so only the first
                // connection records the time and reports the device; later reconnects keep the
                // earlier start.
                if (ApiHelper.getCastStartTime(context) == 0) {
                    ApiHelper.setCastStartTime(context, timeTaken);
                    onCastConnected(castManager.getDeviceName());
                }

                // Runs on every connection, not only the first, so the current episode is reloaded
                // for the Cast session each time.
                loadEpisodeContext(episode.getCategoryId(), episode.getSeriesId(), episode.getId(), episode.getSeasonId());
            }

            @Override
            public void onDisconnected() {
                // Session length is now minus the stored start; for example a start of 1,000,000
                // and a disconnect at 1,600,000 reports 600,000 ms.
                long timeTaken = System.currentTimeMillis() - ApiHelper.getCastStartTime(context);
                trackCastSession(timeTaken, "success");
                onCastSessionEnded();
            }

            @Override
            public void onApplicationStopFailed(int errorCode) {

            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                onCastSessionEnded();
            }

            @Override
            public void onCastAvailabilityChanged(boolean suspending) {
                // The flag from the library is passed straight to the subclass hook.
                setCastConnected(suspending);
            }

            @Override
            public void onConnectionSuspended(int error) {
                long timeTaken = System.currentTimeMillis() - ApiHelper.getCastStartTime(context);
                // A suspended connection is reported as a failed session with the time since the
                // stored start, and the user is told the connection was lost.
                trackCastSession(timeTaken, "failure");
                Toast.makeText(context, getString(R.string.global_connection_temp_lost), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onConnectivityRecovered() {
                long timeTaken = System.currentTimeMillis();
                // Same rule as in onApplicationConnected: a start time is stored only when none
                // exists; here no device name is passed.
                if (ApiHelper.getCastStartTime(context) == 0) {
                    ApiHelper.setCastStartTime(context, timeTaken);
                    onCastConnected("");
                }
                Toast.makeText(context, getString(R.string.global_connection_recovered), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onApplicationStatusChanged(String s) {

            }

            @Override
            public void onCastDeviceDetected(MediaRouter.RouteInfo info) {

            }
        };
    }

    /**
     * Shows the resolution picker with this fragment as target (request code 106), so the picker
     * can call back into this fragment through ResolutionListener.
     */
    protected void showResolutionDialog(ArrayList<RelatedItem> sources, int position) {
        resolutionDialog = ResolutionDialog.newInstance(sources, position);
        resolutionDialog.setTargetFragment(this, 106);
        if (getFragmentManager() != null) {
            resolutionDialog.show(getFragmentManager(), ResolutionDialog.class.getName());
        }
    }

    /**
     * Queues the video, its poster and each caption file on the selected storage, stores a
     * database row for the episode and updates the button; any exception, such as a non-numeric
     * episode id, is caught and only printed.
     */
    @Override
    public void startDownload(RelatedItem item, String res) {
        try {
            // Analytics
            Bundle bundle = new Bundle();
            bundle.putString("item_name", episode.getName());
            bundle.putString("item_id", episode.getId());
            AppUtils.logAnalyticsEvent(context, "video_download_request", bundle);

            String languageCode = DeviceInfo2.getLanguageCode(context);

            // Download Parameters
            String link = item.getUrl();
            // Resolution label used as the download key, for example 720 becomes "720p".
            String key = item.getResolution() + "p";

            // Only writable external app directories are kept; their order defines the index saved
            // in the "storage_location" setting.
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            List<String> sdCards = new ArrayList<>();
            for (File sdCard : dirs) {
                if (sdCard != null && sdCard.canWrite()) {
                    sdCards.add(sdCard.getPath());
                }
            }

            int storageLocation = AppUtils.getIntPref(context, getString(R.string.setting), "storage_location", 0);
            // A saved index that no longer exists falls back to the first directory; with two
            // writable directories and a saved index of 2, index 0 is used.
            if (sdCards.size() <= storageLocation) {
                storageLocation = 0;
            }

            boolean isDownloadQueued = false;

            if (sdCards.size() > 0) {
                String parentFolder = sdCards.get(storageLocation);
                String fileDir = parentFolder + File.separator + "offline";
                File dir = new File(fileDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // The timestamp is the shared file-name base: the video uses it as is, the poster
                // prefixes "a" and captions prefix "b" plus their index, so files of one download
                // stay apart.
                String date = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault()).format(new Date());
                // Read before this download is enqueued, so it tells whether another download was
                // already running; that picks the "queued" or "downloading" message below.
                isDownloadQueued = DownloadPreferences.getInstance(context).hasActiveDownload();

                // Download Request
                DownloadRequest request = new DownloadRequest(link, dir.getAbsolutePath(),
                        date, 1, Integer.parseInt(episode.getId()), episode.getName(), false, key,
                        languageCode, episode.getTelemetryData().getName());
                // The id returned here is checked later; -1 skips the database row, the status
                // update and the queue event, though poster and captions are still enqueued.
                long download = offlineDownloader.enqueue(request);

                // Adding Poster
                DownloadRequest poster = new DownloadRequest(episode.getAspectMediumUrl(), dir.getAbsolutePath(),
                        "a" + date, 0, Integer.parseInt(episode.getId()), episode.getName(), false, "",
                        languageCode, episode.getTelemetryData().getName());
                offlineDownloader.enqueue(poster);

                List<Pair<Uri, BrightcoveCaptionFormat>> captions = new ArrayList<>();
                // Caption JSON that fails to parse becomes an empty array, so a bad caption string
                // just means no captions are downloaded.
                if (!TextUtils.isEmpty(item.getCaptions())) {
                    ArrayList<JSONObject> sources = new ArrayList<>();
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(item.getCaptions());
                    } catch (Exception e) {
                        jsonArray = new JSONArray();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.optJSONObject(i) != null) sources.add(jsonArray.optJSONObject(i));
                    }

                    for (JSONObject options : sources) {
                        // Entries whose "src" is blank after trimming are skipped.
                        if (!options.optString("src").trim().equals("")) {
                            String mimeType = options.optString("mime_type");
                            String lang = options.optString("srclang");

                            // A missing mime type defaults to WebVTT and a missing language to
                            // "en-US".
                            if (TextUtils.isEmpty(mimeType)) {
                                mimeType = "text/vtt";
                            }

                            if (TextUtils.isEmpty(lang)) {
                                lang = "en-US";
                            }

                            BrightcoveCaptionFormat format = BrightcoveCaptionFormat.createCaptionFormat(mimeType, lang);
                            captions.add(Pair.create(Uri.parse(options.optString("src")), format));
                        }
                    }
                }

                // One object per caption, holding its type and language, in the same order as the
                // caption files are enqueued; it is stored in the download row.
                JSONArray trackOptions = new JSONArray();

                int index = 0;
                for (Pair<Uri, BrightcoveCaptionFormat> captionSource : captions) {
                    DownloadRequest caption = new DownloadRequest(captionSource.first.toString(), dir.getAbsolutePath(),
                            "b" + index + date, 0, Integer.parseInt(episode.getId()), episode.getName(), false, "",
                            languageCode, episode.getTelemetryData().getName());
                    offlineDownloader.enqueue(caption);

                    BrightcoveCaptionFormat captionFormat = captionSource.second;

                    JSONObject obj = new JSONObject();
                    obj.put("type", captionFormat.type());
                    obj.put("language", captionFormat.language());
                    trackOptions.put(obj);

                    index++;
                }

                // Enqueue Request
                if (download != -1) {
                    // The row uses the timestamp as its key and copies the episode's like,
                    // watchlist and social counts so they can be shown without the network.
                    downloadQueue.insertDownload(date, episode.getId(), episode.getName(), episode.getVideoDuration(),
                            episode.getDescription(), episode.getAspectMediumUrl(), AppUtils.buildEpisodeApiPath(episode.getCategoryId(), episode.getSeriesId(), episode.getSeasonId(),
                                    episode.getId()), trackOptions.toString(), "0", "0",
                            episode.getIsLiked() + "", episode.getAddedToWatchList() + "", episode.getLikes(), episode.getComments(), episode.getShortenToken(), res,
                            storageLocation + "", episode.getTelemetryData().getName());

                    // If another download was already active this one waits as queued (state 900);
                    // otherwise it starts as downloading at 0% (state 901) and a data-changed
                    // broadcast is sent.
                    if (isDownloadQueued) {
                        showToast(getString(R.string.download_queued_for_download));
                        setDownloadState(true, 900, getString(R.string.download_queued_lbl));
                    } else {
                        showToast(getString(R.string.download_saving_to_my_downloads));

                        setDownloadState(true, 901, getString(R.string.download_downloading) + " 0%");
                        context.sendBroadcast(new Intent().setAction("action data changed"));
                    }

                    JSONObject extras = new JSONObject();
                    extras.put("episode_name", episode.getTelemetryData().getName());
                    extras.put("source", "EPISODE_PAGE");
                    extras.put("res", key);

                    // The elapsed time is measured from opening the quality picker to this point.
                    EventTracker.getInstance().sendEventIfEnabled(context, "VIDEO_DOWNLOAD", "QUEUE",
                            episode.getId(),
                            "EPISODE",
                            System.currentTimeMillis() - qualityPickTime,
                            "success",
                            "",
                            extras,
                            true);
                }

            } else {
                Toast.makeText(context, R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the local download and resets the button to state 905, which is shown as "not
     * downloaded"; the database is reopened first because it may have been closed in onDetach.
     */
    @Override
    public void onRemoveConfirmed(String id) {
        try {
            downloadQueue.open();
            downloadQueue.deleteDownload(id, "EPISODE_PAGE");
            setDownloadState(false, 905, getString(R.string.download_download));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the choice from the interrupt dialog: 902 pauses, 901 resumes, 905 removes; any
     * other value does nothing.
     */
    @Override
    public void onDownloadAction(int episodeDownloadState) {
        switch (episodeDownloadState) {
            case 902:
                offlineDownloader.pause(Integer.parseInt(episode.getId()), "EPISODE_PAGE");
                setDownloadState(true, 902, getString(R.string.download_paused_lbl) + getDownloadProgressText());
                break;
            case 901:
                offlineDownloader.resume(Integer.parseInt(episode.getId()), "EPISODE_PAGE");
                setDownloadState(true, 901, getString(R.string.download_downloading) + getDownloadProgressText());
                break;
            case 905:
                onRemoveConfirmed(episode.getId());
                break;
        }
    }

    /**
     * Returns the saved percentage with a leading space, for example "45" gives " 45%"; an empty
     * value or any exception, such as a non-numeric id or a null value, gives "".
     */
    private String getDownloadProgressText() {
        String text;
        try {
            long downloadId = Long.parseLong(episode.getId());
            String progress = DownloadPreferences.getInstance(context).getProgress(downloadId);
            if (progress.trim().equals("")) {
                text = "";
            } else {
                text = " " + progress + "%";
            }
        } catch (Exception e) {
            text = "";
        }

        return text;
    }

    /**
     * Updates the visible status through the subclass and records the state that onDownloadClicked
     * will branch on next.
     */
    private void setDownloadState(boolean isDownloaded, int episodeDownloadState, String message) {
        showStatusMessage(isDownloaded, message);
        downloadState = episodeDownloadState;
    }

    /**
     * Chooses a dialog from downloadState: the quality picker when not downloaded, the interrupt
     * dialog while queued, running or paused, and the remove dialog once downloaded; any other
     * state does nothing.
     */
    protected void onDownloadClicked() {
        if (geoBlocked) { // If GEO BLOCKED
            showToast(getString(R.string.geo_res_downloaded));
        } else {
            if (relatedItems.size() > 0) {
                switch (downloadState) {
                    case -900:
                    case 905:
                        // Starts the timer that startDownload reports in its queue event.
                        qualityPickTime = System.currentTimeMillis();
                        downloadOptionsDialog = DownloadOptionsDialog.newInstance(relatedItems);
                        downloadOptionsDialog.setTargetFragment(this, 105);
                        if (getFragmentManager() != null) {
                            downloadOptionsDialog.show(getFragmentManager(), DownloadOptionsDialog.class.getName());
                        }
                        break;
                    case 900:
                    case 901:
                    case 902:
                        progressDialog = InterruptDownloadDialog.newInstance(episode.getId(), downloadState);
                        progressDialog.setTargetFragment(this, 104);
                        if (getFragmentManager() != null) {
                            progressDialog.show(getFragmentManager(), InterruptDownloadDialog.class.getName());
                        }
                        break;
                    case 903:
                        removeDownloadDialog = VideoRemoveDialog.newInstance(episode.getId(),
                                episode.getTelemetryData().getName(), getString(R.string.download_remove_download_message),
                                ApiClient.getInstance().getSessionId());
                        removeDownloadDialog.setTargetFragment(this, 102);
                        if (getFragmentManager() != null) {
                            removeDownloadDialog.show(getFragmentManager(), VideoRemoveDialog.class.getName());
                        }
                        break;
                }
            } else {
                showToast(getString(R.string.download_brightcove_no_download_message));
            }
        }
    }

    public boolean isGeoBlocked() {
        return geoBlocked;
    }

    /**
     * When not geo-blocked, ends the current session, saves the poster and opens the share
     * chooser; before Android M no runtime permission check is needed, and from M on the image is
     * loaded only when storage access is already granted.
     */
    protected void shareEpisode() {
        if (geoBlocked) {
            showToast(getString(R.string.geo_res_shared));
        } else {
            if (episode != null) {
                // Set for every share attempt; no method in this class reads it.
                shareRequested = true;

                ((MainActivity) context).finishSession();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkStoragePermission()) {
                        loadShareBitmap();
                    }
                } else {
                    loadShareBitmap();
                }
            }
            // Stops the orientation listener so that it does not act while the share flow is open.
            if (orientationListener != null) {
                orientationListener.disable();
            }
        }
    }

    /**
     * Glide loads the poster as a bitmap on its own thread, an AsyncTask writes it to storage in
     * the background, and onPostExecute opens the chooser back on the main thread; if the bitmap
     * is null nothing is shared.
     */
    private void loadShareBitmap() {
        if (episode == null) {
            return;
        }

        Glide.with(context).asBitmap().load(episode.getAspectMediumUrl()).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            shareImageUri = ApiHelper.saveBitmap(context, resource);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void voids) {
                            super.onPostExecute(voids);
                            launchShareIntent();
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * Marks the share as pending and notes the start time so onStop can log how long the user
     * spent outside the app, then builds the message from the episode name and short link.
     */
    private void launchShareIntent() {
        if (episode == null) {
            return;
        }

        Telemetry.disableTracking();
        sharePending = true;
        shareStartTime = System.currentTimeMillis();
        AppUtils.shareWithAnalytics(context, "Watch " + episode.getName() + " on StreamApp ",
                episode.getName() + " " + getShareUrl(), shareImageUri, episode.getId(), episode.getName());
    }

    @Override
    public void onStart() {
        super.onStart();

        offlineDownloader = DownloadActions.getInstance(context);
        // The listener is tied to this fragment's visible lifetime and removed again in onStop.
        offlineDownloader.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(long downloadId, int status, int percent, int episodeId, long bytesDone, long totalBytes, int reason, int notificationType) {
                // Only progress for this episode is shown, and only when notificationType is 1.
                // Other events are dropped. Percent is passed as " 45%" and is used as-is.
                if (episode != null && episode.getId().equals("" + episodeId) && notificationType == 1) {

                    showDownloadStatus(status, " " + percent + "%");
                }
            }
        });
    }

    /**
     * Coming back to the foreground clears the pending share, so only the first stop after the
     * chooser opens logs the event.
     */
    @Override
    public void onResume() {
        super.onResume();
        sharePending = false;
    }

    /**
     * Logs the share event when the fragment stops while a share is pending; errors building the
     * event, such as a null episode, are ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        offlineDownloader.removeProgressListener();
        if (sharePending) {
            try {
                JSONObject extras = new JSONObject();
                extras.put("source", "EPISODE_PAGE");
                extras.put("type", "others");
                AnalyticsTracker.trackEvent(context, "EPISODE_SHARE", episode.getTelemetryData().getName(), episode.getId(), "EPISODE", System.currentTimeMillis() - shareStartTime, "success", "", extras, EventTracker.getInstance().getSessionParams());
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Returns true only when write access to external storage is already granted; otherwise it
     * starts the request, through a rationale snackbar or directly, and returns false, so the
     * caller must retry after the user answers.
     */
    private boolean checkStoragePermission() {
        boolean isAllowed;
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            isAllowed = true;
        } else {
            // When the system advises a rationale, an indefinite snackbar explains it and its OK
            // action sends the permission request with code 101.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.global_storage_permission_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.global_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Telemetry.disableTracking();
                                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                            }
                        });

                View view = snackbar.getView();
                TextView snackbarText = (TextView) view.findViewById(R.id.snackbar_text);
                Button snackbarButton = (Button) view.findViewById(R.id.snackbar_action);

                // Both texts use the same font file from the app's assets, loaded through the
                // cache.
                Typeface typeFaceBold = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", context);
                Typeface typefaceAction = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", context);

                float fontSize = 16;

                snackbarText.setTypeface(typeFaceBold);
                snackbarText.setTextColor(Color.WHITE);
                snackbarText.setTextSize(fontSize);
                snackbarText.setMaxLines(5);
                snackbarButton.setTypeface(typefaceAction);
                snackbarButton.setTextSize(fontSize);
                view.setBackgroundColor(getResources().getColor(R.color.mprimary));

                snackbar.show();
                isAllowed = false;
            } else {
                Telemetry.disableTracking();
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);

                isAllowed = false;
            }
        }

        return isAllowed;
    }

    /**
     * Sends a like toggle when the device is online and the episode is set; on success it updates
     * the bean, the subclass UI and the local download row, then reports the action with the time
     * since the tap.
     */
    protected void toggleLike() {
        final long startTime = System.currentTimeMillis();
        if (geoBlocked) {
            AppUtils.showSnackbar(context, coordinatorLayout, getString(R.string.geo_res_liked));
        } else {
            if (AppUtils.isNetworkAvailable(context)) {
                if (episode != null) {
                    // A new Handler uses the looper of the calling thread, so the request is
                    // started on that thread's next loop.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ApiClient.getInstance().toggleLike(context, episode, new ApiCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    if (response instanceof PutLike) {
                                        PutLike result = (PutLike) response;

                                        if (result.getStatus().equalsIgnoreCase("success")) {
                                            // The status is read before setIsLiked below, so a
                                            // 0 here means the like was just added.
                                            if (episode.getIsLiked() == 0) {
                                                Bundle b = new Bundle();
                                                b.putString("item_name", episode.getName());
                                                b.putString("item_id", episode.getId());
                                                AppUtils.logAnalyticsEvent(context, "like_added", b);
                                            }

                                            context.sendBroadcast(new Intent().setAction("action data changed"));
                                            // The server returns the new like flag as a string;
                                            // "1" means liked, and it is parsed and stored in the
                                            // bean before the UI hooks run.
                                            String actionResponse = result.getIsLiked();
                                            int likes = Integer.parseInt(actionResponse);

                                            episode.setIsLiked(likes);

                                            onLikeUpdated(result);
                                            updateLikeUi();
                                            // Keeps the offline copy in step so that the downloads
                                            // screen shows the same like state.
                                            downloadQueue.updateLike(episode.getId(), actionResponse, result.getLikes());

                                            EventTracker.getInstance().sendLikeAction(context, actionResponse.equals("1") ? "ADDED" : "REMOVED",
                                                    episode.getId(),
                                                    "EPISODE",
                                                    System.currentTimeMillis() - startTime, "EPISODE_PAGE", "success", true);
                                        } else {
                                            EventTracker.getInstance().sendLikeAction(context, "LIKE_ACTION",
                                                    episode.getId(),
                                                    "EPISODE",
                                                    System.currentTimeMillis() - startTime, "EPISODE_PAGE", "failure", true);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<?> apiCall, String errorMessage) {
                                    Toast.makeText(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            } else {
                Toast.makeText(context, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Subclass redraws the like control from the episode bean, which has already been updated.
     */
    protected abstract void updateLikeUi();

    protected abstract void onLikeUpdated(PutLike response);

    /**
     * Episodes already in the watchlist (flag 1) need confirmation before removal; any other flag
     * toggles directly.
     */
    protected void onWatchlistClicked() {
        if (geoBlocked) {
            AppUtils.showSnackbar(context, coordinatorLayout, getString(R.string.geo_res_liked));
        } else {
            if (episode != null) {
                if (episode.getAddedToWatchList() == 1) {
                    confirmDialog = RemoveWatchlistDialog.newInstance(Integer.parseInt(episode.getId()));
                    confirmDialog.setTargetFragment(this, 103);
                    if (getFragmentManager() != null) {
                        confirmDialog.show(getFragmentManager(), RemoveWatchlistDialog.class.getName());
                    }
                } else {
                    addToWatchlist();
                }
            }
        }
    }

    /**
     * After the user confirms removal, the same toggle request as adding is sent, and the flag in
     * the reply decides the final state.
     */
    @Override
    public void onRemoveConfirmed(Watchlist watchlist, int episodeId) {
        addToWatchlist();
    }

    /**
     * Builds the share text from the episode name and the short link from getShareUrl.
     */
    protected String getShareMessage() {
        return String.format("Watch %s on StreamApp\n %s", episode.getName(), getShareUrl());
    }

    /**
     * The short-link domain comes from settings, with a fixed fallback domain; the episode's short
     * token is appended.
     */
    private String getShareUrl() {
        String baseUrl = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name),
                "http://streamapp.example/");

        return baseUrl + episode.getShortenToken();
    }

    /**
     * Closes only the dialogs this fragment opened that are visible now; fields that are null or
     * hidden are skipped.
     */
    protected void dismissDialogs() {
        if (resolutionDialog != null && resolutionDialog.isVisible()) {
            resolutionDialog.dismiss();
        }

        if (removeDownloadDialog != null && removeDownloadDialog.isVisible()) {
            removeDownloadDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
        }

        if (confirmDialog != null && confirmDialog.isVisible()) {
            confirmDialog.dismiss();
        }

        if (downloadOptionsDialog != null && downloadOptionsDialog.isVisible()) {
            downloadOptionsDialog.dismiss();
        }
    }

    /**
     * Sends a watchlist toggle when online and applies the flag from the reply: "1" counts as
     * added and also logs an analytics event, "0" as removed; the bean, subclass UI and download
     * row are updated in that order.
     */
    @Override
    public void addToWatchlist() {
        final long startTime = System.currentTimeMillis();
        if (AppUtils.isNetworkAvailable(context)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance().toggleWatchlist(context, episode, new ApiCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            if (response instanceof PutWatchList) {
                                PutWatchList result = (PutWatchList) response;
                                if (result.getStatus().equalsIgnoreCase("success")) {
                                    String actionResponse = result.getWatchlist();
                                    // A reply flag that is not a number throws here, inside the
                                    // callback.
                                    int flag = Integer.parseInt(actionResponse);

                                    episode.setAddedToWatchList(flag);

                                    if (actionResponse.equals("1")) {
                                        Bundle b = new Bundle();
                                        b.putString("item_id", episode.getId());
                                        b.putString("item_name", episode.getName());
                                        AppUtils.logAnalyticsEvent(context, "watchlist_added", b);
                                    }

                                    onWatchlistUpdated(result);
                                    updateWatchlistUi();
                                    downloadQueue.updateWatchlist(episode.getId(), actionResponse);

                                    EventTracker.getInstance().sendWatchlistAction(context, actionResponse.equals("0") ? "REMOVED" : "ADDED",
                                            episode.getId(),
                                            "EPISODE",
                                            System.currentTimeMillis() - startTime, "EPISODE_PAGE",
                                            episode.getTelemetryData().getName(),
                                            "success", true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<?> apiCall, String errorMessage) {
                            Toast.makeText(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(context, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract void onWatchlistUpdated(PutWatchList response);

    protected abstract void updateWatchlistUi();

    /**
     * The category id is concatenated with an empty string to pass it as text.
     */
    @Override
    public void unfollowChannel() {
        requestChannelFollow("unfollow", episode.getCategoryId() + "");
    }

    // Response code 201 means the channel is now followed, 204 that it was unfollowed.
    protected void requestChannelFollow(String toggleString, String categoryId) {
        final long startTime = System.currentTimeMillis();
        ApiClient.getInstance().toggleFollow(context, toggleString, categoryId, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The reply is cast without a type check, so any other response type throws
                // ClassCastException.
                DefaultResponse result = (DefaultResponse) response;

                if (result != null) {
                    if (result.getStatus().equals("success")) {
                        String responseCode = result.getRespCode();
                        switch (responseCode) {
                            case "201":
                                // Followed: the follow button is hidden, the notification controls
                                // are shown with notifications marked off, and tooltips are
                                // scheduled.
                                followLayout.setVisibility(View.GONE);
                                notificationLayout.setVisibility(View.VISIBLE);
                                episode.setChannelNotificationStatus(false);

                                unfollowedIcon.animate().alpha(0f).setDuration(300).start();
                                followedIcon.animate().alpha(1f).setDuration(300).start();
                                notificationButton.setBackgroundResource(R.drawable.channel_icons_yellow_round_bg);
                                scheduleTooltips();

                                try {
                                    String follwersCount = episode.getChannelFollowersCount();
                                    long f = Long.parseLong(follwersCount);
                                    // Counts below 1000 are raised by one locally, for example
                                    // "12" becomes 13; 1000 or more is left unchanged, and text
                                    // that is not a number goes to the catch and is shown as given
                                    // with the plural string.
                                    f = f < 1000L ? f + 1 : f;
                                    // Values below 2, such as 0 or 1, use the singular "follower"
                                    // string.
                                    if (f < 2) {
                                        followerCountText.setText(String.format(getString(R.string.s_follower), f + ""));
                                    } else {
                                        followerCountText.setText(String.format(getString(R.string.s_followers), f + ""));
                                    }

                                    episode.setChannelFollowersCount(f + "");
                                } catch (Exception e) {
                                    followerCountText.setText(String.format(getString(R.string.s_followers), episode.getChannelFollowersCount()));
                                }

                                // Other screens are told the channel is now followed; the second
                                // argument is 1 for follow events and 2 for notification events in
                                // this class.
                                EventBus.getDefault().post(new FollowUnFollowFromEpisode(true, 1));
                                break;
                            case "204":
                                // Unfollowed: the follow button is made visible and widened from
                                // 30 px to 90 dp while its alpha animates, and the notification
                                // controls are hidden.
                                final int toWidth = Math.round(AppUtils.dpToPx(context, 90));
                                followLayout.setVisibility(View.VISIBLE);
                                Logger.log("StreamApp", "toWidth ; " + toWidth);

                                final ObjectAnimator animator = ObjectAnimator.ofFloat(followLayout, "alpha", 1f);
                                animator.setDuration(300);

                                ValueAnimator valueAnimator = ValueAnimator.ofInt(30, toWidth);
                                valueAnimator.setDuration(300);

                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        followLayout.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                                        followLayout.requestLayout();
                                    }
                                });

                                // The alpha animation starts together with the width animation, so
                                // both run for the same 300 ms.
                                valueAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        super.onAnimationStart(animation);

                                        animator.start();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }
                                });

                                valueAnimator.start();
                                notificationLayout.setVisibility(View.GONE);

                                try {
                                    String follwersCount = episode.getChannelFollowersCount();
                                    long f = Long.parseLong(follwersCount);
                                    // Counts below 1000 are lowered by one, for example "13"
                                    // becomes 12; this can go below zero if the stored count was
                                    // 0.
                                    f = f < 1000L ? f - 1 : f;
                                    if (f < 2) {
                                        followerCountText.setText(String.format(getString(R.string.s_follower), f + ""));
                                    } else {
                                        followerCountText.setText(String.format(getString(R.string.s_followers), f + ""));
                                    }

                                    episode.setChannelFollowersCount(f + "");
                                } catch (Exception e) {
                                    followerCountText.setText(String.format(getString(R.string.s_followers), episode.getChannelFollowersCount()));
                                }

                                EventBus.getDefault().post(new FollowUnFollowFromEpisode(false, 1));
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<?> apiCall, String errorMessage) {

            }
        });
    }

    /**
     * Waits 800 ms so the follow and notification layout changes have settled before tooltips are
     * placed.
     */
    private void scheduleTooltips() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showTooltips();
            }
        }, 800);
    }

    /**
     * Shows at most one tooltip per call, and each at most once because its settings flag is
     * cleared when shown; the follow hint is preferred when the channel is not followed and its
     * button is visible.
     */
    private void showTooltips() {
        if (episode == null || context == null || !isAdded()) {
            return;
        }

        if (AppUtils.getBoolPref(context, getString(R.string.setting), "show_follow_channel_tooltip", true)
                && !episode.getChannelIsFollowing() && followLayout.getVisibility() == View.VISIBLE) {
            showFollowTooltip(episode.getName(), followLayout);
            AppUtils.putBoolPref(context, getString(R.string.setting), "show_follow_channel_tooltip", false);
        } else if (AppUtils.getBoolPref(context, getString(R.string.setting), "show_enable_notification_tooltip", true)
                && !episode.getChannelNotificationStatus() && followLayout.getVisibility() != View.VISIBLE) {
            showNotificationTooltip(notificationButton);
            AppUtils.putBoolPref(context, getString(R.string.setting), "show_enable_notification_tooltip", false);
        }
    }

    /**
     * Runs after the view is laid out so its position and size are known, and shows a hint that
     * closes by itself after 5 seconds.
     */
    private void showFollowTooltip(final String channelName, final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                final TooltipPopup followHint = new TooltipPopup(context, String.format(getString(R.string.follow_channel_hint), channelName));
                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                final Rect buttonRect = new Rect();

                buttonRect.left = location[0];
                buttonRect.top = location[1];

                // Longer names get a wider offset: 12 characters give 12*2 + 32 = 56 dp, while
                // names of 9 characters or fewer use 32 dp.
                if (channelName.length() > 9) {
                    int textLength = channelName.length() * 2 + 16 + 16;
                    // The right edge is set left of the view by its width plus the offset, and
                    // that value is passed as the tooltip's x position.
                    buttonRect.right = buttonRect.left - view.getWidth() - (int) AppUtils.dpToPx(context, textLength);
                } else {
                    buttonRect.right = buttonRect.left - view.getWidth() - (int) AppUtils.dpToPx(context, 16 + 16);
                }

                buttonRect.bottom = buttonRect.top + view.getHeight();
                followHint.show(view, buttonRect.right, buttonRect.bottom);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (followHint.isShowing()) {
                            followHint.dismiss();
                        }
                    }
                }, 5000);

                HashMap<String, String> overlay = new HashMap<>();
                overlay.put("source", "CHANNEL_PAGE");

                AnalyticsTracker.trackEvent(context, "HELP_OVERLAY", "PROMPT_FOLLOW", episode.getCategoryId(), "CATEGORY", 0, "success", null, overlay, 0);
            }
        });
    }

    private void showNotificationTooltip(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                final TooltipPopup notificationHint = new TooltipPopup(context, getString(R.string.enable_notification_hint));
                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                final Rect buttonRect = new Rect();

                buttonRect.left = location[0];
                buttonRect.top = location[1];

                int overflowWidth = 16;
                // The x position is moved left by the width of both notification containers plus
                // 62 dp.
                buttonRect.right = buttonRect.left - (notificationLayout.getWidth() + notificationFrame.getWidth()) - (int) AppUtils.dpToPx(context, 46 + overflowWidth);

                buttonRect.bottom = buttonRect.top + view.getHeight();
                notificationHint.show(view, buttonRect.right, buttonRect.bottom);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notificationHint.isShowing()) {
                            notificationHint.dismiss();
                        }
                    }
                }, 5000);

                HashMap<String, String> overlay = new HashMap<>();
                overlay.put("source", "CHANNEL_PAGE");

                AnalyticsTracker.trackEvent(context, "HELP_OVERLAY", "PROMPT_NOTIFICATION", episode.getCategoryId(), "CATEGORY", 0, "success", null, overlay, 0);
            }
        });
    }

    /**
     * Toggles channel notifications; on a 201 or 204 reply the icon follows isEnabled, while the
     * stored status, the event flag and the snackbar text all use the inverse of isEnabled.
     */
    protected void setNotificationEnabled(final Boolean isEnabled, String categoryId) {
        ApiClient.getInstance().toggleNotification(context, isEnabled, categoryId, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                DefaultResponse statusResponse = (DefaultResponse) response;
                if (statusResponse != null) {
                    if (statusResponse.getStatus().equals("success")) {
                        String responseCode = statusResponse.getRespCode();
                        switch (responseCode) {
                            case "201":
                            case "204":
                                if (isEnabled) {
                                    showNotificationOn();
                                } else {
                                    showNotificationOff();
                                }

                                episode.setChannelNotificationStatus(!isEnabled);
                                EventBus.getDefault().post(new FollowUnFollowFromEpisode(!isEnabled, 2));
                                AppUtils.showSnackbar(context, coordinatorLayout, isEnabled ? getString(R.string.notification_off) : getString(R.string.notification_on));
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<?> apiCall, String errorMessage) {

            }
        });
    }

    /**
     * The off icon starts at 40% size and grows back with an overshoot while the on icon fades
     * out.
     */
    protected void showNotificationOff() {
        unfollowedIcon.setScaleX(0.4f);
        unfollowedIcon.setScaleY(0.4f);
        unfollowedIcon.animate().alpha(1f).scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).setDuration(300).start();
        followedIcon.animate().alpha(0f).setDuration(300).start();
        notificationButton.setBackgroundResource(R.drawable.channel_icons_black_round_bg);
    }

    protected void showNotificationOn() {
        unfollowedIcon.animate().alpha(0f).setDuration(300).start();
        followedIcon.animate().alpha(1f).setDuration(300).start();
        notificationButton.setBackgroundResource(R.drawable.channel_icons_yellow_round_bg);
    }

    /**
     * Forces sensor landscape and starts watching the sensor so control can return to
     * auto-rotation once the device is turned back; the listener is created on first use and only
     * re-enabled afterwards.
     */
    protected void lockLandscape() {
        ((MainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        orientationState = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
        if (orientationListener == null) {
            initOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    /**
     * Portrait version of lockLandscape, with the portrait watch state.
     */
    public void lockPortrait() {
        ((MainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationState = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
        if (orientationListener == null) {
            initOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    /**
     * Subclass returns the screen to sensor rotation; called only when the system's auto-rotate
     * setting is on.
     */
    protected abstract void restoreAutoRotation();

    /**
     * Two-step state machine: first wait until the device physically reaches the forced
     * orientation, then wait until it leaves it; at that point auto-rotation is restored if
     * enabled and the listener switches itself off.
     */
    private void initOrientationListener(boolean requiresActivation) {
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Landscape lock: a reading of 60 to 120 or 240 to 300 degrees means the device is
                // now held sideways.
                if (orientationState != null && orientationState == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES &&
                        (orientation >= 60 && orientation <= 120 || orientation >= 240 && orientation <= 300)) {
                    orientationState = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                } else if (orientationState != null && orientationState == SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD &&
                        (orientation >= 0 && orientation <= 40 || orientation >= 320)) {
                    // disable sensor and restore prev state
                    if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        restoreAutoRotation();
                    }
                    orientationState = null;
                    orientationListener.disable();
                } else if (orientationState != null && orientationState == SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES &&
                        (orientation >= 300 && orientation <= 359
                                || orientation >= 0 && orientation <= 45)) {
                    orientationState = SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD;
                } else if (orientationState != null && orientationState == SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD &&
                        (orientation <= 300 && orientation >= 240
                                || orientation <= 130 && orientation >= 60)) {
                    // disable sensor and restore prev state
                    if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        restoreAutoRotation();
                    }
                    orientationState = null;
                    orientationListener.disable();
                }
            }
        };

        // The listener is only built here unless activation is asked for; both lock methods ask
        // for it.
        if (requiresActivation) {
            orientationListener.enable();
        }
    }

    /**
     * Stores the pilot's follow-up call and its interval value, asks the subclass to load the ad
     * tag, and then logs the ad request.
     */
    protected void onPilotReceived(PilotBean pilotBean) {
        adRequestUrl = pilotBean.getPilotViewedCall();
        adRequestType = pilotBean.getTimeBetweenUnits();
        loadAdTag(pilotBean.getPilotTagUrl());
        trackAdEvent("AD_REQUEST",
                "success", null);
    }

    protected abstract void loadAdTag(String adTag);

    /**
     * Visibility is set when the animation starts, so the view is shown while its alpha rises from
     * 0 over 200 ms.
     */
    protected void fadeIn(View view) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(200);
        fadeIn.setInterpolator(new LinearInterpolator());

        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        });

        fadeIn.start();
    }

    /**
     * The view becomes INVISIBLE only after the fade ends, so it keeps its layout space.
     */
    protected void fadeOut(View view) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(200);
        fadeOut.setInterpolator(new LinearInterpolator());

        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
            }
        });

        fadeOut.start();
    }

    protected abstract void showStatusMessage(boolean isDownloaded, String message);

    protected abstract void showToast(String message);

    protected abstract void setCastConnected(boolean suspending);

    protected abstract void showDownloadUnavailable();

    /**
     * Sends the rating under the "comment" key as text together with the episode ids; the reply is
     * ignored and the analytics event is sent at once, whatever the network result.
     */
    protected void rateComment(int rating, String commentId) {
        Map<String, Object> map = new HashMap<>();
        map.put("category_id", episode.getCategoryId());
        map.put("series_id", episode.getSeriesId());
        map.put("season_id", episode.getSeasonId());
        map.put("episode_id", episode.getId());
        map.put("comment", rating + "");
        map.put("comment_id", commentId);

        episodeApi.commentEpisodes(map).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable ex) {

            }
        });

        AnalyticsTracker.trackEvent(context, "COMMENT", episode.getTelemetryData().getName(), episode.getId(), "EPISODE", 0, "success", "");
    }

    /**
     * Builds ad parameters from the stored ad context, leaving out empty campaign and unit ids,
     * and sends a linear-ad event; any exception, such as a null episode, is only printed.
     */
    protected void trackAdEvent(String eventType, String status, JSONObject extras) {
        try {
            JSONObject params = new JSONObject();
            params.put("ad_serve_type", adServeType);

            if (!TextUtils.isEmpty(adCampaignId)) {
                params.put("ad_campaign_id", adCampaignId);
            }

            if (!TextUtils.isEmpty(adUnitId)) {
                params.put("ad_unit_id", adUnitId);
            }

            params.put("source", "EPISODE_PAGE");
            params.put("type", contentType);
            params.put("episode_name", episode.getTelemetryData().getName());

            if (adPosition >= 0) {
                params.put("title", adPosition == 0 ? "PREROLL" : "MIDROLL");
            }

            // Only skip events carry the playback position, and only when an ads manager exists.
            if (eventType.equals("AD_SKIP")) {
                if (adsManager != null) {
                    // Ad progress is sent in milliseconds; for example, 12.5 s is 12500.
                    int positionMs = (int) adsManager.getAdProgress().getCurrentTimeMs();

                    params.put("player_seek_time", positionMs);
                }
            }

            AnalyticsTracker.trackEvent(context, "LINEAR_AD", eventType, episode.getId(), "EPISODE", 0, status, extras, params, adPlayerId, adSessionId, EventTracker.getInstance().getSessionParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps used by the orientation listener: each watch state moves to its switch state once the
     * device reaches the forced orientation.
     */
    private enum SensorStateChangeActions {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }
}
