/*
 * Sends the email availability request through RxApiClient and publishes the outcome on two
 * LiveData streams. A non-null response goes to emailAvailability. A null response or an error
 * goes to apiFailure and is also logged through Telemetry. Each call disposes the previous
 * subscription, and onCleared disposes the last one. Results are observed on the main thread so
 * that values can be set directly.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mellenex.tvfplay.model.ApiFailureModel
import com.mellenex.tvfplay.model.signin.login.EmailAvailability
import com.mellenex.tvfplay.utils.api.RetryHandler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import utilities.rest.RxApiClient

class EmailViewModel : ViewModel() {
    private val mutableEmailAvailability: MutableLiveData<EmailAvailability> = MutableLiveData()
    private val mutableApiFailure: MutableLiveData<ApiFailureModel> = MutableLiveData()
    /**
     * Holds the subscription of the most recent request, or null before the first call.
     */
    private var disposable: Disposable? = null

    val emailAvailability: LiveData<EmailAvailability>
        get() = mutableEmailAvailability

    val apiFailure: LiveData<ApiFailureModel>
        get() = mutableApiFailure

    override fun onCleared() {
        super.onCleared()
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    fun checkEmailAvailability(context: Context, email: String) {
        // Taken before subscribing, so the elapsed time reported on failure includes every retry.
        val apiRequestTime = System.currentTimeMillis()
        val url = "https://api.video-service.example/v2" + "/api/email/availability"
        // Disposing the previous request keeps an older, slower reply from overwriting a newer
        // one.
        disposable?.dispose()
        // RetryHandler decides when to resubscribe after an error; the error callback runs only
        // once it stops retrying. Observing on the main thread is required for setting LiveData
        // values with value.
        disposable = RxApiClient.rxUrlHost.checkEmailAvailabilityRx(email)
            .retryWhen(RetryHandler())
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ emailAvailability ->
                if (emailAvailability != null) {
                    mutableEmailAvailability.value = emailAvailability
                } else {
                    // A null reply is reported as a failure with code "-1" and a fixed message,
                    // carrying the request time.
                    mutableApiFailure.value = ApiFailureModel(
                        "-1",
                        "Unknown error occurred",
                        url,
                        apiRequestTime
                    )
                    Telemetry.logFailure(
                        context,
                        "API_ERROR",
                        "API_ERROR",
                        System.currentTimeMillis() - apiRequestTime,
                        "API_ERROR",
                        "Unknown error occurred",
                        -1,
                        url,
                        "EMAIL_AVAILABILITY",
                        "post"
                    )
                }
            }, { throwable ->
                mutableApiFailure.value = ApiFailureModel(
                    "-1",
                    throwable.message ?: "Exception occurred",
                    url,
                    apiRequestTime
                )
                Telemetry.logFailure(
                    context,
                    "API_ERROR",
                    "API_ERROR",
                    System.currentTimeMillis() - apiRequestTime,
                    "API_ERROR",
                    throwable.message,
                    -1,
                    url,
                    "EMAIL_AVAILABILITY",
                    "post"
                )
            })
    }
}
