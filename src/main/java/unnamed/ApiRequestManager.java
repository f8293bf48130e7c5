package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import utilities.AppUtils;

/**
 * Posts a form body to baseUrl + path off the main thread, optionally behind a progress dialog,
 * and reports the answer to a listener. While paused, no request is made and no answer is
 * reported.
 */
public class ApiRequestManager extends ApiClient2 {

    public interface ApiResponseListener {
        /** The request could not be made (no connection). */
        void onApiFailure(String path, String tag);

        /** response is the parsed body, or {"error": ...} when the request or parsing failed. */
        void onApiResponse(JSONObject response, String path, String tag, Object extra, long timeTaken);
    }

    public void sendPostRequest(Context context, String baseUrl, String path, String body, final ApiResponseListener listener,
                                String tag, boolean showProgress, Object extra, String trackingLabel) {
        if (AppUtils.isNetworkConnected(context)) {
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onError(String errorPath, String errorTag) {
                    listener.onApiFailure(errorPath, errorTag);
                }

                @Override
                public void onJsonResponse(JSONObject jsonObject, String responsePath, String responseTag, Object responseExtra, long timeTaken) {
                    listener.onApiResponse(jsonObject, responsePath, responseTag, responseExtra, timeTaken);
                }
            };
            new ApiRequestTask(context, baseUrl, path, body, callback, tag, extra, showProgress, trackingLabel)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
        } else {
            listener.onApiFailure(path, tag);
        }
    }

    public void sendRequest(Context context, String baseUrl, String path, String body, ApiResponseListener listener,
                            String tag, boolean showProgress, Object extra, String trackingLabel) {
        sendPostRequest(context, baseUrl, path, body, listener, tag, showProgress, extra, trackingLabel);
    }
}
