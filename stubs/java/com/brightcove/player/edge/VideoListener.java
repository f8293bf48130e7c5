// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Video;

/** Receives the video a Catalog request found, or the error that stopped it (on the main thread). */
public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public void onError(String error) {
        Log.e("Catalog", "video request failed: " + error);
    }
}
