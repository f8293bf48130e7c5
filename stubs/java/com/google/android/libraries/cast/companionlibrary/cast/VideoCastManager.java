// Stand-in for the Cast Companion Library (not served; needs a Cast device): a cast manager that
// never finds a device.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;

/**
 * The app-wide cast manager, set up once by initialize(). With no Cast device here it never
 * connects: there is no device name, and data messages are refused.
 */
public class VideoCastManager {

    private static VideoCastManager instance;

    private final Context context;
    private final CastConfiguration configuration;

    private VideoCastManager(Context context, CastConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (instance == null) {
            instance = new VideoCastManager(context.getApplicationContext(), configuration);
        }
        return instance;
    }

    /** The manager set up by initialize(); IllegalStateException before that, as in the library. */
    public static synchronized VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        }
        return instance;
    }

    /** The connected device's name; null, as none connects. */
    public String getDeviceName() {
        return null;
    }

    public boolean isConnected() {
        return false;
    }

    /** Sends a message on the configured namespace; refused, as no receiver is connected. */
    public void sendDataMessage(String message) {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to a Cast device");
        }
    }
}
