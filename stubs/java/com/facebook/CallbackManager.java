/*
 * Stand-in for the Facebook SDK's CallbackManager: no real sign-in service here; hands back a fixed
 * test account/token (see LoginButton).
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Routes activity results to the login callbacks registered on it. Activities pass every
 * onActivityResult here; results of other request codes are left alone (false).
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
