package utilities.rest;

import android.content.Context;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.Telemetry;

/**
 * A callback that re-enqueues a clone of a failed call, reporting the outcome to Telemetry. The
 * same instance is passed to each clone, so retryCount and startTime span every attempt. Callers
 * stop handling a result when a handler returns true.
 */
public abstract class RetryCallback<T> implements Callback<T> {

    private int retryCount = 0;
    HashMap<String, String> eventParams;
    long startTime = System.currentTimeMillis();
    private Context context;
    private String screenName;

    protected RetryCallback(Context context, String screenName, HashMap eventParams) {
        this.context = context;
        this.screenName = screenName;
        this.eventParams = eventParams;
    }

    /**
     * @param call     old request call
     * @param response response provided by the call back
     * @return true if retry was done, false otherwise
     */
    public boolean handleResponse(Call<T> call, Response<T> response) {
        // An error with a readable body and one whose body cannot be read both lead to a retry.
        // The catch logs the status code instead of the body.
        if (!response.isSuccessful()) {
            // Http error
            try {
                String errorBody = response.errorBody().string();
                if (retryOrFail(call, createLogMap(errorBody, ""))) {
                    return true;
                }
            } catch (Exception ex) {
                String code = String.valueOf(response.code());
                if (retryOrFail(call, createLogMap(code, ex.toString())))
                    return true;
            }
        } else {
            // Only a success after two or more retries is logged. A success on the first retry
            // logs nothing.
            if (retryCount > 1) {
                // success after retrying
                logEvent("success", null);
            }
        }
        return false;
    }

    /**
     * @param call old request call
     * @param t    exception thrown
     * @return true if retry was done, false otherwise
     */
    public boolean handleFailure(Call<T> call, Throwable t) {
        return retryOrFail(call, createLogMap(t.toString(), t.toString()));
    }

    private boolean retryOrFail(Call<T> call, HashMap logMap) {
        // At most three retries, so four attempts in all. The failure after the third retry logs
        // "failure" and returns false.
        if (retryCount < 3) {
            this.retryCount++;
            retryCall(call);
            return true;
        } else {
            logEvent("failure", logMap);
            return false;
        }
    }

    private void retryCall(Call<T> call) {
        // A Call that has run cannot be enqueued again, so a clone is sent.
        call.clone().enqueue(this);
    }

    private HashMap<String, String> createLogMap(String string, String string2) {
        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("component_name", "API_RETRY");
        logMap.put("message", string);
        logMap.put("log", string2);
        return logMap;
    }

    private void logEvent(String type, HashMap map) {
        // eventParams is supplied by the caller and changed here. It must be a non-null, mutable
        // map.
        eventParams.put("value", retryCount + "");
        // log the outcome of the retries
        Telemetry.logEventMapsSession(
                context,
                "API_RETRY",
                screenName,
                "",
                "",
                System.currentTimeMillis() - startTime,
                type,
                map,
                eventParams, 0L);
    }


}
