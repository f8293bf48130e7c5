/*
 * Fetches details for a single series id and publishes them through seriesDetailsData. The request
 * starts only when initialize is called, and each call sends a new one. The LiveData gets the
 * response data only for a 200 status with a body; every other outcome sets it to null. Network
 * failures and non-successful responses are logged to Telemetry with the elapsed time.
 */
package com.mellenex.tvfplay.model.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.mellenex.tvfplay.model.series.SeriesDetailsData
import com.mellenex.tvfplay.model.series.SeriesDetailsResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.Telemetry

import utilities.AppUtils
import utilities.rest.ApiClient
import utilities.rest.ApiService

class SeriesLandingViewModel(
    application: Application,
    val id: String
) : AndroidViewModel(application) {

    private val apiInterface: ApiService by lazy {
        ApiClient.getApiRetrofit(application)
            .create(ApiService::class.java)
    }
    /**
     * A null value covers network failure, a missing body and a non-200 status alike, so observers
     * cannot tell these apart.
     */
    val seriesDetailsData: MutableLiveData<SeriesDetailsData?> = MutableLiveData()


    fun initialize() {

        val callEpisodeDetails = apiInterface.getSeriesDetails(id)

        val startTime = System.currentTimeMillis()
        // Used only in onFailure, where no response exists; onResponse logs the actual request URL
        // instead.
        val apiUrl = "https://api.service.example/v2/api/v2/series/details/$id"
        callEpisodeDetails.enqueue(object : Callback<SeriesDetailsResponse?> {
            override fun onFailure(call: Call<SeriesDetailsResponse?>, t: Throwable) {
                seriesDetailsData.value = null

                Telemetry.logFailure(
                    getApplication<Application>(),
                    "API_ERROR",
                    "API_ERROR",
                    System.currentTimeMillis() - startTime,
                    "API_ERROR"
                    , t.message,
                    -1,
                    apiUrl
                    , "SERIES_DETAILS", "get"
                )

            }

            override fun onResponse(
                call: Call<SeriesDetailsResponse?>,
                response: Response<SeriesDetailsResponse?>
            ) {

                if (response.body() != null) {
                    val body: SeriesDetailsResponse? = response.body()

                    // A successful status other than 200 (for example 201 with a body) publishes
                    // null but is not logged, because isSuccessful is true.
                    if (response.isSuccessful && response.code() == 200) {

                        seriesDetailsData.value = body!!.data
                    } else {
                        seriesDetailsData.value = null
                    }
                } else {
                    seriesDetailsData.value = null
                }

                // Runs regardless of the body check, so an error response that carries a body is
                // still reported.
                if (!response.isSuccessful) {
                    val error = AppUtils.getErrorMessage(getApplication<Application>(), response)
                    Telemetry.logFailure(
                        getApplication<Application>(),
                        "API_ERROR",
                        "API_ERROR",
                        System.currentTimeMillis() - startTime,
                        "API_ERROR"
                        , error,
                        response.code(),
                        call.request().url().toString(), "SERIES_DETAILS", "get"
                    )
                }

            }


        })
    }

}
