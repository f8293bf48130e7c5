/*
 * Runs HTTP GET requests off the main thread and hands the parsed JSON back through an
 * ApiCallback. execute first checks connectivity: when offline it calls onError at once, otherwise
 * it queues an ApiTask on AsyncTask's serial executor, so requests from it run one at a time. The
 * task sends the request with cookie and client headers, reads the success or error body, stores
 * returned cookies, and packs the JSON object, elapsed milliseconds and status code into an Object
 * array. onPostExecute passes the JSON to the callback and logs non-success codes to Telemetry.
 * The cancelled flag is read at each of these stages.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mellenex.tvfplay.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import utilities.AppUtils;

public class ApiClient {

    /**
     * Within this class onError fires only when there is no network; HTTP errors and unparseable
     * bodies still arrive through onJsonResponse.
     */
    public interface ApiCallback {
        void onJsonResponse(JSONObject jsonResponse, String path, String requestId, Object userData, long timeTaken);
        void onError(String path, String requestId);
    }

    /**
     * Shared by every task this client starts, so one setCancelled call affects queued and running
     * requests alike.
     */
    private boolean cancelled = false;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void execute(Context context, String baseUrl, String relativeUrl, ApiCallback callback, String requestId, Object userData, String source) {
        if (AppUtils.isNetworkConnected(context)) {
            // showProgress is passed as false, so no dialog is shown for requests started here.
            new ApiTask(context, baseUrl, relativeUrl, callback, requestId, userData, false, source).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            callback.onError(relativeUrl, requestId);
        }
    }

    /**
     * Results are an Object array of {JSONObject body, Long elapsed ms, Integer status}, where
     * status 0 means an exception turned into an error object and -1 means no result (cancelled,
     * or the error object could not be built).
     */
    class ApiTask extends AsyncTask<String, String, Object[]> {
        Context context;
        String baseUrl;
        String path;
        ApiCallback callback;
        String requestId;
        Object userData;
        ProgressDialog progressDialog;
        Boolean showProgress;
        String source;
        long startTime;

        public ApiTask(Context context, String baseUrl, String relativeUrl, ApiCallback callback, String requestId, Object userData, Boolean showProgress, String source) {
            this.context = context;
            this.baseUrl = baseUrl;
            this.path = relativeUrl;
            this.callback = callback;
            this.requestId = requestId;
            this.userData = userData;
            this.showProgress = showProgress;
            this.source = source;
        }

        @Override
        protected Object[] doInBackground(String... params) {
            // Set on the worker thread and read again in onPostExecute to time the telemetry
            // entry.
            startTime = System.currentTimeMillis();
            String urlString = "";
            // A cancelled task skips the network entirely and falls through to the empty result
            // with status -1.
            if (!cancelled) {
                try {
                    URL url = new URL(utilities.rest.ApiClient.baseUrl(baseUrl) + path);
                    Log.i("flow20", "URL==========="+url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Cookie", AppUtils.getCookieHeader(context));
                    urlConnection.setRequestProperty("platform", "android");
                    urlConnection.setRequestProperty("app-version", "2.5.6");
                    urlConnection.setRequestProperty("lang-code", DeviceInfo2.getLangCode(context));
                    urlConnection.setUseCaches(false);
                    urlConnection.setReadTimeout(20000);
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(false);
                    InputStream in = null;
                    // On a non-success status the error stream is read instead, so an error body
                    // can still reach the callback as JSON.
                    if (AppUtils.isSuccessCode(urlConnection.getResponseCode())) {
                        in = urlConnection.getInputStream();
                    } else {
                        in = urlConnection.getErrorStream();
                    }

                    // Cookies are saved before the body is read, so they are kept even if parsing
                    // then fails.
                    AppUtils.storeCookiesFromConnection(context, urlConnection);
                    urlString = AppUtils.readStream(in);
                    long requestTime = System.currentTimeMillis() - startTime;
                    return new Object[]{new JSONObject(urlString), requestTime, urlConnection.getResponseCode()};

                } catch (Exception e) {
                    long requestTime = System.currentTimeMillis() - startTime;
                    try {
                        // Wraps the raw body if it was read, or else the exception message, into
                        // {"error": "..."} with status 0; for example a body of <html> becomes
                        // {"error": "<html>"}. A body or message containing a double quote makes
                        // this parse fail, leaving the empty result below.
                        return new Object[]{new JSONObject("{\"error\": \"" + (TextUtils.isEmpty(urlString) ? e.getMessage() : urlString) + "\"}"), requestTime, 0};
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        e.printStackTrace();
                    }
                }
            }
            long requestTime = System.currentTimeMillis() - startTime;
            // Status -1 makes onPostExecute skip telemetry while the callback still receives an
            // empty object.
            return new Object[]{new JSONObject(), requestTime, -1};
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground.
            if (!cancelled && showProgress) {
                progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
                progressDialog.setMessage(context.getString(R.string.global_please_wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Object[] result) {
            JSONObject jsonObject = (JSONObject) result[0];
            try {
                // The dialog is dismissed even for cancelled tasks, before the callback runs.
                if (showProgress && progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A task cancelled after its request began still completes, but its result is
                // dropped here.
                if (!cancelled && jsonObject != null) {
                    callback.onJsonResponse(jsonObject, path, requestId, userData, (long) result[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result.length > 2) {
                if ((int) result[2] != -1) {
                    int responseCode = (int) result[2];
                    if (!AppUtils.isSuccessCode(responseCode)) {
                        String resCode = "API_ERROR";
                        String resMsg = "API_ERROR";
                        String resDesc = jsonObject == null ? "" : jsonObject.toString();
                        int responseCodeStored = responseCode;
                        // Status 0 comes from the exception path and is stored as -1: a timeout is
                        // logged as -1, a 404 as 404.
                        if (responseCode == 0) {
                            responseCodeStored = -1;
                        }
                        // Measured up to this point, so it includes time spent in the callback,
                        // unlike the elapsed value passed to onJsonResponse.
                        long timeTaken = System.currentTimeMillis() - startTime;
                        Telemetry.logFailure(context, resCode, resMsg, timeTaken, resCode, resDesc, responseCodeStored, baseUrl + path, source, "get");
                    }
                }
            }
        }
    }
}
