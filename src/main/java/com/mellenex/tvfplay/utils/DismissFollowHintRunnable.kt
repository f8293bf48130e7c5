/*
 * Runnable that closes a follow-hint tooltip if it is still showing.
 */
package com.mellenex.tvfplay.utils

import customview.TooltipPopup

class DismissFollowHintRunnable(private val tooltip: TooltipPopup) : Runnable {
    override fun run() {
        if (tooltip.isShowing) {
            tooltip.dismiss()
        }
    }
}
