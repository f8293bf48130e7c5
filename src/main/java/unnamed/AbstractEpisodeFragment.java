/*
 * Base episode-page fragment that turns like, watchlist, share, channel-notification and
 * offline-download actions into calls on the app state manager, the download manager and a local
 * download database, while subclasses draw the UI through the abstract hooks. onAttach builds the
 * API service, opens the database and gets the download manager; onStart registers a progress
 * listener feeding updateDownloadState, and onStop removes it and logs share telemetry. Status
 * codes (900 queued, 901 downloading, 902 paused, 903 downloaded, 905 removed) pass through
 * setDownloadState into pendingAction, which onDownloadClicked reads to choose a dialog. Dialogs
 * take this fragment as target; onPlayerStopped dismisses any still visible.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.episode.ClipData;
import com.mellenex.tvfplay.model.episode.EpisodeBean;
import com.mellenex.tvfplay.player.model.FollowUnFollowFromEpisode;

import customobjects.responces.DefaultResponse;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import utilities.AppStateManager;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;
import videodownloadmanager.DownloadActions;

@SuppressLint("SourceLockedOrientationActivity")
public abstract class AbstractEpisodeFragment extends Fragment implements
        DownloadQualityDialog2.DownloadListener,
        VideoRemoveDialog.RemoveListener,
        DownloadActionListener,
        WatchlistDialog.WatchlistDialogListener,
        UnfollowDialog.UnfollowDialogListener,
        VideoQualityDialogFragment.VideoQualityListener, NewVideoCaptionDialog.CaptionSelectionListener, EnableNotificationDialog.EnableNotificationDialogListener {

    /**
     * Most actions below dereference episode without a null check (download, remove, share
     * telemetry, ad events), so it must be set before those run.
     */
    protected EpisodeBean episode = null;
    /**
     * Read only when isClip is true, for share text, share URL and clip telemetry.
     */
    protected ClipData clip = null;
    protected Navigator hostActivity;
    protected ApiService apiClient;
    /**
     * When true, like, watchlist, share and download show a restriction message instead of acting.
     */
    protected boolean geoRestricted = false;
    protected boolean mediaFlag = false;
    protected boolean isClip = false;

    /**
     * Mirrors the last status passed to setDownloadState; -900 means no status has been shown yet
     * and is treated like 905 by onDownloadClicked, opening the quality dialog.
     */
    protected int pendingAction = -900;

    private DownloadQualityDialog2 downloadQualityDialog;
    private WatchlistDialog watchlistDialog;
    private VideoRemoveDialog removeDownloadDialog;
    protected Context context;
    /**
     * Sent as the "type" field of every ad event built in sendAdEvent.
     */
    protected String playerType = "brightcove";
    /**
     * Filled by the image-load callback in onShareClicked just before shareEpisode passes it to
     * the share helper.
     */
    private Uri shareUri = null;
    /**
     * Once true, onShareClicked ignores further taps; nothing in this class sets it back to false.
     */
    protected boolean shareInProgress = false;
    protected boolean isLoading = false;
    /**
     * Set when a share starts and cleared in onResume, so onStop logs a share event only for the
     * stop that follows a share.
     */
    protected boolean shared = false;
    private InterruptDownloadDialog downloadProgressDialog;
    /**
     * Opened in onAttach and closed in onDetach, so database calls are valid only while the
     * fragment is attached.
     */
    protected DownloadDatabase offlineStore;
    /**
     * Starts empty in onAttach and is replaced by loadDownloadOptions; an empty list means the
     * episode has nothing to download.
     */
    protected ArrayList<VideoSource> downloadOptions;
    protected DownloadActions downloadManager;
    private VideoQualityDialogFragment intOptionsDialog;
    /**
     * Set when the quality dialog opens; onQualitySelected reports the elapsed time since then in
     * the VIDEO_DOWNLOAD event.
     */
    private long queueStartTime;
    /**
     * Set in shareEpisode; onStop reports the time from here to the stop as the share event
     * duration.
     */
    protected long shareStartTime;
    private NewVideoCaptionDialog stringOptionsDialog;
    protected String adServeType;
    protected String adTrackingKey;
    protected String adTrackingSource;
    protected String adCampaignId;
    protected String adUnitId;
    /**
     * -1 leaves the "title" field out of ad events; 0 sends PREROLL and any other non-negative
     * value sends MIDROLL.
     */
    protected int adRollType = -1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    protected Handler mainHandler = new Handler();
    protected AdsManager adsManager;
    protected int retryCount = 0;
    protected CoordinatorLayout snackbarContainer;
    /**
     * Consumed by onStop, which clears it before logging so the direct-share event is sent at most
     * once per set.
     */
    protected boolean pendingWhatsappShare = false;
    protected ObjectAnimator loadingAnimator;
    protected String adTrackingTag;
    protected com.mellenex.tvfplay.CastSessionHelper playerController;
    protected boolean isReady = false;

    // -------------------------------------------------
    // Abstract hooks — implemented by subclasses
    // -------------------------------------------------

    protected abstract void prepareLayout();

    protected abstract void showStatus(boolean visible, String message);

    protected abstract void showToast(String message);

    protected abstract void refreshEpisode();

    protected abstract void onNotificationOn();

    protected abstract void onNotificationOff();

    protected abstract void refreshState();

    protected abstract void onNoDownloadOptions();

    protected abstract void onLikeResult(PutLike result);

    protected abstract void onWatchlistResult(PutWatchList result);

    // -------------------------------------------------
    // Helpers
    // -------------------------------------------------

    private String getProgressText() {
        // Returns a suffix such as " 42%" built from the stored progress, or an empty string when
        // there is none.
        String progress = "";
        try {
            // Looks up the stored status row for this episode id; any exception here, including a
            // null episode, is swallowed and yields "".
            Object[] status = videodownloadmanager.DownloadPreferences.getInstance(context)
                    .getDownloadStatuses(java.util.Collections.singletonList(episode.getId())).get(episode.getId());
            // Element 2 of the status array holds the progress value; a missing row gives "", and
            // a blank value also leaves the suffix empty.
            String p = status == null ? "" : String.valueOf(status[2]);
            if (!p.trim().equals("")) {
                progress = " " + p + "%";
            }
        } catch (Exception e) {
        }
        return progress;
    }

    private String buildShareUrl() {
        // Reading the preference needs getString, which needs the fragment attached; otherwise a
        // fixed fallback domain is used.
        String domain = (context != null && isAdded())
                ? utilities.AppUtils.getStringPref(context,
                getString(R.string.setting),
                getString(R.string.shorten_url_domain_name),
                "http://video-share.example/")
                : "https://video-share.example/";
        // The domain is joined directly to the token, so the domain is expected to end with a
        // slash; for a clip the URL also carries the episode id as a query parameter, e.g. domain
        // "d/" plus token "abc" gives "d/abc?utm_medium=clip-share&utm_content=<episode
        // id>&utm_source=whatsapp".
        return isClip
                ? domain + clip.getClip_short_token()
                + "?utm_medium=clip-share&utm_content=" + episode.getId()
                + "&utm_source=whatsapp"
                : domain + episode.getShorten_token();
    }

    /**
     * Sends the share text and the preloaded image Uri through the share helper, titled
     * differently for clips and full episodes.
     */
    private void shareEpisode() {
        if (episode == null) return;
        Telemetry.disableScreenTracking();
        // Marks the share so that onStop, which runs when the share sheet takes over, logs it.
        shared = true;
        shareStartTime = System.currentTimeMillis();
        if (isClip) {
            utilities.AppUtils.shareWithAnalytics(context, "A video you may like",
                    clip.getName() + " " + buildShareUrl(), shareUri,
                    episode.getId(), episode.getName());
        } else {
            utilities.AppUtils.shareWithAnalytics(context,
                    "Watch " + episode.getName() + " on ShowHub ",
                    episode.getName() + " " + buildShareUrl(), shareUri,
                    episode.getId(), episode.getName());
        }
    }

    /**
     * Shows the stored download status of the episode, or calls
     * onNoDownloadOptions() when the episode has nothing to download.
     */
    private void startDownload() {
        if (!isAdded()) return;
        // The stored status is read with a null DownloadManager argument; it is applied only when
        // download options exist.
        int status = offlineStore.getDownloadStatus((DownloadManager) null, episode.getId());
        if (downloadOptions.size() > 0) {
            updateDownloadState(status, null);
        } else {
            onNoDownloadOptions();
        }
    }

    /**
     * Reflects a download status code on the UI and updates pendingAction.
     * Pass statusText=null to use the stored progress; pass a non-null string
     * (e.g. " 42%") to use it as the progress suffix.
     */
    private void updateDownloadState(int status, String statusText) {
        // getString and the dialog lookup need an attached fragment, so progress callbacks that
        // arrive after detaching are dropped.
        if (!isAdded()) return;

        switch (status) {
            case 900:
                setDownloadState(true, status, getString(R.string.download_queued_lbl));
                break;

            case 901:
                // A progress callback supplies its own suffix such as " 42%"; a null suffix falls
                // back to the value stored in preferences.
                String suffix = (statusText == null) ? getProgressText() : statusText;
                setDownloadState(true, status, getString(R.string.download_downloading) + suffix);
                break;

            case 902:
                // a supplied suffix is not shown while paused
                String pausedSuffix = (statusText == null) ? getProgressText() : "";
                setDownloadState(true, status, getString(R.string.download_paused_lbl) + pausedSuffix);
                break;

            case 903:
                // The dialog is found by its class-name tag, the same tag onDownloadClicked uses
                // when showing it, so a completed download closes an open pause/cancel dialog.
                if (getActivity() != null) {
                    InterruptDownloadDialog dialog = (InterruptDownloadDialog)
                            getActivity().getSupportFragmentManager()
                                    .findFragmentByTag(InterruptDownloadDialog.class.getName());
                    if (dialog != null && dialog.isVisible()) dialog.dismiss();
                }
                setDownloadState(true, status, getString(R.string.download_downloaded));
                break;

            // Any other code, including 905 after removal and unknown values, hides the status and
            // restores the plain download label while still storing the code in pendingAction.
            default:
                setDownloadState(false, status, getString(R.string.download_download));
                break;
        }
    }

    private void setDownloadState(boolean visible, int status, String label) {
        // The subclass draws the label and pendingAction is updated in the same call, keeping the
        // shown state and the next click's dialog choice in step.
        showStatus(visible, label);
        pendingAction = status;
    }

    @Override
    public void onEnableCancelled() {
        // Cancelling the enable-notification prompt reports the notification as on.
        onNotificationOn();
    }

    @Override
    public void onUnfollowConfirmed() {
        // Passes the episode's category id as a string, e.g. 12 becomes "12"; episode must be
        // non-null.
        onFollowAction("unfollow", "" + episode.getCategory_id());
    }

    protected abstract void onFollowAction(String action, String channelId);

    protected void showIntOptionsDialog(LinkedHashMap<String, Integer> options,
                                        String downloadQuality, boolean isDownload) {
        // The field is kept even when there is no fragment manager to show it, so onPlayerStopped
        // can still check it; request code 106 identifies this dialog to its target.
        intOptionsDialog = VideoQualityDialogFragment.newInstance(options, downloadQuality, isDownload);
        intOptionsDialog.setTargetFragment(this, 106);
        if (getFragmentManager() != null) {
            intOptionsDialog.show(getFragmentManager(), VideoQualityDialogFragment.class.getName());
        }
    }

    protected void onPlayerStopped() {
        // Each of the six dialog fields is dismissed only if it exists and is currently visible,
        // so calling this with none open does nothing.
        if (intOptionsDialog != null && intOptionsDialog.isVisible())
            intOptionsDialog.dismiss();
        if (stringOptionsDialog != null && stringOptionsDialog.isVisible())
            stringOptionsDialog.dismiss();
        if (removeDownloadDialog != null && removeDownloadDialog.isVisible())
            removeDownloadDialog.dismiss();
        if (downloadProgressDialog != null && downloadProgressDialog.isVisible())
            downloadProgressDialog.dismiss();
        if (watchlistDialog != null && watchlistDialog.isVisible())
            watchlistDialog.dismiss();
        if (downloadQualityDialog != null && downloadQualityDialog.isVisible())
            downloadQualityDialog.dismiss();
    }

    @Override
    public void onDownloadAction(int action) {
        switch (action) {
            case 901:
                // The episode id is parsed as an int for the download manager; a non-numeric id
                // throws NumberFormatException here.
                downloadManager.resumeDownload(Integer.parseInt(episode.getId()), "EPISODE_PAGE");
                setDownloadState(true, 901,
                        getString(R.string.download_downloading) + getProgressText());
                break;

            // Pausing refreshes the label with the stored progress; codes other than 901, 902 and
            // 905 are ignored.
            case 902:
                downloadManager.pauseDownload(Integer.parseInt(episode.getId()), "EPISODE_PAGE");
                setDownloadState(true, 902,
                        getString(R.string.download_paused_lbl) + getProgressText());
                break;

            case 905:
                // Removal reuses the same path as the remove-confirmation dialog.
                onRemoveConfirmed(episode.getId());
                break;
        }
    }

    @Override
    public void onEnableConfirmed() {
        Intent myIntent = new Intent();
        // API 26 and up use the platform constants; API 25 uses the same action and extra as
        // literal strings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            myIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            myIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (android.os.Build.VERSION.SDK_INT >= 25) {
            myIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            myIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            myIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            myIntent.putExtra("app_package", context.getPackageName());
            myIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // On API 19 the intent instead opens the app's details page through a package: URI.
        if (android.os.Build.VERSION.SDK_INT == 19) {
            myIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            myIntent.addCategory("android.intent.category.DEFAULT");
            myIntent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        startActivity(myIntent);
    }

    protected void onLikeClicked() {
        // The start time is taken before the post so the callback can measure the whole round
        // trip.
        long likeStart = System.currentTimeMillis();
        if (geoRestricted) {
            utilities.AppUtils.showSnackbar(context, snackbarContainer,
                    getString(R.string.geo_res_liked));
        } else if (utilities.AppUtils.isNetworkConnected(context)) {
            if (episode != null) {
                // Posting to a new Handler on the current looper runs the toggle after the current
                // message finishes; a null episode makes the tap do nothing.
                new Handler().post(() ->
                        AppStateManager.getInstance().toggleLike(
                                context, episode, new LikeCallback(this, likeStart),
                                EventTracker.getInstance().getSessionParams()));
            }
        } else {
            Toast.makeText(context, getString(R.string.global_no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void onWatchlistButtonClicked() {
        if (geoRestricted) {
            utilities.AppUtils.showSnackbar(context, snackbarContainer,
                    getString(R.string.geo_res_liked));
        } else if (episode != null) {
            // An episode already on the watchlist (value 1) asks for confirmation via the dialog
            // with request code 103; otherwise it is toggled straight away.
            if (episode.getAdded_to_watchlist() == 1) {
                watchlistDialog = new WatchlistDialog();
                watchlistDialog.setTargetFragment(this, 103);
                if (getFragmentManager() != null) {
                    watchlistDialog.show(getFragmentManager(), WatchlistDialog.class.getName());
                }
            } else {
                onWatchlistClicked();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.apiClient = ApiClient.getApiRetrofit(context).create(ApiService.class);
        downloadOptions = new ArrayList<>();
        offlineStore = new DownloadDatabase(context);
        offlineStore.open();
        downloadManager = DownloadActions.getInstance(context);
        // The host activity must implement Navigator or this cast throws ClassCastException during
        // attach.
        hostActivity = (Navigator) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the store opened in onAttach; onRemoveConfirmed may also have reopened it.
        offlineStore.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the page ends the share state so a later stop does not log the same share
        // again.
        shared = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager is fetched again on every start before the listener is registered, and
        // onStop removes that listener, so progress updates reach the UI only while started.
        downloadManager = DownloadActions.getInstance(context);
        downloadManager.setListener(
                new ProgressListener() {
                    @Override
                    public void onProgress(long downloadId, int status, int percent,
                                           int episodeId, long bytesDone,
                                           long totalBytes, int reason, int notificationType) {
                        EpisodeBean ep = episode;
                        // Only events whose episodeId matches this episode and whose notificationType
                        // is 1 update the label; percent 42 is shown as " 42%".
                        if (ep != null && ep.getId().equals("" + episodeId) && notificationType == 1) {
                            updateDownloadState(status, " " + percent + "%");
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener first stops progress callbacks from touching a stopped fragment.
        downloadManager.removeListener();
        if (shared) {
            try {
                JSONObject extras = new JSONObject();
                extras.put("source", "EPISODE_PAGE");
                extras.put("type", "others");
                // A missing telemetry block gives an empty event name for episodes; clips always
                // use CLIP_SHARE.
                String eventName = episode.getTelemetry_data() != null
                        ? episode.getTelemetry_data().getName() : "";
                String eventType = "EPISODE_SHARE";
                if (isClip) {
                    eventType = "CLIP_SHARE";
                    eventName = "CLIP_SHARE";
                    extras.put("clip_id", clip.getClip_short_token());
                    extras.put("episode_name",
                            episode.getTelemetry_data() != null
                                    ? episode.getTelemetry_data().getName() : "");
                }
                // The duration is the time from shareStartTime to this stop; any exception, such
                // as a null episode, drops the event silently.
                Telemetry.logEventWithExtras(context, eventType, eventName,
                        episode.getId(), "EPISODE",
                        System.currentTimeMillis() - shareStartTime, "success", "",
                        extras, EventTracker.getInstance().getSessionParams());
            } catch (Exception e) {
            }
        }
        // Unlike the block above, this one is skipped entirely when the episode or its telemetry
        // data is missing.
        if (pendingWhatsappShare && episode != null && episode.getTelemetry_data() != null) {
            pendingWhatsappShare = false;
            JSONObject extras = new JSONObject();
            try {
                extras.put("source", "EPISODE_PAGE");
                extras.put("type", "whatsapp");
                extras.put("title", "DIRECT");
                String eventName = episode.getTelemetry_data().getName();
                String eventType = "EPISODE_SHARE";
                if (isClip) {
                    eventType = "CLIP_SHARE";
                    eventName = "CLIP_SHARE";
                    extras.put("clip_id", clip.getClip_short_token());
                    extras.put("episode_name",
                            episode.getTelemetry_data() != null
                                    ? episode.getTelemetry_data().getName() : "");
                }
                Telemetry.logEventWithExtras(context, eventType, eventName,
                        episode.getId(), "EPISODE",
                        System.currentTimeMillis() - shareStartTime, "success", "",
                        extras, EventTracker.getInstance().getSessionParams());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // -------------------------------------------------
    // Share
    // -------------------------------------------------

    protected String getShareMessage() {
        // Uses the clip name for clips and the episode name otherwise, with the share URL on the
        // next line.
        return String.format("Watch %s on ShowHub\n %s",
                isClip ? clip.getName() : episode.getName(),
                buildShareUrl());
    }

    protected void loadDownloadOptions() {
        if (!isAdded()) return;
        if (episode == null) return;
        // Replaces the list from the episode's encrypted video file data, then startDownload shows
        // the stored state or reports that there are no options.
        downloadOptions = utilities.AppUtils.parseVideoSources(episode.getEncrypted_video_files());
        startDownload();
    }

    protected void scheduleRefresh() {
        // Refreshes the episode 800 ms later on the current thread's looper.
        new Handler().postDelayed(() -> refreshEpisode(), 800);
    }

    public boolean isGeoRestricted() {
        return geoRestricted;
    }

    protected void onDownloadClicked() {
        if (geoRestricted) {
            showToast(getString(R.string.geo_res_downloaded));
            return;
        }
        if (downloadOptions.size() > 0) {
            // pendingAction picks the dialog: nothing shown (-900) or removed (905) opens quality
            // selection, downloaded (903) opens removal, and queued, downloading or paused
            // (900–902) opens the interrupt dialog with the current status; other values do
            // nothing.
            switch (pendingAction) {
                case -900:
                case 905:
                    queueStartTime = System.currentTimeMillis();
                    downloadQualityDialog = DownloadQualityDialog2.newInstance(downloadOptions);
                    downloadQualityDialog.setTargetFragment(this, 105);
                    if (getFragmentManager() != null) {
                        downloadQualityDialog.show(getFragmentManager(),
                                DownloadQualityDialog2.class.getName());
                    }
                    break;

                case 903:
                    // Needs the episode's telemetry data, since its name is passed to the dialog.
                    removeDownloadDialog = VideoRemoveDialog.newInstance(
                            episode.getId(),
                            episode.getTelemetry_data().getName(),
                            getString(R.string.download_remove_download_message),
                            AppStateManager.getInstance().getPendingQuery());
                    removeDownloadDialog.setTargetFragment(this, 102);
                    if (getFragmentManager() != null) {
                        removeDownloadDialog.show(getFragmentManager(),
                                VideoRemoveDialog.class.getName());
                    }
                    break;

                case 900:
                case 901:
                case 902:
                    downloadProgressDialog = InterruptDownloadDialog.newInstance(episode.getId(),
                            pendingAction);
                    downloadProgressDialog.setTargetFragment(this, 104);
                    if (getFragmentManager() != null) {
                        downloadProgressDialog.show(getFragmentManager(),
                                InterruptDownloadDialog.class.getName());
                    }
                    break;
            }
        } else {
            // Shown when loadDownloadOptions found no video sources.
            showToast(getString(R.string.download_brightcove_no_download_message));
        }
    }

    protected void onShareClicked() {
        if (geoRestricted) {
            showToast(getString(R.string.geo_res_shared));
        } else if (!shareInProgress) {
            if (episode != null) {
                shareInProgress = true;
                ((Navigator) context).resetState();
                com.mellenex.tvfplay.utils.ImageShareHelper.instance.loadImageUri(
                        context, episode.getAspect_medium_url(),
                        url -> {
                            shareUri = Uri.parse(url);
                            shareEpisode();
                        });
            }
        }
    }

    /** The watchlist dialog's Yes, or a tap on an episode not on the watchlist: toggles it. */
    @Override
    public void onWatchlistClicked() {
        // The start time is handed to the callback for timing, as in onLikeClicked.
        long watchlistStart = System.currentTimeMillis();
        if (utilities.AppUtils.isNetworkConnected(context)) {
            // Unlike onLikeClicked, this does not check for a null episode before posting.
            new Handler().post(() ->
                    AppStateManager.getInstance().updateWatchlist(
                            context, episode, new WatchlistCallback(this, watchlistStart),
                            EventTracker.getInstance().getSessionParams()));
        } else {
            Toast.makeText(context, getString(R.string.global_no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void showStringOptionsDialog(LinkedHashMap<String, String> options,
                                           String downloadQuality, boolean isDownload) {
        // Request code 107 identifies this dialog to its target; the field is kept for
        // onPlayerStopped.
        stringOptionsDialog = NewVideoCaptionDialog.newInstance(options, downloadQuality, isDownload);
        stringOptionsDialog.setTargetFragment(this, 107);
        if (getFragmentManager() != null) {
            stringOptionsDialog.show(getFragmentManager(), NewVideoCaptionDialog.class.getName());
        }
    }

    protected void sendAdEvent(String eventAction, String eventLabel, JSONObject customData) {
        try {
            JSONObject adData = new JSONObject();
            // Campaign and unit ids are added only when non-empty, while serve type is always
            // written.
            adData.put("ad_serve_type", adServeType);
            if (!TextUtils.isEmpty(adCampaignId)) adData.put("ad_campaign_id", adCampaignId);
            if (!TextUtils.isEmpty(adUnitId)) adData.put("ad_unit_id", adUnitId);
            adData.put("source", "EPISODE_PAGE");
            adData.put("type", playerType);
            adData.put("episode_name", episode.getTelemetry_data().getName());
            if (adRollType >= 0) {
                adData.put("title", adRollType == 0 ? "PREROLL" : "MIDROLL");
            }
            // Skip events also record how far into the ad playback had reached.
            if (eventAction.equals("AD_SKIP") && adsManager != null) {
                // The ad's current time in whole milliseconds.
                int skipTime = (int) adsManager.getAdProgress().getCurrentTimeMs();
                adData.put("player_seek_time", skipTime);
            }
            // Any exception, such as missing telemetry data on the episode, is printed and the ad
            // event is dropped.
            Telemetry.logEventAdvertising(context, "LINEAR_AD", eventAction,
                    episode.getId(), "EPISODE", 0L, eventLabel, customData, adData,
                    adTrackingKey, adTrackingSource,
                    EventTracker.getInstance().getSessionParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onQualitySelected(VideoSource videoSource, String trackName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", episode.getName());
            bundle.putString("item_id", episode.getId());
            utilities.AppUtils.logAnalyticsEvent(context, "video_download_request", bundle);

            // The device identifier from DeviceInfo2 goes into every request enqueued below.
            String advId = DeviceInfo2.getDeviceInfo(context);
            String downloadUrl = videoSource.getUrl();
            // The resolution label gets a "p" suffix, e.g. 720 becomes "720p", and is stored with
            // the download and sent in the event.
            String resolution = videoSource.getResolution() + "p";

            File[] writableDirs = ColorResolver.getExternalFilesDirs(context, null);
            ArrayList<String> availablePaths = new ArrayList<>();
            // Only directories that exist and are writable are candidates for storage.
            for (File dir : writableDirs) {
                if (dir != null && dir.canWrite()) {
                    availablePaths.add(dir.getPath());
                }
            }

            int storagePref = utilities.AppUtils.getIntPref(context,
                    getString(R.string.setting), "storage_location", 0);
            // A saved storage index outside the writable list falls back to 0, e.g. pref 1 with
            // only one writable directory uses index 0.
            if (availablePaths.size() <= storagePref) storagePref = 0;
            String storagePath = availablePaths.size() > 0 ? availablePaths.get(storagePref) : "";
            File downloadDir = new File(storagePath + File.separator + "offline");
            // Files go into an "offline" subfolder of the chosen directory, created on first use.
            if (availablePaths.size() > 0 && !downloadDir.exists()) downloadDir.mkdir();

            if (availablePaths.size() > 0) {
                // A millisecond timestamp names the video file and, with "a" and "b<n>" prefixes,
                // the companion files, keeping one download's files together.
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss.SSS",
                        Locale.getDefault()).format(new Date());
                boolean queueForLater = videodownloadmanager.DownloadPreferences.getInstance(context)
                        .isQueueMessageEnabled();

                DownloadRequest videoReq = new DownloadRequest(
                        downloadUrl, downloadDir.getAbsolutePath(), timestamp,
                        1, Integer.parseInt(episode.getId()), episode.getName(),
                        false, resolution, advId, episode.getTelemetry_data().getName());
                // The returned id decides below whether anything is recorded; -1 means nothing is
                // saved or shown.
                long videoEntry = downloadManager.enqueue(videoReq);

                // A second request fetches the episode's aspect_medium_url alongside the video,
                // under the "a"-prefixed name.
                DownloadRequest audioReq = new DownloadRequest(
                        episode.getAspect_medium_url(), downloadDir.getAbsolutePath(),
                        "a" + timestamp, 0, Integer.parseInt(episode.getId()),
                        episode.getName(), false, "", advId,
                        episode.getTelemetry_data().getName());
                downloadManager.enqueue(audioReq);

                ArrayList<Pair<String, String>> subtitles = new ArrayList<>();
                if (!TextUtils.isEmpty(videoSource.getSubtitles())) {
                    ArrayList<JSONObject> subtitleObjects = new ArrayList<>();
                    JSONArray subArr;
                    try {
                        // Unparseable subtitle JSON becomes an empty array, so the download
                        // continues without subtitles.
                        subArr = new JSONArray(videoSource.getSubtitles());
                    } catch (Exception e) {
                        subArr = new JSONArray();
                    }
                    for (int i = 0; i < subArr.length(); i++) {
                        if (subArr.optJSONObject(i) != null) subtitleObjects.add(subArr.optJSONObject(i));
                    }
                    if (subtitleObjects.size() > 0) {
                        for (JSONObject sub : subtitleObjects) {
                            // Entries with a blank src are skipped; each kept entry pairs its
                            // srclang with its src URL.
                            if (!sub.optString("src").trim().equals("")) {
                                subtitles.add(Pair.create(sub.optString("srclang"),
                                        sub.optString("src")));
                            }
                        }
                    }
                }

                JSONArray languagesArray = new JSONArray();
                if (subtitles.size() > 0) {
                    int idx = 0;
                    for (Pair<String, String> sub : subtitles) {
                        // Subtitles are named by their index, e.g. the first two are "b0" and "b1"
                        // followed by the timestamp.
                        DownloadRequest subReq = new DownloadRequest(
                                sub.second.toString(), downloadDir.getAbsolutePath(),
                                "b" + idx + timestamp, 0,
                                Integer.parseInt(episode.getId()), episode.getName(),
                                false, "", advId,
                                episode.getTelemetry_data().getName());
                        downloadManager.enqueue(subReq);
                        JSONObject langObj = new JSONObject();
                        // Each enqueued subtitle adds a {"language": srclang} entry, stored with
                        // the download record.
                        langObj.put("language", sub.first.toString());
                        languagesArray.put(langObj);
                        idx++;
                    }
                }

                if (videoEntry != -1) {
                    // The database row is keyed by the timestamp and keeps metadata, subtitle
                    // languages, size and storage index for offline use.
                    offlineStore.insertDownload(
                            timestamp, episode.getId(), episode.getName(),
                            episode.getVideo_duration(), episode.getDescription(),
                            episode.getAspect_medium_url(),
                            utilities.AppUtils.buildEpisodeApiPath(episode.getCategory_id(),
                                    episode.getSeries_id(), episode.getSeason_id(),
                                    episode.getId()),
                            languagesArray.toString(), "0", "0",
                            "" + episode.is_liked(),
                            "" + episode.getAdded_to_watchlist(),
                            episode.getLikes(), episode.getComments(),
                            episode.getShorten_token(), videoSource.getFileSize(),
                            "" + storagePref,
                            episode.getTelemetry_data().getName(), resolution);

                    // Depending on the queue preference, the label shows queued (900) or
                    // downloading at " 0%" (901), and only the immediate case sends the
                    // data-changed broadcast.
                    if (queueForLater) {
                        showToast(getString(R.string.download_queued_for_download));
                        setDownloadState(true, 900,
                                getString(R.string.download_queued_lbl));
                    } else {
                        showToast(getString(R.string.download_saving_to_my_downloads));
                        setDownloadState(true, 901,
                                getString(R.string.download_downloading) + " 0%");
                        context.sendBroadcast(new Intent().setAction("action data changed"));
                    }

                    JSONObject extras = new JSONObject();
                    extras.put("episode_name", episode.getTelemetry_data().getName());
                    extras.put("source", "EPISODE_PAGE");
                    extras.put("res", resolution);
                    // Queue latency is the time since the quality dialog opened in
                    // onDownloadClicked.
                    EventTracker.getInstance().sendEventIfEnabled(context, "VIDEO_DOWNLOAD",
                            "QUEUE", episode.getId(), "EPISODE",
                            System.currentTimeMillis() - queueStartTime, "success", "",
                            extras, true);
                }
            } else {
                // Shown when no writable external directory exists, so nothing is enqueued.
                Toast.makeText(context, R.string.global_no_external_storage_found,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoveConfirmed(String videoId) {
        try {
            // The store is opened again before deleting because this can also run from
            // onDownloadAction.
            offlineStore.open();
            offlineStore.deleteDownload(videoId, "EPISODE_PAGE");
            // Setting 905 makes the next download tap open the quality dialog again.
            setDownloadState(false, 905,
                    getString(R.string.download_download));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setNotificationEnabled(Boolean enabled, String channelId) {
        AppStateManager.getInstance().toggleChannelNotifications(
                context, enabled.booleanValue(), channelId, new ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        DefaultResponse result = (DefaultResponse) o;
                        // Only a "success" status with response code 201 or 204 changes anything;
                        // other codes and failures leave the state as it was.
                        if (result != null && result.getStatus().equals("success")) {
                            switch (result.getRespCode()) {
                                case "201":
                                case "204":
                                    if (enabled) {
                                        onNotificationOn();
                                    } else {
                                        onNotificationOff();
                                    }
                                    // The episode stores the negation of enabled, and the same
                                    // value is posted on the event bus with type 2.
                                    episode.setChannelNotificationStatus(!enabled);
                                    org.greenrobot.eventbus.EventBus.getDefault()
                                            .post(new FollowUnFollowFromEpisode(!enabled, 2));
                                    utilities.AppUtils.showSnackbar(context, snackbarContainer,
                                            enabled ? getString(R.string.notification_off)
                                                    : getString(R.string.notification_on));
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<?> call, String errorMessage) {
                    }
                });
    }
}
