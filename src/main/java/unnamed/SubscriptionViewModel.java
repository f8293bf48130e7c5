package unnamed;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import customobjects.responces.svod.ReceiptVerifyResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utilities.AppUtils;
import utilities.rest.RxApiClient;

/**
 * Sends store purchases to the server (svod/android/verify: receipt_data, plan_id, validate) for
 * the plan chooser. One LiveData per outcome: verifyResponse for a new purchase (validate "0"),
 * validateResponse for a purchase already on the account (validate "1"), and subscriptionStatus
 * for checkPurchase, which publishes only answers whose resp_code is "200".
 */
public class SubscriptionViewModel extends ViewModel {
    private MutableLiveData<ReceiptVerifyResponse> verifyResponse = new MutableLiveData<>();
    private MutableLiveData<ReceiptVerifyResponse> validateResponse = new MutableLiveData<>();
    private MutableLiveData<ReceiptVerifyResponse> subscriptionStatus = new MutableLiveData<>();

    /**
     * Swaps in a new validateResponse, so an observer attached afterwards waits for the next
     * answer instead of getting the last one. verifyResponse is kept, with its observers.
     */
    public void resetResponses() {
        this.validateResponse = new MutableLiveData<>();
    }

    /**
     * Sends the purchase; the answer goes to validateResponse for "1" and to verifyResponse for
     * "0".
     *
     * @param receiptData the purchase token
     * @param planId      the store product id
     * @param validate    0 - update purchase details / 1 - validate user
     */
    public void submitPurchase(final Context context, final String receiptData, final String planId, final String validate) {
        final long startTime = System.currentTimeMillis();
        RxApiClient.instance.getUrlHost().verifySVODPurchase(buildParams(receiptData, planId, validate))
                .enqueue(new Callback<ReceiptVerifyResponse>() {
                    @Override
                    public void onResponse(Call<ReceiptVerifyResponse> call, Response<ReceiptVerifyResponse> response) {
                        if (response != null && response.body() != null) {
                            // Only "1" and "0" are routed; other values are published nowhere.
                            switch (validate) {
                                case "1":
                                    validateResponse.postValue(response.body());
                                    break;
                                case "0":
                                    verifyResponse.postValue(response.body());
                                    break;
                            }
                        }
                        if (response != null && !response.isSuccessful()) {
                            logApiError(context, AppUtils.getErrorMessage(context, response), response.code(),
                                    call, validate, startTime);
                        }
                    }

                    @Override
                    public void onFailure(Call<ReceiptVerifyResponse> call, Throwable t) {
                        logApiError(context, t.getMessage(), -1, call, validate, startTime);
                    }
                });
    }

    /**
     * Sends a purchase found on the account and publishes the answer to subscriptionStatus when
     * its resp_code is "200".
     */
    public void checkPurchase(final Context context, final String receiptData, final String planId, final String validate) {
        final long startTime = System.currentTimeMillis();
        RxApiClient.instance.getUrlHost().verifySVODPurchase(buildParams(receiptData, planId, validate))
                .enqueue(new Callback<ReceiptVerifyResponse>() {
                    @Override
                    public void onResponse(Call<ReceiptVerifyResponse> call, Response<ReceiptVerifyResponse> response) {
                        if (response != null && response.body() != null
                                && "200".equals(response.body().getRespCode())) {
                            subscriptionStatus.postValue(response.body());
                        }
                        if (response != null && !response.isSuccessful()) {
                            logApiError(context, AppUtils.getErrorMessage(context, response), response.code(),
                                    call, validate, startTime);
                        }
                    }

                    @Override
                    public void onFailure(Call<ReceiptVerifyResponse> call, Throwable t) {
                        logApiError(context, t.getMessage(), -1, call, validate, startTime);
                    }
                });
    }

    private static Map<String, Object> buildParams(String receiptData, String planId, String validate) {
        Map<String, Object> params = new HashMap<>();
        params.put("receipt_data", receiptData);
        params.put("plan_id", planId);
        params.put("validate", validate);
        return params;
    }

    /** The label is PAYMENT_USER_VALIDATION for "1" and UPDATE_PURCHASE otherwise. */
    private static void logApiError(Context context, String message, int code, Call<?> call, String validate,
                                    long startTime) {
        Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime,
                "API_ERROR", message, code, call.request().url().toString(),
                "1".equals(validate) ? "PAYMENT_USER_VALIDATION" : "UPDATE_PURCHASE", "post");
    }

    public MutableLiveData<ReceiptVerifyResponse> getVerifyResponse() {
        return verifyResponse;
    }

    public MutableLiveData<ReceiptVerifyResponse> getValidateResponse() {
        return validateResponse;
    }

    public MutableLiveData<ReceiptVerifyResponse> getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
