// Stand-in for Crashlytics (Fabric; not served; reports to a remote service).
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

/** The crash-report kit: keeps the custom keys a report would carry, and logs them. */
public class Crashlytics extends Kit {

    private static final Map<String, String> KEYS = new HashMap<>();

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
        Log.i("Crashlytics", key + "=" + value);
    }
}
