/*
 * Opens the in-app campaign link in a custom tab once the browser service binds, and reports what
 * happens there as telemetry. On connect it creates a session whose callback logs a VIEW event
 * each time a page load finishes, and logs the time since the tab was last shown whenever it is
 * hidden. It then builds a custom tabs intent on that session and launches the action URL. Both
 * payloads come from MainActivity.buildInAppObject with the action value added, so each event
 * carries the link it concerns.
 */
package com.mellenex.tvfplay

import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection

import com.mellenex.tvfplay.model.InAppData
import com.mellenex.tvfplay.model.InAppResponse

import kotlin.jvm.internal.Ref

import unnamed.Telemetry

class CustomTabServiceConnection(
        private val inAppData: InAppData,
        private val activity: MainActivity,
        ref: Ref.ObjectRef<*>,
        private val response: InAppResponse
) : CustomTabsServiceConnection() {

    override fun onCustomTabsServiceConnected(name: ComponentName, session: CustomTabsClient) {
        Log.d("inappcheck", "service connected")
        val customTabsSession = session.newSession(object : CustomTabsCallback() {
            // Set when the callback is created and reset on each tab-shown event, so a hidden
            // duration is measured from the latest show.
            private var startTime = System.currentTimeMillis()

            override fun onNavigationEvent(state: Int, it: Bundle?) {
                // 1-3: navigation events, 5/6: tab shown/hidden
                when (state) {
                    1 -> {
                        Log.d("inappcheck", "navigation started")
                    }
                    2 -> {
                        Log.d("inappcheck", "navigation finished")
                        // Runs on every finished load, so a tab that loads several pages logs
                        // several VIEW events.
                        val data = MainActivity.buildInAppObject(activity, response)
                        data.put("value", inAppData.action_value)
                        Telemetry.logEventDelegate(activity,
                                "OUTBOUND_INAPP",
                                "VIEW",
                                "",
                                "",
                                0,
                                "success",
                                "",
                                data)
                    }
                    3 -> {
                        Log.d("inappcheck", "navigation failed")

                    }
                    5 -> {
                        startTime = System.currentTimeMillis()
                        Log.d("inappcheck", "tab visible")

                    }
                    6 -> {
                        Log.d("inappcheck", "tab hidden")
                        // For example, shown at 10,000 ms and hidden at 25,000 ms gives 15,000 ms
                        // spent.
                        val timeSpent = System.currentTimeMillis() - startTime
                        val data2 = MainActivity.buildInAppObject(activity, response)
                        data2.put("value", inAppData.action_value)
                        Telemetry.logTimeSpentZero(activity,
                                "OUTBOUND_PAGE",
                                "OUTBOUND_PAGE",
                                "",
                                "",
                                timeSpent,
                                "success",
                                "",
                                data2)
                    }
                }
                // States not matched above reach only this call.
                super.onNavigationEvent(state, it)

            }

        })
        val builder = CustomTabsIntent.Builder(customTabsSession)
        builder.build().apply {
            // Pinning the package sends the launch to that one browser rather than to any handler
            // of the URL.
            this.intent.setPackage("com.android.chrome")
            launchUrl(activity, Uri.parse(inAppData.action_value))
        }

        Log.d("inappcheck", "launching url")
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }
}
