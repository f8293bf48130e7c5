/*
 * Sends a receipt, a plan id and a validate flag to verifySVODPurchase and publishes the parsed
 * reply into one of three LiveData fields, which callers read through the matching getters.
 * submitPurchase picks the field from the flag, while checkPurchase publishes only bodies whose
 * response code is the string "200". Both report non-2xx replies and network failures through
 * trackApiError with the elapsed time. The report is tagged PAYMENT_USER_VALIDATION when the flag
 * is "1" and UPDATE_PURCHASE for any other value.
 */
package utilities.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import customobjects.responces.svod.ReceiptVerifyResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AnalyticsTracker;

import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.RxApiClient;

/**
 * One LiveData per outcome: updatePurchaseResult for validate "0", paymentValidationResult for
 * validate "1", and receiptResult for checkPurchase.
 */
public class ReceiptVerifyViewModel extends ViewModel {
    private MutableLiveData<ReceiptVerifyResponse> updatePurchaseResult = new MutableLiveData<>();
    private MutableLiveData<ReceiptVerifyResponse> paymentValidationResult = new MutableLiveData<>();
    /**
     * Unlike paymentValidationResult, this field and updatePurchaseResult are never replaced, so
     * observers keep receiving every later result.
     */
    private MutableLiveData<ReceiptVerifyResponse> receiptResult = new MutableLiveData<>();

    /**
     * Reset the payment validation result
     *
     */
    public void resetResponses() {
        // Swaps in a new instance rather than clearing the value. Observers of the old instance
        // get no later results, so callers must fetch the new one with getValidateResponse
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
    public void submitPurchase(final Context context, final String receiptData, final String planId, final String validate) {

        // The start time is captured once and shared by both callbacks for the elapsed-time
        // reports.
        final long t1 = System.currentTimeMillis();

        // submitPurchase and checkPurchase send the same three parameters to the same call.
        // They differ only in where the response is published.
        Map<String, Object> params = new HashMap<>();
        params.put("receipt_data", receiptData);
        params.put("plan_id", planId);
        // The flag is sent as a string and is also what the callback switches on, so the server
        // request and the local routing always agree.
        params.put("validate", validate);
        RxApiClient.instance.getUrlHost().verifySVODPurchase(params).enqueue(new Callback<ReceiptVerifyResponse>() {
            @Override
            public void onResponse(Call<ReceiptVerifyResponse> call, Response<ReceiptVerifyResponse> response) {
                if (response != null && response.body() != null) {

                    Logger.log("StreamApp", "Response : " + response.body().toString());
                    // Any flag other than "1" or "0" still logs the body but publishes nothing.
                    switch (validate) {
                        case "1":
                            setPaymentValidationResult(response.body());
                            break;
                        case "0":
                            setUpdatePurchaseResult(response.body());
                            break;
                    }
                }

                // This runs independently of the block above; for a non-2xx reply the body is
                // null, so only this report happens.
                if (response != null && !response.isSuccessful()) {
                    String msg = AppUtils.getErrorMessage(context, response);
                    long t2 = System.currentTimeMillis();
                    long responseTime = t2 - t1;
                    // The tag is decided by equals("1") alone, so "0" and unexpected values like
                    // "2" are both reported as UPDATE_PURCHASE.
                    AnalyticsTracker.trackApiError(context, "API_ERROR", "API_ERROR",
                            responseTime, "API_ERROR", msg,
                            response.code(), call.request().url().toString(),
                            validate.equals("1") ? "PAYMENT_USER_VALIDATION" : "UPDATE_PURCHASE",
                            "post");
                }
            }

            @Override
            public void onFailure(Call<ReceiptVerifyResponse> call, Throwable throwable) {
                long t2 = System.currentTimeMillis();
                long responseTime = t2 - t1;
                // -1 stands in the code position because a failed request has no HTTP status.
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
    public void checkPurchase(final Context context, final String receiptData, final String planId, final String validate) {

        final long t1 = System.currentTimeMillis();

        Map<String, Object> params = new HashMap<>();
        params.put("receipt_data", receiptData);
        params.put("plan_id", planId);
        params.put("validate", validate);
        RxApiClient.instance.getUrlHost().verifySVODPurchase(params).enqueue(new Callback<ReceiptVerifyResponse>() {
            @Override
            public void onResponse(Call<ReceiptVerifyResponse> call, Response<ReceiptVerifyResponse> response) {
                if (response != null && response.body() != null) {

                    ReceiptVerifyResponse mResponse = response.body();
                    // The response code is compared as text; a 2xx HTTP reply whose body says
                    // "400" publishes nothing and, since isSuccessful is true, is not reported
                    // either.
                    if (mResponse.getRespCode().equals("200")) {
                        setReceiptResult(mResponse);
                    }
                }

                // Error reporting mirrors submitPurchase, including the tag chosen from the flag.
                if (response != null && !response.isSuccessful()) {
                    String msg = AppUtils.getErrorMessage(context, response);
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
            public void onFailure(Call<ReceiptVerifyResponse> call, Throwable throwable) {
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
        // Called from a Retrofit callback, which runs on the main thread by default as setValue
        // requires.
        this.receiptResult.setValue(response);
    }

    /**
     * @return MutableLiveData<ReceiptVerifyResponse>
     */
    public MutableLiveData<ReceiptVerifyResponse> getSubscriptionStatus() {
        // Fed only by checkPurchase, and only with bodies whose response code is "200".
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
    public MutableLiveData<ReceiptVerifyResponse> getVerifyResponse() {
        // Fed only by submitPurchase when the flag is "0".
        return updatePurchaseResult;
    }

    /**
     * @param response ReceiptVerifyResponse
     */
    private void setPaymentValidationResult(ReceiptVerifyResponse response) {
        // Writes into whichever instance is current, so after resetResponses the value goes to the
        // new LiveData.
        this.paymentValidationResult.setValue(response);
    }

    /**
     * @return MutableLiveData<ReceiptVerifyResponse>
     */
    public MutableLiveData<ReceiptVerifyResponse> getValidateResponse() {
        // Returns the current instance; after resetResponses this must be called again to see
        // later validation results.
        return paymentValidationResult;
    }
}
