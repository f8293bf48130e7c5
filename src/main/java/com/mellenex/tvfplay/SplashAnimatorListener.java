/*
 * Ends the splash once its animation finishes: it opens the access-lock screen with the title and
 * body from the given API settings, then closes the splash task's activities.
 */
package com.mellenex.tvfplay;

import android.animation.Animator;

import com.mellenex.tvfplay.model.signin.ApiSettings;
import com.mellenex.tvfplay.ui.activities.accesslock.AccessLockActivity;

class SplashAnimatorListener implements Animator.AnimatorListener {
    final SplashActivity splashActivity;
    final ApiSettings apiSettings;

    SplashAnimatorListener(SplashActivity splashActivity, ApiSettings apiSettings) {
        this.splashActivity = splashActivity;
        this.apiSettings = apiSettings;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        splashActivity.startActivity(AccessLockActivity.IntentFactory.createIntent(splashActivity.getBaseContext(), apiSettings.getAccess_lock().getTitle(), apiSettings.getAccess_lock().getBody()));
        // finishAffinity also finishes the activities below the splash that share its affinity, so
        // Back from the access-lock screen does not return to them.
        splashActivity.finishAffinity();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
