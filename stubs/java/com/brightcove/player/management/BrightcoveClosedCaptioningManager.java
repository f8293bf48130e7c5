// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.management;

import android.content.Context;

import com.brightcove.player.captioning.BrightcoveCaptionStyle;

/** The app-wide caption style. */
public final class BrightcoveClosedCaptioningManager {

    private static BrightcoveClosedCaptioningManager instance;
    private BrightcoveCaptionStyle style;

    private BrightcoveClosedCaptioningManager() {
    }

    public static synchronized BrightcoveClosedCaptioningManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrightcoveClosedCaptioningManager();
        }
        return instance;
    }

    public void setStyle(BrightcoveCaptionStyle style) {
        this.style = style;
    }
}
