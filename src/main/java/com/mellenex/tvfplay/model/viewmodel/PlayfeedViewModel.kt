/*
 * Loads the paged home feed and publishes it through LiveData. Each loadMoreFeed call sends the
 * saved language and content filters together with the feedConfig returned by the previous page.
 * Each new result gets a view type from its tileType and is appended to allData. The previewable
 * subset is then rebuilt into listPreview from the whole list. clearDatas resets the list and
 * paging state so the next load starts over, and failed or non-successful requests are reported to
 * Telemetry with the elapsed time.
 */
package com.mellenex.tvfplay.model.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.mellenex.tvfplay.R

import customobjects.responces.playfeed.PlayFeedResponse
import customobjects.responces.playfeed.PlayFeedResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.Telemetry

import utilities.AppUtils
import utilities.rest.ApiClient
import utilities.rest.ApiService

class PlayfeedViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built lazily, so the Retrofit service is only created when the first feed request is made.
     */
    private val apiInterface: ApiService by lazy {
        ApiClient.getApiRetrofit(application).create(
            ApiService::class.java
        )
    }
    /**
     * Holds the filter strings that loadMoreFeed reads again on every call.
     */
    private val sharedPreferences: SharedPreferences =
        application.getSharedPreferences("shared preferences content fileter", Context.MODE_PRIVATE)
    /**
     * Request parameters for getHome. It starts empty and is replaced by each response's
     * feedConfig, so the next call asks for the following page. If a response has no feedConfig it
     * becomes null, and the filter puts and clearDatas then do nothing to it.
     */
    var configData: HashMap<String, String>? = HashMap()
    val data = MutableLiveData<List<PlayFeedResult>>()
    /**
     * Every result received since the last clearDatas, in arrival order; preview originalIndex
     * values point into this list.
     */
    val allData = ArrayList<PlayFeedResult>()
    private var nctPolicyKey = ""
    private var nctAccountId = ""
    private var akPolicyKey = ""
    private var akAccountId = ""
    val listPreview = MutableLiveData<ArrayList<PlayFeedResult>>()
    /**
     * Last endOfPage value sent by the server; it is 0 at start and after clearDatas.
     */
    val endOfPage = MutableLiveData<Int?>(0)


    /**
     * Maps tileType to itemViewType: video 0, poster 1, collection 5. Any other type keeps its
     * current itemViewType, but every result is still appended.
     */
    private fun updateContent(feedResults: List<PlayFeedResult>) {
        for (i in feedResults.indices) {
            val result = feedResults[i]
            Log.d("playfeeddata", result.name)

            when (result.tileType) {
                "video" -> {
                    result.itemViewType = 0
                    // Only the first video tile since construction gets visiblePercent 80 here,
                    // because clearDatas does not reset isFirstTime.
                    if (isFirstTime) {
                        isFirstTime = false
                        result.visiblePercent = 80
                    }
                }
                "poster" -> result.itemViewType = 1
                "collection" -> result.itemViewType = 5
            }
            allData.add(result)
        }
    }

    private var isFirstTime: Boolean = true

    /**
     * Reads the four policy keys and account ids once from the settings preferences, defaulting to
     * "" when absent.
     */
    init {
        listPreview.value = ArrayList()
        nctPolicyKey  = AppUtils.getStringPref(
            application,
            application.getString(R.string.setting),
            application.getString(R.string.nct_privacy_policy),
            ""
        )

        nctAccountId= AppUtils.getStringPref(
            application,
            application.getString(R.string.setting),
            application.getString(R.string.nct_account_id),
            ""
        )

        akPolicyKey  = AppUtils.getStringPref(
            application,
            application.getString(R.string.setting),
            application.getString(R.string.ak_privacy_policy),
            ""
        )

        akAccountId= AppUtils.getStringPref(
            application,
            application.getString(R.string.setting),
            application.getString(R.string.ak_account_id),
            ""
        )

    }

    /**
     * Empties the accumulated list and the preview, and sets endOfPage back to 0, so the next
     * loadMoreFeed starts a fresh first page.
     */
    fun clearDatas() {
        configData?.clear()
        allData.clear()
        endOfPage.value = 0
        listPreview.value?.clear()
    }

    fun loadMoreFeed() {
        Log.d("ViewModelCheck", "load more called")

        // The stored strings overwrite language_filters and content_filters in configData on every
        // call, so filter changes apply to the next page request.
        var pref = sharedPreferences.getString("preference languages", "")

        if (pref != null) {
            configData?.put("language_filters", pref)
        }

        pref = sharedPreferences.getString("preference contents", "")

        if (pref != null) {
            configData?.put("content_filters", pref)
        }

        val call = apiInterface.getHome(configData)

        // Elapsed milliseconds from here to the callback are reported to Telemetry.
        val startTime = System.currentTimeMillis()
        call.enqueue(object : Callback<PlayFeedResponse> {
            override fun onFailure(call: Call<PlayFeedResponse>, t: Throwable) {
                // On a network failure, observers get the unchanged accumulated list again;
                // Telemetry records status -1 because there is no response.
                data.value = allData
                Telemetry.logFailure(
                    getApplication<Application>(),
                    "API_ERROR",
                    "API_ERROR",
                    System.currentTimeMillis() - startTime,
                    "API_ERROR"
                    , t.message,
                    -1,
                    "https://api.service.example/v2/api/v2/home/feeds"
                    , "PLAY_FEED", "get"
                )
            }

            override fun onResponse(
                call: Call<PlayFeedResponse>,
                response: Response<PlayFeedResponse>
            ) {
                // A successful response with a null body or null playFeedData only republishes
                // allData. It logs nothing, since the telemetry below runs only for non-successful
                // status codes.
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    if (body.playFeedData == null) {
                        data.value = allData
                    } else {

                        Log.d("ViewModelCheck", "END_OF_PAGE " + body.playFeedData!!.endOfPage)


                        // configData is replaced before the next call can be made, so that call
                        // carries this page's config.
                        configData = body.playFeedData?.feedConfig
                        endOfPage.value = body.playFeedData?.endOfPage

                        updateContent(body.playFeedData!!.results)
                        data.value = allData
                        // Receives the full allData, so previewInsertPos starts at 0 and each
                        // originalIndex equals the item's position in allData. With two pages of 3
                        // items, a previewable item that is second on page two gets 4.
                        listPreview.value = preparePreviewEnabledList(allData)
                    }
                } else {
                    data.value = allData
                }

                // Checked separately from the body branch, so any non-2xx response is logged
                // whether or not it had a body.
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
                        call.request().url().toString(),
                        "PLAY_FEED", "get"
                    )
                }
            }
        })
    }

    /**
     * Sets originalIndex by counting every result, previewable or not, from the position at which
     * results start in allData. With results being allData [a, b*, c, d*], b gets 1 and d gets 3.
     */
    fun preparePreviewEnabledList(results: List<PlayFeedResult>): ArrayList<PlayFeedResult> {
        // Offset of the first element of results inside allData; it is 0 when results is allData
        // itself.
        var previewInsertPos = allData.size - results.size
        val previewList: ArrayList<PlayFeedResult> = ArrayList()

        for (result in results) {
            // Each previewable video gets visiblePercent 80 here, unlike updateContent, which sets
            // it only for the first video.
            if (result.isPreviewInterrupt) {
                result.originalIndex = previewInsertPos
                when (result.tileType) {
                    "video" -> {
                        result.itemViewType = 0
                        result.visiblePercent = 80
                    }
                    "poster" -> result.itemViewType = 1
                    "collection" -> result.itemViewType = 5
                }
                previewList.add(result)
            }
            previewInsertPos++
        }

        return previewList
    }
}
