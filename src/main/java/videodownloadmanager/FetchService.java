package videodownloadmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import utilities.rest.ApiClient;

/**
 * Carries out the queued downloads, one at a time, on a worker thread: it takes the oldest queued
 * entry (900), marks it downloading (901) and fetches its files (video, thumbnail, captions) in
 * the order they were queued, with the app's HTTP client (its cookies go along), to the paths
 * DownloadActions recorded. The video's share done is saved and told to the listener as it
 * grows. A pause (902) or removal stops the transfer; a resumed entry goes on with the files not
 * yet fetched. A refused request, a broken transfer or a file larger than the space left fails
 * the entry (904). An entry whose files are all fetched is done (903). Downloads wait in the
 * queue while the Wi-Fi-only setting is on and the device is not on Wi-Fi.
 */
public class FetchService {

    private static final int STATUS_QUEUED = 900;
    private static final int STATUS_DOWNLOADING = 901;
    private static final int STATUS_DONE = 903;
    private static final int STATUS_FAILED = 904;

    /** The episode id of the download being fetched now, or -1. */
    public static volatile int currentEpisodeId = -1;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static boolean running;

    private FetchService() {
    }

    /**
     * Starts fetching the queue unless it is being fetched. Started from the main thread's queue,
     * so that every file the current action enqueues is in the entry before its transfer starts.
     */
    static void start(Context context) {
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (FetchService.class) {
                if (running) {
                    return;
                }
                running = true;
            }
            worker.execute(() -> drain(app));
        });
    }

    private static void drain(Context context) {
        DownloadActions actions = DownloadActions.getInstance(context);
        DownloadPreferences preferences = DownloadPreferences.getInstance(context);
        try {
            while (true) {
                if (preferences.isWifiOnly() && !onWifi(context)) {
                    return;
                }
                long id = take(actions, preferences);
                if (id < 0) {
                    return;
                }
                currentEpisodeId = (int) id;
                actions.notifyListener(id, STATUS_DOWNLOADING, 0, 0, 0);
                int status = fetch(context, actions, preferences, id);
                currentEpisodeId = -1;
                if (status == STATUS_DONE || status == STATUS_FAILED) {
                    actions.notifyListener(id, status, status == STATUS_DONE ? 100 : 0, 0, 0);
                }
            }
        } finally {
            currentEpisodeId = -1;
            synchronized (FetchService.class) {
                running = false;
            }
            // An entry queued while the loop was ending is picked up by a new start.
            if (hasQueued(actions, preferences) && (!preferences.isWifiOnly() || onWifi(context))) {
                start(context);
            }
        }
    }

    /** Marks the oldest queued entry as downloading and returns its id, or -1 with none. */
    private static long take(DownloadActions actions, DownloadPreferences preferences) {
        synchronized (actions) {
            String oldest = null;
            long oldestTime = Long.MAX_VALUE;
            for (String id : preferences.getDownloadIds()) {
                JSONObject entry = preferences.getEntry(id);
                if (entry != null && entry.optInt("status") == STATUS_QUEUED
                        && entry.optLong("queued_at", 0) < oldestTime) {
                    oldest = id;
                    oldestTime = entry.optLong("queued_at", 0);
                }
            }
            if (oldest == null) {
                return -1;
            }
            setStatus(preferences, oldest, STATUS_DOWNLOADING);
            return Long.parseLong(oldest);
        }
    }

    private static boolean hasQueued(DownloadActions actions, DownloadPreferences preferences) {
        synchronized (actions) {
            for (String id : preferences.getDownloadIds()) {
                JSONObject entry = preferences.getEntry(id);
                if (entry != null && entry.optInt("status") == STATUS_QUEUED) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Fetches the entry's files not fetched yet. Returns 903 when all are, 904 on a failure, or
     * the entry's new status when it was paused or removed (-900) meanwhile.
     */
    private static int fetch(Context context, DownloadActions actions, DownloadPreferences preferences, long id) {
        String key = String.valueOf(id);
        while (true) {
            JSONObject file;
            int index;
            synchronized (actions) {
                JSONObject entry = preferences.getEntry(key);
                if (entry == null || entry.optInt("status") != STATUS_DOWNLOADING) {
                    return entry == null ? DownloadPreferences.STATUS_UNKNOWN : entry.optInt("status");
                }
                JSONArray requests = entry.optJSONArray("requests");
                file = null;
                index = -1;
                for (int i = 0; requests != null && i < requests.length(); i++) {
                    if (!requests.optJSONObject(i).optBoolean("done")) {
                        file = requests.optJSONObject(i);
                        index = i;
                        break;
                    }
                }
                if (file == null) {
                    setProgress(preferences, key, STATUS_DONE, 100);
                    return STATUS_DONE;
                }
            }
            File target = new File(file.optString("path"));
            try {
                if (!download(context, actions, preferences, id, file, target)) {
                    // Paused or removed while fetching: a removed entry leaves no file behind.
                    if (preferences.getEntry(key) == null) {
                        target.delete();
                    }
                    continue;
                }
            } catch (IOException e) {
                Log.w("FetchService", "download " + id + " failed: " + e.getMessage());
                target.delete();
                synchronized (actions) {
                    if (preferences.getEntry(key) != null) {
                        setProgress(preferences, key, STATUS_FAILED, 0);
                    }
                }
                return STATUS_FAILED;
            }
            synchronized (actions) {
                JSONObject entry = preferences.getEntry(key);
                if (entry != null) {
                    try {
                        entry.getJSONArray("requests").getJSONObject(index).put("done", true);
                    } catch (JSONException e) {
                        return STATUS_FAILED;
                    }
                    preferences.putEntry(key, entry);
                }
            }
        }
    }

    /**
     * Writes one file. Returns false when the entry stopped being fetched meanwhile (paused or
     * removed); throws on a refused request, a broken transfer or too little space.
     */
    private static boolean download(Context context, DownloadActions actions, DownloadPreferences preferences,
                                    long id, JSONObject file, File target) throws IOException {
        boolean video = file.optInt("kind") == 1;
        Request request = new Request.Builder().url(file.optString("url")).build();
        Call call = ((okhttp3.OkHttpClient) ApiClient.getApiRetrofit(context).callFactory()).newCall(request);
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            long total = body.contentLength();
            File directory = target.getParentFile();
            if (directory != null && !directory.exists()) {
                directory.mkdirs();
            }
            if (directory != null && total > directory.getUsableSpace()) {
                throw new IOException("not enough space for " + total + " bytes");
            }
            long done = 0;
            int shown = -1;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (video) {
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        synchronized (actions) {
                            JSONObject entry = preferences.getEntry(String.valueOf(id));
                            if (entry == null || entry.optInt("status") != STATUS_DOWNLOADING) {
                                return false;
                            }
                            if (percent != shown) {
                                setProgress(preferences, String.valueOf(id), STATUS_DOWNLOADING, percent);
                            }
                        }
                        if (percent != shown) {
                            shown = percent;
                            actions.notifyListener(id, STATUS_DOWNLOADING, percent, done, total);
                        }
                    } else if (preferences.getStatus(id) != STATUS_DOWNLOADING) {
                        return false;
                    }
                }
            }
            if (total >= 0 && done != total) {
                throw new IOException("transfer broken at " + done + " of " + total + " bytes");
            }
            return true;
        }
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void setStatus(DownloadPreferences preferences, String id, int status) {
        JSONObject entry = preferences.getEntry(id);
        setProgress(preferences, id, status, entry == null ? 0 : entry.optInt("progress", 0));
    }

    private static void setProgress(DownloadPreferences preferences, String id, int status, int percent) {
        JSONObject entry = preferences.getEntry(id);
        if (entry == null) {
            return;
        }
        try {
            entry.put("status", status);
            entry.put("progress", percent);
        } catch (JSONException e) {
            return;
        }
        preferences.putEntry(id, entry);
    }
}
