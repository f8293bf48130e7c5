/*
 * Shows a modal in-app campaign built from the InAppResponse passed in the launching intent and
 * loads its thumbnail. It logs each view, dismissal, button click and visible time as campaign
 * telemetry. Every payload comes from buildDataJson, which reads the intent's previous page and
 * the response's campaign id, so it needs inAppResponse to be set by onCreate first. The submit
 * button returns the response to the caller as a result, while close, back and outside taps just
 * finish.
 */
package com.mellenex.tvfplay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.bumptech.glide.Glide
import com.mellenex.tvfplay.model.InAppResponse

import org.json.JSONException
import org.json.JSONObject

import unnamed.DeviceInfo
import unnamed.InAppResponseBinding
import unnamed.Telemetry

class InAppNotificationActivity : AppCompatActivity() {
    private lateinit var inAppResponse: InAppResponse
    private var startTime = System.currentTimeMillis()

    /**
     * Builds a new object on each call, so adding a value for one event does not leak into
     * another.
     */
    private fun buildDataJson(): JSONObject = JSONObject().apply {
        put("source", intent.getStringExtra("previous_page"))
        put("utm_campaign", inAppResponse.config["campaign_id"])
        put("utm_source", "marketing")
        put("notification_type", "MODAL")
    }

    override fun onBackPressed() {
        // A back press is logged with the same CLOSE_ICON value as the close button.
        val dataJson = buildDataJson().apply { put("value", "CLOSE_ICON") }
        Telemetry.logEventDelegate(this, "CAMPAIGN", "INAPP_DISMISS", "", "", 0, "success", "", dataJson)
        super.onBackPressed()
    }

    @Throws(JSONException::class)
    fun onCloseButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val dataJson = buildDataJson().apply { put("value", "CLOSE_ICON") }
        Telemetry.logEventDelegate(this, "CAMPAIGN", "INAPP_DISMISS", "", "", 0, "success", "", dataJson)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<InAppResponseBinding>(this, R.layout.inapp_notification)
        // The data extra must hold an InAppResponse; if it is missing or of another type, the cast
        // throws and the activity cannot start.
        inAppResponse = intent.getParcelableExtra<Parcelable>("data") as InAppResponse
        binding.setResponse(inAppResponse)
        Glide.with(this)
                .load(inAppResponse.img_host + inAppResponse.payload.message_thumbnail)
                .into(findViewById<ImageView>(R.id.ivContentInAppNotification))
        Telemetry.logEventDelegate(this, "CAMPAIGN", "INAPP_VIEWED", "", "", 0, "success", "", buildDataJson())
        DeviceInfo.update()
    }

    @Throws(JSONException::class)
    fun onOutsideBlurClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val dataJson = buildDataJson().apply { put("value", "OUTSIDE_BLUR") }
        Telemetry.logEventDelegate(this, "CAMPAIGN", "INAPP_DISMISS", "", "", 0, "success", "", dataJson)
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Logs the time since the last resume; for example, resumed at 1,000 ms and paused at
        // 6,500 ms logs 5,500 ms.
        Telemetry.logTimeSpentCustom(this, "INAPP_CAMPAIGN", "INAPP_CAMPAIGN", "", "", System.currentTimeMillis() - startTime, "success", "", buildDataJson())
    }

    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
    }

    @Throws(JSONException::class)
    fun onSubmitButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val dataJson = buildDataJson().apply { put("value", inAppResponse.payload.button_label) }
        Telemetry.logEventDelegate(this, "CAMPAIGN", "INAPP_BUTTON_CLICKED", "", "", 0, "success", "", dataJson)
        // The caller receives the full response under payload with RESULT_OK.
        setResult(Activity.RESULT_OK, Intent().apply { putExtra("payload", inAppResponse) })
        finish()
    }
}
