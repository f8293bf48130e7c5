package unnamed;

import com.mellenex.videoplayer.utils.ScreenOrientation;

import java.util.Map;

/**
 * Receives state changes, user actions and tracking events from a video player. No method has a
 * default, so implementers must supply every one.
 */
public interface VideoPlayerListener {
    void onReady();

    void onBuffering();

    void onPositionChanged(long position);

    void onEnd();

    void onDurationChanged(long duration);

    void onTitleChanged(String title);

    void onMuteChanged(boolean isMuted);

    void onFullscreenEnter();

    void onFullscreenExit();

    void onPlayPaused();

    void onPlayStarted();

    void onOrientationChanged2(ScreenOrientation screenOrientation);

    void onLoadingChanged(boolean isLoading);

    void onControlsVisibility(boolean isVisible);

    void onSkip();

    void onNext();

    void setDragHorizontal(boolean isHorizontalDrag);

    void onLock();

    void onClose();

    void onStop2();

    void onResume2();

    void onTrackSelected(String track, int index, String language);

    void onSeekStarted();

    void onSeekEnded();

    void onRetry2();

    void onDismiss2();

    void onVolumeChanged(int volume);

    void onBufferedChanged(long buffered);

    void onSubtitleChanged(String language);

    void onErrorEvent(int drawable, String title, String body, String action);

    void onQualityEvent(int drawable, long duration, String title, String body);

    void onUrlChanged(String string);

    void onRangeChanged(long position, long duration);

    void onReplayChanged(boolean isVisible);

    void onCastStart();

    void onCastError(String string);

    void onRewind();

    void onForward();

    void onPrevious();

    void onPlayerEvent();

    void onWatchEvent(String event, String videoId, long position, String title, String language);

    /** A failed load of the stream is retried; errorCount failures so far, player version text. */
    void logRetryError(String message, int errorCount, String playerVersion);

    /**
     * Because of its wildcard, viewProperties can be read but not added to (except null).
     * viewItems accepts any Object value.
     */
    void onDetailedEvent(String track, String event, String item, long itemId, String language, Map<String,? extends Object> viewProperties, Map<String, Object> viewItems);

}
