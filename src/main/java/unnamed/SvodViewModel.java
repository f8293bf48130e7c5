/*
 * Holds SVOD state for the UI as LiveData filled from the svodVerfiy call. fetchSvod posts the
 * whole verify response to verifyLiveData and its SVOD data to svodLiveData, also storing that
 * data in AppStateManager. refreshSvodStatus makes the same call but posts only to svodSource,
 * which is read through getSvodResult. When the response carries no SVOD data, both paths post a
 * not-subscribed, not-applicable SVODData in its place, and failures and unsuccessful statuses are
 * reported through Telemetry.logFailure with the time since the call started.
 */
package unnamed;

import android.content.Context;

import androidx.lifecycle.LiveData;

import customobjects.responces.svod.SVODData;
import customobjects.responces.svod.SvodVerifyResponse;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.rest.RxApiClient;

public class SvodViewModel extends androidx.lifecycle.ViewModel {
    /**
     * Receives data from fetchSvod through storeSvod; resetLiveData replaces it.
     */
    private androidx.lifecycle.MutableLiveData<SVODData> svodLiveData = new androidx.lifecycle.MutableLiveData<>();
    private androidx.lifecycle.MutableLiveData<SvodVerifyResponse> verifyLiveData = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Only refreshSvodStatus writes here, and callers see it read-only as svodResult;
     * resetLiveData leaves it alone.
     */
    private androidx.lifecycle.MutableLiveData<SVODData> svodSource = new androidx.lifecycle.MutableLiveData<>();


    /**
     * Swaps in fresh, empty LiveData objects and starts no fetch. Observers still attached to the
     * old objects stop getting updates and must subscribe again through the getters.
     */
    public void resetLiveData(){
        svodLiveData=new androidx.lifecycle.MutableLiveData<>();
        verifyLiveData=new androidx.lifecycle.MutableLiveData<>();
    }
    /** The name some callers use for fetchSvod. */
    public void fetchSvodData(Context context) {
        fetchSvod(context);
    }

    /** The name some callers use for fetchSvod; its answer arrives in getSvodData. */
    public void refreshSvodData(Context context) {
        fetchSvod(context);
    }

    /** The name some callers use for resetLiveData. */
    public void reset() {
        resetLiveData();
    }

    public void fetchSvod(Context context) {
         // Captured so each failure report carries the request's duration in milliseconds.
         long startTime = System.currentTimeMillis();

        // enqueue runs the call asynchronously; postValue then delivers results to observers on
        // the main thread.
        RxApiClient.instance.getUrlHost().svodVerfiy().enqueue(new retrofit2.Callback<SvodVerifyResponse>() {
            @Override
            public void onResponse(retrofit2.Call<SvodVerifyResponse> call, retrofit2.Response<SvodVerifyResponse> response) {
                if (response != null && response.body() != null) {
                    SvodVerifyResponse object = response.body();
                    // Posted before its contents are checked, so verify observers get the raw
                    // response even when it has no SVOD data.
                    verifyLiveData.postValue(object);
                    if (object.getSvodData() != null) {
                        storeSvod(object.getSvodData());
                    } else {
                        // A respCode of "401" skips the failure report but still falls through to
                        // the default below; a null respCode throws here.
                        if(!object.respCode.equalsIgnoreCase("401"))
                            Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR",
                                object.message, response.code(), call.request().url().toString(),"SVOD_DETAILS","get");

                        // Default for a missing payload: not subscribed and SVOD not applicable.
                        SVODData svodData = new SVODData();
                        svodData.setSubscribed(false);
                        svodData.setSvodApplicable(false);
                        storeSvod(svodData);
                    }
                }

                // Checked apart from the body, so an unsuccessful HTTP status is reported even if
                // a body was also handled above.
                if(response!=null && !response.isSuccessful()){
                    String errorMsg = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis()-startTime, "API_ERROR",
                            errorMsg, response.code(), call.request().url().toString(),"SVOD_DETAILS","get");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SvodVerifyResponse> call, Throwable t) {
                // A network or conversion failure posts nothing to any LiveData, so observers keep
                // their last value; the report uses status -1.
                Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis()-startTime, "API_ERROR",
                        t.getMessage(), -1, call.request().url().toString(),"SVOD_DETAILS","get");

            }
        });
    }


    /**
     * Same request and error handling as fetchSvod, but results go only to svodSource, leaving
     * verifyLiveData, svodLiveData and AppStateManager untouched.
     */
    public void refreshSvodStatus(Context context) {
        long startTime = System.currentTimeMillis();
        RxApiClient.instance.getUrlHost().svodVerfiy().enqueue(new retrofit2.Callback<SvodVerifyResponse>() {
            @Override
            public void onResponse(retrofit2.Call<SvodVerifyResponse> call, retrofit2.Response<SvodVerifyResponse> response) {
                if (response != null && response.body() != null) {
                    SvodVerifyResponse object = response.body();
                    if (object.getSvodData() != null) {
                        svodSource.postValue(object.getSvodData());
                    } else {
                        if(!object.respCode.equalsIgnoreCase("401"))
                            Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR",
                                object.message, response.code(), call.request().url().toString(),"SVOD_DETAILS","get");

                        SVODData svodData = new SVODData();
                        svodData.setSubscribed(false);
                        svodData.setSvodApplicable(false);
                        svodSource.postValue(svodData);
                    }
                }

                if(response!=null && !response.isSuccessful()){
                    String errorMsg = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis()-startTime, "API_ERROR",
                        errorMsg, response.code(), call.request().url().toString(),"SVOD_DETAILS","get");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SvodVerifyResponse> call, Throwable t) {
                Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis()-startTime, "API_ERROR",
                        t.getMessage(), -1, call.request().url().toString(),"SVOD_DETAILS","get");

            }
        });
    }

    /**
     * Read-only view of svodSource, taken when the ViewModel is built.
     */
    LiveData<SVODData> svodResult = svodSource;

    public LiveData<SVODData> getSvodResult() {
        return svodResult;
    }



    public androidx.lifecycle.MutableLiveData<SVODData> getSvodLiveData(Context context) {
        // Creates the LiveData and starts a fetch only when the field is null; otherwise it
        // returns the current instance without fetching.
        if (svodLiveData == null) {
            svodLiveData = new androidx.lifecycle.MutableLiveData<>();
            fetchSvod(context);
        }

        return svodLiveData;
    }

    /** The name some callers use for getSvodLiveData. */
    public androidx.lifecycle.MutableLiveData<SVODData> getSvodData(Context context) {
        return getSvodLiveData(context);
    }

    private void storeSvod(SVODData data) {
        // Recreates the field if it is null so the post below has a target.
        if (svodLiveData == null) {
            svodLiveData = new androidx.lifecycle.MutableLiveData<>();
        }

        svodLiveData.postValue(data);
        // Also saved in the app-wide AppStateManager, so code outside this ViewModel can read the
        // latest value.
        AppStateManager.getInstance().setSvodData(data);

    }

    public androidx.lifecycle.MutableLiveData<SvodVerifyResponse> getVerifyLiveData(Context context) {
         // Same lazy rule as getSvodLiveData: a fetch starts only if the field was null.
         if (verifyLiveData==null) {
                verifyLiveData = new androidx.lifecycle.MutableLiveData<>();
            fetchSvod(context);

        }
        return verifyLiveData;
    }


}
