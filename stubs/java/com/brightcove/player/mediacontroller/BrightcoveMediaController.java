// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.mediacontroller;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BaseVideoView;

/**
 * The controls over a video view: the given layout, inflated into a control bar laid over the
 * view. Hidden at first; show()/hide() (or the showMediaControls event, or a tap on the view)
 * toggle it and emit didShowMediaControls/didHideMediaControls. While the video plays, shown
 * controls hide again after three seconds.
 */
public class BrightcoveMediaController {

    private static final long HIDE_AFTER_MS = 3000;

    private final BaseVideoView videoView;
    private final BrightcoveControlBar controlBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = this::hideIfPlaying;
    private boolean showing;
    private boolean dvrControllerEnabled = true;

    public BrightcoveMediaController(BaseVideoView videoView) {
        this(videoView, 0);
    }

    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        this.videoView = videoView;
        View root = layoutId == 0 ? null : LayoutInflater.from(videoView.getContext()).inflate(layoutId, videoView, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        if (root != null && root.getLayoutParams() != null) {
            params.width = root.getLayoutParams().width;
            params.height = root.getLayoutParams().height;
        }
        if (root instanceof BrightcoveControlBar) {
            controlBar = (BrightcoveControlBar) root;
        } else {
            controlBar = new BrightcoveControlBar(videoView.getContext());
            if (root != null) {
                controlBar.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        controlBar.setVisibility(View.INVISIBLE);
        videoView.addView(controlBar, params);
        videoView.getEventEmitter().on(EventType.SHOW_MEDIA_CONTROLS, event -> show());
    }

    public BrightcoveControlBar getBrightcoveControlBar() {
        return controlBar;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        handler.removeCallbacks(autoHide);
        controlBar.setVisibility(View.VISIBLE);
        controlBar.bringToFront();
        showing = true;
        videoView.getEventEmitter().emit(EventType.DID_SHOW_MEDIA_CONTROLS);
        handler.postDelayed(autoHide, HIDE_AFTER_MS);
    }

    public void hide() {
        handler.removeCallbacks(autoHide);
        controlBar.setVisibility(View.INVISIBLE);
        showing = false;
        videoView.getEventEmitter().emit(EventType.DID_HIDE_MEDIA_CONTROLS);
    }

    /** Tap on the video view: hidden controls show, shown ones hide. */
    public void toggle() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    public void setDVRControllerEnabled(boolean enabled) {
        dvrControllerEnabled = enabled;
    }

    private void hideIfPlaying() {
        if (showing && videoView.isPlaying()) {
            hide();
        }
    }
}
