package com.mellenex.tvfplay;

import org.json.JSONObject;

/**
 * Analytics sink: each event carries a name, a numeric value and JSON properties.
 */
public interface EventTracker {
    void trackEvent(String eventName, long eventValue, JSONObject eventProperties);
    String getUserId();
    void setReferrer(String referrer);
    void setSource(String source);
}
