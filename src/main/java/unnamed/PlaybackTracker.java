package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.ui.fragments.player.HeartbeatReporter;

import utilities.AppUtils;

/**
 * Media heartbeat of the content a screen plays (the cast screen): once trackPlayback names it,
 * a MEDIA_HEARTBEAT event goes out every player_heartbeat seconds (server setting, default 60)
 * while the screen is resumed, carrying the content id and type and the time tracked so far.
 */
public class PlaybackTracker {
    private final Context context;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable beat = this::sendBeat;
    private String contentId;
    private String contentType;
    private boolean resumed;
    private long trackedMs;
    private long resumedAt;

    private PlaybackTracker(Context context, long intervalMs) {
        this.context = context.getApplicationContext();
        this.intervalMs = intervalMs;
    }

    public static PlaybackTracker create(Context context) {
        long seconds;
        try {
            seconds = Long.parseLong(AppUtils.getPreference(context, context.getString(R.string.setting), context.getString(R.string.player_heartbeat), "60"));
        } catch (NumberFormatException e) {
            seconds = 60;
        }
        return new PlaybackTracker(context, Math.max(seconds, 1) * 1000L);
    }

    /** Starts tracking this content (from zero); beats run while resumed. */
    public void trackPlayback(String id, String type) {
        contentId = id;
        contentType = type;
        trackedMs = 0;
        resumedAt = System.currentTimeMillis();
        handler.removeCallbacks(beat);
        if (resumed) {
            handler.postDelayed(beat, intervalMs);
        }
    }

    public void pause() {
        if (resumed) {
            trackedMs += System.currentTimeMillis() - resumedAt;
        }
        resumed = false;
        handler.removeCallbacks(beat);
    }

    public void resume() {
        resumed = true;
        resumedAt = System.currentTimeMillis();
        handler.removeCallbacks(beat);
        if (contentId != null) {
            handler.postDelayed(beat, intervalMs);
        }
    }

    private void sendBeat() {
        long now = System.currentTimeMillis();
        trackedMs += now - resumedAt;
        resumedAt = now;
        HeartbeatReporter.INSTANCE.sendEvent(context, "MEDIA_HEARTBEAT", contentId, contentType, trackedMs,
                "success", null, null, null);
        handler.postDelayed(beat, intervalMs);
    }
}
