// Stand-in for Google Analytics v4 (play-services-analytics is not served; it reports to Google's service).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/** Describes an exception as "Class (@file:method:line) {thread}" (its innermost cause, first frame). */
public class StandardExceptionParser implements ExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder out = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement[] trace = cause.getStackTrace();
        if (trace != null && trace.length > 0) {
            StackTraceElement e = trace[0];
            out.append(" (@").append(e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1))
                    .append(':').append(e.getMethodName()).append(':').append(e.getLineNumber()).append(')');
        }
        if (threadName != null) {
            out.append(" {").append(threadName).append('}');
        }
        return out.toString();
    }
}
