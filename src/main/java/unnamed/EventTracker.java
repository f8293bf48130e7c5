/*
 * Wraps Telemetry logging behind a lazily created shared instance and builds the JSON parameter
 * objects sent with events. Callers get the instance through getInstance, then call a send method.
 * The like and watchlist helpers put a label of their own in the first event field and pack the
 * content type, and the episode for watchlist, into a small extras object. A session-tracking flag
 * decides whether getSessionParams is attached as a second object or a shorter Telemetry call is
 * used. AppStateManager supplies every value read into the parameter objects.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.AppStateManager;

public class EventTracker {

    private static EventTracker instance;

    /**
     * The synchronized recheck of null means two threads that both passed the unsynchronized check
     * in getInstance still create only one instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
    }

    public static EventTracker getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    public void sendEvent(Context context, String origin, String originContext, String
            operation, String direction, long duration, String contentType, String contentId, JSONObject
            additionalParams, JSONObject extraParams) {
        Telemetry.logEventWithExtras(context, origin, originContext, operation, direction, duration, contentType, contentId, additionalParams, extraParams);
    }

    /**
     * Builds a new object on each call from four AppStateManager getters. If put throws, the
     * exception is printed and the partly filled object is returned.
     */
    public JSONObject getBaseParams() {
        JSONObject baseParams = new JSONObject();
        try {
            baseParams.put("session_id",AppStateManager.getInstance().getLastQuery());
            baseParams.put("type", AppStateManager.getInstance().getCampaignParams());
            baseParams.put("version",AppStateManager.getInstance().getProgressRatio());
            baseParams.put("method",AppStateManager.getInstance().getAppVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseParams;
    }

    /**
     * The arguments reach Telemetry one slot later than in sendEvent. LIKE_ACTION fills the first
     * slot, origin, originKey and category follow it, contentId goes where sendEvent passes
     * contentType, and the next slot gets "". contentType travels only inside the extras under
     * "source".
     */
    public void sendLikeAction(Context context, String origin, String originKey, String
            category, long duration, String contentType, String contentId, boolean isSessionTracking) {
        try {
            if (isSessionTracking) {
                Telemetry.logEventWithExtras(context, "LIKE_ACTION", origin, originKey, category, duration, contentId, "",
                        new JSONObject().put("source", contentType), getSessionParams());
            } else {
                Telemetry.logEventDelegate(context, "LIKE_ACTION", origin, originKey, category, duration, contentId, "",
                        new JSONObject().put("source", contentType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same slot layout as sendLikeAction under the WATCHLIST label. The extras also carry
     * the episode under "episode_name".
     */
    public void sendWatchlistAction(Context context, String origin, String originKey, String
            category, long duration, String contentType, String episode, String contentId, boolean isSessionTracking) {
        try {
            if (isSessionTracking) {
                Telemetry.logEventWithExtras(context, "WATCHLIST", origin, originKey, category, duration, contentId, ""
                        , new JSONObject().put("source", contentType).put("episode_name", episode), getSessionParams());
            } else {
                Telemetry.logEventDelegate(context, "WATCHLIST", origin, originKey, category, duration, contentId, ""
                        , new JSONObject().put("source", contentType).put("episode_name", episode));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs nothing when isSessionTracking is false. When it is true, this logs exactly like
     * sendEvent, with getSessionParams() as the extras.
     */
    public void sendEventIfEnabled(Context context, String origin, String originContext, String
            operation, String direction, long duration, String contentType, String contentId, JSONObject
            additionalParams, boolean isSessionTracking) {
        if (isSessionTracking)
            Telemetry.logEventWithExtras(context, origin, originContext, operation, direction, duration, contentType,
                    contentId, additionalParams, getSessionParams());
    }

    /**
     * Holds only session_id, read from AppStateManager's pending query. A new object is built on
     * each call, so callers can add to it freely.
     */
    public JSONObject getSessionParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("session_id", AppStateManager.getInstance().getPendingQuery());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

}
