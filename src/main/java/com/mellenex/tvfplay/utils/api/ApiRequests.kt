/*
 * Wraps three REST calls in RxJava subscriptions that run on a computation thread and deliver
 * results on the Android main thread through a ResultCallback. Each method records a start time
 * and a URL string that is used only for failure telemetry. The guest-rules call also retries
 * errors through RetryHandler and copies the returned rules into the static fields of GuestRules.
 * Each method returns the Disposable, which the caller can dispose to stop delivery.
 */
package com.mellenex.tvfplay.utils.api

import android.content.Context
import com.mellenex.tvfplay.model.GeoValidationResponse
import com.mellenex.tvfplay.model.signin.guest.GuestRules
import com.mellenex.tvfplay.model.signin.guest.GuestRulesResponse
import com.mellenex.tvfplay.model.signin.guest.Rules
import customobjects.responces.channeldetails.ChannelDetailsResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.ResultCallback
import unnamed.Telemetry
import utilities.rest.RxApiClient

object ApiRequests {
    // Guest access rules
    @JvmStatic
    fun fetchGuestRules(context: Context, callback: ResultCallback): Disposable {
        //api call
        val mElapsedTime = System.currentTimeMillis()
        // This string only labels failure telemetry, and the request itself goes through
        // getGuestRules.
        val KEY_URL: String = "https://api-services.videoapp.example/v2" + "/api/v2/user/guest/rules"
        return RxApiClient.rxUrlHost
            .getGuestRules().retryWhen(RetryHandler())
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<GuestRulesResponse> {
            override fun accept(response: GuestRulesResponse) {
                if (response != null) {
                    if (response.status == "success") {
                        // A success status with missing data or rules throws here, and RxJava
                        // routes that exception to the error consumer below.
                        val rules: Rules = response.data!!.rules!!
                        // The rules are copied into GuestRules before onSuccess, so the callback
                        // already sees the new values.
                        GuestRules.channel_notification = rules.channel_notification
                        GuestRules.continue_watching = rules.continue_watching
                        GuestRules.follow_unfollow_channel = rules.follow_unfollow_channel
                        GuestRules.more_menu_option = rules.more_menu_option
                        GuestRules.my_feed = rules.my_feed
                        GuestRules.share_episode = rules.share_episode
                        GuestRules.share_season = rules.share_season
                        GuestRules.share_whatsapp_episode = rules.share_whatsapp_episode
                        GuestRules.share_whatsapp_season = rules.share_whatsapp_season
                        GuestRules.watch_on_tv = rules.watch_on_tv
                        GuestRules.svod_applicable = rules.svod_applicable
                        callback.onSuccess(response)
                    } else {
                        // The logged time is the number of milliseconds since the call was set up,
                        // and it includes any retries.
                        val mEndTime = System.currentTimeMillis()
                        Telemetry.logFailure(
                            context, "API_ERROR", "API_ERROR",
                            mEndTime - mElapsedTime, "API_ERROR",
                            response.message ?: "", response.resp_code!!.toInt(),
                            KEY_URL, "GUEST_RULES", "get"
                        )
                        // Only a failure status with code 401 notifies the callback, and any other
                        // non-success response is logged with no callback at all.
                        if (response.status == "failure" && response.resp_code == "401") {
                            callback.onFailure()
                        }
                    }
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                // onFailure is called before telemetry, and the error code is logged as -1 because
                // no response exists.
                callback.onFailure()
                throwable!!.printStackTrace()
                val mEndTime = System.currentTimeMillis()
                Telemetry.logFailure(
                    context, "API_ERROR", "API_ERROR",
                    mEndTime - mElapsedTime, "API_ERROR",
                    throwable.localizedMessage, -1,
                    KEY_URL, "GUEST_RULES", "get"
                )
            }
        })
    }

    // Geographic validation
    @JvmStatic
    fun fetchGeoValidation(
        countryIso: String?,
        regionCode: String?,
        city: String?,
        email: String?,
        callback: ResultCallback
    ): Disposable {
        // Unlike the guest-rules call, this one has no retry and no telemetry, and the response is
        // passed on without checking its status.
        return RxApiClient.rxUrlHost
            .getEpisodeGeoValidation(countryIso, regionCode, city, email)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<GeoValidationResponse> {
                override fun accept(response: GeoValidationResponse) {
                    callback.onSuccess(response)
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    throwable!!.printStackTrace()
                    callback.onFailure()
                }
            })
    }

    // fetch channel details
    @JvmStatic
    fun fetchChannelDetails(
        context: Context,
        channelId: String,
        clickedTitle: String?,
        callback: ResultCallback
    ): Disposable {
        val mElapsedTime = System.currentTimeMillis()
        // The channel id is appended to the labelling URL so that failure telemetry shows which
        // channel failed.
        val KEY_URL: String = "https://api-services.videoapp.example/v2/api/v2/category/details/v1.2/" + channelId
        return RxApiClient.rxUrlHost
            .getChannelDetailsRx(channelId)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ChannelDetailsResponse> {
                override fun accept(response: ChannelDetailsResponse) {
                    // On a null or non-success response, telemetry is logged and the callback
                    // receives onFailure.
                    if (response != null && response.status == "success") {
                        callback.onSuccess(response)
                    } else {
                        Telemetry.getInstance().logChannelFailure(
                            context, KEY_URL, clickedTitle,
                            channelId, "CATEGORY", mElapsedTime
                        )
                        callback.onFailure()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    throwable!!.printStackTrace()
                    callback.onFailure()
                    // Here onFailure comes before logging, and the raw throwable message, which
                    // may be null, is sent.
                    Telemetry.getInstance().logApiError(
                        context, KEY_URL,
                        mElapsedTime, throwable.message
                    )
                }
            })
    }
}
