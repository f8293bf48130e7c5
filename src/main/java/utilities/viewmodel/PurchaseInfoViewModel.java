package utilities.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import unnamed.AnalyticsTracker;
import unnamed.ApiCall;
import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.PurchaseInfo;
import unnamed.PurchaseInfoResponse;

import utilities.ApiClient;
import utilities.ApiHelper;
import utilities.AppLogger;

/**
 * Holds the purchase info fetched from the API and exposes it as LiveData.
 */
public class PurchaseInfoViewModel extends ViewModel {
    private MutableLiveData<PurchaseInfo> purchaseInfo = new MutableLiveData<>();

    /**
     * Loads the Purchase info from Api
     *
     * @param context Context
     */
    public void loadPurchaseInfo(Context context) {

        final long t1 = System.currentTimeMillis();

        // The request is asynchronous, and its result reaches observers later through
        // purchaseInfo. The callbacks keep a reference to context until the call finishes.
        ApiClient.getInstance().getApiService(context).fetchPurchaseInfo().enqueue(new ApiCallback<PurchaseInfoResponse>() {
            @Override
            public void onResponse(ApiCall<PurchaseInfoResponse> call, ApiResponse<PurchaseInfoResponse> response) {
                if (response != null && response.body() != null) {
                    final PurchaseInfoResponse data = response.body();
                    // Only a body status of "success" publishes data; other statuses publish
                    // nothing. A null status throws NullPointerException.
                    if (data.getStatus().equals("success")) {
                        AppLogger.log("StreamApp", "PurchaseInfo : " + data.toString());
                        updatePurchaseInfo(data.getData());
                    }
                }

                // This check is independent of the body check above: any non-2xx response is
                // tracked with its HTTP code.
                if (response != null && !response.isSuccessful()) {
                    String msg = ApiHelper.getErrorMessage(context, response);
                    long t2 = System.currentTimeMillis();
                    long responseTime = t2 - t1;
                    AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                            responseTime, "API_ERROR", msg,
                            response.code(), call.request().url().toString(),
                            "SUBSCRIPTION_DETAILS", "get");
                }
            }

            @Override
            public void onFailure(ApiCall<PurchaseInfoResponse> call, Throwable throwable) {
                long t2 = System.currentTimeMillis();
                long responseTime = t2 - t1;
                // -1 stands in for the HTTP code because no response was received.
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
    private void updatePurchaseInfo(PurchaseInfo info) {
        if (this.purchaseInfo == null) {
            this.purchaseInfo = new MutableLiveData<>();
        }
        this.purchaseInfo.setValue(info);
    }

    /**
     * @return MutableLiveData<PurchaseInfo>
     */
    public MutableLiveData<PurchaseInfo> getPurchaseInfo(Context context) {
        // The field is set at declaration and never assigned null, so this branch does not run.
        // Callers must call loadPurchaseInfo themselves.
        if (this.purchaseInfo == null) {
            this.purchaseInfo = new MutableLiveData<>();
            loadPurchaseInfo(context);
        }
        return purchaseInfo;
    }
}
