package com.mellenex.tvfplay.ui.fragments.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.ApiFailureModel;
import com.mellenex.tvfplay.model.episode.EpisodeData;
import com.mellenex.tvfplay.model.episode.EpisodeResponse;
import com.mellenex.tvfplay.model.episode.PlaybackSourceData;
import com.mellenex.tvfplay.model.episode.PlaybackSourceResponse;
import com.mellenex.tvfplay.model.viewmodel.VideoPlayerViewModel;
import com.mellenex.tvfplay.upnextdrag.UpNextFragment;
import com.mellenex.videoplayer.utils.ScreenOrientation;
import com.mellenex.videoplayer.utils.VideoScreenType;

import customobjects.responces.EpisodeBean;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import customobjects.responces.UpNextResponce;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbstractEpisodeFragment;
import unnamed.EventTracker;
import unnamed.Navigator;
import unnamed.PlayerView;
import unnamed.Telemetry;
import unnamed.VideoPlayerListener;
import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.rest.RxApiClient;

/**
 * The in-app player screen the host opens for target_fragment 1: it loads the episode (episode v1,
 * or the clip for a clip id), then its playback source (manifest URL with signed cookies and
 * subtitles) through VideoPlayerViewModel, and plays it in a PlayerView with its controls. Below
 * the player: the episode's title, like, watchlist and share (AbstractEpisodeFragment's actions),
 * and the up-next and comments pages, whose list asks this screen for its pages (UpNextHost). A
 * geo-restricted episode (405/406) plays its preview in a loop behind the restriction message.
 *
 * The PlayerView reports its controls and events through VideoPlayerListener.
 */
public class VideoPlayerFragment extends AbstractEpisodeFragment implements UpNextFragment.UpNextHost,
        VideoPlayerListener {

    private static final String TAG = "VideoPlayerFragment";

    /** Quality choices offered in the player: label and the bitrate cap it stands for. */
    private static final LinkedHashMap<String, Integer> QUALITIES = new LinkedHashMap<>();

    static {
        QUALITIES.put("Auto", Integer.MAX_VALUE);
        QUALITIES.put("720p", 1700000);
        QUALITIES.put("480p", 1000000);
        QUALITIES.put("360p", 600000);
        QUALITIES.put("240p", 300000);
    }

    protected String categoryId = "";
    protected String seriesId = "";
    protected String seasonId = "";
    protected String episodeId = "";
    protected String clipId = "";
    protected String parentPage = "";
    /** Where a resumed episode starts ("seek_on_load" of the route, in seconds), in ms. */
    private long seekOnLoadMs;
    protected View rootView;
    protected PlayerView playerView;
    private VideoPlayerViewModel viewModel;
    private PlaybackSourceData playbackSource;
    private String selectedCaption = "Off";
    private final String sessionId = UUID.randomUUID().toString();
    private final CompositeDisposable disposable = new CompositeDisposable();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The view snackbars of the child pages are shown on: this screen's root view (null before it
     * has a view).
     */
    public View getSnackbarAnchorView() {
        return getView();
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        categoryId = nonNull(args.getString("category_id"));
        seriesId = nonNull(args.getString("serie_id"));
        seasonId = nonNull(args.getString("season_id"));
        episodeId = nonNull(args.getString("episode_id"));
        clipId = nonNull(args.getString("clip_id"));
        parentPage = nonNull(args.getString("PARENT_PAGE"));
        seekOnLoadMs = args.getLong("seek_on_load") * 1000;
        isClip = !clipId.isEmpty();
        playerType = "exoplayer";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        snackbarContainer = (CoordinatorLayout) rootView;
        playerView = new PlayerView.Builder(requireContext())
                .setScreen(VideoScreenType.SCREEN_LAYOUT_NORMAL)
                .setPinchZoomNeeded(true)
                .setupController(requireContext())
                .setPlayerListener(this)
                .build();
        ((FrameLayout) rootView.findViewById(R.id.flPlayerContainer)).addView(playerView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.findViewById(R.id.tvPlayerLike).setOnClickListener(v -> onLikeClicked());
        rootView.findViewById(R.id.tvPlayerWatchlist).setOnClickListener(v -> onWatchlistButtonClicked());
        rootView.findViewById(R.id.tvPlayerShare).setOnClickListener(v -> onShareClicked());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(VideoPlayerViewModel.class);
        viewModel.getEpisodeResponse().observe(getViewLifecycleOwner(), this::onEpisodeLoaded);
        viewModel.getRestrictedResponse().observe(getViewLifecycleOwner(), this::onEpisodeRestricted);
        viewModel.getEpisodeErrorResponse().observe(getViewLifecycleOwner(), this::showFailure);
        viewModel.getPlaybackSourceResponse().observe(getViewLifecycleOwner(), this::onPlaybackSource);
        viewModel.getUpdatePlaybackSourceResponse().observe(getViewLifecycleOwner(), response -> {
            // A refreshed source (after the stream host refused the old cookies) only renews them.
            if (response.getData() != null && response.getData().getSigned_cookie() != null) {
                playerView.applyCookies(nonNull(response.getData().getStreaming_method()),
                        response.getData().getSigned_cookie());
            }
        });
        viewModel.getPlaybackErrorResponse().observe(getViewLifecycleOwner(), this::showFailure);
        refreshEpisode();
    }

    @Override
    public void onStart() {
        super.onStart();
        playerView.onStartApi();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerView.onResumeApi();
    }

    @Override
    public void onPause() {
        super.onPause();
        playerView.onPauseApi();
    }

    @Override
    public void onStop() {
        super.onStop();
        reportPosition(playerView.getPlaybackPosition());
        playerView.onStopApi();
        onPlayerStopped();
    }

    @Override
    public void onDestroyView() {
        playerView.onStop();
        disposable.clear();
        super.onDestroyView();
    }

    // ---- loading ------------------------------------------------------------------------------

    private void onEpisodeLoaded(EpisodeData data) {
        episode = data.getEpisode();
        clip = data.getClip();
        geoRestricted = false;
        showEpisode();
        loadDownloadOptions();
        playerView.setClipVideo(isClip && clip != null);
        refreshUpNext();
    }

    /** 405/406: the episode may not play here; its preview loops behind the message. */
    private void onEpisodeRestricted(EpisodeResponse response) {
        geoRestricted = true;
        episode = response.getData().getEpisode();
        showEpisode();
        String message = nonNull(response.getMessage());
        showMessage(message);
        disposable.add(RxApiClient.instance.getMsUrlHost().getPreviewVideo(episode.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(preview -> {
                    if (preview.getData() != null && preview.getData().getManifest_url() != null && isAdded()) {
                        playerView.loadVideo(preview.getData().getManifest_url(), message);
                    }
                }, Throwable::printStackTrace));
        refreshUpNext();
    }

    private void onPlaybackSource(PlaybackSourceResponse response) {
        playbackSource = response.getData();
        if (playbackSource == null || playbackSource.getManifest_url() == null) {
            showMessage(nonNull(response.getMessage()));
            return;
        }
        HashMap<String, String> subtitles = playbackSource.getSubtitle() != null
                ? playbackSource.getSubtitle() : new HashMap<>();
        if (playbackSource.getDefault_sub() != null && subtitles.containsKey(playbackSource.getDefault_sub())) {
            selectedCaption = playbackSource.getDefault_sub();
            playerView.setDefaultSubtitle(selectedCaption);
        }
        String title = episode != null ? episode.getName() : "";
        if (isClip && clip != null) {
            playerView.setSourceTimes(clip.getStart_time(), clip.getEnd_time(), clip.getName(), sessionId);
            playerView.loadClip(playbackSource.getManifest_url(), nonNull(playbackSource.getStreaming_method()),
                    playbackSource.getSigned_cookie(), seconds(clip.getStart_time()), seconds(clip.getEnd_time()));
        } else {
            playerView.setSourceTimes("0", "0", title, sessionId);
            playerView.loadVideoWithSubtitles(playbackSource.getManifest_url(), subtitles,
                    nonNull(playbackSource.getStreaming_method()), playbackSource.getSigned_cookie(), false);
        }
        playerView.setVideoTitle(isClip && clip != null ? clip.getName() : title);
        playerView.setLikeActive(episode != null ? episode.is_liked() : 0);
        playerView.setWatchListActive(episode != null ? episode.getAdded_to_watchlist() : 0);
    }

    private void showFailure(ApiFailureModel failure) {
        showMessage(failure.getErrorMsg() != null ? failure.getErrorMsg() : getString(R.string.global_something_went_wrong));
    }

    private void showEpisode() {
        TextView title = rootView.findViewById(R.id.tvPlayerEpisodeTitle);
        title.setText(isClip && clip != null ? clip.getName() : episode.getName());
        rootView.findViewById(R.id.tvPlayerMessage).setVisibility(View.GONE);
        refreshState();
    }

    private void showMessage(String message) {
        TextView text = rootView.findViewById(R.id.tvPlayerMessage);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** A clip's "start_time"/"end_time" (seconds, may have a fraction) in ms. */
    private static int seconds(String time) {
        try {
            return Math.round(Float.parseFloat(time) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- AbstractEpisodeFragment ---------------------------------------------------------------

    @Override
    protected void prepareLayout() {
        refreshState();
    }

    @Override
    protected void showStatus(boolean visible, String message) {
        playerView.setDownloadActive(visible);
    }

    @Override
    protected void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Loads the episode (or the clip) again; the playback source follows it. */
    @Override
    protected void refreshEpisode() {
        if (isClip) {
            viewModel.callClipDetailsApi(clipId);
        } else {
            viewModel.callEpisodeDetails(categoryId, seriesId, seasonId, episodeId, false);
        }
    }

    @Override
    protected void onNotificationOn() {
    }

    @Override
    protected void onNotificationOff() {
    }

    /** Like and watchlist show the episode's state, below the player and in its controls. */
    @Override
    protected void refreshState() {
        if (episode == null || rootView == null) {
            return;
        }
        TextView like = rootView.findViewById(R.id.tvPlayerLike);
        like.setSelected(episode.is_liked() == 1);
        like.setText(episode.is_liked() == 1 ? R.string.player_liked : R.string.player_like);
        TextView watchlist = rootView.findViewById(R.id.tvPlayerWatchlist);
        watchlist.setSelected(episode.getAdded_to_watchlist() == 1);
        watchlist.setText(episode.getAdded_to_watchlist() == 1 ? R.string.player_in_watchlist : R.string.player_watchlist);
        playerView.setLikeActive(episode.is_liked());
        playerView.setWatchListActive(episode.getAdded_to_watchlist());
    }

    @Override
    protected void onNoDownloadOptions() {
        playerView.setDownloadActive(false);
    }

    @Override
    protected void onLikeResult(PutLike result) {
        playerView.setLikeActive(episode.is_liked());
    }

    @Override
    protected void onWatchlistResult(PutWatchList result) {
        playerView.setWatchListActive(episode.getAdded_to_watchlist());
    }

    @Override
    protected void onFollowAction(String action, String channelId) {
    }

    // ---- quality and caption dialogs -----------------------------------------------------------

    @Override
    public void onQualitySelected(int position, String quality) {
        Integer bitrate = QUALITIES.get(quality);
        if (bitrate != null) {
            playerView.applyVideoQuality(bitrate);
        }
    }

    @Override
    public void onCaptionSelected(int checkedItemIndex, String language) {
        if (language != null) {
            selectedCaption = language;
            playerView.setCaption(language);
        }
    }

    @Override
    public void onDismissed() {
    }

    private boolean isLandscape() {
        return requireActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    // ---- VideoPlayerListener (the player's events) ---------------------------------------------

    /** The quality button: the dialog lists the choices, with the cap now in force checked. */
    @Override
    public void onQualityClick(int maxBitrate) {
        String selected = "Auto";
        for (Map.Entry<String, Integer> entry : QUALITIES.entrySet()) {
            if (entry.getValue() == maxBitrate) {
                selected = entry.getKey();
            }
        }
        showIntOptionsDialog(QUALITIES, selected, isLandscape());
    }

    /** The caption button: the languages of the source's subtitles. */
    @Override
    public void onCaptionClick(String captionLanguage) {
        if (playbackSource == null || playbackSource.getSubtitle() == null) {
            return;
        }
        LinkedHashMap<String, String> languages = new LinkedHashMap<>(playbackSource.getSubtitle());
        showStringOptionsDialog(languages, selectedCaption, isLandscape());
    }

    /** The like button of the controls. */
    @Override
    public void onLikeClick() {
        onLikeClicked();
    }

    /** The share button of the controls. */
    @Override
    public void onShareClick() {
        onShareClicked();
    }

    /** The download button of the controls. */
    @Override
    public void onDownloadClick() {
        onDownloadClicked();
    }

    /** The watchlist button of the controls. */
    @Override
    public void onWatchlistClick() {
        onWatchlistButtonClicked();
    }

    /** The WhatsApp button of the controls: a share that is logged as a direct WhatsApp share. */
    @Override
    public void onWhatsAppClick() {
        pendingWhatsappShare = true;
        onShareClicked();
    }

    /** "Start browsing" on the end card, and the back button: leave the player. */
    @Override
    public void onStartBrowsingClick() {
        onBackClick();
    }

    @Override
    public void onBackClick() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** The up-next button: back in portrait, where the up-next list is under the player. */
    @Override
    public void onPlaylistClick(boolean isLandscape) {
        if (isLandscape) {
            playerView.hideControls();
        }
    }

    /** The player went full screen (HORIZONTAL) or back (VERTICAL). */
    @Override
    public void onOrientationChanged(ScreenOrientation screenOrientation) {
        if (getActivity() == null) {
            return;
        }
        boolean landscape = screenOrientation == ScreenOrientation.HORIZONTAL;
        getActivity().setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView.findViewById(R.id.llPlayerDetails).setVisibility(landscape ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.tlPlayer).setVisibility(landscape ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.vpPlayer).setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    /** The episode played to its end: the next one starts. */
    @Override
    public void onPlaybackEnded() {
        playNextEpisode();
    }

    /** The stream host refused the signed cookies (403): a fresh source renews them. */
    @Override
    public void onUnauthorized(String responseCode) {
        mainHandler.post(() -> {
            if (isAdded() && episode != null) {
                viewModel.callPlaybackApi(episode.getId(), true);
            }
        });
    }

    /** A playback error of the player (type, time, message, player version). */
    @Override
    public void onPlaybackError(int type, long timestampMs, String message, String playerVersion) {
        Log.w(TAG, "playback error " + type + ": " + message + " (" + playerVersion + ")");
        showMessage(getString(R.string.global_something_went_wrong));
    }

    @Override
    public void logRetryError(String message, int errorCount, String playerVersion) {
        Log.w(TAG, "stream load failed " + errorCount + " time(s): " + message + " (" + playerVersion + ")");
    }

    @Override
    public void onAdMidpoint() {
    }

    /** The player is ready for the first time: a resumed episode goes to where it was left. */
    @Override
    public void onFirstReady() {
        if (seekOnLoadMs > 0) {
            playerView.seekTo(seekOnLoadMs);
        }
    }

    @Override
    public void onForward(long position) {
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onDurationChanged(long duration) {
    }

    @Override
    public void onAdThirdQuartile() {
    }

    @Override
    public void onAdResumed() {
    }

    @Override
    public void onScrubbingPreviewShown(boolean isShown) {
    }

    @Override
    public void onControlsVisibility(boolean isVisible) {
    }

    @Override
    public void setDragHorizontal(boolean isHorizontalDrag) {
    }

    @Override
    public void onAdFirstQuartile() {
    }

    @Override
    public void onAdBreakHeld() {
    }

    @Override
    public void onAdSkipped() {
    }

    @Override
    public void onTrackSelected(String track, int index, String language) {
    }

    @Override
    public void onAdsCompleted() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdPaused() {
    }

    @Override
    public void onRewind(long position) {
    }

    @Override
    public void onAdError(String errorMessage) {
    }

    @Override
    public void onAdLoaded(int podIndex, String creativeId, String adId, String adSystem) {
    }

    @Override
    public void onAdLog(String adData) {
    }

    @Override
    public void onRangeChanged(long position, long duration) {
    }

    @Override
    public void onZoomChanged(boolean isZoomed) {
    }

    @Override
    public void onAdCompleted() {
    }

    @Override
    public void onReplayClick() {
    }

    @Override
    public void onAdTapped() {
    }

    /** A media heartbeat of the playing player, with its position. */
    @Override
    public void onWatchEvent(String event, String videoId, long position, String title, String language) {
        reportPosition(position);
    }

    /** The episode's position (ms) goes to the server, which keeps it for continue watching. */
    private void reportPosition(long position) {
        if (episode != null && !isClip && !geoRestricted) {
            AppStateManager.getInstance().sendHeartbeat(context, episode.getId(), position, getTelemetryParams());
        }
    }

    @Override
    public void onDetailedEvent(String track, String event, String item, long itemId, String language,
                                Map<String, ? extends Object> viewProperties, Map<String, Object> viewItems) {
    }

    // ---- up next (upnext) ----

    private PlayerPagerAdapter pagerAdapter;
    /** The config the last up-next page handed out; sent back to get the page after it. */
    private HashMap<String, String> upNextConfig;
    private final ArrayList<EpisodeBean> upNextBeans = new ArrayList<>();
    private int upNextEndOfPage;
    private String upNextVersion;

    /**
     * Shows the up-next and comments pages under the player for the loaded episode and fetches the
     * first up-next page.
     */
    void refreshUpNext() {
        upNextBeans.clear();
        upNextConfig = null;
        upNextEndOfPage = 0;
        ViewPager pager = rootView.findViewById(R.id.vpPlayer);
        TabLayout tabs = rootView.findViewById(R.id.tlPlayer);
        pagerAdapter = new PlayerPagerAdapter(getChildFragmentManager(), context, episode);
        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);
        loadNextPage();
    }

    /**
     * Plays the first up-next episode the app's own player can play (not a third-party one) once
     * this one has ended: the host opens it as an up-next tap would. Nothing follows when the list
     * has none.
     */
    void playNextEpisode() {
        for (EpisodeBean next : upNextBeans) {
            if (next.getmThirdParty().equals("0")) {
                Bundle extras = new Bundle();
                extras.putString("category_id", next.getmCategoryId());
                extras.putString("serie_id", next.getmSerieId());
                extras.putString("season_id", next.getmSeasonId());
                extras.putString("episode_id", next.getmBrightcoveVideoId());
                extras.putString("PARENT_PAGE", "UP_NEXT");
                extras.putString("UP_NEXT_VERSION", upNextVersion);
                extras.putInt("target_fragment", 1);
                if (next.getmWatchedDuration() != null && !next.getmWatchedDuration().equals(""))
                    extras.putLong("seek_on_load", (long) Double.parseDouble(next.getmWatchedDuration()));
                reportUpNextEvent(next.getmBrightcoveVideoId(), "AUTO_PLAY");
                if (getActivity() instanceof Navigator) {
                    ((Navigator) getActivity()).startActivityIntent(new Intent().putExtras(extras));
                }
                return;
            }
        }
    }

    private UpNextFragment upNextPage() {
        return pagerAdapter == null ? null : (UpNextFragment) pagerAdapter.getUpNextFragment();
    }

    /** Fetches the up-next page after the ones shown, until the server marks the last one. */
    @Override
    public void loadNextPage() {
        if (upNextEndOfPage == 1 || episode == null) {
            return;
        }
        final long requestStart = System.currentTimeMillis();
        if (upNextConfig == null) {
            upNextConfig = new HashMap<>();
        }
        if (upNextConfig.containsKey("next_season_dsp_order") && upNextConfig.get("next_season_dsp_order") == null) {
            upNextConfig.put("next_season_dsp_order", "");
        }
        RxApiClient.instance.getUrlHost().getUpnextEpisdodes(episode.getCategory_id(), episode.getSeries_id(),
                episode.getSeason_id(), episode.getId(), upNextConfig).enqueue(new Callback<UpNextResponce>() {
            @Override
            public void onResponse(Call<UpNextResponce> call, Response<UpNextResponce> response) {
                if (!isAdded()) {
                    return;
                }
                UpNextFragment page = upNextPage();
                if (!response.isSuccessful() || response.body() == null || response.body().getResults() == null) {
                    Telemetry.logApiError(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStart, "API_ERROR",
                            AppUtils.getErrorMessage(context, response), response.code(), call.request().url().toString(), "UP_NEXT", "get", getTelemetryParams());
                } else {
                    UpNextResponce body = response.body();
                    ArrayList<EpisodeBean> beans = body.getBeans();
                    upNextConfig = body.getConfig();
                    upNextEndOfPage = body.getEndOfPage();
                    upNextVersion = body.getUpnextVersion();
                    if (beans.size() > 0) {
                        reportUpNextEvent(episode.getId(), upNextBeans.size() == 0 ? "UI_RENDERED" : "LOAD_MORE", System.currentTimeMillis() - requestStart);
                    }
                    upNextBeans.addAll(beans);
                    if (beans.size() > 0 && page != null) {
                        page.addEpisodes(beans, upNextEndOfPage);
                    }
                }
                if (upNextBeans.size() == 0) {
                    reportUpNextEvent(episode.getId(), "EMPTY_UI_RENDERED", System.currentTimeMillis() - requestStart);
                    if (page != null) {
                        page.showEmptyState();
                    }
                }
                if (page != null) {
                    page.resetLoadingFlag();
                }
            }

            @Override
            public void onFailure(Call<UpNextResponce> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                UpNextFragment page = upNextPage();
                if (page != null) {
                    if (upNextBeans.size() == 0) {
                        page.showEmptyState();
                    }
                    page.resetLoadingFlag();
                }
                Telemetry.logApiError(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStart, "API_ERROR",
                        t.getMessage(), -1, call.request().url().toString(), "UP_NEXT", "get", getTelemetryParams());
            }
        });
    }

    /** The first tab reads "Episodes" while the list shows this series, "Up next" past it. */
    @Override
    public void setSameSeries(boolean sameSeries) {
        TabLayout tabs = rootView == null ? null : rootView.findViewById(R.id.tlPlayer);
        if (tabs != null && tabs.getTabAt(0) != null) {
            tabs.getTabAt(0).setText(sameSeries ? R.string.episodes : R.string.up_next);
        }
    }

    /** The list plays on by itself: a new up-next page starts from the episodes fetched so far. */
    @Override
    public EpisodeState getPlaybackState() {
        return new EpisodeState(true, new ArrayList<>(upNextBeans), upNextEndOfPage == 1);
    }

    @Override
    public String getSourceName() {
        return upNextVersion;
    }

    /** An up-next row was tapped to play that episode. */
    @Override
    public void showError(String episodeId) {
        reportUpNextEvent(episodeId, "MANUAL_PLAY");
    }

    @Override
    public void onRetry() {
        refreshUpNext();
    }

    @Override
    public boolean isLastPage() {
        return upNextEndOfPage == 1;
    }

    @Override
    public JSONObject getTelemetryParams() {
        return EventTracker.getInstance().getSessionParams();
    }

    private void reportUpNextEvent(String episodeId, String action) {
        try {
            JSONObject data = new JSONObject().put("source", "EPISODE_PAGE").put("type", "NORMAL").put("up_next_version", upNextVersion);
            Telemetry.logPlayEvent(context, "UP_NEXT", action, episodeId, "EPISODE", episode.getId(), "EPISODE", 0, "success", data, getTelemetryParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportUpNextEvent(String episodeId, String action, long loadTime) {
        try {
            JSONObject data = new JSONObject().put("source", "EPISODE_PAGE").put("up_next_version", upNextVersion);
            Telemetry.logEvent(context, "UP_NEXT", action, episodeId, "EPISODE", loadTime, "success", "", data, getTelemetryParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * What the player hands its up-next list when it opens: whether it plays on by itself
     * (autoplay), the episodes it already has, and whether that list is complete.
     */
    public static class EpisodeState {
        private final boolean autoPlay;
        private final ArrayList<EpisodeBean> episodes;
        private final boolean expanded;

        public EpisodeState(boolean autoPlay, ArrayList<EpisodeBean> episodes, boolean expanded) {
            this.autoPlay = autoPlay;
            this.episodes = episodes;
            this.expanded = expanded;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public ArrayList<EpisodeBean> getEpisodes() {
            return episodes;
        }

        /** True when the episode list holds every page (no further page to load). */
        public boolean isExpanded() {
            return expanded;
        }
    }
}
