/*
 * Info-level logging under one fixed tag, with the caller's tag prefixed to each message.
 */
package utilities;

import android.util.Log;

public class Logger {

    public static void logDisabled(String tag, String msg) {
        // Only the first 4000 characters are written; the rest is handed to logLong, which
        // discards it.
        if (msg.length() > 4000) {

            Log.i("TVFPlay", tag + "-->" + msg.substring(0, 4000));
            logLong(tag, msg.substring(4000));

        } else Log.i("TVFPlay", tag + "-->" + msg);

    }

    public static void log(String tag, String msg) {
        logDisabled(tag, msg);
    }

    // Logging through this method is disabled; messages are dropped.
    public static void logLong(String tag, String longMsg) {
    }
}
