package com.mellenex.tvfplay.ui.activities.signin

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mellenex.tvfplay.model.ApiFailureModel
import com.mellenex.tvfplay.model.DefaultResponse
import com.mellenex.tvfplay.model.signin.skip.SkipSignInData
import com.mellenex.tvfplay.model.signin.skip.SkipSignInResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer as ValueConsumer
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.DeviceInfo
import unnamed.Telemetry
import utilities.AppStateManager
import utilities.rest.RxApiClient
import utilities.rest.RxApiService
import com.mellenex.tvfplay.utils.api.RetryHandler

/**
 * ViewModel to manage data for Skip Sign-In Confirmation Page
 * Follows MVVM architecture pattern
 */
class SkipSignInViewModel(application: Application?) : AndroidViewModel(application!!) {

    /**
     * These stores are written with setValue, which is only legal on the main thread, so the
     * consumers must run there.
     */
    private val skipSignInDataStore = MutableLiveData<SkipSignInData?>()
    private val apiFailureStore = MutableLiveData<ApiFailureModel?>()
    private val defaultResponseStore = MutableLiveData<DefaultResponse?>()
    /**
     * Holds whichever request started last, load or sign-in; onCleared disposes it.
     */
    private var requestDisposable: Disposable? = null
    private val earlierDisposables = CompositeDisposable()

    val skipSignInDataLiveData: LiveData<SkipSignInData?> = skipSignInDataStore
    val defaultResponseLiveData: LiveData<DefaultResponse?> = defaultResponseStore
    val apiFailureLiveData: LiveData<ApiFailureModel?> = apiFailureStore

    /**
     * Fetch skip sign-in content data from API
     */
    fun loadSkipSignInContent() {
        val startTime = System.currentTimeMillis()
        // Used only in failure reports and telemetry; the request itself is built by apiService.
        val url = "https://api-services.example/v2" + "/api/v2/user/guest/skip/content"
        val apiService: RxApiService = RxApiClient.instance.rxUrlHost

        requestDisposable = apiService.getGuestSkipContent()
                .retryWhen(RetryHandler())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ValueConsumer<SkipSignInResponse> { response: SkipSignInResponse ->
                    if (response != null) {
                        // Status must equal "success" exactly, case-sensitive; any other status
                        // becomes an ApiFailureModel carrying the server's code and message.
                        if ("success" == response.status) {
                            skipSignInDataStore.setValue(response.data)
                        } else {
                            apiFailureStore.setValue(ApiFailureModel(response.resp_code, response.message!!, url, startTime))
                        }
                    } else {
                        // A null body is reported with code "-1".
                        apiFailureStore.setValue(ApiFailureModel("-1", "Unknown error occurred", url, startTime))
                    }
                }, ValueConsumer<Throwable> { throwable: Throwable ->
                    apiFailureStore.setValue(ApiFailureModel("-1", throwable.message ?: "Exception occurred", url, startTime))
                    // Only thrown errors reach telemetry; non-success statuses are published to
                    // apiFailureStore without a log.
                    Telemetry.logFailure(getApplication(), "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR",
                            throwable.message,
                            -1, url, "GUEST_SKIP_CONTENT", "get")
                })
    }

    override fun onCleared() {
        super.onCleared()
        requestDisposable?.dispose()
        earlierDisposables.dispose()
    }

    /**
     * Signs in as guest; publishes the response on success and an ApiFailureModel otherwise.
     */
    fun signInAsGuest(context: Context?, source: String?) {
        val startTime = System.currentTimeMillis()
        val url = "https://api-services.example/v2" + "/api/v2/user/guest/signin"
        val apiService: RxApiService = RxApiClient.instance.rxUrlHost

        val sessionId = DeviceInfo.getSession(context)
        // UTM parameters from AppStateManager are sent along with the guest sign-in.
        val utmParamsMap: java.util.HashMap<String?, String?> = AppStateManager.getInstance().getUtmParamsMap()

        requestDisposable?.let { earlierDisposables.add(it) }
        requestDisposable = apiService.signInAsGuest(sessionId, source, utmParamsMap)
                .retryWhen(RetryHandler())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ValueConsumer<DefaultResponse> { response: DefaultResponse ->
                    if (response != null) {
                        if ("success" == response.status) {
                            // The whole response is published; the activity treats any non-null
                            // value as sign-in success.
                            defaultResponseStore.setValue(response)
                        } else {
                            apiFailureStore.setValue(ApiFailureModel(response.resp_code, response.message, url, startTime))
                        }
                    } else {
                        apiFailureStore.setValue(ApiFailureModel("-1", "Unknown error occurred", url, startTime))
                    }
                }, ValueConsumer<Throwable> { throwable: Throwable ->
                    apiFailureStore.setValue(ApiFailureModel("-1", throwable.message ?: "Exception occurred", url, startTime))
                    Telemetry.logFailure(getApplication(), "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR",
                            throwable.message,
                            -1, url, "GUEST_SIGNIN", "get")
                })
    }
}
