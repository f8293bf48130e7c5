package utilities.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AnalyticsTracker;
import unnamed.ReceiptVerifyResponse;

import utilities.ApiClient;
import utilities.ApiHelper;
import utilities.AppLogger;

/**
 * One LiveData per outcome: updatePurchaseResult for validate "0", paymentValidationResult for
 * validate "1", and receiptResult for verifyReceiptAndStore.
 */
public class ReceiptVerifyViewModel extends ViewModel {
    private MutableLiveData<ReceiptVerifyResponse> updatePurchaseResult = new MutableLiveData<>();
    private MutableLiveData<ReceiptVerifyResponse> paymentValidationResult = new MutableLiveData<>();
    private MutableLiveData<ReceiptVerifyResponse> receiptResult = new MutableLiveData<>();

    /**
     * Reset the payment validation result
     *
     */
    public void clearPaymentValidationResult() {
        // Swaps in a new instance rather than clearing the value. Observers of the old instance
        // get no later results, so callers must fetch the new one with getPaymentValidationResult
        // and observe it again.
        this.paymentValidationResult = new MutableLiveData<>();
    }

    /**
     * Sends the purchase details to the api and process the response
     *
     * @param context Context
     * @param receiptData Receipt Data
     * @param planId Plan id
     * @param validate 0- update purchase details / 1 - validate user
     */
    public void verifyReceipt(final Context context, final String receiptData, final String planId, final String validate) {

        final long t1 = System.currentTimeMillis();

        // verifyReceipt and verifyReceiptAndStore send the same three parameters to the same call.
        // They differ only in where the response is published.
        Map<String, Object> params = new HashMap<>();
        params.put("receipt_data", receiptData);
        params.put("plan_id", planId);
        params.put("validate", validate);
        ApiClient.getInstance().getApiService(context).verifyReceipt(params).enqueue(new ApiCallback<ReceiptVerifyResponse>() {
            @Override
            public void onResponse(ApiCall<ReceiptVerifyResponse> call, ApiResponse<ReceiptVerifyResponse> response) {
                if (response != null && response.body() != null) {

                    AppLogger.log("StreamApp", "Response : " + response.body().toString());
                    // Only "1" and "0" are routed. For any other value the body is logged but
                    // published nowhere, and a null validate throws NullPointerException in the
                    // switch.
                    switch (validate) {
                        case "1":
                            setPaymentValidationResult(response.body());
                            break;
                        case "0":
                            setUpdatePurchaseResult(response.body());
                            break;
                    }
                }

                if (response != null && !response.isSuccessful()) {
                    String msg = ApiHelper.getErrorMessage(context, response);
                    long t2 = System.currentTimeMillis();
                    long responseTime = t2 - t1;
                    // The error label is PAYMENT_USER_VALIDATION for "1" and UPDATE_PURCHASE for
                    // everything else, including values the switch above ignores.
                    AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                            responseTime, "API_ERROR", msg,
                            response.code(), call.request().url().toString(),
                            validate.equals("1") ? "PAYMENT_USER_VALIDATION" : "UPDATE_PURCHASE",
                            "post");
                }
            }

            @Override
            public void onFailure(ApiCall<ReceiptVerifyResponse> call, Throwable throwable) {
                long t2 = System.currentTimeMillis();
                long responseTime = t2 - t1;
                AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                        responseTime, "API_ERROR", throwable.getMessage(),
                        -1, call.request().url().toString(),
                        validate.equals("1") ? "PAYMENT_USER_VALIDATION" : "UPDATE_PURCHASE",
                        "post");
            }
        });
    }

    /**
     * Sends the purchase details to the api and publishes the response when its status code is "200"
     */
    public void verifyReceiptAndStore(final Context context, final String receiptData, final String planId, final String validate) {

        // Here validate does not choose a target. Every response whose body status code is "200"
        // goes to receiptResult.
        final long t1 = System.currentTimeMillis();

        Map<String, Object> params = new HashMap<>();
        params.put("receipt_data", receiptData);
        params.put("plan_id", planId);
        params.put("validate", validate);
        ApiClient.getInstance().getApiService(context).verifyReceipt(params).enqueue(new ApiCallback<ReceiptVerifyResponse>() {
            @Override
            public void onResponse(ApiCall<ReceiptVerifyResponse> call, ApiResponse<ReceiptVerifyResponse> response) {
                if (response != null && response.body() != null) {

                    ReceiptVerifyResponse mResponse = response.body();
                    // This compares the status code string from the body, not the HTTP code. A
                    // null status code throws NullPointerException.
                    if (mResponse.getStatusCode().equals("200")) {
                        setReceiptResult(mResponse);
                    }
                }

                // Tracked independently of the body check, so a non-2xx response is recorded even
                // when its body was published or ignored.
                if (response != null && !response.isSuccessful()) {
                    String msg = ApiHelper.getErrorMessage(context, response);
                    long t2 = System.currentTimeMillis();
                    long responseTime = t2 - t1;
                    AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                            responseTime, "API_ERROR", msg,
                            response.code(), call.request().url().toString(),
                            validate.equals("1") ? "PAYMENT_USER_VALIDATION" : "UPDATE_PURCHASE",
                            "post");
                }
            }

            @Override
            public void onFailure(ApiCall<ReceiptVerifyResponse> call, Throwable throwable) {
                long t2 = System.currentTimeMillis();
                long responseTime = t2 - t1;
                AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                        responseTime, "API_ERROR", throwable.getMessage(),
                        -1, call.request().url().toString(),
                        validate.equals("1") ? "PAYMENT_USER_VALIDATION" : "UPDATE_PURCHASE",
                        "post");
            }
        });
    }

    /**
     * @param response ReceiptVerifyResponse
     */
    private void setReceiptResult(ReceiptVerifyResponse response) {
        this.receiptResult.setValue(response);
    }

    /**
     * @return MutableLiveData<ReceiptVerifyResponse>
     */
    public MutableLiveData<ReceiptVerifyResponse> getReceiptResult() {
        // Returns the live instance itself, so callers observe it directly and can also set values
        // on it.
        return receiptResult;
    }

        /**
         * @param response ReceiptVerifyResponse
         */
    private void setUpdatePurchaseResult(ReceiptVerifyResponse response) {
        this.updatePurchaseResult.setValue(response);
    }

    /**
     * @return MutableLiveData<ReceiptVerifyResponse>
     */
    public MutableLiveData<ReceiptVerifyResponse> getUpdatePurchaseResult() {
        return updatePurchaseResult;
    }

    /**
     * @param response ReceiptVerifyResponse
     */
    private void setPaymentValidationResult(ReceiptVerifyResponse response) {
        this.paymentValidationResult.setValue(response);
    }

    /**
     * @return MutableLiveData<ReceiptVerifyResponse>
     */
    public MutableLiveData<ReceiptVerifyResponse> getPaymentValidationResult() {
        return paymentValidationResult;
    }
}
