// Stand-in for Google Analytics v4 (play-services-analytics is not served; it reports to Google's service).
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * An uncaught-exception handler that sends a fatal exception hit (described by its parser) to
 * the tracker, then hands the exception on to the handler it wraps.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.original = original;
        this.exceptionParser = new StandardExceptionParser(context, null);
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.exceptionParser = parser;
    }

    Thread.UncaughtExceptionHandler getOriginal() {
        return original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = exceptionParser.getDescription(thread == null ? null : thread.getName(), throwable);
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
