/*
 * Stand-in for the Facebook SDK's FacebookException: no real sign-in service here; hands back a
 * fixed test account/token (see LoginButton).
 */
package com.facebook;

/**
 * A failed Facebook login.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
