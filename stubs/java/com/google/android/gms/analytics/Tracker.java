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

    private ExceptionReporter exceptionReporter;

    /**
     * On: uncaught exceptions are sent as fatal exception hits (an ExceptionReporter becomes the
     * default handler, wrapping the one before it). Off: that handler is put back.
     */
    public synchronized void enableExceptionReporting(boolean enabled) {
        if (enabled && exceptionReporter == null) {
            exceptionReporter = new ExceptionReporter(this, Thread.getDefaultUncaughtExceptionHandler(), null);
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        } else if (!enabled && exceptionReporter != null) {
            if (Thread.getDefaultUncaughtExceptionHandler() == exceptionReporter) {
                Thread.setDefaultUncaughtExceptionHandler(exceptionReporter.getOriginal());
            }
            exceptionReporter = null;
        }
    }

    public void send(Map<String, String> hit) {
        Log.i("GAv4", "tracker " + configResId + " hit " + hit);
    }
}
