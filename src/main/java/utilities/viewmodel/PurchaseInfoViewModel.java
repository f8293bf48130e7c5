/*
 * Requests purchase info with an asynchronous Retrofit call and publishes its data part into a
 * LiveData, but only when the body's status is "success". Non-2xx replies and network failures are
 * reported through trackApiError with the elapsed time and the tag SUBSCRIPTION_DETAILS; a network
 * failure uses -1 as the code. The field starts non-null, so getPurchaseInfo just returns it and
 * loading happens through loadPurchaseInfo.
 */
package utilities.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import customobjects.responces.svod.PurchaseInfo;
import customobjects.responces.svod.PurchaseInfoData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AnalyticsTracker;

import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.RxApiClient;

public class PurchaseInfoViewModel extends ViewModel {
    private MutableLiveData<PurchaseInfoData> purchaseInfo = new MutableLiveData<>();

    /**
     * Loads the Purchase info from Api
     *
     * @param context Context
     */
    public void loadPurchaseInfo(Context context) {

        final long t1 = System.currentTimeMillis();

        // Retrofit on Android delivers these callbacks on the main thread by default, which the
        // setValue call in updatePurchaseInfo needs.
        RxApiClient.instance.getUrlHost().getPurchaseInfo().enqueue(new Callback<PurchaseInfo>() {
            @Override
            public void onResponse(Call<PurchaseInfo> call, Response<PurchaseInfo> response) {
                if (response != null && response.body() != null) {
                    final PurchaseInfo data = response.body();
                    // A body with any other status publishes nothing and, when the HTTP call
                    // succeeded, is not tracked as an error either.
                    if (data.getStatus().equals("success")) {
                        Logger.log("StreamApp", "PurchaseInfo : " + data.toString());
                        updatePurchaseInfo(data.getInfoData());
                    }
                }

                // Retrofit gives a null body for non-2xx replies, so the block above is skipped
                // and only this error report runs.
                if (response != null && !response.isSuccessful()) {
                    String msg = AppUtils.getErrorMessage(context, response);
                    long t2 = System.currentTimeMillis();
                    long responseTime = t2 - t1;
                    AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                            responseTime, "API_ERROR", msg,
                            response.code(), call.request().url().toString(),
                            "SUBSCRIPTION_DETAILS", "get");
                }
            }

            @Override
            public void onFailure(Call<PurchaseInfo> call, Throwable throwable) {
                long t2 = System.currentTimeMillis();
                long responseTime = t2 - t1;
                // -1 is passed because no HTTP status exists; a call that started at 5000 and
                // failed at 5300 reports 300 ms.
                AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                        responseTime, "API_ERROR", throwable.getMessage(),
                        -1, call.request().url().toString(),
                        "SUBSCRIPTION_DETAILS", "get");
            }
        });

    }

    /**
     * @param info PurchaseInfo
     */
    private void updatePurchaseInfo(PurchaseInfoData info) {
        if (this.purchaseInfo == null) {
            this.purchaseInfo = new MutableLiveData<>();
        }
        this.purchaseInfo.setValue(info);
    }

    /**
     * @return MutableLiveData<PurchaseInfo>
     */
    public MutableLiveData<PurchaseInfoData> getPurchaseInfo(Context context) {
        // Loading here runs only if the field was null; otherwise the existing LiveData is
        // returned without a request.
        if (this.purchaseInfo == null) {
            this.purchaseInfo = new MutableLiveData<>();
            loadPurchaseInfo(context);
        }
        return purchaseInfo;
    }
}
