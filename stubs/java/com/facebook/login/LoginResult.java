/*
 * Stand-in for the Facebook SDK's LoginResult: no real sign-in service here; hands back a fixed
 * test account/token (see LoginButton).
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A successful login: the new access token.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
