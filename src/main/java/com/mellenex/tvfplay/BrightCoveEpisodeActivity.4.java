package com.mellenex.tvfplay;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brightcove.player.captioning.BrightcoveCaptionStyle;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.management.BrightcoveClosedCaptioningManager;
import com.brightcove.player.model.Video;

import org.json.JSONObject;
import unnamed.AnalyticsTracker;
import unnamed.PlayerInfo;
import unnamed.PopupDialog;
import unnamed.PlaybackListener;
import unnamed.RemoveWatchlistDialog;
import unnamed.ResolutionDialog;
import unnamed.ShareDialog;
import unnamed.WatchTimeTracker;
import unnamed.DownloadProgressListener;
import utilities.ApiHelper;
import utilities.CountdownTimer;

public class BrightCoveEpisodeActivity extends com.mellenex.tvfplay.baseactivities.BaseBrightcoveActivity implements ResolutionDialog.ResolutionListener, PopupDialog.PopupListener, ShareDialog.ShareListener, RemoveWatchlistDialog.RemoveWatchlistListener, PlaybackListener,
        utilities.ApiFetcher.JsonRequest.Listener, utilities.ApiFetcher.StringRequest.Listener, utilities.ApiFetcher.FormRequest.Listener {
    String baseUrl;
    String contentSubtitle;
    WebView commentWebView;
    ImageView episodeImage;
    ImageView leftIcon;
    ImageView rightIcon;
    RelativeLayout captionQualityLayout;
    FrameLayout playerContainer;
    ImageView overlayImage;
    LinearLayout captionRow;
    RelativeLayout errorLayout2;
    ObjectAnimator progressAnimator;
    ProgressBar downloadProgressBar;
    videodownloadmanager.OfflineDownloader offlineDownloader;
    ImageView actionIcon;
    ImageView secondaryActionIcon;
    TextView statusText;
    WatchTimeTracker appSettings;
    RelativeLayout playerContainer2;
    private utilities.ApiFetcher.FormRequest apiFetcher;
    customobjects.Episode episode;
    private PlayerInfo layoutListener;
    private ExoPlayerVideoDisplayComponent exoDisplay;
    private ImageView closeIcon;
    Catalog catalog;
    Video currentVideo;
    MediaRouteButton mediaRouteButton;
    LinearLayout bottomBar;
    ImageView backButton;
    ImageView fullscreenIcon;
    ImageView rewindButton;
    ImageView playPauseButton;
    String headerHtml, footerHtml;
    String currentFilter = "0";
    String episodeUrl = "";
    boolean controlsVisible = false;
    boolean hideActionBar = false;
    boolean actionBarHidden = false;
    private String contentId = "";
    private String episodeName = "";
    private boolean isAutoRotateEnabled = true;
    private boolean isCompletedOnce = false;
    private boolean hasSentDuration = false;
    private boolean immersiveModeEnabled = false;
    private String parentPage = "";
    private volatile String currentPageUrl;
    String episodeStatus = "";
    private Handler progressHandler = new Handler();
    private int playbackSecondsCounter = 0;
    boolean isBackPressed = false;
    private boolean isLikeLoaded = false, isRelatedLoaded = false;
    boolean isBuffering = false, isAdPlaying = false;
    private int heartbeatInterval = 10;
    boolean analyticsDisabled = false;
    boolean ignoreFullScreenEnter = false, fullScreenChangedByUser = false, isLikeEnabled = false;

    interface ResultCallback {
        void onResult();

        void onResult(String value);
    }

    private void lockOrientation(int orientation) {
        try {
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
        ApiHelper.putBoolean(this, getString(R.string.setting), key, false);

        // Make help tooltip visible to show popup content
        helpOverlay.setVisibility(View.VISIBLE);

        helpOverlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideHelpTooltip(helpOverlay, key.equals("SHOW_PLAYLIST_HELP_TOOLTIP"));
            }

        });

        new CountdownTimer(5000L, 1000L) {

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
        }.begin();

        try {
            AnalyticsTracker.trackEvent(getApplicationContext(), "HELP_OVERLAY", fromScreen, episode.getId(), "EPISODE", 0L, "success", "", null);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    private void hideHelpTooltip(LinearLayout helpOverlay, boolean showControls) {
        helpOverlay.setVisibility(View.GONE);
        switchToPortrait();
        checkReadyState(false);
        if (showControls) {
            baseVideoView.getEventEmitter().emit("showMediaControls");
        }
    }

    private void registerPlayerListeners() {
        int playerPeakSize = ApiHelper.getInt(getApplicationContext(),
                getString(R.string.setting), getString(R.string.max_bandwidth),
                0);

        if (playerPeakSize != 0) {
            exoDisplay.setPeakBitrate(playerPeakSize);
        }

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
                if (event.properties != null && event.properties.keySet().contains("message")) {
                    reportPlayerError2(event);
                }
            }
        });

        // Reports the watched time near the end or after every few progress events
        baseVideoView.getEventEmitter().on("progress", new EventListener() {
            int updateCount = 0;

            @Override
            public void processEvent(Event event) {
                watchedSeconds = watchedSeconds + 0.5;
                Long duration = Long.parseLong(event.properties.get("duration").toString());
                Long playedLength = Long.parseLong(event.properties.get("playheadPosition").toString());
                updateCount++;
                setLoadingVisible(false);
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
                currentFilter = episode.getWatchedDuration();

                // Resume from the saved position unless coming from watch next
                if (!parentPage.equals("WATCH_NEXT")) {
                    float watchedPercentage = ApiHelper.getWatchedPercentage(episode.getDuration(), episode.getWatchedDuration());
                    if (watchedPercentage > 20) {
                        int playTiming = Math.round(Float.parseFloat(currentFilter) * 1000);
                        baseVideoView.seekTo(playTiming);
                    } else {
                        baseVideoView.seekTo(0);
                    }
                } else {
                    baseVideoView.seekTo(0);
                }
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
                isAdPlaying = true;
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

                if (analyticsDisabled) {
                    fullscreenIcon.setVisibility(View.GONE);
                    rewindButton.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    baseVideoView.getBrightcoveMediaController().hide();
                    refreshPlayerState();
                } else {
                    isAdPlaying = false;
                    isBuffering = false;
                    hideControls();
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


        baseVideoView.getEventEmitter().once("setVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (closeIcon != null) {
                    refreshPlayerState();
                }
            }
        });


        baseVideoView.getEventEmitter().on("completed", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                if (analyticsDisabled) {
                    progressHandler.removeCallbacks(playbackTicker);
                    baseVideoView.start();
                    playbackSecondsCounter = 0;
                    progressHandler.post(playbackTicker);
                    baseVideoView.getBrightcoveMediaController().hide();

                } else {
                    isBuffering = true;
                    isCompletedOnce = true;
                    setLoadingVisible(false);
                    progressHandler.removeCallbacks(playbackTicker);

                    ApiHelper.showEndOverlay(BrightCoveEpisodeActivity.this, errorLayout2, downloadProgressBar,
                            progressAnimator,
                            episode,
                            baseVideoView.isFullScreen(), episodeStatus,
                            appSettings);
                    showControls();

                    if (baseVideoView != null) {
                        reportProgress(baseVideoView.getDuration(), baseVideoView.getCurrentPosition());
                    }

                }


            }
        });

        baseVideoView.getEventEmitter().on("enterFullScreen", new EventListener() {

            @Override
            @Default
            public void processEvent(Event event) {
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

                    AnalyticsTracker.trackEvent(getApplicationContext(), "VIDEO_ACTION", "FULLSCREEN", episode.getId(), "EPISODE", 0L, "success", "", new JSONObject().put("episode_name", episode.getDetails().getName()).put("type", "brightcove".toLowerCase()), getSessionJson());
                    if (isAdShowing) {
                        trackAdEvent("AD_FULLSCREEN", "success", null);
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


                if (!ignoreFullScreenEnter) {
                    fullScreenChangedByUser = true;
                    exitFullscreen();
                } else {
                    ignoreFullScreenEnter = false;
                }

                try {
                    AnalyticsTracker.trackEvent(getApplicationContext(), "VIDEO_ACTION", "EXIT_FULLSCREEN", episode.getId(), "EPISODE", 0L, "success", "", new JSONObject().put("episode_name", episode.getDetails().getName()).put("type", "brightcove".toLowerCase()), getSessionJson());
                    if (isAdShowing) {
                        trackAdEvent("AD_EXIT_FULLSCREEN", "success", null);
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
                    playerContainer2.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutListener.onPlayerResized(playerContainer2.getHeight(), playerContainer2.getWidth());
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
                    playerContainer2.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutListener.onPlayerResized(playerContainer2.getHeight(), playerContainer2.getWidth());
                        }
                    });
                }
            }
        });

        baseVideoView.getEventEmitter().on("didHideMediaControls", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                if (!analyticsDisabled)
                    onControlsHidden();
            }
        });

        baseVideoView.getEventEmitter().on("didShowMediaControls", new EventListener() {
            @Override
            @Default
            public void processEvent(Event event) {
                if (!suppressControls) {
                    onControlsShown();
                }
            }
        });

        baseVideoView.getEventEmitter().on("seekTo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (isCompletedOnce) {
                    hideControls();
                }
            }
        });

        baseVideoView.getEventEmitter().on("captionsDialogOk", new EventListener() {
            @Override
            public void processEvent(Event event) {
                hidePopupControls();
            }
        });


        baseVideoView.getEventEmitter().on("didLoadClosedCaptions", new EventListener() {
            @Override
            public void processEvent(Event event) {
                BrightcoveCaptionStyle captionStyle = BrightcoveCaptionStyle.createCaptionStyleFromPreset("0.5", -1);
                BrightcoveClosedCaptioningManager.getInstance(baseVideoView.getContext())
                        .setStyle(captionStyle);
            }

        });
    }


    private void sendWatchedDuration(String episode_id, long watchedVideoLength) {
        String params = "episode_id=" + episode_id + "&watched_duration=" + watchedVideoLength;
        apiFetcher.execute(this, "http://api-services.example/v2", "/api/episode/duration", params, this, "update_watched_duration_api", false, null, "HEARTBEAT");
    }

    private void setupWebView() {
        commentWebView.setWebChromeClient(new WebChromeClient());
        commentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                contentSubtitle = url;
                updateOverlayVisibility();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentPageUrl = url;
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
                    utilities.AppLogger.log("Mapping url:", episode.getCommentsUrl());
                    commentWebView.loadDataWithBaseURL(baseUrl, headerHtml + episode.getCommentsUrl() + footerHtml, "text/html", null, null);
                } else if (url.contains("fb_comment_id")) {

                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
        WebSettings settings = commentWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(commentWebView, true);
        }

        CommentBridge bridge = new CommentBridge();
        commentWebView.addJavascriptInterface(bridge, "JSInterface");
    }

    private boolean isCommentsPage() {
        String url = currentPageUrl;
        return url != null && baseUrl != null && url.startsWith(baseUrl);
    }

    private class CommentBridge {

        CommentBridge() {}

        @JavascriptInterface
        public void commentAdded(String value) {
            if (!isCommentsPage()) {
                return;
            }
            final String[] data = value.split("_");
            submitComment(1, data[0]);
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
        public void commentRemoved(String value) {
            if (!isCommentsPage()) {
                return;
            }
            final String[] data = value.split("_");
            submitComment(0, data[0]);
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        isRelatedLoaded = true;
        offlineDownloader = videodownloadmanager.OfflineDownloader.getInstance(this);
        offlineDownloader.setProgressListener(new DownloadProgressListener() {

            @Override
            public void onProgressUpdate(long downloadId, int currentStatus, int progressValue, final int dcontentId, long totalBytes, long downloadedBytes, int reason, int reqStatus) {
                if (episode != null && episode.getId().equals("" + dcontentId)) {
                    if (reqStatus == 1) {
                        applyDownloadStatus(currentStatus, " " + progressValue + "%");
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

        if (isAutoRotateEnabled) {
            isAutoRotateEnabled = false;
            Intent brightCoveIntent = getIntent();
            handleIntent(brightCoveIntent);
            progressHandler.post(playbackTicker);

        }
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_api"));
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
        ApiHelper.applyWindowSettings(this);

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
        utilities.AppLogger.log("ScreenTracking", "Player on Resume : ");
        AnalyticsTracker.trackScreen("EPISODE_PAGE", episodeName, contentId, "EPISODE");

        ApiHelper.refreshEndOverlay(this, errorLayout2,
                downloadProgressBar, progressAnimator,
                episode,
                baseVideoView.isFullScreen(),
                episodeStatus,
                appSettings);

        restartTracking();
    }

    private void registerLayoutListener() {
        playerContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

}
