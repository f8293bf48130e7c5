package chromecast.activities;

import android.os.Handler;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

/**
 * Loads the episode onto the cast device once the cast session has connected: the cast screen
 * posts this when the session is not connected yet; until it is, it posts itself again, two
 * seconds later, while the screen is alive.
 */
class DelayedCastLoader implements Runnable {
    private static final long RETRY_DELAY_MS = 2000;

    private final CommentsActivity activity;
    private final Handler handler;
    private final MediaInfo.Builder mediaInfo;

    DelayedCastLoader(CommentsActivity activity, Handler handler, MediaInfo.Builder mediaInfo) {
        this.activity = activity;
        this.handler = handler;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        CastSession session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
        if (session != null && session.isConnected()) {
            if (!activity.isCastingCurrentEpisode()) {
                activity.loadMediaToCast(mediaInfo);
            }
        } else {
            handler.postDelayed(this, RETRY_DELAY_MS);
        }
    }
}
