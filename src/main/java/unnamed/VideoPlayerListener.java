package unnamed;

import com.mellenex.videoplayer.utils.ScreenOrientation;

import java.util.Map;

/**
 * Receives state changes, user actions and tracking events from a video player. No method has a
 * default, so implementers must supply every one.
 */
public interface VideoPlayerListener {
    void onReady();

    void onFirstReady();

    void onPositionChanged(long position);

    void onAdStarted();

    void onDurationChanged(long duration);

    void onUnauthorized(String responseCode);

    void onPlaylistClick(boolean isLandscape);

    void onLikeClick();

    void onDownloadClick();

    void onPlayPaused();

    void onPlayStarted();

    void onOrientationChanged(ScreenOrientation screenOrientation);

    void onLoadingChanged(boolean isLoading);

    void onControlsVisibility(boolean isVisible);

    void onWatchlistClick();

    void onStartBrowsingClick();

    void setDragHorizontal(boolean isHorizontalDrag);

    void onLock();

    void onBackClick();

    void onAdBreakHeld();

    void onAdSkipped();

    void onTrackSelected(String track, int index, String language);

    void onAdsCompleted();

    void onAdClicked();

    void onWhatsAppClick();

    void onAdPaused();

    void onQualityClick(int maxBitrate);

    void onBufferedChanged(long buffered);

    void onAdError(String errorMessage);

    void onAdLoaded(int podIndex, String creativeId, String adId, String adSystem);

    void onPlaybackError(int type, long timestampMs, String message, String playerVersion);

    void onUrlChanged(String string);

    void onRangeChanged(long position, long duration);

    void onReplayChanged(boolean isVisible);

    void onShareClick();

    void onCaptionClick(String captionLanguage);

    void onPlaybackEnded();

    void onAdCompleted();

    void onReplayClick();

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
