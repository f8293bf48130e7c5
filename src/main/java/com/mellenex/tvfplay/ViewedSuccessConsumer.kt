/*
 * Success handler that only writes a debug log line and ignores the response.
 */
package com.mellenex.tvfplay

import android.util.Log

import org.json.JSONObject

import io.reactivex.rxjava3.functions.Consumer

internal object ViewedSuccessConsumer : Consumer<JSONObject> {
    override fun accept(response: JSONObject) {
        Log.d("inappcheck", "viewed success")
    }
}
