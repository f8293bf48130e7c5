/*
 * Callback contract from a video player to its host. It covers ad stages and ad errors, playback
 * start, end, position and duration changes, taps on player controls, track, caption and quality
 * choices, orientation, zoom and control visibility, playback errors and retries, and watch or
 * detailed analytics events. The interface declares no default methods, so an implementer must
 * provide every callback, even ones it ignores.
 */
package unnamed;

import com.mellenex.videoplayer.utils.ScreenOrientation;

import java.util.Map;

public interface VideoPlayerListener {
    void onAdMidpoint();

    void onFirstReady();

    void onForward(long position);

    void onAdStarted();

    void onDurationChanged(long duration);

    void onUnauthorized(String responseCode);

    void onPlaylistClick(boolean isLandscape);

    void onLikeClick();

    void onDownloadClick();

    void onAdThirdQuartile();

    void onAdResumed();

    void onOrientationChanged(ScreenOrientation screenOrientation);

    void onScrubbingPreviewShown(boolean isShown);

    void onControlsVisibility(boolean isVisible);

    void onWatchlistClick();

    void onStartBrowsingClick();

    void setDragHorizontal(boolean isHorizontalDrag);

    void onAdFirstQuartile();

    void onBackClick();

    void onAdBreakHeld();

    void onAdSkipped();

    void onTrackSelected(String track, int index, String language);

    void onAdsCompleted();

    void onAdClicked();

    void onWhatsAppClick();

    void onAdPaused();

    void onQualityClick(int maxBitrate);

    void onRewind(long position);

    void onAdError(String errorMessage);

    void onAdLoaded(int podIndex, String creativeId, String adId, String adSystem);

    void onPlaybackError(int type, long timestampMs, String message, String playerVersion);

    void onAdLog(String adData);

    void onRangeChanged(long position, long duration);

    void onZoomChanged(boolean isZoomed);

    void onShareClick();

    void onCaptionClick(String captionLanguage);

    void onPlaybackEnded();

    void onAdCompleted();

    void onReplayClick();

    void onAdTapped();

    void onWatchEvent(String event, String videoId, long position, String title, String language);

    /** A failed load of the stream is retried; errorCount failures so far, player version text. */
    void logRetryError(String message, int errorCount, String playerVersion);

    /**
     * Through its wildcard, viewProperties accepts a map with any value type, while viewItems must
     * be exactly a Map of String to Object.
     */
    void onDetailedEvent(String track, String event, String item, long itemId, String language, Map<String,? extends Object> viewProperties, Map<String, Object> viewItems);

}
