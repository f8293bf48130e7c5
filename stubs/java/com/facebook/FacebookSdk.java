/*
 * Stand-in for the Facebook SDK's FacebookSdk: no real sign-in service here; hands back a fixed
 * test account/token (see LoginButton).
 */
package com.facebook;

import android.content.Context;

/**
 * Holds the application context of the SDK. The stand-in is initialised by the first LoginButton
 * that is created.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
