/*
 * Animator listener that starts the given animator when the watched animation ends, so the two run
 * one after another.
 */
package com.mellenex.tvfplay.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

class StartAnimatorOnEnd(private val animator: ObjectAnimator) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        animator.start()
    }
}
