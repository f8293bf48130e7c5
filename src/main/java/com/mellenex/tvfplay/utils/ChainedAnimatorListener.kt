/*
 * Animator listener that hooks two animators onto a watched animation: startAnimator starts when
 * it starts, and endAnimator starts when it ends.
 */
package com.mellenex.tvfplay.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

class ChainedAnimatorListener(private val endAnimator: ObjectAnimator,
                              private val startAnimator: ObjectAnimator
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        endAnimator.start()
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        startAnimator.start()
    }
}
