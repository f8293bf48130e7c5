/*
 * Declares seven void analytics callbacks that each take an event category, action and name, plus
 * a JSON payload and extra JSON data. They differ only in the extra arguments they carry, such as
 * a View and list position, a Context, a custom name, a subscription id or a timestamp. How events
 * are recorded or sent is left to whichever class implements the interface.
 */
package com.mellenex.tvfplay;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public interface AnalyticsTracker {
    void trackViewEvent(View view, int position, int actionType, String source, String eventCategory, String eventAction, String eventName, JSONObject payload, Context context, String screenName, JSONObject extraData, long timestamp);
    void trackEventWithContext(String eventCategory, String eventAction, String eventName, String screenName, JSONObject payload, Context context, String customName, long timestamp, JSONObject extraData);
    void trackEventSimple(String eventCategory, String eventAction, String eventName, String screenName, JSONObject payload, Context context, String customName, JSONObject extraData);
    /**
     * Unlike the other variants, this one takes no Context and carries a subscription id where the
     * others take a custom name.
     */
    void trackEventWithTimestamp(String eventCategory, String eventAction, String eventName, String screenName, JSONObject payload, String subscriptionId, JSONObject extraData, long timestamp);
    void trackOutboundEvent(String eventCategory, String eventAction, String eventName, String screenName, JSONObject payload, Context context, String customName, long timestamp, JSONObject extraData);
    void trackInteraction(String eventCategory, String eventAction, String eventName, String screenName, JSONObject payload, Context context, String customName, long timestamp, JSONObject extraData);
    void trackError(String eventCategory, String eventAction, String eventName, String screenName, JSONObject payload, Context context, String customName, long timestamp, JSONObject extraData);
}
