/*
 * Uploads profile-picture bytes from the intent as the single "picture_data" part of a hand-built
 * multipart POST to the profile endpoint. It then caches the JSON reply in DownloadDatabase under
 * "profile_api". Each outcome is announced with a local "user_image_updated" broadcast whose
 * "status" extra is "success" or "error". The finally block releases the streams and the
 * connection on every path.
 */
package utilities.ApiFetcher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellenex.tvfplay.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.DeviceInfo2;
import unnamed.DownloadDatabase;

import utilities.AppUtils;

public class ImageUploadIntentService extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        uploadImage(intent);
    }



    protected void uploadImage(Intent intent){

        // No hasExtra check is made; if the extra is missing, data is null and writing the part
        // content throws, which ends in the catch and an "error" broadcast.
        byte[] data = intent.getByteArrayExtra("image_bit_array");

        // Same setting as the feedback upload; an absent value gives filename="" in the part
        // header.
        String attachmentName = AppUtils.getPreference(getApplicationContext(), getString(R.string.setting), "temp_user_picture", "");


        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream stream = null;



        try
        {

            URL url = new URL(utilities.rest.ApiClient.baseUrl("https://api-services.streamapp.example/v2") + "/api/profile");

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.addRequestProperty("X-CSRFToken",AppUtils.getCsrfToken(getApplicationContext()));
            conn.setRequestProperty("Cookie",AppUtils.getCookieHeader(getApplicationContext()));
            conn.setRequestProperty("app-version", "2.2.6");
            conn.setRequestProperty("platform","android");
            conn.setRequestProperty("lang-code", DeviceInfo2.getLanguageCode(getApplicationContext()));

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

            // All request headers are set above because opening the output stream connects and
            // freezes them.
            dos = new DataOutputStream( conn.getOutputStream() );

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"picture_data\";filename=\""
                    + attachmentName + "\"" + lineEnd);

            dos.writeBytes(lineEnd);


            dos.write(data);

            dos.writeBytes(lineEnd);
            // The closing delimiter "--*****--" ends the only part.
            dos.writeBytes(twoHyphens + boundary +
                    twoHyphens + lineEnd);

            // Sends the request and waits for the reply; an error HTTP status makes this throw, so
            // no caching happens and "error" is broadcast.
            stream = conn.getInputStream();
            AppUtils.storeCookiesFromConnection(getApplicationContext(), conn);
            String res = AppUtils.readStream(stream);


            // A reply that is not a JSON object throws here, before anything is written to the
            // cache.
            JSONObject jsonData = new JSONObject(res);
            DownloadDatabase q = new DownloadDatabase(getApplicationContext());
            q.open();
            // The inner try/finally closes the database even when caching throws, before that
            // exception reaches the outer catch.
            try {
                q.cacheApiResponse("profile_api", jsonData.toString());
            } finally {
                q.close();
            }
            stream.close();
            dos.flush();
            dos.close();


            // Sent only after the cache write, so the cache already holds the new profile response
            // when receivers get "success".
            Intent i = new Intent("user_image_updated");
            Bundle b = new Bundle();
            b.putString("status", "success");
            i.putExtras(b);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);




        }

        catch(Exception ex)
        {
            // Every exception on the upload path, from bad input through network to parsing and
            // caching, leads to this "error" broadcast.
            Intent i = new Intent("user_image_updated");
            Bundle b = new Bundle();
            b.putString("status", "error");
            i.putExtras(b);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            Log.i("x0x0x0x0","ex================"+ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            try { if (stream != null) stream.close(); } catch (Exception ignored) { }
            try { if (dos != null) dos.close(); } catch (Exception ignored) { }
            if (conn != null) conn.disconnect();
        }
    }


}
