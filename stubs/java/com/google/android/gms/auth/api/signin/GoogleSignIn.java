/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth): no real sign-in service here;
 * hands back a fixed test account/token. GoogleSignInOptions and GoogleSignInAccount are the real
 * classes of play-services-base; Task, Tasks and ApiException come from play-services-tasks/-base.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Entry point of the sign-in. See GoogleSignInClient for the test account and its tokens.
 */
public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED of the real library. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account carried by the sign-in intent handed back as the result data; no data (or data
     * without an account) means the user cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(GoogleSignInClient.EXTRA_ID)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String id = data.getStringExtra(GoogleSignInClient.EXTRA_ID);
        // The package constructor of the real account: version 3, id, id token, email, display
        // name, photo, server auth code, expiry (s), obfuscated id, granted scopes, given and
        // family name.
        GoogleSignInAccount account = new GoogleSignInAccount(3, id,
                data.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN),
                data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL),
                GoogleSignInClient.TEST_GIVEN_NAME + " " + GoogleSignInClient.TEST_FAMILY_NAME,
                null,
                data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_AUTH_CODE),
                System.currentTimeMillis() / 1000 + 3600,
                id,
                new ArrayList<Scope>(),
                GoogleSignInClient.TEST_GIVEN_NAME,
                GoogleSignInClient.TEST_FAMILY_NAME);
        return Tasks.forResult(account);
    }
}
