/*
 * Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): no real sign-in service
 * here; hands back a fixed test account/token.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in intent already carries the fixed test account: whatever stands for the user (a test,
 * the start command) completes the sign-in by handing the intent back as the result data of the
 * request, or cancels by handing back no data; GoogleSignIn.getSignedInAccountFromIntent reads it.
 * The id token (when the options request one) is "local-google:" + the account's e-mail, which the
 * backend replacement accepts as that Google account; the server auth code (when requested) is
 * "local-google-code:" + the e-mail.
 */
public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";
    static final String EXTRA_ID = "com.google.android.gms.auth.standin.ID";
    static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.standin.ID_TOKEN";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.standin.EMAIL";
    static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.standin.SERVER_AUTH_CODE";

    /** The fixed test account. */
    static final String TEST_ID = "100000000000000000001";
    static final String TEST_EMAIL = "google.tester@example.com";
    static final String TEST_GIVEN_NAME = "Google";
    static final String TEST_FAMILY_NAME = "Tester";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID, TEST_ID);
        intent.putExtra(EXTRA_EMAIL, TEST_EMAIL);
        if (options.isIdTokenRequested()) {
            intent.putExtra(EXTRA_ID_TOKEN, "local-google:" + TEST_EMAIL);
        }
        if (options.isServerAuthCodeRequested()) {
            intent.putExtra(EXTRA_SERVER_AUTH_CODE, "local-google-code:" + TEST_EMAIL);
        }
        return intent;
    }

    /** Nothing is remembered between sign-ins, so signing out always succeeds. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
