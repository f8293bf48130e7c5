// Stand-in for Google Analytics v4 (play-services-analytics is not served; it reports to Google's service).
package com.google.android.gms.analytics;

/** Turns an uncaught exception into the description an exception hit carries. */
public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
