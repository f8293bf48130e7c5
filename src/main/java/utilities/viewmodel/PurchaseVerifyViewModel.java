/*
 * Requests subscription (SVOD) details asynchronously with Retrofit and, when the body carries
 * them, publishes them into a LiveData and stores them in AppStateManager. A successful body
 * without SVOD data is tracked as a "null response" API error with its HTTP code. Non-2xx replies
 * and network failures are tracked under SVOD_DETAILS; a network failure uses code -1. Because the
 * field starts non-null, loading happens through loadSvodDetails, while getSvodDetails only
 * returns the field.
 */
package utilities.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import customobjects.responces.svod.SVODData;
import customobjects.responces.svod.SvodVerifyResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AnalyticsTracker;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.RxApiClient;

/**
 * Holds the subscription details from the API and also saves them in AppStateManager.
 */
public class PurchaseVerifyViewModel extends ViewModel {
    private MutableLiveData<SVODData> svodDetails = new MutableLiveData<>();

    /**
     * Reset the SvodDetails
     *
     */
    public void clearSvodDetails() {
        // Observers of the old instance get nothing further, so callers must call getSvodDetails
        // again and observe the new one.
        this.svodDetails = new MutableLiveData<>();
    }

    /**
     * Loads the svodDetails from Api
     *
     * @param context Context
     */
    public void loadSvodDetails(Context context) {

        final long t1 = System.currentTimeMillis();

        RxApiClient.instance.getUrlHost().svodVerfiy().enqueue(new Callback<SvodVerifyResponse>() {
            @Override
            public void onResponse(Call<SvodVerifyResponse> call, Response<SvodVerifyResponse> response) {
                if (response != null && response.body() != null) {
                    final SvodVerifyResponse data = response.body();

                    Logger.log("StreamApp", "svodData : " + data.toString());
                    // Only this check guards against a missing payload; the "null response" report
                    // below uses the real HTTP code, which is a 2xx here.
                    if (data.getSvodData() != null) {
                        updateSvodDetails(data.getSvodData());
                    }  else {
                        long t2 = System.currentTimeMillis();
                        long responseTime = t2 - t1;
                        AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                                responseTime, "API_ERROR", "null response",
                                response.code(), call.request().url().toString(),
                                "SVOD_DETAILS", "get");
                    }
                }

                // Non-2xx replies have a null body in Retrofit, so each one is reported once,
                // here, and never also as "null response".
                if (response != null && !response.isSuccessful()) {
                    String msg = AppUtils.getErrorMessage(context, response);
                    long t2 = System.currentTimeMillis();
                    long responseTime = t2 - t1;
                    AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                            responseTime, "API_ERROR", msg,
                            response.code(), call.request().url().toString(),
                            "SVOD_DETAILS", "get");
                }
            }

            @Override
            public void onFailure(Call<SvodVerifyResponse> call, Throwable throwable) {
                long t2 = System.currentTimeMillis();
                long responseTime = t2 - t1;
                // -1 marks that no HTTP status exists when the request itself failed.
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
     * @param details SVODData
     */
    private void updateSvodDetails(SVODData details) {
        if (this.svodDetails == null) {
            this.svodDetails = new MutableLiveData<>();
        }
        // setValue must run on the main thread, which holds for Retrofit's default Android
        // callbacks.
        this.svodDetails.setValue(details);
        // The same details are also kept in the shared AppStateManager, so they outlive this
        // ViewModel.
        AppStateManager.getInstance().setSvodData(details);
    }

    /**
     * @return MutableLiveData<SVODData>
     */
    public MutableLiveData<SVODData> getSvodDetails(Context context) {
        // Runs only if the field was null; clearSvodDetails installs a fresh non-null instance, so
        // it does not trigger a reload.
        if (this.svodDetails == null) {
            this.svodDetails = new MutableLiveData<>();
            loadSvodDetails(context);
        }
        return svodDetails;
    }
}
