/*
 * ExoPlayer load-error policy that retries HTTP failures up to maxRetries times with fixed delays.
 * ExoPlayer calls getRetryDelayMsFor after each failed load: a delay schedules another attempt,
 * while C.TIME_UNSET stops retrying that load. Because getMinimumLoadableRetryCount is unbounded,
 * only maxRetries limits retries.
 */
package com.mellenex.videoplayer.utils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

import unnamed.VideoPlayerListener;

public final class RetryLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {
    private final int maxRetries;
    private final VideoPlayerListener errorListener;

    /**
     * With maxFetchRetries 0 no HTTP error is retried; errorListener may be null.
     */
    public RetryLoadErrorPolicy(int maxFetchRetries, VideoPlayerListener errorListener) {
        this.maxRetries = maxFetchRetries;
        this.errorListener = errorListener;
    }

    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        IOException exception = loadErrorInfo.exception;
        int errorCount = loadErrorInfo.errorCount;

        // C.TIME_UNSET tells ExoPlayer not to retry.
        long noDelayMs = C.TIME_UNSET;
        // InvalidResponseCodeException is a subclass of HttpDataSourceException, so it must be
        // checked first. These responses are also limited by maxRetries.
        if (exception instanceof HttpDataSource.InvalidResponseCodeException && errorCount < maxRetries) {
            // Non-2xx responses are retried after a longer delay.
            return 5 * 1000;
        }

        // Also reached by response-code failures whose errorCount has hit maxRetries; with
        // maxRetries 3, errorCount 0 to 2 waits 3 s and errorCount 3 stops.
        if (exception instanceof HttpDataSource.HttpDataSourceException) {
            if (errorCount < maxRetries) {
                if (errorListener != null) {
                    // Only this path reports to the listener; response-code retries above are not
                    // logged.
                    errorListener.logRetryError(exception.getMessage(), errorCount,
                            new StringBuilder().append("ExoPlayerLib/2.11.1").append(" Module : 1.1").toString());
                }
                return 3 * 1000;
            } else {
                return noDelayMs;
            }
        } else {
            return noDelayMs;
        }
    }

    /**
     * Integer.MAX_VALUE keeps ExoPlayer from ending retries on its own count, leaving that to
     * getRetryDelayMsFor.
     */
    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return Integer.MAX_VALUE;
    }
}
