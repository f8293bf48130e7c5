/*
 * Sends POST requests with a text body and returns the parsed JSON reply to a caller's callback on
 * the main thread. sendRequest checks connectivity, then queues an ApiRequestTask on AsyncTask's
 * serial executor, so requests run one at a time in the order sent. The worker step writes the
 * body and reads the reply. It packs the JSON, the elapsed time and the status code into a
 * three-slot array, which onPostExecute unpacks for the callback and for failure telemetry. The
 * shared disabled flag, read by each step as it runs, stops both the network call and the
 * delivery.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mellenex.tvfplay.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import utilities.AppUtils;

public class ApiClient2 {
    /**
     * Read when each task step runs, not when the task is created, so setting it also affects
     * tasks already queued.
     */
    private boolean disabled = false;

    public ApiClient2() {
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** While the screen is paused, requests are not made and answers are not delivered. */
    public void setPaused(boolean paused) {
        setDisabled(paused);
    }

    /**
     * When offline, no task is created and onError runs at once on the calling thread; every other
     * outcome, HTTP and parse failures included, arrives through onJsonResponse. extra is handed
     * back unchanged, and trackingLabel is used only for failure telemetry.
     */
    public void sendRequest(Context context, String baseUrl, String path, String body, ResponseCallback responseCallback, String tag, Object extra, String trackingLabel) {
        if (AppUtils.isNetworkConnected(context)) {
            new ApiRequestTask(context, baseUrl, path, body, responseCallback, tag, extra, false, trackingLabel).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
        } else {
            responseCallback.onError(path, tag);
        }
    }

    class ApiRequestTask extends AsyncTask<String, String, Object[]> {
        String baseUrl, body, path, tag, trackingLabel;
        ResponseCallback callback;
        Context context;
        Object extra;
        long startTime;
        ProgressDialog progressDialog;
        boolean showProgress;

        public ApiRequestTask(Context context, String baseUrl, String path, String body, ResponseCallback responseCallback, String tag, Object extra, boolean showProgress, String trackingLabel) {
            this.context = context;
            this.baseUrl = baseUrl;
            this.path = path;
            this.body = body;
            this.callback = responseCallback;
            this.tag = tag;
            this.extra = extra;
            this.showProgress = showProgress;
            this.trackingLabel = trackingLabel;
        }

        @Override
        protected Object[] doInBackground(String... params) {
            startTime = System.currentTimeMillis();
            String response = "";
            // Slot 0 holds the JSONObject and slot 1 the elapsed milliseconds. Slot 2 holds the
            // status: the HTTP code, 0 for a wrapped exception, or -1 when no request was made or
            // the wrap failed.
            Object[] result = new Object[3];
            if (!disabled) {
                try {
                    URL url = new URL(utilities.rest.ApiClient.baseUrl(baseUrl) + path);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.addRequestProperty("X-CSRFToken", AppUtils.getCsrfToken(context));
                    httpURLConnection.setRequestProperty("Cookie", AppUtils.getCookieHeader(context));
                    httpURLConnection.setRequestProperty("app-version", "2.5.6");
                    httpURLConnection.setRequestProperty("platform", "android");
                    httpURLConnection.setRequestProperty("lang-code", DeviceInfo2.getLanguageCode(context));
                    // A substring test on the whole base text, so any baseUrl containing "https"
                    // gets the Referer header.
                    if (baseUrl.contains("https")) {
                        httpURLConnection.setRequestProperty("Referer", "https://api.example/");
                    }
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setReadTimeout(20000);
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    Log.i("flow200", "mParameter==================" + body);
                    DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    // writeBytes sends one byte per char, its low eight bits, with no charset
                    // encoding.
                    dataOutputStream.writeBytes(body);
                    dataOutputStream.flush();
                    dataOutputStream.close();
                    Log.i("flow200", "Responce==================" + httpURLConnection.getResponseCode() + "/" + httpURLConnection.getResponseMessage());
                    // Non-success replies are read from the error stream, so one with a JSON body
                    // still returns normally with its real code in slot 2.
                    InputStream inputStream = AppUtils.isSuccessCode(httpURLConnection.getResponseCode()) ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                    // Done before the body is read, so cookies are kept even if the body then
                    // fails to parse.
                    AppUtils.storeCookiesFromConnection(context, httpURLConnection);
                    response = AppUtils.readStream(inputStream);
                    // A body that is not a JSON object throws here with response already filled,
                    // so the catch wraps the raw text rather than the exception message.
                    JSONObject jsonResponse = new JSONObject(response);
                    inputStream.close();
                    result[0] = jsonResponse;
                    result[1] = Long.valueOf(System.currentTimeMillis() - this.startTime);
                    result[2] = Integer.valueOf(httpURLConnection.getResponseCode());
                    return result;
                } catch (Exception e) {
                    // Wrap the raw response, or the exception message if nothing was read, as an error object
                    String message = TextUtils.isEmpty(response) ? e.getMessage() : response;
                    try {
                        JSONObject jsonResponse = new JSONObject("{\"error\": \"" + message + "\"}");
                        result[0] = jsonResponse;
                        result[1] = Long.valueOf(System.currentTimeMillis() - this.startTime);
                        result[2] = 0;
                        return result;
                    } catch (Exception e2) {
                        // If the wrapped text does not parse, both traces are printed and control
                        // falls through to the empty result below.
                        e2.printStackTrace();
                        e.printStackTrace();
                    }
                }
            }
            // Reached when disabled or when the wrap failed; -1 makes onPostExecute skip
            // telemetry.
            result[0] = new JSONObject();
            result[1] = Long.valueOf(System.currentTimeMillis() - this.startTime);
            result[2] = -1;
            return result;
        }

        @Override
        protected void onPreExecute() {
            // sendRequest passes showProgress as false, so its requests never show this dialog.
            if (!disabled && this.showProgress) {
                this.progressDialog = new ProgressDialog(context, 2);
                this.progressDialog.setMessage(context.getString(R.string.global_please_wait));
                this.progressDialog.setProgressStyle(0);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Object[] result) {
            JSONObject jsonResponse = (JSONObject) result[0];
            try {
                Log.i("flow200", "onPostExecute==============" + jsonResponse);
                if (this.showProgress && progressDialog != null) {
                    this.progressDialog.dismiss();
                }
                if (!disabled && jsonResponse != null) {
                    // An exception from the callback is caught below, so the telemetry step still
                    // runs.
                    callback.onJsonResponse(jsonResponse, this.path, this.tag, this.extra, ((Long) result[1]).longValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Not gated by disabled: every status other than -1 that isSuccessCode rejects is
            // reported, with 0 sent as -1.
            if (result.length > 2 && ((Integer) result[2]).intValue() != -1) {
                int responseCode = ((Integer) result[2]).intValue();
                if (!AppUtils.isSuccessCode(responseCode)) {
                    String responseText = jsonResponse == null ? "" : jsonResponse.toString();
                    // Measured again up to now, so it includes the wait for the main thread and
                    // can exceed the time given to the callback.
                    long elapsedMs = System.currentTimeMillis() - startTime;
                    int reportedCode = responseCode == 0 ? -1 : responseCode;
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", elapsedMs, "API_ERROR", responseText, reportedCode, baseUrl + path, trackingLabel, "post");
                }
            }
        }
    }

    /**
     * onError comes only from sendRequest when offline. Failed requests arrive at onJsonResponse,
     * the wrapped ones as an object whose "error" key holds the raw reply or the exception
     * message.
     */
    public interface ResponseCallback {
        void onError(String path, String tag);

        void onJsonResponse(JSONObject jsonResponse, String path, String tag, Object extra, long timeTaken);
    }
}
