/*
 * Stand-in for the Facebook SDK's LoginButton: no real sign-in service here; hands back a fixed
 * test account/token.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

/**
 * A click starts the "login screen" for a result (request code CallbackManagerImpl.LOGIN_REQUEST_CODE)
 * with an intent that already carries the fixed test account's token (EXTRA_ACCESS_TOKEN,
 * EXTRA_USER_ID). Whatever stands for the user (a test, the start command) completes the login by
 * handing that intent back as the result data with RESULT_OK, or cancels with RESULT_CANCELED; the
 * activity passes the result to its CallbackManager, which calls the registered FacebookCallback.
 * The token is "local-facebook:" + the test user's id + ":" + its e-mail, which the backend
 * replacement accepts as that Facebook user.
 */
public class LoginButton extends Button {

    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.standin.ACCESS_TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.standin.USER_ID";

    /** The fixed test account, and the e-mail it lets the app see (the "email" permission). */
    static final String TEST_USER_ID = "1000000000000001";
    static final String TEST_EMAIL = "facebook.tester@example.com";

    private List<String> permissions = Collections.emptyList();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FacebookSdk.sdkInitialize(context);
        super.setOnClickListener(view -> startLogin());
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private void startLogin() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_ACCESS_TOKEN, "local-facebook:" + TEST_USER_ID + ":" + TEST_EMAIL);
        intent.putExtra(EXTRA_USER_ID, TEST_USER_ID);
        ((Activity) context).startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }
}
