/*
 * Animator listener that starts the given animator when the watched animation starts, so both run
 * together; its end override only calls through to the base adapter.
 */
package com.mellenex.tvfplay.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

class StartAnimatorOnStart(private val animator: ObjectAnimator) :
    AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        animator.start()
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }
}
