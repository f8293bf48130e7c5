package com.mellenex.tvfplay;
import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.brightcove.player.model.Video;
import com.google.gson.Gson;
import com.mellenex.tvfplay.baseactivities.AnalyticsSampleApp;
import com.mellenex.tvfplay.baseactivities.BaseBrightcoveActivity;

import customobjects.Episode;
import customobjects.RelatedItem;

import customview.font.AvenirBoldTextView;

import gcm.TVFFCMListenerService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import unnamed.EpisodeDetails;
import unnamed.TelemetryData;
import unnamed.ResolutionDialog;
import unnamed.ConfirmDialog;
import unnamed.ForceUpdateDialog;
import unnamed.OnceUpdateDialog;
import unnamed.ShareDialog;
import unnamed.RemoveWatchlistDialog;
import unnamed.EpisodeListener;
import unnamed.AnalyticsTracker;
import unnamed.CampaignTracker;
import unnamed.DownloadQueue;
import unnamed.WatchTimeTracker;

import videodownloadmanager.OfflineDownloader;

/**
 * Plays one episode with the Brightcove player and hosts its comments page, download state, update
 * prompts and notification-open tracking. Layout follows fullscreen state and device orientation.
 */
public class BrightCoveEpisodeActivity extends BaseBrightcoveActivity
        implements ResolutionDialog.ResolutionListener, ConfirmDialog.ConfirmListener, ShareDialog.ShareListener,
        RemoveWatchlistDialog.RemoveWatchlistListener, EpisodeListener,
        utilities.ApiFetcher.EpisodeApiFetcher.EpisodeFetcherListener,
        utilities.ApiFetcher.ReadNotificationFetcher.ReadNotificationListener,
        utilities.ApiFetcher.CommentFetcher.CommentFetcherListener {

    /**
     * Static, so shared by every instance; onDestroy resets ApiClient only when this is already
     * false, then clears it.
     */
    private static boolean isActivityVisible;
    String baseUrl;
    String contentSubtitle;
    WebView commentWebView;
    ImageView downloadIcon;
    ImageView shareButton;
    ImageView fullscreenButton;
    ImageView closeButton;
    TextView errorText;
    boolean actionBarShown;
    FrameLayout playerContainer;
    ImageView overlayImage;
    TextView titleText;
    int captionTrackCount;
    LinearLayout bottomLayout;
    LinearLayout descriptionLayout;
    int savedWidth;
    int savedHeight;
    ObjectAnimator progressAnimator;
    ProgressBar downloadProgressBar;
    long lastUpdateTimestamp;
    OfflineDownloader offlineDownloader;
    TextView durationText2;
    LinearLayout castLayout;
    WatchTimeTracker appSettings;
    RelativeLayout playerContainer2;
    private DownloadQueue downloadQueue;
    private Toolbar toolbar;
    private utilities.ApiFetcher.EpisodeApiFetcher episodeFetcher;
    private utilities.ApiFetcher.CommentFetcher commentFetcher;
    private utilities.ApiFetcher.ReadNotificationFetcher notificationFetcher;
    Episode episode;
    private TextView blockedTitleText;
    private TextView blockedMessageText;
    private ImageView coverImage;
    private FrameLayout coverContainer;
    private AvenirBoldTextView episodeTitleView;
    private AvenirBoldTextView episodeDescriptionView;
    private Space spacer;
    private DownloadManager downloadManager;
    private ImageView closeIcon;
    private ImageView backButton;
    EpisodeDetails episodeBean;
    Video currentVideo;
    MediaRouteButton castButton;
    OrientationEventListener orientationListener;
    LinearLayout bottomBar;
    ImageView backButton2;
    ImageView forwardButton;
    ImageView backButton3;
    String headerHtml;
    String footerHtml;
    ArrayList<RelatedItem> encryptedVideoFiles = new ArrayList<>();
    /**
     * Holds the current position in seconds as text; see onPause.
     */
    String currentFilter = "0";
    String mediaUrl = "";
    /**
     * -1 means no resolution was passed in.
     */
    Integer pendingResolution = -1;
    String episodeUrl = "";
    boolean autoPlay = false;
    private String campaignTitle = "";
    private String campaignId = "";
    private boolean hasSentDuration = false;
    private String parentPage = "";
    String referredMetaData = "";
    private Handler progressHandler = new Handler();
    boolean isBackPressed = false;
    private boolean isCommentsVisible = true;
    private boolean isLeavingPage = false;
    private boolean isRelatedLoaded = false;
    boolean autoResolution = false;
    boolean analyticsDisabled = false;
    boolean ignoreFullScreenEnter = false;
    boolean fullScreenChangedByUser = false;
    boolean openedInFullScreen = false;

    interface ResultCallback {
        void onResult();

        void onResultWithValue(String value);
    }

    /**
     * Its methods are called from the comments page's JavaScript on a WebView background thread,
     * which is why commentLoaded posts to mainHandler before touching views.
     */
    private class CommentBridge {
        CommentBridge() {}

        @JavascriptInterface
        public void commentAdded(String jsonData) {
            // Only the part before the first underscore is used: "123_456" sends "123", and text
            // without an underscore is sent whole.
            String[] parts = jsonData.split("_");
            // 1 marks an added comment, 0 a removed one.
            submitComment(1, parts[0]);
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
        public void commentRemoved(String episodeId) {
            String[] parts = episodeId.split("_");
            submitComment(0, parts[0]);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        appSettings.pause();
        // Stops the periodic playback updates while paused.
        progressHandler.removeCallbacks(playbackTicker);
        utilities.AppUtils.cancelProgressAnimation(progressAnimator, downloadProgressBar);
        utilities.AppLogger.log("ScreenTracking", "Player on Pause : ");
        // onBackPressed tracks the exit itself and then sets isLeavingPage, so the exit is not
        // reported a second time here.
        if (!isLeavingPage) {
            AnalyticsTracker.trackScreenExit(getApplicationContext(), getSessionJson());
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
        playerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        // A failure while building or sending the watched-duration report is only printed, so
        // onPause still returns normally. Receivers and the layout listener are already removed
        // above.
        try {
            // currentFilter holds the playback position in seconds as text: "12.5" becomes 12500
            // ms, and the initial "0" becomes 0.
            long playedMillis = (long) (Float.parseFloat(currentFilter) * 1000.0F);
            long totalDuration = utilities.AppUtils.durationToMillis(episode.getDuration().trim());
            reportWatchedDuration(totalDuration, playedMillis);
            if (episode != null && !hasSentDuration) {
                // The float cast avoids integer division: 30000 ms played of 120000 ms gives 25.0.
                // A zero total gives a non-finite value, but the event is then skipped by the
                // totalDuration check below.
                JSONObject metadata = utilities.AppUtils.buildWatchParams((float) playedMillis / totalDuration * 100.0F);
                metadata.put("type", "brightcove".toLowerCase());
                metadata.put("video_duration", totalDuration);
                metadata.put("source", parentPage);
                if (!TextUtils.isEmpty(campaignId)) {
                    metadata.put("title", campaignTitle);
                    metadata.put("campaign_id", campaignId);
                }
                // Sent only when tracking is on and the episode has a positive duration.
                if (AnalyticsTracker.isTrackingEnabled() && totalDuration > 0L) {
                    utilities.AppLogger.log("Parent Page : ", "Page :" + parentPage + "--->customParam : " + metadata.toString());
                    // With autoResolution the event is sent even when analyticsDisabled is set,
                    // which happens for every restricted episode.
                    if (autoResolution) {
                        AnalyticsTracker.trackEvent(getApplicationContext(), "WATCHED_DURATION", episode.getTelemetryData().getName(), episode.getEpisodeId(), "EPISODE", playedMillis, "success", "", metadata, getSessionJson());
                    } else if (!analyticsDisabled) {
                        AnalyticsTracker.trackEvent(getApplicationContext(), "WATCHED_DURATION", episode.getTelemetryData().getName(), episode.getEpisodeId(), "EPISODE", playedMillis, "success", "", metadata, getSessionJson());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isRelatedLoaded = false;
        offlineDownloader.stop();
        // Reported only when isBackPressed is set.
        if (isBackPressed) {
            try {
                // Milliseconds elapsed since lastUpdateTimestamp.
                long shareDuration = System.currentTimeMillis() - lastUpdateTimestamp;
                AnalyticsTracker.trackEvent(getApplicationContext(), "EPISODE_SHARE", episode.getTelemetryData().getName(),
                        episode.getEpisodeId(), "EPISODE", shareDuration, "success", "", new JSONObject().put("type", "others"), getSessionJson());
            } catch (Exception e) {
                // no-op
            }
        }
    }

    @Override
    public void onDestroy() {
        // The fetchers were given this activity as listener; they are cancelled before the rest of
        // teardown.
        episodeFetcher.cancel(true);
        commentFetcher.cancel(true);
        notificationFetcher.cancel(true);
        downloadQueue.close();
        utilities.AppUtils.clearPlaybackState();
        // Playback settings are restored only when autoResolution was in effect.
        if (autoResolution) {
            utilities.AppUtils.restorePlaybackSettings(getApplicationContext());
        }
        super.onDestroy();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(episodeUpdateReceiver);
        if (!isActivityVisible) {
            utilities.ApiClient.getInstance().reset();
        }
        isActivityVisible = false;
    }

    public void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Notification handling runs only for intents that carry notification_title.
        if (extras != null && extras.containsKey("notification_title")) {
            campaignTitle = extras.getString("notification_title");
            campaignId = extras.getString(TVFFCMListenerService.KEY_CAMPAIGN_ID);
            String utmSource = extras.getString("utm_source");
            int notificationCount = utilities.AppUtils.getIntPreference(getApplicationContext(), getString(R.string.setting),
                    "notification_count", 0);
            utilities.AppUtils.putIntPreference(getApplicationContext(), getString(R.string.setting), "notification_count",
                    notificationCount - 1);
            try {
                JSONObject readParams = new JSONObject();
                readParams.put("type", extras.toString());
                readParams.put("title", campaignTitle);
                readParams.put("campaign_id", campaignId);
                // Campaign tracking and the read-notification request need a non-empty campaign
                // id.
                if (!TextUtils.isEmpty(campaignId)) {
                    CampaignTracker.startScreenTracking(getApplicationContext());
                    utilities.AppLogger.log("Tracking",
                            "Player Activity startScreenTrackingWithoutPostScreenValuesReset========================2 ");
                    AnalyticsTracker.setPostScreenValues("", "", "", "");
                    CampaignTracker.setCampaignId(campaignId);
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
                        // Falls back to "marketing" when no utm_source came with the notification.
                        campaignParams.put("utm_source", "marketing");
                    }
                    AnalyticsTracker.trackEventWithoutSession(getApplicationContext(), "CAMPAIGN", "PUSH_OPENED",
                            extras.getString("episode_id".toLowerCase()), "EPISODE", 0L, "success", "", campaignParams);
                    markNotificationRead(campaignId);
                }
                AnalyticsTracker.trackEventWithoutSession(getApplicationContext(), "REMOTE_NOTIFICATION", "READ", "", "", 0L, "success", "", readParams);
                if (extras.containsKey("notification_id_key")) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                    if (notificationManager != null) {
                        notificationManager.cancel(extras.getInt("notification_id_key"));
                    }
                }
                appSettings.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Repeated outside the try so the notification is still cancelled when the tracking
            // above throws; cancelling an id that is already gone has no effect.
            if (extras.containsKey("notification_id_key")) {
                int notificationId = extras.getInt("notification_id_key");
                NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }
        }
        // With an active playback session the ids go to openEpisode; otherwise the episode is
        // fetched again with VISIBLE (0) as both start and end state.
        if (playbackSession.isActive()) {
            // Keys are looked up in lower case, such as "serie_id" and "category_id", so senders
            // must use those spellings. PARENT_PAGE and REFERRED_META_DATA in loadEpisode are read
            // exactly as written.
            String episodeId = extras.getString("episode_id".toLowerCase());
            String seasonId = extras.getString("season_id".toLowerCase());
            String seriesId = extras.getString("SERIE_ID".toLowerCase());
            openEpisode(extras.getString("CATEGORY_ID".toLowerCase()), seriesId, episodeId, seasonId);
        } else {
            loadEpisode(intent, 0, 0);
        }
    }

    private void markNotificationRead(String notificationId) {
        // Form-encoded body with the notification id as pn_id.
        String body = "pn_id=" + notificationId;
        notificationFetcher.post(this, "http://api-services.example/v2", "/api/m/readnotification", body, this, "read_api", null,
                "READ_NOTIFICATION");
    }

    public void loadEpisode(Intent intent, int startVisibility, int endVisibility) {
        // The middle state is always INVISIBLE while the fetch is in flight; the caller chooses
        // the other two.
        setStateVisibility(startVisibility, View.INVISIBLE, endVisibility);
        Bundle extras = intent.getExtras();
        // -1 and "" mean no resolution was chosen.
        pendingResolution = extras.getInt("SELECTED_RESOLUTION_FROM_INTENT".toLowerCase(), -1);
        mediaUrl = extras.getString("SELECTED_RESOLUTION_STRING_FROM_INTENT".toLowerCase(), "");
        // Plays automatically unless the intent says otherwise.
        autoPlay = extras.getBoolean("AUTO_PLAY".toLowerCase(), true);
        if (extras.getBoolean("IS_FULLSCREEN".toLowerCase(), false)) {
            // Recorded before the event is emitted, so it is already set when the event is
            // handled.
            openedInFullScreen = true;
            baseVideoView.getEventEmitter().emit("enterFullScreen");
        }
        parentPage = extras.getString("PARENT_PAGE", "");
        referredMetaData = extras.getString("REFERRED_META_DATA", "");
        String episodeId = extras.getString("episode_id".toLowerCase());
        String seasonId = extras.getString("season_id".toLowerCase());
        String seriesId = extras.getString("SERIE_ID".toLowerCase());
        String categoryId = extras.getString("CATEGORY_ID".toLowerCase());
        episodeFetcher.fetch(this, "http://api-services.example/v2", utilities.AppUtils.buildEpisodePath(categoryId, seriesId, seasonId, episodeId), this,
                "episode_api", null, "EPISODE");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While fullScreenChangedByUser is set, one configuration change is absorbed by clearing
        // it. Otherwise the new orientation decides both the layout and the player's fullscreen
        // state.
        if (fullScreenChangedByUser) {
            fullScreenChangedByUser = false;
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setFullScreen(true);
                applyLandscapeLayout();
                // Raised before the event is emitted, so it is already set when the player's
                // fullscreen event is handled.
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
        // Back is handled in stages: leave fullscreen, then return the comments view to its own
        // page, then bring back the hidden player area, and only then leave the screen.
        if (baseVideoView.isFullScreen()) {
            ignoreFullScreenEnter = false;
            baseVideoView.getEventEmitter().emit("exitFullScreen");
        } else if (contentSubtitle != null && !contentSubtitle.startsWith(baseUrl)) {
            // The comments page is rebuilt as header + body + footer under baseUrl.
            commentWebView.loadDataWithBaseURL(baseUrl, headerHtml + episode.getCommentsBody() + footerHtml, "text/html", null, null);
        } else if (playerContainer2.getVisibility() == View.GONE) {
            showInfo();
        } else {
            if (baseVideoView.getCurrentPosition() > 0) {
                // Position is in milliseconds and saved in whole seconds: 95400 becomes 95.
                saveProgress(episode.getEpisodeId(), baseVideoView.getCurrentPosition() / 1000L);
            }
            appSettings.stop();
            if (episode != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("EPISODE_BEAN", episodeBean);
                setResult(RESULT_OK, resultIntent);
            }
            // Opened from a series screen: finish with no exit animation.
            if (getIntent().hasExtra("from_series")) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                try {
                    // Shared-element return transitions are used only from Lollipop on. Older
                    // versions, and any exception in this path, simply finish.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ((AnalyticsSampleApp) getApplication()).markPlayerClosed();
                        AnalyticsTracker.trackScreenExit(getApplicationContext(), getSessionJson());
                        // Set after the exit is tracked, so onPause does not track it again.
                        isLeavingPage = true;

                        if (isCommentsVisible) {
                            if (closeIcon.getVisibility() != View.VISIBLE) {
                                utilities.AppUtils.fadeView(closeIcon, 0, 100);
                            }
                            // The player is stopped, hidden and emptied before
                            // super.onBackPressed() starts the return transition.
                            if (backgroundPlayer != null) {
                                backgroundPlayer.pause();
                                backgroundPlayer.destroy();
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
                                    // Maps the first shared-element name to the episode
                                    // background; the transition must carry at least one name.
                                    sharedElements.put(names.get(0), findViewById(R.id.iv_episode_bg));
                                    super.onMapSharedElements(names, sharedElements);
                                }
                            });
                            super.onBackPressed();

                        } else {
                            closeIcon.setVisibility(View.GONE);
                            utilities.AppUtils.fadeView(backButton, 0, 100);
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
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        }
    }

    private void enterFullscreen() {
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

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerContainer2.getLayoutParams();
        // Full screen uses the shorter display side as height in either orientation: 1080x1920 and
        // 1920x1080 both give 1080.
        if (metrics.heightPixels < metrics.widthPixels) {
            params.height = metrics.heightPixels;
        } else {
            params.height = metrics.widthPixels;
        }
        playerContainer2.setLayoutParams(params);

        setToolbarVisibility(View.GONE);
        if (descriptionLayout != null) descriptionLayout.setVisibility(View.VISIBLE);
        if (castLayout != null) castLayout.setVisibility(View.GONE);
        if (bottomLayout != null) bottomLayout.setVisibility(View.GONE);
        if (closeButton != null) closeButton.setVisibility(View.VISIBLE);
        if (fullscreenButton != null) fullscreenButton.setVisibility(View.GONE);
        if (backButton3 != null) backButton3.setVisibility(View.GONE);
        backButton2.setImageResource(R.drawable.collapes);
        fullscreenIcon.setImageResource(R.drawable.collapes);
        if (headerLayout != null) headerLayout.setVisibility(View.GONE);
        if (titleText != null) titleText.setVisibility(View.VISIBLE);
        onControlsHidden();
        utilities.AppUtils.layoutCoverViews(this, coverImage, spacer, episodeTitleView, episodeDescriptionView, coverContainer, savedWidth, savedHeight, 2);
    }

    private void applyPortraitLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerContainer2.getLayoutParams();
        if (metrics.widthPixels < metrics.heightPixels) {
            // Height is 9/16 of the shorter side, divided before multiplying, so it is truncated
            // first: a 1080-pixel width gives 67 * 9 = 603, not 607.
            params.height = (metrics.widthPixels / 16) * 9;
        } else {
            params.height = (metrics.heightPixels / 16) * 9;
        }
        playerContainer2.setLayoutParams(params);

        setToolbarVisibility(View.VISIBLE);
        if (descriptionLayout != null) descriptionLayout.setVisibility(View.GONE);
        if (bottomLayout != null) bottomLayout.setVisibility(View.VISIBLE);
        if (closeButton != null) closeButton.setVisibility(View.GONE);
        if (fullscreenButton != null) fullscreenButton.setVisibility(View.VISIBLE);
        if (backButton3 != null) backButton3.setVisibility(View.VISIBLE);
        backButton2.setImageResource(R.drawable.expand);
        fullscreenIcon.setImageResource(R.drawable.expand);
        if (headerLayout != null) headerLayout.setVisibility(View.GONE);
        if (titleText != null) titleText.setVisibility(View.GONE);
        onControlsHidden();
        utilities.AppUtils.layoutCoverViews(this, coverImage, spacer, episodeTitleView, episodeDescriptionView, coverContainer, savedWidth, savedHeight, 1);
    }

    private void setToolbarVisibility(int visibility) {
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(visibility);
        }
    }

    @Override
    public void onApiResponse(JSONObject response, String url, String requestTag, Object extra, long responseTime) {
        if (requestTag.equals("episode_api")) {
            try {
                // An empty JSON object is treated as a timed-out request, handled in the final
                // else.
                if (!response.toString().equals("{}")) {
                    if (response.getString("status").equals("success")) {
                        String updateType = response.getJSONObject("data").optString("update_app", "");
                        String updateSendTime = response.getJSONObject("data").optString("force_update_send_time", "");
                        String updateMessage = response.getJSONObject("data").optString("update_app_message", "");
                        // A forced update shows its dialog and does not bind the episode.
                        if (updateType.equals("force")) {
                            ForceUpdateDialog.newInstance(updateMessage).show(getSupportFragmentManager(), ForceUpdateDialog.class.getName());
                        } else {
                            // An optional update prompt is shown once per send time
                            if (updateType.equals("once") && !updateSendTime.equals(utilities.AppUtils.getStringPreference(this,
                                    getString(R.string.setting), "force_update_send_time", ""))) {
                                utilities.AppUtils.putStringPreference(this, getString(R.string.setting),
                                        "force_update_send_time", updateSendTime);
                                OnceUpdateDialog.newInstance(updateMessage).show(getSupportFragmentManager(), OnceUpdateDialog.class.getName());
                            }
                            blockedTitleText.setVisibility(View.GONE);
                            blockedMessageText.setVisibility(View.GONE);
                            bindEpisode(response, url, responseTime);
                        }
                    } else if (response.getString("resp_code").equals("401")) {
                        // Not authorised: send the user to sign in, returning to this episode afterwards
                        Bundle extras = getIntent().getExtras();
                        String episodeId = extras.getString("episode_id".toLowerCase());
                        String seasonId = extras.getString("season_id".toLowerCase());
                        String seriesId = extras.getString("SERIE_ID".toLowerCase());
                        String categoryId = extras.getString("CATEGORY_ID".toLowerCase());
                        Intent intent = new Intent(this, UserConnectActivity.class);
                        intent.setFlags(268468224);
                        intent.putExtra("launch_target_activity",
                                "https://api-services.example/episode/" + categoryId + "/" + seriesId + "/" + seasonId
                                + "/" + episodeId);
                        startActivity(intent);
                        // This branch reads the top-level "episode" object and its "episode_id",
                        // unlike the restricted branch, which uses data.episode.id.
                        JSONObject episodeJson = response.getJSONObject("episode");
                        String telemetryName = "";
                        if (episodeJson.has("telemetry_data")) {
                            TelemetryData telemetryData = new Gson()
                                    .fromJson(episodeJson.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                            if (telemetryData != null) {
                                telemetryName = telemetryData.getName();
                            }
                        }
                        String responseEpisodeId = episodeJson.getString("episode_id");
                        // When the intent carries FROM_SAME_ACTIVITY, no failure VIDEO_VIEWS event
                        // is sent.
                        if (!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {
                            JSONObject viewParams = new JSONObject();
                            viewParams.put("type", "brightcove".toLowerCase());
                            viewParams.put("source", parentPage);
                            if (!TextUtils.isEmpty(campaignId)) {
                                viewParams.put("title", campaignTitle);
                                viewParams.put("campaign_id", campaignId);
                            }
                            TelemetryData errorData = new Gson().fromJson(response.toString(), TelemetryData.class);
                            AnalyticsTracker.trackEvent(getApplicationContext(), "VIDEO_VIEWS", telemetryName, responseEpisodeId, "EPISODE", responseTime, "failure",
                                    errorData.getMessage(), viewParams, getSessionJson());
                        }
                    } else {
                        String respCode = response.getString("resp_code");
                        // 405 (geo) and 406 (platform) are restrictions; any other code shows the
                        // server message as an error.
                        if (!respCode.equals("405") && !respCode.equals("406")) {
                            errorText.setText(response.getString("message"));
                            setStateVisibility(View.GONE, View.VISIBLE, View.GONE);
                            if (!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {
                                JSONObject viewParams = new JSONObject();
                                viewParams.put("type", "brightcove".toLowerCase());
                                viewParams.put("source", parentPage);
                                if (!TextUtils.isEmpty(campaignId)) {
                                    viewParams.put("title", campaignTitle);
                                    viewParams.put("campaign_id", campaignId);
                                }
                                TelemetryData errorData = new Gson().fromJson(response.toString(), TelemetryData.class);
                                AnalyticsTracker.trackEvent(getApplicationContext(), "VIDEO_VIEWS", "",
                                        getIntent().getExtras().getString("episode_id"), "EPISODE", responseTime, "failure",
                                        errorData.getMessage(), viewParams, getSessionJson());
                            }
                        } else {
                            // Geo or platform restriction: a downloaded copy can still be played
                            setRestrictionType(respCode.equals("405") ? "GEO" : "PLATFORM");
                            setRestrictionMessage(response.optString("message"));
                            try {
                                JSONObject episodeJson = response.getJSONObject("data").getJSONObject("episode");
                                if (episodeJson.has("id")) {
                                    String episodeId = episodeJson.getString("id");
                                    // String.valueOf turns a missing or null file_path into the
                                    // text "null", so the check below compares against "null" as
                                    // well as empty.
                                    String filePath = String.valueOf(downloadQueue.getDownloadInfo(downloadManager, episodeId).get("file_path"));
                                    // Set for any restricted episode, whether or not a download
                                    // exists; onPause then reports watched duration only when
                                    // autoResolution is on.
                                    analyticsDisabled = true;
                                    if (!TextUtils.isEmpty(filePath) && !filePath.equalsIgnoreCase("null")) {
                                        blockedTitleText.setVisibility(View.GONE);
                                        blockedMessageText.setVisibility(View.GONE);
                                        bindEpisode(response, url, responseTime);
                                    } else {
                                        bindUnavailableEpisode(response, url, responseTime);
                                        blockedTitleText.setVisibility(View.VISIBLE);
                                        blockedMessageText.setVisibility(View.VISIBLE);
                                        showUnavailableViews();
                                        AnalyticsTracker.trackScreen("EPISODE_PAGE",
                                                episodeJson.optJSONObject("telemetry_data").optString("name"), episodeId,
                                                "EPISODE");
                                    }
                                    // Views are refreshed after either outcome.
                                    refreshPlayerViews();
                                    refreshEpisodeViews();
                                    refreshLayout();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    errorText.setText(getString(R.string.global_request_timeout_message));
                    // Unlike the error branch above, the start and end views become INVISIBLE, not
                    // GONE, so they keep their space.
                    setStateVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                    if (!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {
                        JSONObject viewParams = new JSONObject();
                        viewParams.put("type", "brightcove".toLowerCase());
                        viewParams.put("source", parentPage);
                        if (!TextUtils.isEmpty(campaignId)) {
                            viewParams.put("title", campaignTitle);
                            viewParams.put("campaign_id", campaignId);
                        }
                        AnalyticsTracker.trackEvent(getApplicationContext(), "VIDEO_VIEWS", "",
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
            handleCommentResponse(response, url, extra, responseTime);
        } else if (requestTag.equals("update_watched_duration_api") && downloadQueue != null
                && downloadQueue.getDownloadStatus(downloadManager, episode.getEpisodeId()) == 903) {
            downloadQueue.updateWatchedDuration(episode.getEpisodeId(), currentFilter);
        }
    }
}
