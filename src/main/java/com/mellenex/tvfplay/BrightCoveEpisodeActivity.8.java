package com.mellenex.tvfplay;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chromecast.activities.CommentsActivity;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.Event;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.mellenex.tvfplay.baseactivities.BasePlayerActivity;

import customobjects.Episode;
import customobjects.RelatedItem;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.DownloadProgressDialog;
import unnamed.ResolutionDialog;
import unnamed.SubtitleDialog;
import unnamed.SortDialog;
import unnamed.RemoveWatchlistDialog;
import unnamed.PlayerCallbacks;
import unnamed.LanguageCodes;
import unnamed.PlayerInfo;
import unnamed.AnalyticsTracker;
import unnamed.DownloadQueue;
import unnamed.OfflineDownloadRequest;

public class BrightCoveEpisodeActivity extends BasePlayerActivity implements
        ResolutionDialog.ResolutionListener,
        SubtitleDialog.SubtitleListener,
        SortDialog.SortListener,
        RemoveWatchlistDialog.RemoveWatchlistListener,
        PlayerCallbacks,
        utilities.ApiFetcher.EpisodeFetcher.EpisodeFetcherListener,
        utilities.ApiFetcher.ReadNotificationFetcher.ReadNotificationListener,
        utilities.ApiFetcher.CommentFetcher.CommentFetcherListener {
    private static boolean isActivityVisible;
    /**
     * -900 matches none of the 900–903 cases, so until a real state is applied the button shows
     * the default look.
     */
    int downloadState = -900;
    Video currentVideo;
    Catalog catalog;
    Episode episode;
    List captionSources;
    int captionTrackCount;
    String mediaUrl = "";
    String currentFilter = "0";
    boolean autoResolution = false;
    Integer selectedQuality = -1;
    Integer selectedIndex = -1;
    private Toolbar toolbar;
    private BrightcoveMediaController mediaController;
    RelativeLayout captionQualityLayout;
    boolean hideActionBar = false;
    private boolean immersiveModeEnabled = false;
    MediaRouteButton castButton;
    FrameLayout playerContainer;
    ArrayList<RelatedItem> resolutions = new ArrayList<>(), encryptedVideoFiles = new ArrayList<>();
    OrientationEventListener orientationListener;

    LinearLayout castLayout;
    LinearLayout captionRow;
    LinearLayout detailsLayout;
    ImageView toggleIcon;
    ImageView backButton2, downloadIcon;
    LinearLayout downloadLayout, bottomBar;
    LinearLayout downloadBottomContainer;
    LinearLayout addWatchlistLayout;
    WebView commentWebView;
    private View commentSkeleton;
    String footerHtml;
    TextView durationText2;
    private String parentPage = "";
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    private utilities.ApiFetcher.CommentFetcher apiFetcher;
    private PlayerInfo layoutListener;
    // Download functionality fields
    private DownloadQueue downloadQueue;
    private DownloadManager downloadManager;
    videodownloadmanager.OfflineDownloader offlineDownloader;
    long downloadRequestTime;
    int iconTint;
    ImageView downloadActionIcon;
    TextView downloadLabel;
    TextView helpDownloadLabel;
    ImageView bottomLikesIcon, bottomShareIcon;

    /**
     * Hides the toolbar, caption row and media controller so that only the caption and quality
     * popup is visible.
     */
    private void showPopupControls() {
        captionQualityLayout.setVisibility(View.VISIBLE);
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
        // The quality label is built only once and cached in mediaUrl. Later popups reuse it until
        // mediaUrl is reassigned.
        if (TextUtils.isEmpty(mediaUrl)) {

            int selectedValue = utilities.ApiHelper.getIntPreference(this, getString(R.string.setting),
                    "brightcove_resolution", 0);

            if (resolutions != null) {
                if (autoResolution) {
                    mediaUrl = "AUTO";
                } else {
                    // A resolution of -1 is the auto entry that filterResolutions places at index
                    // 0. The stored preference is used as a direct index into this list.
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
        Boolean isCaptionEnabled = baseVideoView.getClosedCaptioningController().isCaptioningEnabled();
        if (isCaptionEnabled) {
            subtitleValueStr = "ON";
            Log.i("hahaha123", "=================================2" + subtitleLanguage);
            // Only "en-US" is shown by name. Any other enabled language is shown as "ON".
            if (subtitleLanguage.equals("en-US"))
                subtitleValueStr = "English";
        }

        txtCaption.setText(String.format(getString(R.string.player_caption_n_s), subtitleValueStr));

        // The caption row is shown and clickable only when caption tracks exist.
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
                    // A selection made in this session takes precedence over the stored
                    // preference.
                    if (selectedIndex > -1) {
                        selectedQuality = selectedIndex;
                    } else {
                        // In auto mode the list is cut down to the single auto entry, and this
                        // change to resolutions persists after the dialog closes.
                        if (autoResolution) {
                            resolutions.clear();
                            resolutions.add(new RelatedItem(-1, "", "", ""));
                            selectedQuality = utilities.ApiHelper.getIntPreference(BrightCoveEpisodeActivity.this, getString(R.string.setting),
                                    "brightcove_resolution", 0);
                        } else {
                            selectedQuality = utilities.ApiHelper.getIntPreference(BrightCoveEpisodeActivity.this, getString(R.string.setting),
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
        captionQualityLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        // Playback always resumes here, even if the video was paused before the popup opened.
        baseVideoView.start();
        hideActionBar = false;
        onControlsHidden();
    }

    private void reportSeekBack(int oldPosition) {
        try {
            AnalyticsTracker.logEventWithSession(getApplicationContext(), "VIDEO_ACTION", "REWIND", episode.getId(), "EPISODE", 0L, "success", "",
                    new JSONObject().put("episode_name", episode.getInfo().getName()).put("type", "brightcove".toLowerCase()).put("player_seek_time", oldPosition),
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
        // The queue is always queried, but its state is only applied when encrypted files exist.
        // Otherwise the button is reset to plain "download".
        int state = downloadQueue.getDownloadState(downloadManager, episode.getId());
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
        // Codes: 900 queued, 901 downloading, 902 paused, 903 downloaded. Any other value falls to
        // the default, not-downloading look.
        switch (state) {
            case 900:
                setDownloadState(true, state, getString(R.string.download_queued_lbl));
                break;
            case 901:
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
                // Once the download completes, any open progress dialog is closed so it does not
                // show a stale percentage.
                DownloadProgressDialog dialog = (DownloadProgressDialog) getSupportFragmentManager().findFragmentByTag(DownloadProgressDialog.class.getName());
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismiss();
                }
                setDownloadState(true, state, getString(R.string.download_downloaded));
                break;
            default:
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
        updateDownloadButton(enabled, statusText);
        // The stored state is updated after the button, so it always matches what was last drawn.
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

            String langCode = LanguageCodes.get(this);
            String videoToken = relatedItem.getUrl();
            String videoResolution = relatedItem.getResolution() + "p";
            // collect the writable external storage paths
            File[] callFiles = ContextCompat.getExternalFilesDirs(this, null);
            List apiResponse = new ArrayList<>();
            for (File file : callFiles) {
                if (file != null && file.canWrite())
                    apiResponse.add(file.getPath());
            }

            // get the selected storage location
            int selectedItemPosition = utilities.ApiHelper.getIntPreference(this, getString(R.string.setting),
                    "storage_location", 0);
            // change it to index 0 if out of bounds
            if (apiResponse.size() <= selectedItemPosition)
                selectedItemPosition = 0;

            // With no writable storage the user only sees a toast. Nothing is queued and the
            // download state is left unchanged.
            if (apiResponse.size() == 0) {
                Toast.makeText(this, R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
            } else {
                String path = (String) apiResponse.get(selectedItemPosition);
                File dir = new File(path + File.separator + "offline");

                if (!dir.exists())
                    dir.mkdir();

                // A millisecond timestamp is the base file name for the video. The companion file
                // gets the prefix "a", and caption i gets "b" plus i, so the first two captions
                // are named "b0" and "b1" followed by the timestamp.
                String csfId = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault()).format(new Date());

                // true when another download is already running
                boolean isQueued = videodownloadmanager.OfflineStore.getInstance(this).hasActiveDownload();

                OfflineDownloadRequest offlineDownloadRequest = new OfflineDownloadRequest(videoToken,
                        dir.getAbsolutePath(), csfId, 1, Integer.parseInt(
                                episode.getId()), episode.getTitle(), false, videoResolution, langCode, episode.getInfo().getName());

                // The companion and caption requests below are enqueued whatever this returns.
                // Only the saved record, the UI state and the analytics depend on it not being -1.
                long enqueue = offlineDownloader.enqueue(offlineDownloadRequest);

                OfflineDownloadRequest offlineDownloadRequest1 = new OfflineDownloadRequest(episode.getCompanionFileUrl(),
                        dir.getAbsolutePath(), "a" + csfId, 0, Integer.parseInt(
                                episode.getId()), episode.getTitle(), false, "", langCode, episode.getInfo().getName());

                // also queue the episode's companion file
                offlineDownloader.enqueue(offlineDownloadRequest1);

                // queue every caption file and collect their formats in a json array
                JSONArray captions = new JSONArray();
                if(captionSources != null) {
                    int i = 0;
                    for (Object capObject : captionSources) {
                        Pair cap = (Pair) capObject;
                        OfflineDownloadRequest offlineDownloadRequest2 = new OfflineDownloadRequest(
                                cap.first.toString(), dir.getAbsolutePath(), "b" + i + csfId, 0,
                                Integer.parseInt(episode.getId()), episode.getTitle(), false, "", langCode,
                                episode.getInfo().getName());
                        offlineDownloader.enqueue(offlineDownloadRequest2);
                        // A failure here lands in the outer catch after some requests are already
                        // enqueued. Nothing is saved by saveDownload in that case.
                        BrightcoveCaptionFormat captionFormat = (BrightcoveCaptionFormat) cap.second;
                        JSONObject captionObject = new JSONObject();
                        captionObject.put("type", captionFormat.type());
                        captionObject.put("language", captionFormat.language());
                        captions.put(captionObject);
                        i++;
                    }
                }

                if (enqueue != -1L) {
                    // record the download
                    downloadQueue.saveDownload(csfId, episode.getId(), episode.getTitle(), episode.getDescription(),
                            episode.getImageUrl(), episode.getCompanionFileUrl(), utilities.ApiHelper.buildEpisodePath(episode.getCategoryId(), episode.getSeriesId(), episode.getSeasonId(),
                                    episode.getId()),
                            captions.toString(), "0", currentFilter, episode.getDuration(),
                            episode.getSeriesName(), episode.getSeasonName(), episode.getEpisodeNumber(),
                            episode.getReleaseDate(), qualityStr, "" + selectedItemPosition,
                            episode.getInfo().getName());
                    // notify the user
                    if (isQueued) {
                        utilities.ApiHelper.showMessage(this, playerContainer,
                                getString(R.string.download_queued_for_download));
                        setDownloadState(true, 900, getString(R.string.download_queued_lbl));
                    } else {
                        utilities.ApiHelper.showMessage(this, playerContainer,
                                getString(R.string.download_saving_to_my_downloads));
                        setDownloadState(true, 901,
                                getString(R.string.download_downloading) + " 0%");
                    }
                    // The download help tooltip appears only in portrait and only while its
                    // preference is still true; the preference defaults to true.
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (utilities.ApiHelper.getBooleanPreference(BrightCoveEpisodeActivity.this,
                                getString(R.string.setting), "SHOW_DOWNLOAD_RESUME_PLAY_HELP_TOOLTIP", true)) {
                            helpDownloadLabel.setText(getString(R.string.download_help_option_text));
                            showHelpTooltip(castLayout, "SHOW_DOWNLOAD_RESUME_PLAY_HELP_TOOLTIP",
                                    "DOWNLOAD_FUNCTIONALITY_OPTIONS");
                        }
                    }

                    // The value logged is the time elapsed since downloadRequestTime was last set.
                    AnalyticsTracker.logEventWithSession(getApplicationContext(), "VIDEO_DOWNLOAD", "QUEUE", episode.getId(), "EPISODE",
                            System.currentTimeMillis() - downloadRequestTime, "success", "", new JSONObject().put("episode_name", episode.getInfo().getName()).put("source", "EPISODE_PAGE").put("res", videoResolution), getSessionJson());
                    analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("VideoDownloadRequests").setAction(episode.getInfo().getName() + " - " + videoResolution).build());
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole download attempt. Requests enqueued before it stay
            // queued, and no download record is written.
            e.printStackTrace();
        }
    }

    public void filterResolutions() {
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
        // The auto entry always sits at index 0 with resolution -1. showPopupControls relies on
        // that -1 to label it "Auto".
        uniqueRenditions.add(new RelatedItem(-1, -1, "", "auto", "", ""));
        for (int i = 0; i < resolutions.size(); i++) {
            RelatedItem obj = resolutions.get(i);
            if (!uniqueStr.contains(obj.getResolution().toString()) && obj.getUrl().contains("https://")) {
                uniqueStr += obj.getResolution() + ",";
                uniqueRenditions.add(obj);
            }
        }
        // This replaces the list reference rather than editing it, so anything still holding the
        // old list does not see the filtered result.
        resolutions = uniqueRenditions;
    }

    @Override
    public void switchResolution(int selectedQuality, String name) {
        // While in auto resolution mode, switch requests are ignored and nothing is logged.
        if (autoResolution) {
            return;
        }

        try {
            JSONObject properties = new JSONObject().put("episode_name", episode.getInfo().getName()).put("res", name).put("type", "brightcove".toLowerCase());
            AnalyticsTracker.logEventWithSession(getApplicationContext(), "VIDEO_ACTION", "RESOLUTION_TOGGLE", episode.getId(), "EPISODE", 0L, "success", "", properties, getSessionJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Queued analytics are flushed before this instance finishes.
        AnalyticsTracker.flush();
        // Changing resolution restarts this activity for the same episode and passes the choice in
        // extras. Most keys are lowercased, so "CATEGORY_ID" is stored as "category_id", but
        // "PARENT_PAGE" and "IS_OFFLINE_VIDEO" keep their case, and the receiver must read those
        // exact spellings.
        Intent intent = new Intent(this, BrightCoveEpisodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PARENT_PAGE", parentPage);
        bundle.putBoolean("FROM_SAME_ACTIVITY".toLowerCase(), true);
        bundle.putString("CATEGORY_ID".toLowerCase(), episode.getCategoryId());
        bundle.putString("SERIE_ID".toLowerCase(), episode.getSeriesId());
        bundle.putString("season_id".toLowerCase(), episode.getSeasonId());
        bundle.putString("episode_id".toLowerCase(), episode.getId());
        bundle.putInt("SELECTED_RESOLUTION_FROM_INTENT".toLowerCase(), selectedQuality);
        bundle.putString("SELECTED_RESOLUTION_STRING_FROM_INTENT".toLowerCase(), name);
        bundle.putBoolean("AUTO_PLAY".toLowerCase(), true);
        bundle.putBoolean("IS_FULLSCREEN".toLowerCase(), baseVideoView.isFullScreen());
        bundle.putBoolean("IS_OFFLINE_VIDEO", true);

        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        // A zero transition after finish() makes the restart look like a single screen.
        overridePendingTransition(0, 0);
        isActivityVisible = true;
        utilities.ApiClient.getInstance().reset();
    }

    @Override
    public void restorePlayback() {
        // Same steps as hidePopupControls: closes the popup, shows the toolbar and resumes
        // playback.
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
        commentSkeleton.setVisibility(View.GONE);
        commentWebView.setVisibility(View.VISIBLE);
        loadComments();
    }

    private class CommentBridge {
        CommentBridge() {}

        @JavascriptInterface
        public void commentAdded(String content) {
            // Only the text before the first "_" is sent as the comment id, so "123_x" sends
            // "123". Content without "_" is sent whole.
            String[] splitContent = content.split("_");
            // Flag 1 marks an added comment and 0 a removed one (see commentRemoved).
            submitComment(1, splitContent[0]);
        }

        @JavascriptInterface
        public void commentLoaded() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCommentsView();
                }
            });
        }

        @JavascriptInterface
        public void commentRemoved(String content) {
            String[] splitContent = content.split("_");
            submitComment(0, splitContent[0]);
        }
    }

    private void submitComment(int commentFlag, String commentId) {
        String[] api = utilities.ApiHelper.buildCommentRequest(episode.getCategoryId(), episode.getSeriesId(), episode.getSeasonId(),
                episode.getId(), "" + commentFlag, commentId);
        apiFetcher.fetch(this, "http://api-services.example/v2", api[0], api[1], this,
                "comment_episode_api", false, null, "COMMENT");

        AnalyticsTracker.logEvent(getApplicationContext(),
                "COMMENT", episode.getInfo().getName(), episode.getId(),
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
        // The player position in ms is passed as whole seconds, so 95500 ms becomes 95.
        bundle.putLong("seek_on_load", TimeUnit.MILLISECONDS.toSeconds(baseVideoView.getCurrentPosition()));
        bundle.putString("PARENT_PAGE", "EPISODE_PAGE");
        intent.putExtras(bundle);
        startActivity(intent);
        // This activity finishes after opening comments.
        finish();
    }

    private void openCommentsPage(String categoryIdStr, String seriesIdStr, String episodeIdStr, String seasonIdStr) {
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
        castButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void reportCastDisconnect(long sessionDuration, String result) {
        try {
            Log.d("Casting Test", "Disconnect : " + sessionDuration);
            // Negative durations are not reported, and the stored cast session time is then left
            // as it is.
            if (sessionDuration < 0L)
                return;
            AnalyticsTracker.logEvent(getApplicationContext(), "CAST", "DISCONNECT", "", "", sessionDuration, result, "", new JSONObject().put("source", "EPISODE_PAGE"));
            utilities.ApiHelper.setCastSessionTime(getApplicationContext(), 0L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void reportCastConnect(String deviceName) {
        try {
            // A device description is added only when the name is non-empty.
            if (TextUtils.isEmpty(deviceName)) {
                AnalyticsTracker.logEvent(getApplicationContext(), "CAST", "CONNECT", "", "", 0L, "success", "", new JSONObject().put("source", "EPISODE_PAGE"));
            } else {
                AnalyticsTracker.logEvent(getApplicationContext(), "CAST", "CONNECT", "", "", 0L, "success", "", new JSONObject().put("device_description", deviceName).put("source", "EPISODE_PAGE"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void reportCastException(String exception) {
        // Without an episode or episode id, the event is logged with empty id and type.
        if (episode == null || TextUtils.isEmpty(episode.getId())) {
            AnalyticsTracker.logEvent(getApplicationContext(), "CAST", "EXCEPTION", "", "", 0L, "failure", exception, null);
        } else {
            String episodeId = episode.getId();
            AnalyticsTracker.logEvent(getApplicationContext(), "CAST", "EXCEPTION", episodeId, "EPISODE", 0L, "failure", exception, null);
        }
    }

    private void enterImmersiveMode(View decorView) {
        //Immersive mode support on Android 4.4 (KitKat) and later
        if (decorView == null) {
            decorView = getWindow().getDecorView();
        }
        // Below SDK 19 the system UI is left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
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
        // System UI flags can be cleared while the window lacks focus, for example behind a
        // dialog, so they are reapplied when focus returns.
        if (hasFocus && immersiveModeEnabled) { // if mode has focus
            enterImmersiveMode(null); // re-enter immersive mode
        }
    }

    private void applySubtitleSettings() {

        Boolean subtitle_enabled = utilities.ApiHelper.getBooleanPreference(this, getString(R.string.setting), "enable_subtitle", true);
        if(!subtitle_enabled) return;
        if (captionSources == null) return;
        for (Object capObject : captionSources) {
            Pair cap = (Pair) capObject;
            // Only the first caption's language is taken, and only when no language was set
            // before. Later iterations leave it as it is.
            if (subtitleLanguage.equals(""))
                subtitleLanguage = ((BrightcoveCaptionFormat) cap.second).language();
        }
        // With no language available, the caption state is not touched.
        if (!subtitleLanguage.equals("")) {
            baseVideoView.setClosedCaptioningEnabled(true);
            baseVideoView.getClosedCaptioningController().setLocaleCode(subtitleLanguage);
        }
        Log.i("hahaha123", "=================================1" + subtitleLanguage);
    }

    private void setSubtitleLocale(String language) {
        Boolean subtitle_enabled = utilities.ApiHelper.getBooleanPreference(this, getString(R.string.setting), "enable_subtitle", true);
        // Captions are only ever turned on here, never off. An empty language is ignored.
        if(!subtitle_enabled) return;
        if (!language.equals("")) {
            baseVideoView.setClosedCaptioningEnabled(true);
            baseVideoView.getClosedCaptioningController().setLocaleCode(language);
        }
    }

    private String subtitleLanguage = "";

    public void showWatchlistToast(boolean isWatchlist) {
        if(isWatchlist)
            utilities.ApiHelper.showMessage(this, playerContainer, getString(R.string.global_added_to_watchlist));
        else
            utilities.ApiHelper.showMessage(this, playerContainer, getString(R.string.global_removed_from_watchlist));

    }

    private void reportPlayerError(Event event) {
        JSONObject props = new JSONObject();
        try {
            if (event.properties != null) {
                // Properties are copied one by one. If one fails, the ones copied before it are
                // still reported.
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
                playerInfo = layoutListener.toJson();
            }

            String eventKey = "error";
            // When a "message" property exists it becomes the event key, replacing "error"; it is
            // cast to String.
            if (event.properties != null && event.properties.keySet().contains("message")) {
                eventKey = (String) event.properties.get("message");
            }

            AnalyticsTracker.logPlayerException(getApplicationContext(), "PLAYER_EXCEPTION", episode.getInfo().getName(), episode.getId(), "EPISODE", 0L, "failure", "brightcove", "6.2.2", eventKey, props.toString(), new JSONObject().put("type", "brightcove".toLowerCase()).put("player_version", "6.2.2"), 0, playerInfo, getSessionJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player failure is handled whether or not the report above succeeded.
        handlePlayerFailure();
    }

    interface ActionCallback {
        void onFinished();
        void onFailed(String error);
    }
}
