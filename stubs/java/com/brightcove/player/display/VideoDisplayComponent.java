// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.display;

import com.brightcove.player.event.EventEmitter;

/** What renders the video of a view (the stand-in renders nothing). */
public class VideoDisplayComponent {

    protected final EventEmitter eventEmitter;

    public VideoDisplayComponent(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }
}
