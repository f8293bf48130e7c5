/*
 * Contract for asking whether zooming in is allowed and for reporting the zoom state.
 */
package com.mellenex.videoplayer.utils;

public interface PlaybackStateCallback {
    public boolean canZoomIn();

    public void setZoomed(boolean zoomed);
}
