/*
 * Stand-in for the Facebook SDK's AccessToken: no real sign-in service here; hands back a fixed
 * test account/token (see LoginButton).
 */
package com.facebook;

/**
 * A Facebook access token. The stand-in token is "local-facebook:" + the Facebook user id + ":" +
 * the e-mail it shares, the form the backend replacement accepts as that user.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The token of the last successful login, or null after LoginManager.logOut(). */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
