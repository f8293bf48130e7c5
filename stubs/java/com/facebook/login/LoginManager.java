/*
 * Stand-in for the Facebook SDK's LoginManager: no real sign-in service here; hands back a fixed
 * test account/token (see LoginButton).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.widget.LoginButton;

/**
 * Turns the result of the login screen into a login outcome, and logs out.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * RESULT_OK with a token in the data is a login (the token becomes the current one);
     * RESULT_CANCELED is a cancel; anything else an error.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK && data != null
                            && data.hasExtra(LoginButton.EXTRA_ACCESS_TOKEN)) {
                        AccessToken token = new AccessToken(data.getStringExtra(LoginButton.EXTRA_ACCESS_TOKEN),
                                data.getStringExtra(LoginButton.EXTRA_USER_ID));
                        AccessToken.setCurrentAccessToken(token);
                        callback.onSuccess(new LoginResult(token));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else {
                        callback.onError(new FacebookException("Facebook login failed"));
                    }
                    return true;
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
