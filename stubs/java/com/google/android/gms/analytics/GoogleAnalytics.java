// Stand-in for Google Analytics v4 (play-services-analytics is not served; it reports to Google's service).
package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in: hands out trackers; hits go to the log (no analytics service here). */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the configuration in the given XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
