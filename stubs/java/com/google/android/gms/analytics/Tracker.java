// Stand-in for Google Analytics v4 (play-services-analytics is not served; it reports to Google's service).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in: a tracker whose hits go to the log. */
public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void send(Map<String, String> hit) {
        Log.i("GAv4", "tracker " + configResId + " hit " + hit);
    }
}
