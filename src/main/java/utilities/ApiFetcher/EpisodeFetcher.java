package utilities.ApiFetcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.rest.ApiClient;

/**
 * Fetches JSON of the older episode API for a player screen: the request goes through the app's
 * API client (its session cookies, the api.origin setting), the answer comes back on the main
 * thread with the caller's tag and the time it took. While the screen is paused answers wait and
 * are handed over when it resumes.
 */
public class EpisodeFetcher {

    private static final String TAG = "EpisodeFetcher";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    public interface EpisodeFetcherListener {
        void onApiSuccess(JSONObject result, String url, String callerTag, Object tag, long duration);

        void onApiFailure(String url, String logTag);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> held = new ArrayList<>();
    private boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            List<Runnable> ready = new ArrayList<>(this.held);
            this.held.clear();
            for (Runnable runnable : ready) {
                runnable.run();
            }
        }
    }

    /** GETs base + path; name is the request's name in the log. */
    public void fetch(Context context, String base, String path, EpisodeFetcherListener listener, String callerTag,
                      Object tag, String name) {
        this.send(context, base, path, null, listener, callerTag, tag, name);
    }

    /** Sends the request (a form POST when body is set) and hands the answer to the listener. */
    protected void send(Context context, String base, String path, String body, final EpisodeFetcherListener listener,
                        final String callerTag, final Object tag, final String name) {
        final String url = ApiClient.baseUrl(base) + path;
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            builder.post(RequestBody.create(FORM, body));
        }
        final long start = System.currentTimeMillis();
        ApiClient.getApiRetrofit(context.getApplicationContext()).callFactory().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Log.w(TAG, name + " failed: " + exception);
                EpisodeFetcher.this.deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApiFailure(url, callerTag);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    text = response.body() == null ? "" : response.body().string();
                } finally {
                    response.close();
                }
                JSONObject parsed;
                try {
                    parsed = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException exception) {
                    Log.w(TAG, name + " answered no JSON (" + response.code() + ")");
                    parsed = new JSONObject();
                }
                final JSONObject result = parsed;
                final long duration = System.currentTimeMillis() - start;
                EpisodeFetcher.this.deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onApiSuccess(result, url, callerTag, tag, duration);
                    }
                });
            }
        });
    }

    private void deliver(final Runnable runnable) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (EpisodeFetcher.this.paused) {
                    EpisodeFetcher.this.held.add(runnable);
                } else {
                    runnable.run();
                }
            }
        });
    }
}
