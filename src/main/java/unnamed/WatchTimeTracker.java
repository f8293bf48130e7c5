package unnamed;

import android.content.Context;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Time actually spent on one playing item in the older player screens: start begins it, pause and
 * resume leave out the time in between, stop reports the total (WATCH_TIME telemetry); markViewed
 * reports that the item counted as viewed, once per item. Items opened from a notification say so.
 */
public class WatchTimeTracker {

    private static WatchTimeTracker instance;

    private final Context context;
    private String itemId;
    private String itemType;
    private long accumulated;
    private long runningSince = -1;
    private boolean fromNotification;
    private String viewedId;

    private WatchTimeTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WatchTimeTracker getInstance(Context context) {
        if (instance == null) {
            instance = new WatchTimeTracker(context);
        }
        return instance;
    }

    public synchronized void start(String id, String type) {
        itemId = id;
        itemType = type;
        accumulated = 0;
        fromNotification = fromNotification && id != null;
        runningSince = SystemClock.elapsedRealtime();
    }

    public synchronized void pause() {
        if (runningSince >= 0) {
            accumulated += SystemClock.elapsedRealtime() - runningSince;
            runningSince = -1;
        }
    }

    public synchronized void resume() {
        if (itemId != null && runningSince < 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void markFromNotification() {
        fromNotification = true;
    }

    public synchronized void markViewed(String id) {
        if (id == null || id.equals(viewedId)) {
            return;
        }
        viewedId = id;
        Telemetry.logEvent(context, "VIDEO_VIEWED", "VIEWED", id, itemType == null ? "EPISODE" : itemType, 0L, "success", "", extras());
    }

    public synchronized void stop() {
        if (itemId == null) {
            return;
        }
        pause();
        Telemetry.logEvent(context, "WATCH_TIME", "STOP", itemId, itemType, accumulated, "success", "", extras());
        itemId = null;
        accumulated = 0;
        fromNotification = false;
    }

    private JSONObject extras() {
        try {
            return new JSONObject().put("source", fromNotification ? "NOTIFICATION" : "APP");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
