// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The bar holding a media controller's views. */
public class BrightcoveControlBar extends LinearLayout {

    public BrightcoveControlBar(Context context) {
        super(context);
    }

    public BrightcoveControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
