package utilities.rest;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import customobjects.responces.EmailAvailability;
import customobjects.responces.ForgotPassword;
import customobjects.responces.LanguagePreference;
import customobjects.responces.SignIn;
import customobjects.responces.SignUp;
import customobjects.responces.maintab.MainTabResponse;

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

    /*
     * The sign-in screens build their calls here, on the shared ApiService of RxApiClient, and
     * enqueue them with a RetryCallback (or a plain Callback).
     */

    /** POST api/email/availability: "success" for a new email, resp_code "33" for a known one. */
    public static Call<EmailAvailability> createEmailAvailabilityCall(String email) {
        return RxApiClient.instance.getUrlHost().emailAvailability(email);
    }

    /** POST api/v2/user/auth/signup with the form fields in params. */
    public static Call<SignUp> createSignUpCall(Map<String, String> params, String sessionId, String pageSource,
                                                HashMap<String, String> utmParams) {
        return RxApiClient.instance.getUrlHost().getSignUpValues(params, sessionId, pageSource, utmParams);
    }

    /** POST api/forgotpassword: the server mails a reset link to email. */
    public static Call<ForgotPassword> forgotPassword(String email) {
        return RxApiClient.instance.getUrlHost().forgotPassword(email);
    }

    /** GET api/preflang: the signed-in user's preferred app language. */
    public static Call<LanguagePreference> getLanguagePreference() {
        return RxApiClient.instance.getUrlHost().getPrefLang();
    }

    /** GET api/v2/home/v2/tabbar: the home tabs for the current session. */
    public static Call<MainTabResponse> getTabBar() {
        return RxApiClient.instance.getUrlHost().getMainTabs();
    }

    /** POST api/signin with email and password. */
    public static Call<SignIn> signIn(String email, String password, String type, Integer rememberMe, String source,
                                      String sessionId, String pageSource, HashMap<String, String> utmParams,
                                      String fcmToken) {
        return RxApiClient.instance.getUrlHost().signIn(email, password, type, rememberMe, source, sessionId,
                pageSource, utmParams, fcmToken);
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

    private HashMap<String, String> createLogMap(String message, String log) {
        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("component_name", "API_RETRY");
        logMap.put("message", message);
        logMap.put("log", log);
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
