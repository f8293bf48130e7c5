// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.view;

import android.content.Context;
import android.view.View;

/** The surface a video view draws frames on (the stand-in draws none). */
public class RenderView extends View {

    private boolean released;

    public RenderView(Context context) {
        super(context);
    }

    public void release() {
        released = true;
    }
}
