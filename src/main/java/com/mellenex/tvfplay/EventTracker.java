package com.mellenex.tvfplay;

import org.json.JSONObject;

/**
 * Analytics sink: each event carries a name, a numeric value and JSON properties.
 */
public interface EventTracker {
    void trackEvent(String eventName, long eventValue, JSONObject eventProperties);
    /**
     * The name of the page in front, which the screens report as their parent page. (Not getUserId:
     * an activity cannot implement that name, Context has its own getUserId.)
     */
    String getCurrentPage();
    void setReferrer(String referrer);
    void setSource(String source);
}
