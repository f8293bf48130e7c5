package utilities.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import unnamed.AnalyticsTracker;
import unnamed.ApiCall;
import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.SvodDetails;
import unnamed.SvodDetailsResponse;

import utilities.ApiClient;
import utilities.ApiHelper;
import utilities.AppLogger;

/**
 * Holds the subscription details from the API and also saves them through ApiClient.
 */
public class PurchaseVerifyViewModel extends ViewModel {
    private MutableLiveData<SvodDetails> svodDetails = new MutableLiveData<>();

    /**
     * Reset the SvodDetails
     *
     */
    public void clearSvodDetails() {
        // Replaces the LiveData object instead of clearing its value. Observers attached to the
        // old instance receive nothing more, so callers must fetch it again through getSvodDetails
        // and re-observe.
        this.svodDetails = new MutableLiveData<>();
    }

    /**
     * Loads the svodDetails from Api
     *
     * @param context Context
     */
    public void loadSvodDetails(Context context) {

        final long t1 = System.currentTimeMillis();

        ApiClient.getInstance().getApiService(context).fetchSvodDetails().enqueue(new ApiCallback<SvodDetailsResponse>() {
            @Override
            public void onResponse(ApiCall<SvodDetailsResponse> call, ApiResponse<SvodDetailsResponse> response) {
                if (response != null && response.body() != null) {
                    final SvodDetailsResponse data = response.body();

                    AppLogger.log("StreamApp", "svodData : " + data.toString());
                    // A body without details is tracked as an API error with the message "null
                    // response" and the HTTP code.
                    if (data.getDetails() != null) {
                        updateSvodDetails(data.getDetails());
                    }  else {
                        long t2 = System.currentTimeMillis();
                        long responseTime = t2 - t1;
                        AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                                responseTime, "API_ERROR", "null response",
                                response.code(), call.request().url().toString(),
                                "SVOD_DETAILS", "get");
                    }
                }

                // This can fire for the same response as the "null response" tracking above, when
                // a body is present but the status is not 2xx.
                if (response != null && !response.isSuccessful()) {
                    String msg = ApiHelper.getErrorMessage(context, response);
                    long t2 = System.currentTimeMillis();
                    long responseTime = t2 - t1;
                    AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                            responseTime, "API_ERROR", msg,
                            response.code(), call.request().url().toString(),
                            "SVOD_DETAILS", "get");
                }
            }

            @Override
            public void onFailure(ApiCall<SvodDetailsResponse> call, Throwable throwable) {
                long t2 = System.currentTimeMillis();
                long responseTime = t2 - t1;
                AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                        responseTime, "API_ERROR", throwable.getMessage(),
                        -1, call.request().url().toString(),
                        "SVOD_DETAILS", "get");
            }
        });

    }

    /**
     * Update the svodDetails and try saving to local storage
     *
     * @param details SvodDetails
     */
    private void updateSvodDetails(SvodDetails details) {
        if (this.svodDetails == null) {
            this.svodDetails = new MutableLiveData<>();
        }
        this.svodDetails.setValue(details);
        // Observers are notified before the details are saved.
        ApiClient.getInstance().saveSvodDetails(details);
    }

    /**
     * @return MutableLiveData<SvodDetails>
     */
    public MutableLiveData<SvodDetails> getSvodDetails(Context context) {
        // The field is never null here, even after clearSvodDetails, so this branch does not
        // trigger a load. Callers must call loadSvodDetails.
        if (this.svodDetails == null) {
            this.svodDetails = new MutableLiveData<>();
            loadSvodDetails(context);
        }
        return svodDetails;
    }
}
