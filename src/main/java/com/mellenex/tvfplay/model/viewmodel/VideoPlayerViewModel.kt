/*
 * Loads episode or clip details and then the playback source for the player, and publishes each
 * result or failure through read-only LiveData. A details call is sent first. When its resp_code
 * is "200", doOnNext starts callPlaybackApi before the subscriber publishes the details. The two
 * requests then run on their own, so no order between episode and playback emissions is enforced.
 * Every subscription goes into one CompositeDisposable, which onCleared disposes. Each failure is
 * stamped with the time its call began.
 */
package com.mellenex.tvfplay.model.viewmodel

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mellenex.tvfplay.model.ApiFailureModel
import com.mellenex.tvfplay.model.episode.EpisodeData
import com.mellenex.tvfplay.model.episode.EpisodeResponse
import com.mellenex.tvfplay.model.episode.PlaybackSourceResponse
import com.mellenex.tvfplay.utils.api.RetryHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import utilities.AppUtils
import utilities.rest.RxApiClient
import utilities.rest.RxApiService

class VideoPlayerViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Holds every request started here, so onCleared can cancel pending calls and retries in one
     * step.
     */
    private val disposable: CompositeDisposable =
        CompositeDisposable()

    /**
     * Created on first use; detail requests go to this host, while playback requests use
     * msApiInterface.
     */
    private val apiInterface: RxApiService by lazy {
        RxApiClient.instance.rxUrlHost
    }
    private val msApiInterface: RxApiService by lazy {
        RxApiClient.instance.msUrlHost
    }

    /**
     * The mutable holders stay private and the view observes only the LiveData below, so values
     * are set only inside this class.
     */
    private val _episodeResponse = MutableLiveData<EpisodeData>()
    private val _restrictedResponse = MutableLiveData<EpisodeResponse>()
    private val _episodeErrorResponse = MutableLiveData<ApiFailureModel>()

    /**
     * Playback successes go to one of two channels, chosen by forUpdate in callPlaybackApi, while
     * failures share _playbackErrorResponse.
     */
    private val _playbackSourceResponse = MutableLiveData<PlaybackSourceResponse>()
    private val _updatePlaybackSourceResponse = MutableLiveData<PlaybackSourceResponse>()
    private val _playbackErrorResponse = MutableLiveData<ApiFailureModel>()

    val episodeResponse: LiveData<EpisodeData> = _episodeResponse
    val restrictedResponse: LiveData<EpisodeResponse> = _restrictedResponse
    val episodeErrorResponse: LiveData<ApiFailureModel> = _episodeErrorResponse

    val playbackSourceResponse: LiveData<PlaybackSourceResponse> = _playbackSourceResponse
    val updatePlaybackSourceResponse: LiveData<PlaybackSourceResponse> =
        _updatePlaybackSourceResponse
    val playbackErrorResponse: LiveData<ApiFailureModel> = _playbackErrorResponse

    // With category and series but no full season/episode pair, only the series path is used.
    private fun getEpisodeUrl(
        category: String,
        series: String,
        season: String,
        episode: String
    ): String {
        // For example, ("c","s","","ep") gives "c/s", and ("c","s","se","ep") gives "c/s/se/ep".
        return if (category.isNotEmpty() && series.isNotEmpty() && (season.isEmpty() || episode.isEmpty())) {
            "$category/$series"
        } else {
            // Here category or series is empty, so the non-empty parts are joined;
            // ("c","","se","") gives "c/se/", keeping its trailing slash, and all-empty input
            // gives "".
            var episodeUrl = ""
            if (category.isNotEmpty()) {
                episodeUrl += "$category/"
            }
            if (series.isNotEmpty()) {
                episodeUrl += "$series/"
            }
            if (season.isNotEmpty()) {
                episodeUrl += "$season/"
            }
            if (episode.isNotEmpty()) {
                episodeUrl += episode
            }
            episodeUrl
        }
    }

    fun callClipDetailsApi(clipId: String) {
        // Taken once before the request, so every error from this call, even after retries,
        // carries the same start time.
        val currentTimeInMilliSeconds = System.currentTimeMillis()
        // RetryHandler decides when to resubscribe; results are observed on the main thread
        // because LiveData.setValue must be called there.
        disposable.add(
            apiInterface.getClipEpisode(
                clipId
            )
                .retryWhen(RetryHandler())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({ response: EpisodeResponse? ->
                    if (response != null && response.resp_code == "200") {
                        // Clips fetch playback only for logged-in users, with no guest branch.
                        if (AppUtils.isLoggedIn(getApplication())) {
                            callPlaybackApi(response.data.episode.id!!, false)
                        }
                    }
                })
                .subscribe({ response: EpisodeResponse? ->
                    if (response != null) {
                        // Delivery depends on status, while the playback trigger above depends on
                        // resp_code, so the two checks can differ for one response.
                        if (response.status == "success") {
                            _episodeResponse.setValue(response.data)
                        } else {
                            _episodeErrorResponse.setValue(ApiFailureModel(
                                response.resp_code,
                                response.message,
                                "",
                                currentTimeInMilliSeconds
                            ))
                        }
                    }
                }, { t: Throwable? ->
                    t?.printStackTrace()
                    // Stream failures post an empty code and a null message, unlike server errors,
                    // which carry the response's code and message.
                    _episodeErrorResponse.setValue(ApiFailureModel("", null, "", currentTimeInMilliSeconds))
                })
        )
    }

    /**
     * With offlineVideo set to true only the details are loaded, and no playback request is made.
     */
    fun callEpisodeDetails(
        categoryId: String,
        seriesId: String,
        seasonId: String,
        episodeId: String,
        offlineVideo: Boolean = false
    ) {
        // The built path goes out with the fixed version argument "v1".
        val url = getEpisodeUrl(categoryId, seriesId, seasonId, episodeId)
        val currentTimeInMilliSeconds = System.currentTimeMillis()
        disposable.add(
            apiInterface.getEpisodeV1(url, "v1")
                .retryWhen(RetryHandler())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({ response: EpisodeResponse? ->
                    if (response != null && response.resp_code == "200") {
                        if (!offlineVideo) {
                            // Logged-in users always get playback; guests get it only when
                            // login_required is anything but "1".
                            if (AppUtils.isLoggedIn(getApplication())) {
                                // This uses the id in the response, so the series-only URL still
                                // gets the loaded episode; episodeId is used only if it is absent.
                                callPlaybackApi(response.data.episode.id ?: episodeId, false)
                            } else if (AppUtils.isGuest() && response.data.episode.login_required != "1") {
                                callPlaybackApi(response.data.episode.id ?: episodeId, false)
                            }
                        }
                    }
                })
                .subscribe({ response: EpisodeResponse? ->
                    if (response != null) {
                        if (response.status == "success") {
                            _episodeResponse.setValue(response.data)
                        } else {
                            // Codes 405 and 406 pass the whole response to restrictedResponse; 401
                            // and every other failure code post the same error model.
                            if (response.resp_code == "401") {
                                _episodeErrorResponse.setValue(ApiFailureModel(response.resp_code, response.message, "", currentTimeInMilliSeconds))
                            } else if (response.resp_code == "405" || response.resp_code == "406") {
                                _restrictedResponse.setValue(response)
                            } else {
                                _episodeErrorResponse.setValue(ApiFailureModel(response.resp_code, response.message, "", currentTimeInMilliSeconds))
                            }
                        }
                    }
                }, { t: Throwable? ->
                    t?.printStackTrace()
                    _episodeErrorResponse.setValue(ApiFailureModel("", null, "", currentTimeInMilliSeconds))
                })
        )
    }

    /**
     * forUpdate picks only which success LiveData receives the result.
     */
    fun callPlaybackApi(episodeId: String, forUpdate: Boolean) {
        val currentTimeInMilliSeconds = System.currentTimeMillis()
        // Below API 21 getPlaybackUrl is called, otherwise getPlaybackSource; both yield a
        // PlaybackSourceResponse.
        disposable.add(
            (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) msApiInterface.getPlaybackUrl(
                episodeId
            )
            else msApiInterface.getPlaybackSource(episodeId))
                .retryWhen(RetryHandler())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: PlaybackSourceResponse? ->
                    if (response != null && response.status == "success") {
                        if (forUpdate) {
                            _updatePlaybackSourceResponse.setValue(response)
                        } else {
                            _playbackSourceResponse.setValue(response)
                        }
                    } else {
                        // A non-success response is wrapped with its own code and message and the
                        // request's start time.
                        _playbackErrorResponse.setValue(ApiFailureModel(
                            response!!.resp_code,
                            response.message,
                            "",
                            currentTimeInMilliSeconds
                        ))
                    }
                }, { t: Throwable? ->
                    t?.printStackTrace()
                    // This is the same empty-code shape as the details calls, so observers can
                    // tell transport failures from server ones.
                    _playbackErrorResponse.setValue(ApiFailureModel("", null, "", currentTimeInMilliSeconds))
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels in-flight requests, so no LiveData is set after clearing, and anything
        // added later is disposed at once.
        disposable.dispose()
    }

}
