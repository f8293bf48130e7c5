package unnamed;

/**
 * What the player's controls (PlayerControlsView) ask of the player they drive: its playback
 * state and position, the transport actions, and the taps on the control buttons.
 */
public interface ControllerListener {
    boolean isPlaying();

    boolean isPlayingAd();

    /** Length of the content in ms (of the clip, for a clip). */
    long getDuration();

    /** Position in ms (from the clip start, for a clip). */
    long getPlaybackPosition();

    int getBufferedPercentage();

    void start();

    void pause();

    void forward();

    void rewind();

    void seekTo(long time);

    void setDragHorizontal(boolean isDragging);

    void onBackClick();

    void onCaptionClick(String captionLanguage);

    void onQualityClick(String qualityLabel);

    void onDownloadClick();

    void onLikeClick();

    void onShareClick();

    void onWhatsAppClick();

    void onWatchListClick();

    void onPlayListClick(boolean isLandscape);

    void onReplayClick();

    void onStartBrowsingClick();

    void onEnterLandscape();

    void onExitLandscape();

    void onControlsVisibilityChanged(boolean isVisible);

    void onScrubbingPreviewShown(boolean isShown);
}
