/*
 * Shows a lock screen, starts unregistering the device token in the background, and fills the
 * title and body from intent extras, falling back to a stock thanks-for-watching title. The
 * companion builds intents that carry those extras under the same keys that onCreate reads.
 */
package com.mellenex.tvfplay.ui.activities.accesslock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds
import customview.font.OfflineAvenirBoldTextView
import customview.font.OfflineAvenirRegularTextView
import org.json.JSONObject
import retrofit2.Call
import unnamed.ApiCallback
import unnamed.Telemetry
import utilities.AppStateManager

class AccessLockActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layout_access_lock)

        // Taken before the unregister call is made, so the failure event logs the milliseconds
        // from screen creation to the failed callback.
        val startTime = System.currentTimeMillis()

        /**
         * Unregisters the device token; only a failed call is logged.
         */
        AppStateManager.getInstance().unregisterDeviceToken(baseContext, object : ApiCallback {
            override fun onFailure(call: Call<*>?, t: String?) {
                Telemetry.logEventDelegate(baseContext, "LOGOUT", "LOGOUT", "",
                        "", System.currentTimeMillis() - startTime,
                        "failure", "", JSONObject().put("source","MENU_LIST"))
            }

            override fun onSuccess(response: Any?) {
            }
        })

        // Intents from createIntent always put this key, even when its value is null, so the else
        // branch runs only for intents built some other way; in that case the body view keeps its
        // layout text.
        if (intent.hasExtra("API_LOCK_TITLE")) {
            val lockTitle = intent.getStringExtra("API_LOCK_TITLE")
            val lockBody = intent.getStringExtra("API_LOCK_BODY")

            val txtTitle = findViewById<OfflineAvenirBoldTextView>(ViewIds.txtTitle)
            txtTitle.text = lockTitle

            val txtBody = findViewById<OfflineAvenirRegularTextView>(ViewIds.txtBody)
            txtBody.text = lockBody
        } else {
            val txtTitle = findViewById<OfflineAvenirBoldTextView>(ViewIds.txtTitle)
            txtTitle.text = getString(R.string.thanks_for_watching)
        }
    }

    /**
     * Creates intents for starting this activity.
     */
    companion object IntentFactory {

        fun createIntent(context: Context?,title: String?,body: String?): Intent {
            var intent = Intent(context, AccessLockActivity::class.java)
            // A null title falls back to the thanks_for_watching string; if context is also null
            // the stored extra is null and the title shows empty. A null body is stored as "".
            intent.putExtra("API_LOCK_TITLE", title ?: context?.getString(R.string.thanks_for_watching))
            intent.putExtra("API_LOCK_BODY", body ?: "")
            return intent
        }
    }
}
