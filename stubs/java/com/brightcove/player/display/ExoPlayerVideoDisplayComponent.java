// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.display;

import com.brightcove.player.event.EventEmitter;

/** The ExoPlayer-based display: keeps the peak bitrate (bits/s, 0 = no cap) renditions are chosen under. */
public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {

    private int peakBitrate;

    public ExoPlayerVideoDisplayComponent(EventEmitter eventEmitter) {
        super(eventEmitter);
    }

    public void setPeakBitrate(int peakBitrate) {
        this.peakBitrate = peakBitrate;
    }

    public int getPeakBitrate() {
        return peakBitrate;
    }
}
