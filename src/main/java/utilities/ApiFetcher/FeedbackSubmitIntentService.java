/*
 * Posts user feedback to the feedback endpoint as a hand-built multipart/form-data body: an
 * optional image part, then an email part and a comment part, then the closing boundary. The
 * "status" field of the JSON reply decides whether a FEEDBACK analytics event is tagged success or
 * failure, along with the milliseconds elapsed since the work began. Any exception is logged to
 * Crashlytics with device and thread details and tracked as a failure carrying its message. The
 * finally block closes the streams and disconnects on every path.
 */
package utilities.ApiFetcher;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mellenex.tvfplay.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.DeviceInfo2;

import utilities.AppUtils;

public class FeedbackSubmitIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
    sendFeedback(intent);
    }

    /**
     * Called from onHandleWork, which JobIntentService runs on a background thread, so the
     * blocking network calls below are allowed here.
     */
    protected void sendFeedback(Intent intent){

        // Taken before the body is built, so the reported time covers building, sending and
        // parsing; started at 1000 and parsed at 1450 gives 450 ms.
        long t1 = System.currentTimeMillis();

        byte[] data = null;

        // Without this extra, data stays null and the image part is skipped entirely.
        if(intent.hasExtra("image_bit_array")) {
            data = intent.getByteArrayExtra("image_bit_array");

        }


        String email = intent.getStringExtra("email");
        String comment = intent.getStringExtra("feedback");


        // The part's filename comes from the "temp_user_picture" setting; when that setting is
        // absent the header carries filename="".
        String attachmentName = AppUtils.getPreference(getApplicationContext(), getString(R.string.setting), "temp_user_picture", "");

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Every part opens with "--" + boundary + CRLF, and the body ends with "--" + boundary +
        // "--", so this text must not occur inside any part's content.
        String boundary = "*****streamapp*****cool***";
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream stream = null;

        try {
            // Create URL connection and send the data
            URL url = new URL(utilities.rest.ApiClient.baseUrl("https://api-services.streamapp.example/v2") + "/api/feedback");
            conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("X-CSRFToken",AppUtils.getCsrfToken(getApplicationContext()));
            conn.setRequestProperty("Cookie",AppUtils.getCookieHeader(getApplicationContext()));
            conn.setRequestProperty("app-version", "2.2.6");
            conn.setRequestProperty("platform","android");
            conn.setRequestProperty("lang-code", DeviceInfo2.getLanguageCode(getApplicationContext()));

            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // getOutputStream can only be used for the request body once output is enabled.
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Opening the output stream connects, and headers cannot be changed after that, so
            // every setRequestProperty call must come before this line.
            dos = new DataOutputStream(conn.getOutputStream());

            if(data != null) {
                Log.i("120asd", "data==============" + data);
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\""
                        + attachmentName + "\"" + lineEnd);
                // The empty CRLF line separates a part's headers from its content, as multipart
                // requires.
                dos.writeBytes(lineEnd);
                dos.write(data);
                dos.writeBytes(lineEnd);
            }


                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"email\";"+ lineEnd);
                    dos.writeBytes(lineEnd);
                    dos.writeBytes(email);
                    dos.writeBytes(lineEnd);


            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"comment\";"+ lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(comment);
            dos.writeBytes(lineEnd);

            // The trailing "--" marks the final boundary, which ends the body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();
            dos.close();

            // Get the response and track the result


            stream = conn.getInputStream();
            // getInputStream has already received the response headers, so the cookies they set
            // are saved before the body is read.
            AppUtils.storeCookiesFromConnection(getApplicationContext(), conn);
            String res = AppUtils.readStream(stream);
            JSONObject feedbackAgent = new JSONObject(res);

            Log.i("120asd","res=============="+feedbackAgent.toString());

            long t2 = System.currentTimeMillis();
            long responseTime = t2 - t1;

            // getString throws if "status" is missing, which sends control to the catch and
            // records a failure instead.
            if(feedbackAgent.getString("status").equals("success"))
                AnalyticsTracker.trackEvent(getApplicationContext(), "FEEDBACK", "FEEDBACK", "", "", responseTime, "success", "");
            else
                AnalyticsTracker.trackEvent(getApplicationContext(), "FEEDBACK", "FEEDBACK", "", "", responseTime, "failure", "");

            stream.close();



        }catch (final Exception e) {

            // Wrapped on its own so that a reporting error cannot stop the failure analytics event
            // below.
            try {
                // The non-fatal exception is reported with device info, thread name and full stack
                // trace, so the report carries more than the exception class. The app's
                // Application (TVFApp) reports non-fatal errors through Crashlytics.
                FirebaseCrashlytics.getInstance().log(DeviceInfo2.getDeviceInfo(getApplicationContext()) + " - {"
                        + Thread.currentThread().getName() + "} " + Log.getStackTraceString(e));
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            e.printStackTrace();
            long t2 = System.currentTimeMillis();
            long responseTime = t2-t1;
            AnalyticsTracker.trackEvent(getApplicationContext(), "FEEDBACK", "FEEDBACK", "", "", responseTime, "failure", e.getMessage());

        } finally {
            // On success these were already closed; each close is wrapped so that any exception
            // from it is dropped and disconnect still runs.
            try { if (stream != null) stream.close(); } catch (Exception ignored) { }
            try { if (dos != null) dos.close(); } catch (Exception ignored) { }
            if (conn != null) conn.disconnect();
        }

    }
}
