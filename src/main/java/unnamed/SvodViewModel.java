package unnamed;

import android.content.Context;

import androidx.lifecycle.LiveData;

import customobjects.responces.svod.SVODData;
import customobjects.responces.svod.SvodVerifyResponse;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.rest.RxApiClient;

/**
 * Holds SVOD status from verifySvod. fetchSvod feeds svodLiveData and AppStateManager, while
 * refreshSvodStatus feeds svodSource, which getSvodResult exposes.
 */
public class SvodViewModel extends androidx.lifecycle.u {
    private androidx.lifecycle.o<SVODData> svodLiveData = new androidx.lifecycle.o<>();
    private androidx.lifecycle.o<SvodVerifyResponse> verifyLiveData = new androidx.lifecycle.o<>();
    private androidx.lifecycle.o<SVODData> svodSource = new androidx.lifecycle.o<>();


    /**
     * Swaps in new holders, so observers of the old ones get no further values. svodSource is
     * kept.
     */
    public void resetLiveData(){
        svodLiveData=new androidx.lifecycle.o<>();
        verifyLiveData=new androidx.lifecycle.o<>();
    }
    public void fetchSvod(Context context) {
         // Captured before enqueue, so the logged duration covers the whole round trip.
         long startTime = System.currentTimeMillis();

        RxApiClient.Companion.getUrlHost().verifySvod().enqueue(new retrofit2.Callback<SvodVerifyResponse>() {
            @Override
            public void onResponse(retrofit2.Call<SvodVerifyResponse> call, retrofit2.Response<SvodVerifyResponse> response) {
                if (response != null && response.a() != null) {
                    SvodVerifyResponse object = response.a();
                    if (object.getSvodData() != null) {
                        storeSvod(object.getSvodData());
                    } else {
                        // A body without SVOD data is stored as not subscribed and not applicable,
                        // so observers still get a value. A "401" respCode is stored this way
                        // without logging.
                        if(!object.respCode.equalsIgnoreCase("401"))
                            Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR",
                                object.message, response.b(), call.e().g().toString(),"SVOD_DETAILS","get");

                        SVODData svodData = new SVODData();
                        svodData.setSubscribed(false);
                        svodData.setSvodApplicable(false);
                        storeSvod(svodData);
                    }
                }

                if(response!=null && !response.e()){
                    String errorMsg = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis()-startTime, "API_ERROR",
                            errorMsg, response.b(), call.e().g().toString(),"SVOD_DETAILS","get");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SvodVerifyResponse> call, Throwable t) {
                // A transport failure is logged with code -1 and nothing is stored, so observers
                // keep their last value.
                Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis()-startTime, "API_ERROR",
                        t.getMessage(), -1, call.e().g().toString(),"SVOD_DETAILS","get");

            }
        });
    }


    public void refreshSvodStatus(Context context) {
        long startTime = System.currentTimeMillis();
        RxApiClient.Companion.getUrlHost().verifySvod().enqueue(new retrofit2.Callback<SvodVerifyResponse>() {
            @Override
            public void onResponse(retrofit2.Call<SvodVerifyResponse> call, retrofit2.Response<SvodVerifyResponse> response) {
                if (response != null && response.a() != null) {
                    SvodVerifyResponse object = response.a();
                    if (object.getSvodData() != null) {
                        // Same handling as fetchSvod, but it posts only to svodSource and leaves
                        // AppStateManager untouched.
                        svodSource.b(object.getSvodData());
                    } else {
                        if(!object.respCode.equalsIgnoreCase("401"))
                            Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR",
                                object.message, response.b(), call.e().g().toString(),"SVOD_DETAILS","get");

                        SVODData svodData = new SVODData();
                        svodData.setSubscribed(false);
                        svodData.setSvodApplicable(false);
                        svodSource.b(svodData);
                    }
                }

                if(response!=null && !response.e()){
                    String errorMsg = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis()-startTime, "API_ERROR",
                        errorMsg, response.b(), call.e().g().toString(),"SVOD_DETAILS","get");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SvodVerifyResponse> call, Throwable t) {
                Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis()-startTime, "API_ERROR",
                        t.getMessage(), -1, call.e().g().toString(),"SVOD_DETAILS","get");

            }
        });
    }

    /**
     * Read-only view of svodSource for observers.
     */
    LiveData<SVODData> svodResult = svodSource;

    public LiveData<SVODData> getSvodResult() {
        return svodResult;
    }



    public androidx.lifecycle.o<SVODData> getSvodLiveData(Context context) {
        // A fetch starts here only when no holder exists.
        if (svodLiveData == null) {
            svodLiveData = new androidx.lifecycle.o<>();
            fetchSvod(context);
        }

        return svodLiveData;
    }

    /**
     * Every stored value is also copied into AppStateManager.
     */
    private void storeSvod(SVODData data) {
        if (svodLiveData == null) {
            svodLiveData = new androidx.lifecycle.o<>();
        }

        svodLiveData.b(data);
        AppStateManager.getInstance().setSvodData(data);

    }

    public androidx.lifecycle.o<SvodVerifyResponse> getVerifyLiveData(Context context) {
         if (verifyLiveData==null) {
                verifyLiveData = new androidx.lifecycle.o<>();
            fetchSvod(context);

        }
        return verifyLiveData;
    }


}
