/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl: no real sign-in service here; hands back a
 * fixed test account/token (see LoginButton).
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one callback per request code; the login uses LOGIN_REQUEST_CODE.
 */
public final class CallbackManagerImpl implements CallbackManager {

    /** The request code of the login screen (0xface), as in the real SDK. */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }
}
