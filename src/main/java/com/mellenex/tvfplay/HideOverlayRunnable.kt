/*
 * Hides the help overlay if it is still showing, records in preferences that it was shown, and
 * logs a dismiss event; a second run does nothing.
 */
package com.mellenex.tvfplay

import android.view.View

internal class HideOverlayRunnable(private val overlay: OverlayRunnable) : Runnable {

    override fun run() {
        if (overlay.layout.visibility == View.VISIBLE) {
            overlay.layout.visibility = View.GONE
            overlay.preferences.edit().putBoolean("boolean_mini_shown", true).apply()
            MainActivity.logEvent("HELP_OVERLAY", "PIP_DISMISS", overlay.source, overlay.target, overlay.params, overlay.activity.applicationContext)
        }
    }
}
