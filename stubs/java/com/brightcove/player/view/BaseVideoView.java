// Stand-in for the Brightcove Player SDK (a video-player SDK; not served): a player without decoding.
package com.brightcove.player.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.controller.BrightcoveClosedCaptioningController;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A video view that decodes nothing: it keeps the list of videos added, the current one, whether
 * it plays, and a playhead that advances every 500 ms while playing. Like the SDK, it acts on the
 * events emitted on its emitter (play, pause, seekTo, enter/exitFullScreen) and emits what
 * follows: setVideo/didSetVideo (with videoDurationChanged, or sourceNotFound for a video without
 * sources), bufferingStarted/bufferingCompleted before the first play, didPlay, progress
 * {playheadPosition, duration}, didPause, didStop (on stopPlayback()), completed (then the next
 * video added, if any), didEnter/didExitFullScreen, didLoadClosedCaptions. Durations are the
 * video's "duration" property (ms); 0 when unknown, and then the playhead runs on.
 */
public abstract class BaseVideoView extends FrameLayout {

    /**
     * The playhead moves by this many ms on each tick of a main-thread timer, and nothing is
     * decoded. In the SDK, the video display component reports the position from real playback.
     */
    private static final int TICK_MS = 500;

    protected final EventEmitter eventEmitter = new EventEmitterImpl();
    protected VideoDisplayComponent videoDisplay;
    private final RenderView renderView;
    private final BrightcoveClosedCaptioningController closedCaptioningController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final List<Video> playlist = new ArrayList<>();
    private final List<Pair<Uri, BrightcoveCaptionFormat>> subtitleSources = new ArrayList<>();
    private BrightcoveMediaController mediaController;
    private int currentIndex = -1;
    private boolean playing;
    private boolean playRequested;
    private boolean buffered;
    private boolean fullScreen;
    private boolean closedCaptioningEnabled;
    private int position;
    private int duration;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        renderView = new RenderView(context);
        addView(renderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closedCaptioningController = new BrightcoveClosedCaptioningController(this, subtitleSources, () -> closedCaptioningEnabled);
        eventEmitter.on(EventType.PLAY, event -> onPlay());
        eventEmitter.on(EventType.PAUSE, event -> onPause());
        eventEmitter.on("seekTo", this::onSeekTo);
        eventEmitter.on(EventType.ENTER_FULL_SCREEN, event -> {
            fullScreen = true;
            eventEmitter.emit(EventType.DID_ENTER_FULL_SCREEN);
        });
        eventEmitter.on(EventType.EXIT_FULL_SCREEN, event -> {
            fullScreen = false;
            eventEmitter.emit(EventType.DID_EXIT_FULL_SCREEN);
        });
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public VideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    /** Adds a video to the list; the first one added becomes the current video. */
    public void add(Video video) {
        playlist.add(video);
        if (currentIndex < 0) {
            setCurrent(playlist.size() - 1);
        }
    }

    public Video getCurrentVideo() {
        return currentIndex < 0 ? null : playlist.get(currentIndex);
    }

    public void start() {
        eventEmitter.emit(EventType.PLAY);
    }

    public void pause() {
        eventEmitter.emit(EventType.PAUSE);
    }

    public void seekTo(int msec) {
        Map<String, Object> p = new HashMap<>();
        p.put("seekPosition", msec);
        eventEmitter.emit("seekTo", p);
    }

    public void stopPlayback() {
        onStop();
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setMediaController(BrightcoveMediaController controller) {
        this.mediaController = controller;
    }

    public BrightcoveMediaController getBrightcoveMediaController() {
        if (mediaController == null) {
            mediaController = new BrightcoveMediaController(this);
        }
        return mediaController;
    }

    public BrightcoveClosedCaptioningController getClosedCaptioningController() {
        return closedCaptioningController;
    }

    /**
     * No caption file is fetched or parsed here. didLoadClosedCaptions is posted as soon as the
     * source is added, whereas the SDK emits it once the captions have been loaded.
     */
    public void addSubtitleSource(Uri uri, BrightcoveCaptionFormat format) {
        subtitleSources.add(new Pair<>(uri, format));
        handler.post(() -> eventEmitter.emit(EventType.DID_LOAD_CLOSED_CAPTIONS));
    }

    public void setClosedCaptioningEnabled(boolean enabled) {
        closedCaptioningEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            getBrightcoveMediaController().toggle();
            performClick();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        playing = false;
    }

    private void setCurrent(int index) {
        currentIndex = index;
        final Video video = playlist.get(index);
        position = 0;
        duration = video.getDuration();
        buffered = false;
        Map<String, Object> p = new HashMap<>();
        p.put("video", video);
        eventEmitter.emit(EventType.SET_VIDEO, p);
        handler.post(() -> {
            if (getCurrentVideo() != video) {
                return;
            }
            Map<String, Object> q = new HashMap<>();
            q.put("video", video);
            if (video.getSourceCollections().isEmpty()) {
                q.put("message", "No source found for the video");
                eventEmitter.emit(EventType.SOURCE_NOT_FOUND, q);
                return;
            }
            eventEmitter.emit(EventType.DID_SET_VIDEO, q);
            Map<String, Object> d = new HashMap<>();
            d.put("duration", duration);
            eventEmitter.emit(EventType.VIDEO_DURATION_CHANGED, d);
            if (playRequested) {
                onPlay();
            }
        });
    }

    private boolean ready() {
        Video video = getCurrentVideo();
        return video != null && !video.getSourceCollections().isEmpty();
    }

    private void onPlay() {
        playRequested = true;
        if (playing || !ready()) {
            return;
        }
        // Buffering starts and completes at once, and only before the first play of each current
        // video. The SDK's player reports buffering whenever it is actually waiting for data.
        if (!buffered) {
            buffered = true;
            eventEmitter.emit(EventType.BUFFERING_STARTED);
            eventEmitter.emit(EventType.BUFFERING_COMPLETED);
        }
        playing = true;
        eventEmitter.emit(EventType.DID_PLAY, playhead());
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    private void onPause() {
        playRequested = false;
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(tick);
        eventEmitter.emit(EventType.DID_PAUSE, playhead());
    }

    private void onStop() {
        playRequested = false;
        playing = false;
        handler.removeCallbacks(tick);
        position = 0;
        eventEmitter.emit(EventType.DID_STOP);
    }

    private void onSeekTo(Event event) {
        Object target = event.properties.get("seekPosition");
        int to = target instanceof Number ? ((Number) target).intValue() : position;
        // The seek only moves this playhead, clamped to the range 0 to duration: seekTo(90000) on
        // a 60000 ms video gives 60000. Nothing is emitted afterwards, unlike the SDK, which
        // follows a seek with didSeekTo.
        position = Math.max(0, duration > 0 ? Math.min(to, duration) : to);
    }

    private void tick() {
        if (!playing) {
            return;
        }
        // With an unknown duration of 0, the playhead grows by 500 ms per tick without end, and
        // completed is never emitted, whereas a real stream ends.
        position = duration > 0 ? Math.min(position + TICK_MS, duration) : position + TICK_MS;
        eventEmitter.emit(EventType.PROGRESS, playhead());
        if (duration > 0 && position >= duration) {
            playing = false;
            playRequested = false;
            eventEmitter.emit(EventType.COMPLETED, playhead());
            if (currentIndex + 1 < playlist.size()) {
                playRequested = true;
                setCurrent(currentIndex + 1);
            }
            return;
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private Map<String, Object> playhead() {
        Map<String, Object> p = new HashMap<>();
        p.put("playheadPosition", position);
        p.put("duration", duration);
        Video video = getCurrentVideo();
        if (video != null) {
            p.put("video", video);
        }
        return p;
    }
}
