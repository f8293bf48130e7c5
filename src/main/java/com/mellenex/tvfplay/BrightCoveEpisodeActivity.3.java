package com.mellenex.tvfplay;
import android.animation.ObjectAnimator;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.bumptech.glide.Glide;

import customobjects.BusEvent;
import customobjects.Episode;
import customobjects.NextEpisode;
import customobjects.RelatedItem;

import customview.font.AvenirBoldTextView;
import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import unnamed.AnalyticsTracker;
import unnamed.EpisodeInfoDialog;
import unnamed.EpisodeOptionsDialog;
import unnamed.LanguageCodes;
import unnamed.PlaybackCallbacks;
import unnamed.RemoveWatchlistDialog;
import unnamed.ResolutionDialog;
import utilities.AppUtils;

/**
 * Episode playback screen built on a Brightcove ExoPlayer video view. It also receives the
 * callbacks from the episode, read-notification and comment fetchers and from the option, info,
 * resolution and watchlist dialogs.
 */
public class BrightCoveEpisodeActivity extends com.mellenex.tvfplay.baseactivities.BaseVideoActivity
        implements RemoveWatchlistDialog.RemoveWatchlistListener, EpisodeOptionsDialog.OptionsListener,
        EpisodeInfoDialog.InfoListener, ResolutionDialog.ResolutionListener, PlaybackCallbacks,
        utilities.ApiFetcher.EpisodeFetcher.EpisodeFetcherListener,
        utilities.ApiFetcher.ReadNotificationFetcher.ReadNotificationListener,
        utilities.ApiFetcher.CommentFetcher.CommentFetcherListener {

    String baseUrl;
    Episode episode;
    ProgressBar loadingBar;
    WebView commentWebView;
    LinearLayout videoCompletedLayout;
    boolean actionBarShown;
    MediaRouteButton castButton;
    LinearLayout helpWatchlistContainer;
    RelativeLayout watchlistTooltip;
    LinearLayout helpPlaylistContainer;
    RelativeLayout playlistTooltip;
    LinearLayout onTouchLayout;
    FrameLayout playerContainer;
    private BrightcoveMediaController mediaController;
    private Handler progressHandler = new Handler();
    String footerHtml;
    ObjectAnimator progressAnimator;
    private AvenirBoldTextView episodeTitleView;
    private AvenirBoldTextView episodeDescriptionView;
    String headerHtml;
    private Space spacer;
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    RelativeLayout playerContainer2;
    ArrayList<RelatedItem> resolutions = new ArrayList<>();
    /**
     * Last watched duration sent to the duration API, in whole seconds as a string. It starts at
     * "0".
     */
    String currentFilter = "0";
    boolean popupVisible = false;
    String episodeStatus = "";
    private Toolbar toolbar;
    private utilities.ApiFetcher.CommentFetcher apiFetcher;
    private ImageView coverImage;
    private FrameLayout coverContainer;
    private ImageView fullscreenButton2;
    private ExoPlayerVideoDisplayComponent exoDisplay;
    private View commentSkeleton;
    private LinearLayout episodeDetailsContainer;
    private TextView episodeTitle;
    private TextView episodeDescription;
    private ImageView channelLogo;
    private TextView closeLabel;
    private long sessionStartTime;
    private int playbackSecondsCounter = 0;
    ImageView forwardButton;
    ImageView rewindButton;
    ImageView fullscreenIcon;
    TextView durationText;
    TextView titleText;
    ImageView bottomLikesIcon;
    ImageView downloadIcon;
    ImageView likeButton;
    LinearLayout captionRow;
    ImageView bottomShareIcon;
    ImageView downloadActionIcon;
    ImageView bottomWatchlistIcon;
    TextView bottomLikesText;
    TextView bottomShareText;
    TextView downloadLabel;
    TextView bottomWatchlistText;
    LinearLayout actionLayout;
    ImageView downloadIcon2;
    LinearLayout addWatchlistBottomContainer;
    ImageView closeButton;
    ImageView fullscreenButton;
    LinearLayout commentsContainer;
    ImageView backButton2;
    ImageView backButton3;
    LinearLayout descriptionLayout;
    LinearLayout bottomLayout;
    RelativeLayout captionQualityLayout;
    ImageView moreButton;
    RelativeLayout errorLayout2;
    LinearLayout errorLayout;
    TextView errorText;
    LinearLayout cancelCommentsButton;
    RelativeLayout helpDownloadTooltip;
    LinearLayout downloadBottomContainer;
    TextView helpDownloadLabel2;
    LinearLayout castLayout2;

    /**
     * Logs a LIMIT failure with the elapsed time since sessionStartTime in milliseconds. The
     * metadata keys are sent as they stand: "component_name" carries the playback position and
     * "message" carries the video URL. Any exception, including a null episode or metadata, is
     * printed and swallowed.
     */
    private void sendLimitFailureEvent() {
        try {
            JSONObject eventArgs = new JSONObject();
            eventArgs.put("source", "EPISODE_PAGE");

            JSONObject metadata = new JSONObject();
            metadata.put("component_name", getPlaybackPosition());
            metadata.put("message", getVideoUrl());

            AnalyticsTracker.logEvent(this, "LIMIT",
                    episode.getMetadata().getName(),
                    episode.getMetadata().getId(),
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
        getSupportActionBar().hide();

        errorText = (TextView) findViewById(R.id.message);
        errorLayout = (LinearLayout) findViewById(R.id.main_layout);
        playerContainer = (FrameLayout) findViewById(R.id.root_parent);

        descriptionLayout = (LinearLayout) findViewById(R.id.social_video_top_container);
        bottomLayout = (LinearLayout) findViewById(R.id.social_video_bottom_container);

        durationText = (TextView) findViewById(R.id.up_next_episode_duration);
        titleText = (TextView) findViewById(R.id.title);

        onTouchLayout = (LinearLayout) findViewById(R.id.on_touch_layout);
        videoCompletedLayout = (LinearLayout) findViewById(R.id.video_completed_layout);
        captionQualityLayout = (RelativeLayout) findViewById(R.id.rl_caption_quality_main);
        commentsContainer = (LinearLayout) findViewById(R.id.comments_container);
        commentWebView = (WebView) findViewById(R.id.web_view);

        coverImage = (ImageView) findViewById(R.id.up_next_close);
        coverContainer = (FrameLayout) findViewById(R.id.up_next_image_container);
        fullscreenButton2 = (ImageView) findViewById(R.id.next_episode_image);

        episodeTitleView = (AvenirBoldTextView) findViewById(R.id.up_next_episode_label_landscape);
        episodeDescriptionView = (AvenirBoldTextView) findViewById(R.id.up_next_episode_label_portrait);

        spacer = (Space) findViewById(R.id.up_next_bottom_space);

        // Finishes this screen, then posts event 111 on the default EventBus.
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
                // Reopens playback through AppUtils, carrying the current fullscreen state and the
                // "MANUAL_PLAY" source.
                AppUtils.openEpisode(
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
                if (episode == null)
                    return;
                String nextEpisodeName = "";
                NextEpisode nextEpisode = episode.getNextEpisode();
                // The next-episode name stays empty when there is no next episode.
                if (nextEpisode != null)
                    nextEpisodeName = nextEpisode.getName();
                AnalyticsTracker.logEvent(getApplicationContext(), "WATCH_NEXT", "CLOSE",
                        nextEpisodeName, "EPISODE",
                        episode.getId(),
                        0L, "success");
                // Clears the animator's listeners so none of them run after the up-next panel is
                // closed.
                progressAnimator.removeAllListeners();
                errorLayout2.setVisibility(View.GONE);
            }
        });

        playerContainer2 = (RelativeLayout) findViewById(R.id.brightcove_container);
        episodeDetailsContainer = (LinearLayout) findViewById(R.id.ll_episode_details_container);
        episodeTitle = (TextView) findViewById(R.id.txt_episode_title);
        episodeDescription = (TextView) findViewById(R.id.txt_episode_description);
        channelLogo = (ImageView) findViewById(R.id.iv_channel_logo);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                playerContainer2.getLayoutParams();

        // Player height keeps a 16:9 ratio of the screen width.
        params.height = displayMetrics.widthPixels / 16 * 9;
        // Integer division truncates before the multiply: a 1080 px width gives 1080 / 16 = 67, so
        // the height is 603 px rather than 607.5.
        playerContainer2.setLayoutParams(params);

        // The details container's height is only known after layout. The listener removes itself
        // first, so the tooltips are positioned once rather than on every later layout pass.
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
        // The controller must exist before the fullscreen button is looked up inside its control
        // bar further down.
        mediaController = new BrightcoveMediaController(baseVideoView, R.layout.custom_media_controller_new);
        baseVideoView.setMediaController(mediaController);

        baseVideoView.getBrightcoveMediaController().setDVRControllerEnabled(false);


        exoDisplay = (ExoPlayerVideoDisplayComponent) baseVideoView.getVideoDisplay();
        castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        castManager.setUpMediaRouteButton(castButton);
        // INVISIBLE rather than GONE keeps the button's space in the layout when casting is
        // unavailable.
        castButton.setVisibility(!castManager.isCastAvailable() ? View.INVISIBLE : View.VISIBLE);

        bottomLikesIcon = (ImageView) findViewById(R.id.ic_bottom_likes);
        bottomShareIcon = (ImageView) findViewById(R.id.ic_bottom_share);
        downloadActionIcon = (ImageView) findViewById(R.id.ic_bottom_download);
        bottomWatchlistIcon = (ImageView) findViewById(R.id.ic_bottom_watchlist);

        bottomLikesText = (TextView) findViewById(R.id.txt_bottom_likes);
        bottomShareText = (TextView) findViewById(R.id.txt_bottom_share);
        downloadLabel = (TextView) findViewById(R.id.txt_bottom_download);
        bottomWatchlistText = (TextView) findViewById(R.id.txt_bottom_watchlist);

        downloadIcon = (ImageView) findViewById(R.id.btn_download);
        downloadIcon.setOnClickListener(downloadMenuClickListener);
        downloadBottomContainer = (LinearLayout) findViewById(R.id.download_bottom_container);
        downloadBottomContainer.setOnClickListener(downloadMenuClickListener);

        likeButton = (ImageView) findViewById(R.id.btn_like);
        likeButton.setOnClickListener(likeClickListener);
        captionRow = (LinearLayout) findViewById(R.id.likes_bottom_container);
        captionRow.setOnClickListener(likeClickListener);

        downloadIcon2 = (ImageView) findViewById(R.id.btn_watchlist);
        downloadIcon2.setOnClickListener(watchlistClickListener);
        addWatchlistBottomContainer = (LinearLayout) findViewById(R.id.add_watchlist_bottom_container);
        addWatchlistBottomContainer.setOnClickListener(watchlistClickListener);

        closeButton = (ImageView) findViewById(R.id.btn_play_list_landscape);
        closeButton.setOnClickListener(playlistClickListener);
        fullscreenButton = (ImageView) findViewById(R.id.btn_play_list_portrait);
        fullscreenButton.setOnClickListener(playlistClickListener);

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
                // The options popup only opens when at least one resolution is known, and playback
                // is paused while it is shown.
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
                showInfo();
            }
        });

        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (episode == null)
                    return;
                // Forward skip: when more than 10.5 s remain, the target is position + 10 s and is
                // reported as watched time. Otherwise the seek goes to the end and nothing is
                // reported. With a 65000 ms video, 30000 ms seeks to 40000 and sends
                // watched_duration=40, while 60000 ms seeks straight to 65000.
                int position = baseVideoView.getCurrentPosition();
                int duration = baseVideoView.getDuration();
                // Skips 10 seconds ahead, or to the end when less than that is left.
                if (position < duration - 10500) {
                    // duration is reused from here on as the seek target.
                    duration = position + 10000;
                    currentFilter = String.valueOf(duration / 1000);
                    String query = "episode_id=" + episode.getId() + "&watched_duration=" + currentFilter;
                    apiFetcher.callApi(BrightCoveEpisodeActivity.this, "http://api.streaming.example/v2",
                            "/api/episode/duration", query, BrightCoveEpisodeActivity.this,
                            "update_watched_duration_api", false, null,
                            "HEARTBEAT");
                }

                baseVideoView.seekTo(duration);
                try {
                    // Logs the position from before the seek. Any JSON or metadata exception is
                    // printed and swallowed, so the seek has already happened.
                    AnalyticsTracker.logEvent(getApplicationContext(), "VIDEO_ACTION", "FORWARD", episode.getId(), "EPISODE", 0L, "success", "",
                            new JSONObject().put("episode_name", episode.getMetadata().getName()).put("type",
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
                // Rewind moves back 10 s only when more than 10.5 s have played. Below that it
                // goes to 0 only if the button is tagged "REWIND_ENABLED", and otherwise it does
                // not seek.
                if (position > 10500) {
                    baseVideoView.seekTo(position - 10000);
                    reportSeekBack(position);
                } else if (rewindButton.getTag() != null && rewindButton.getTag().equals("REWIND_ENABLED")) {
                    baseVideoView.seekTo(0);
                    reportSeekBack(position);
                }
                // The report always uses the position from before the seek, whole seconds
                // truncated, and is sent even when no seek happened. For example, 25000 ms seeks
                // to 15000 but sends watched_duration=25.
                currentFilter = String.valueOf(position / 1000);
                String query = "episode_id=" + episode.getId() + "&watched_duration=" + currentFilter;
                apiFetcher.callApi(BrightCoveEpisodeActivity.this, "http://api.streaming.example/v2",
                        "/api/episode/duration", query, BrightCoveEpisodeActivity.this,
                        "update_watched_duration_api", false, null,
                        "HEARTBEAT");
            }
        });

        fullscreenIcon = (ImageView) findViewById(R.id.btn_play_pause);
        fullscreenIcon.setImageResource(R.drawable.play);
        fullscreenIcon.setTag("PLAY");
        fullscreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "PAUSE" tag means the video is playing. The tag starts as "PLAY" above, so it
                // is never null here.
                if (fullscreenIcon.getTag().toString().equals("PAUSE"))
                    baseVideoView.pause();
                else
                    baseVideoView.start();
            }
        });
        (findViewById(R.id.btn_replay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseVideoView.start();
                // Replay restarts the per-second counter before re-posting the ticker.
                playbackSecondsCounter = 0;
                progressHandler.post(playbackTicker);
            }
        });
        backButton2 = (ImageView) mediaController.getBrightcoveControlBar().findViewById(R.id.full_screen_custom);
        backButton2.setOnClickListener(fullscreenClickListener);
        overlayFullscreenButton.setOnClickListener(fullscreenClickListener);

        errorLayout2 = (RelativeLayout) findViewById(R.id.up_next_container);
        positionShareBar();

        LocalBroadcastManager.getInstance(this).registerReceiver(episodeUpdateReceiver, new IntentFilter("update_episode_details"));

        commentSkeleton = findViewById(R.id.comment_skeleton);
    }

    // Places the help tooltips below the player and the episode details.
    private void positionHelpTooltips(DisplayMetrics metrics, LinearLayout.LayoutParams params, int detailsHeight) {
        int downloadTop;
        int watchlistTop;
        if (LanguageCodes.getCurrentLanguage(getBaseContext()).equals("hi")) {
            downloadTop = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 7.0F);
            watchlistTop = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 7.0F) + 1;
        } else {
            downloadTop = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 9.0F);
            watchlistTop = params.height + detailsHeight + (int) AppUtils.dpToPx(this, 9.0F) + 1;
        }
        // Right margins are measured from the centre of the first and second quarters of the
        // screen width. At 1080 px these are 135 and 405 px, minus 27 dp and 67 dp (plus 1 px for
        // the watchlist tooltip).
        final int downloadRight = (int) (metrics.widthPixels / 4 / 2 - AppUtils.dpToPx(this, 27.0F));
        final int watchlistRight = (int) (metrics.widthPixels / 4 + metrics.widthPixels / 4 / 2 - AppUtils.dpToPx(this, 67.0F)) - 1;
        final int playlistTop = (int) AppUtils.dpToPx(this, 19.0F);
        final int playlistRight = (int) AppUtils.dpToPx(this, 46.9F);

        castLayout2 = (LinearLayout) findViewById(R.id.help_download_container);
        helpDownloadTooltip = (RelativeLayout) findViewById(R.id.help_download_tooltip);
        helpDownloadLabel2 = (TextView) findViewById(R.id.help_download_tooltip_label);
        // Final copies let the anonymous Runnables capture the computed margins.
        final int downloadTopMargin = downloadTop;
        // Posting defers the new layout params until the view's queued work runs, instead of
        // changing them mid-layout.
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

    /**
     * episode must be non-null; it is dereferenced without a check.
     */
    private void showEpisodeDetails() {
        Glide.with(this).load(episode.getChannelLogoUrl()).a().into(channelLogo);
        episodeTitle.setText(episode.getTitle());
        episodeDescription.setText(episode.getDescription());
    }

    private void refreshEpisodeDetails() {
        Glide.with(this).load(episode.getChannelLogoUrl()).a().into(channelLogo);
        episodeTitle.setText(episode.getTitle());
        episodeDescription.setText(episode.getDescription());
    }

    @Override
    protected void handleInitialLayout() {
        // The help tooltips are only considered when extras exist, the lower-case "is_fullscreen"
        // extra is false, and the device is in portrait. Every other case, including missing
        // extras, goes straight to checkReadyState(false).
        if (!skipInitialLayout) {
            Bundle extras = getIntent().getExtras();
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
        // Portrait is locked while a tooltip is up. Each preference defaults to true, so on a
        // fresh install the download tooltip comes first and only one tooltip is shown per call.
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (AppUtils.getBooleanPreference(this, getString(R.string.setting), "SHOW_DOWNLOAD_HELP_TOOLTIP", true)) {
            helpDownloadLabel2.setText(getString(R.string.download_help_text));
            showHelpTooltip(castLayout2, "SHOW_DOWNLOAD_HELP_TOOLTIP", "DOWNLOAD_FUNCTIONALITY");
        } else if (AppUtils.getBooleanPreference(this, getString(R.string.setting), "SHOW_PLAYLIST_HELP_TOOLTIP", true)) {
            showHelpTooltip(helpPlaylistContainer, "SHOW_PLAYLIST_HELP_TOOLTIP", "PLAYLIST_FUNCTIONALITY");
        } else if (AppUtils.getBooleanPreference(this, getString(R.string.setting), "SHOW_WATCHLIST_HELP_TOOLTIP", true)) {
            showHelpTooltip(helpWatchlistContainer, "SHOW_WATCHLIST_HELP_TOOLTIP", "WATCHLIST_FUNCTIONALITY");
        } else {
            switchToPortrait();
            checkReadyState(false);
        }
    }

    /**
     * Methods here are invoked from the page's JavaScript on the thread the WebView uses for
     * bridge calls, not the main thread.
     */
    private class CommentBridge {
        CommentBridge() {
        }

        @JavascriptInterface
        public void commentLoaded() {
            // Posted to the main handler because showCommentsView touches views.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCommentsView();
                }
            });
        }

        @JavascriptInterface
        public void commentAdded(String count) {
            // Only the text before the first "_" is passed on. Input without "_" is passed whole,
            // an empty string yields "", and a null argument throws.
            String[] split = count.split("_");
            // 1 marks an added comment and 0 a removed one. Unlike commentLoaded, this runs
            // directly on the bridge thread.
            submitComment(1, split[0]);
        }

        @JavascriptInterface
        public void commentRemoved(String count) {
            String[] split = count.split("_");
            submitComment(0, split[0]);
        }
    }

    /**
     * Completion callback reporting either success or an error message.
     */
    interface ActionCallback {
        void onFinished();

        void onFailed(String error);
    }
}
