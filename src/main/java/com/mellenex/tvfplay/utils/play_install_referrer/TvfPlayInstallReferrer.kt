/*
 * Captures the Play Store install referrer once per install and reports its UTM fields to
 * telemetry, driven by a status saved in the settings preferences. initialize stores the context,
 * opens those preferences and picks a step by play_referrer_status: 0 connects the referrer
 * client, 1 resends stored attribution, and 2 does nothing. A successful connection reads the
 * referrer link, saves its utm params with status 1, hands them to AppStateManager and reports
 * them. The telemetry completion callback then sets status 2 and clears the saved params.
 * Connection failures are counted across launches, and once the count reaches three a failure
 * event is sent, whose completion also sets status 2.
 */
package com.mellenex.tvfplay.utils.play_install_referrer

import android.content.Context
import android.content.SharedPreferences
import android.os.RemoteException
import android.text.TextUtils
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.model.UTMData
import org.json.JSONObject
import unnamed.DeviceInfo
import unnamed.Telemetry
import utilities.AppStateManager
import utilities.AppUtils
import utilities.Logger
import utilities.TaskCompleted

object TvfPlayInstallReferrer
{
    private lateinit var referrerClient:InstallReferrerClient
    // Assigned only in initialize, so calling any other method first throws
    // UninitializedPropertyAccessException.
    private lateinit var preferences : SharedPreferences
    // Stays null until initialize runs, and the singleton keeps it for the life of the process.
    private var context: Context? = null

    // A new client replaces any earlier one on each call, and the outcome arrives later through
    // InstallReferrerCallback.
    private fun connectReferrerClient()
    {
        referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(InstallReferrerCallback())
    }

    class InstallReferrerCallback: InstallReferrerStateListener
    {
        // Response codes not handled here are ignored, which leaves the status at 0 so that the
        // next initialize connects again.
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            0 -> // Connection established.
                readInstallReferrer()

            2 -> // API not available on the current Play Store app.
                recordFailure("FEATURE_NOT_SUPPORTED")

            1 -> // Connection could not be established.
                recordFailure("SERVICE_UNAVAILABLE")

            3 -> recordFailure("DEVELOPER_ERROR")

            -1 -> recordFailure("SERVICE_DISCONNECTED")
        }
    }

        // A dropped connection is counted toward the same failure limit as a failed setup.
        override fun onInstallReferrerServiceDisconnected() {
            recordFailure("onInstallReferrerServiceDisconnected")
        }

    }

    // Reached only from the callback on response code 0, so the client was just built by
    // connectReferrerClient.
    private fun readInstallReferrer() {
        if (referrerClient.isReady()) {
            Logger.logLong("PLAY REFERRER DETAILS", "REFERER Ready")
            // A RemoteException closes the connection and returns without counting a failure, so
            // the status stays 0 and the read is retried on the next initialize.
            val response = try { referrerClient.installReferrer } catch (ex: RemoteException) { ex.printStackTrace(); referrerClient.endConnection(); return }
            val playReferrerLink = response.installReferrer
            Logger.logLong("TAG", "PLAY REFERE LINK $playReferrerLink")
            // Any utm key missing from the link yields null in the values below.
            val referrer_params = AppUtils.extractReferrerParams(playReferrerLink)
            val utm_source = referrer_params["utm_source"]
            val utm_medium =referrer_params["utm_medium"]
            val utm_term = referrer_params["utm_term"]
            val utm_content =referrer_params["utm_content"]
            val utm_campaign = referrer_params["utm_campaign"]
            val editor = preferences.edit()
            editor.putString("play_referrer_utm_source",utm_source)
            editor.putString("play_referrer_utm_medium",utm_medium)
            editor.putString("play_referrer_utm_term",utm_term)
            editor.putString("play_referrer_utm_content",utm_content)
            editor.putString("play_referrer_utm_campaign",utm_campaign)
            val utmData = UTMData()
            utmData.utmMedium = utm_medium
            utmData.utmSource = utm_source
            utmData.utmTerm = utm_term
            utmData.utmContent = utm_content
            utmData.utmCampaign = utm_campaign
            AppStateManager.getInstance().setUtmData(utmData)
            // The status is set in the same edit as the params, so if telemetry never completes,
            // the next initialize sees 1 and resends from the stored values.
            editor.putInt("play_referrer_status",1)
            editor.apply()
            // The status only moves to 2 after the telemetry completion callback in
            // reportAttribution runs.
            reportAttribution()
        }
        else{
            Logger.logLong("PLAY REFERRER DETAILS", "REFERER Not Ready")
        }
        // End the connection
        referrerClient.endConnection()
    }

    private fun reportAttribution()
    {
        // The params are read back from preferences rather than passed in, so the same path serves
        // a later launch that finds status 1; missing keys give "".
        val utmSource = AppUtils.getStringPref(context,context?.getString(R.string.setting),"play_referrer_utm_source","")
        val utmMedium = AppUtils.getStringPref(context,context?.getString(R.string.setting),"play_referrer_utm_medium","")
        val utmTerm = AppUtils.getStringPref(context,context?.getString(R.string.setting),"play_referrer_utm_term","")
        val utmContent = AppUtils.getStringPref(context,context?.getString(R.string.setting),"play_referrer_utm_content","")
        val utmCampaign = AppUtils.getStringPref(context,context?.getString(R.string.setting),"play_referrer_utm_campaign","")

        val eventExtras = JSONObject()

        // The build's default traffic source is compared with itself
        if (!"store_build".equals("store_build",true))
        {
            eventExtras.put("utm_source","store_build")
        }

        // Only non-empty values are copied, so absent fields keep UTMData's defaults.
        val utmData = UTMData()

        if (!TextUtils.isEmpty(utmSource))
        {
            eventExtras.put("utm_source",utmSource)
            utmData.utmSource = utmSource
        }

        if (!TextUtils.isEmpty(utmMedium))
        {
            eventExtras.put("utm_medium",utmMedium)
            utmData.utmMedium = utmMedium
        }

        if (!TextUtils.isEmpty(utmTerm))
        {
            eventExtras.put("utm_term",utmTerm)
            utmData.utmTerm = utmTerm
        }

        if (!TextUtils.isEmpty(utmContent))
        {
            eventExtras.put("utm_content",utmContent)
            utmData.utmContent = utmContent
        }

        if (!TextUtils.isEmpty(utmCampaign))
        {
            eventExtras.put("utm_campaign",utmCampaign)
            utmData.utmCampaign = utmCampaign
        }


        // For example, "Google-Play" gives ORGANIC, while "facebook" or an empty source gives
        // NON-ORGANIC.
        val isOrganic = if (utmSource.equals("google-play",true)) "ORGANIC" else "NON-ORGANIC"
        // Reporting is marked only inside this completion, so an event that never completes leaves
        // status 1 and the params stored.
        Telemetry.logEventWithCompletion(context,
            "ATTRIBUTION",
            isOrganic, "", "", 0L,
            "success", "", eventExtras,TaskCompleted {
                Logger.logLong("PLAY REFERRER DETAILS","TELEMETRY REPORTED")
                markTelemetryReported()
             })

        val eventCustomDimension = JSONObject()
        eventCustomDimension.put("landing_page","home")

        // The referral event reuses the same extras and is sent only when a campaign is present;
        // DeviceInfo gets the data under the same condition.
        if (!TextUtils.isEmpty(utmCampaign))
        {
            Telemetry.logEventWithCustomReferral(
                context,
                "REFERRAL_SOURCE",
                "home",
                "", "",  0L, "success", "",
                eventExtras, 0, eventCustomDimension)
        }

        if (!TextUtils.isEmpty(utmCampaign))
        {
            DeviceInfo.updateUtmData(utmData)
        }
    }

    // Clears the stored params and the failure count, and status 2 makes initialize skip all
    // further work. apply writes to disk asynchronously.
    private fun markTelemetryReported()
    {
      try{
          val editor = preferences.edit()
          editor.putInt("play_referrer_status",2)
          editor.remove("play_referrer_utm_source")
          editor.remove("play_referrer_utm_medium")
          editor.remove("play_referrer_utm_term")
          editor.remove("play_referrer_utm_content")
          editor.remove("play_referrer_utm_campaign")
          editor.remove("play_referrer_retry_fail_count")
          editor.apply()
       }catch (ex:Exception){
          ex.printStackTrace()
      }
    }

    // This must run before any other method. A null context throws a NullPointerException at the
    // !! below, and a stored status other than 0, 1 or 2 does nothing.
    fun initialize(context: Context?)
    {
        this.context = context
        preferences = this.context!!.getSharedPreferences(this.context!!.getString(R.string.setting),Context.MODE_PRIVATE)
        val preferenceResult = preferences.getInt("play_referrer_status",0)
        if (preferenceResult == 0) // Play Store Referral
        {
            connectReferrerClient()
        } else if (preferenceResult == 1) // detected and ready to upload to telemetry
        {
            reportAttribution()
        }
        else if (preferenceResult == 2)
        {
            Logger.logDisabled("PLAY REFERRER DETAILS","TELEMETRY ALREADY REPORTED")
        }
    }

    // apply updates the in-memory preferences at once, so the read below sees the new count.
    // Example: the first failure goes 0→1 and the second 1→2 with no event; the third goes 2→3,
    // and 3 >= 3 sends the failure event.
    private fun recordFailure(err_message:String)
    {
        val editor = preferences.edit()
        val failCount = preferences.getInt("play_referrer_retry_fail_count",0) // Incremental
        editor.putInt("play_referrer_retry_fail_count",failCount+1)
        editor.apply()

        // Check is connection fail count reached max defined fail count.
        if (preferences.getInt("play_referrer_retry_fail_count",1) >= 3)
        {
            // The event carries the error text with empty extras, and its completion sets status 2
            // so that no more connection attempts are made.
            Telemetry.logEventWithCompletion(context,
                "ATTRIBUTION",
                "ATTRIBUTION", "", "", 0L,
                "failure", err_message, JSONObject(),TaskCompleted {
                    try {
                        Logger.logLong("PLAY REFERRER DETAILS","TELEMETRY ERROR REPORTED - $err_message")
                        markTelemetryReported()
                    }catch (ex:Exception){
                        ex.printStackTrace()
                    }

                })
        }

    }
}
