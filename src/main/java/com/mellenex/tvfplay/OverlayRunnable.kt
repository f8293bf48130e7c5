/*
 * Posted work that hops onto the activity's UI thread to run HideOverlayRunnable, and carries the
 * layout, preferences and event fields that runnable reads.
 */
package com.mellenex.tvfplay

import android.content.SharedPreferences
import android.widget.LinearLayout

import org.json.JSONObject

internal class OverlayRunnable(val activity: MainActivity,
                      val layout: LinearLayout,
                      val preferences: SharedPreferences,
                      val source: String,
                      val target: String,
                      val params: JSONObject) : Runnable {

    override fun run() {
        activity.runOnUiThread(HideOverlayRunnable(this))
    }
}
