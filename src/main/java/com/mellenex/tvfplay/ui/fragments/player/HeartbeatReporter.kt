/*
 * Builds media-heartbeat JSON payloads and hands each one to MqttService through an Intent.
 * sendEvent and sendFailure each fill a flat event map, then pass it to sendPayload. sendPayload
 * wraps the event with a UTC timestamp, product, user, platform and playback data, and
 * sendToService starts the service with the serialized text. Two settable fields are shared by
 * every send: sessionId goes into each payload's playback block, and componentVersion goes only
 * into failure reports. Set them before sending, because each payload reads them at build time.
 */
package com.mellenex.tvfplay.ui.fragments.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import telemetry.service.MqttService
import unnamed.DeviceInfo
import utilities.AppUtils

object HeartbeatReporter {

    /**
     * Read by getPlaybackInfo on every send, so it keeps its initial value until setSessionId is
     * called.
     */
    private var sessionId = ""
    /**
     * Used only by buildErrorInfo; because it starts non-null, the fallback there applies only
     * after setComponentVersion(null).
     */
    private var componentVersion: String? = ""

    fun setSessionId(sessionId: String) { this.sessionId = sessionId }
    fun setComponentVersion(version: String?) { this.componentVersion = version }

    /**
     * Gives second precision in UTC with no zone suffix; a new formatter is built on each call, so
     * no formatter instance is shared between callers.
     */
    private fun getTimestamp(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date())
    }

    /**
     * Null or empty metaData/metaKey are left out of the event. The exception block is always null
     * here, while qos and player reach the payload only when non-null.
     */
    fun sendEvent(context: Context, eventName: String, metaData: String?, metaKey: String?,
                  loadDuration: Long, status: String?, customParams: Map<String, Any?>?,
                  qos: Map<String, Any?>?, player: Map<String, Any?>?) {
        val event = HashMap<String, Any?>()
        event["event_label"] = "MEDIA_HEARTBEAT"
        event["event_name"] = eventName
        if (!metaData.isNullOrEmpty()) event["meta_data"] = metaData
        if (!metaKey.isNullOrEmpty()) event["meta_key"] = metaKey
        // Zero counts as absent, so a real zero-length load is never reported.
        if (loadDuration != 0L) event["load_duration"] = loadDuration
        event["event_order"] = DeviceInfo.getEventOrder()
        sendPayload(context, event, status, null, customParams, qos, player)
    }

    /**
     * Reports with the fixed status "failure", which makes sendPayload attach the error map built
     * from message and log; qos and player are never sent on this path.
     */
    fun sendFailure(context: Context, metaData: String?, metaKey: String?, loadDuration: Long,
                    message: String?, log: String?, customParams: Map<String, Any?>?) {
        val event = HashMap<String, Any?>()
        event["event_label"] = "MEDIA_HEARTBEAT"
        event["event_name"] = "MEDIA_HEARTBEAT"
        if (!metaData.isNullOrEmpty()) event["meta_data"] = metaData
        if (!metaKey.isNullOrEmpty()) event["meta_key"] = metaKey
        if (loadDuration != 0L) event["load_duration"] = loadDuration
        event["event_order"] = DeviceInfo.getEventOrder()
        sendPayload(context, event, "failure", buildErrorInfo(message, log), customParams, null, null)
    }

    private fun buildErrorInfo(message: String?, log: String?): Map<String, Any?> {
        val m = HashMap<String, Any?>()
        m["component_name"] = "MEDIA_HEARTBEAT"
        // Elvis binds looser than +, so the whole concatenated literal is the fallback for a null
        // version, not just its first part.
        m["component_version"] = componentVersion ?: "2.5.6" + "_" + "147"
        m["message"] = message
        m["log"] = log
        return m
    }

    /**
     * Any exception while assembling, serializing or dispatching is swallowed, so a failed
     * heartbeat is dropped with no retry and no log.
     */
    private fun sendPayload(context: Context, event: Map<String, Any?>, status: String?,
                             exception: Map<String, Any?>?, customParams: Map<String, Any?>?,
                             qos: Map<String, Any?>?, player: Map<String, Any?>?) {
        try {
            val payload = HashMap<String, Any?>()
            payload["client_timestamp"] = getTimestamp()
            payload["schema_version"] = "1.0"
            payload["product_code"] = DeviceInfo.getProductCode(context)
            payload["log_origin"] = "android"
            payload["status"] = status
            payload["user"] = AppUtils.buildAnalyticsMap(context)
            payload["platform_app"] = DeviceInfo.getPlatformApp(context)
            payload["event"] = event
            payload["playback"] = getPlaybackInfo()
            // The exception key is added only for the exact status string "failure", so error
            // details passed with any other status never appear.
            if (status == "failure") payload["exception"] = exception

            // custom_params: always included, empty when not given
            payload["custom_params"] = customParams ?: HashMap<String, Any?>()

            // qos: only include if provided
            if (qos != null) payload["qos"] = qos

            // player: only include if provided
            if (player != null) payload["player"] = player

            // JSONObject converts the nested maps into nested objects, so the service receives one
            // JSON document as a string.
            sendToService(context, org.json.JSONObject(payload).toString())
        } catch (e: Exception) {
            // silent
        }
    }

    /**
     * The message is dropped with no queueing when there is no network. Otherwise it goes to the
     * service with a retry count of 1 and a null completion listener.
     */
    private fun sendToService(context: Context, message: String?) {
        if (!utilities.AppUtils.isNetworkConnected(context) || message == null) return
        val intent = Intent(context, MqttService::class.java)
        val bundle = Bundle()
        bundle.putString("message", message)
        bundle.putInt("retry_count", 1)
        bundle.putSerializable("complete_listener", null)
        intent.putExtras(bundle)
        context.startService(intent)
    }

    private fun getPlaybackInfo(): Map<String, Any?> {
        val m = HashMap<String, Any?>()
        m["session_id"] = sessionId
        return m
    }
}
