/*
 * Stand-in for the Facebook SDK's FacebookCallback: no real sign-in service here; hands back a fixed
 * test account/token (see LoginButton).
 */
package com.facebook;

/**
 * Outcome of a Facebook login: success with its result, cancel, or error.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
