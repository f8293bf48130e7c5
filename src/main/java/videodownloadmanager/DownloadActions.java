package videodownloadmanager;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadRequest;
import unnamed.ProgressListener;

/**
 * Changes the app's own downloads. Like a preferences editor, updateStatus and remove only stage
 * a change and commit() carries the staged changes out. One listener, the download screen in
 * front, is told about status changes made with notify set.
 */
public class DownloadActions {

    /** Status code sent to the listener for a download that is gone. */
    private static final int STATUS_REMOVED = 905;
    private static final int STATUS_QUEUED = 900;
    private static final int STATUS_DOWNLOADING = 901;
    private static final int STATUS_PAUSED = 902;

    private static DownloadActions instance;

    private final Context context;
    private final DownloadPreferences preferences;
    private final List<Runnable> pending = new ArrayList<>();
    private ProgressListener listener;

    private DownloadActions(Context context) {
        this.context = context.getApplicationContext();
        preferences = DownloadPreferences.getInstance(context);
    }

    public static synchronized DownloadActions getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadActions(context);
        }
        return instance;
    }

    /**
     * Receives onProgress(download id, status, percent done, episode id, bytes done, total bytes,
     * reason, notification type); type 1 is an episode's video file.
     */
    public synchronized void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public synchronized void removeListener() {
        this.listener = null;
    }

    /** Same as setListener: the older player screens' name. */
    public void setProgressListener(ProgressListener listener) {
        setListener(listener);
    }

    /** Same as removeListener. */
    public void removeProgressListener() {
        removeListener();
    }

    /** The ids of the downloads whose status is the given code (e.g. 901 downloading). */
    public List<String> getDownloadsByState(int status) {
        List<String> ids = new ArrayList<>();
        for (String id : preferences.getDownloadIds()) {
            if (preferences.getStatus(Long.parseLong(id)) == status) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Starts the transfer of the queued downloads (a no-op when it already runs). */
    public static void startDownloadService(Context context) {
        FetchService.start(context.getApplicationContext());
    }

    /**
     * Stages a status change. The only status the app sets this way is "expired": a download left
     * paused past the idle days is given up, so its entry and files go. With notify the listener
     * hears of it as removed (905).
     */
    public synchronized void updateStatus(long downloadId, String status, boolean notify) {
        if (!"expired".equals(status)) {
            return;
        }
        pending.add(() -> {
            discard(downloadId);
            if (notify && listener != null) {
                listener.onProgress(downloadId, STATUS_REMOVED, 0, (int) downloadId, 0, 0, 0, 1);
            }
        });
    }

    /**
     * Stages removing a download with its files. source names the screen that asked for it; the
     * caller updates its own list, so the listener is not told.
     */
    public synchronized void remove(long downloadId, String source) {
        pending.add(() -> discard(downloadId));
    }

    /** Carries out the staged changes in the order they were made. */
    public synchronized void commit() {
        for (Runnable change : pending) {
            change.run();
        }
        pending.clear();
    }

    /**
     * Queues one file of an episode's download: the video (kind 1) puts the episode's entry in the
     * queue (900) with its name and quality; every file (video, thumbnail, captions) is recorded
     * with its URL and target path, so the transfer (FetchService) fetches it and a removal deletes it. Returns
     * the download id (the episode id), or -1 when the request has no URL.
     */
    public synchronized long enqueue(DownloadRequest request) {
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return -1;
        }
        String id = String.valueOf(request.getEpisodeId());
        JSONObject entry = preferences.getEntry(id);
        try {
            // The video starts the episode's entry afresh; its thumbnail and captions follow it.
            if (entry == null || request.getKind() == 1) {
                entry = new JSONObject();
                entry.put("status", STATUS_QUEUED);
                entry.put("progress", 0);
                entry.put("queued_at", System.currentTimeMillis());
                entry.put("files", new JSONArray());
                entry.put("requests", new JSONArray());
            }
            if (!entry.has("requests")) {
                entry.put("requests", new JSONArray());
            }
            if (!entry.has("files")) {
                entry.put("files", new JSONArray());
            }
            if (request.getKind() == 1) {
                entry.put("name", request.getEpisodeName());
                entry.put("quality", request.getQuality());
                entry.put("third_party", request.isThirdParty());
                entry.put("language", request.getDeviceInfo());
                entry.put("telemetry_name", request.getTelemetryName());
            }
            String path = new File(request.getDirPath(), request.getFileName()).getAbsolutePath();
            JSONObject file = new JSONObject();
            file.put("url", request.getUrl());
            file.put("path", path);
            file.put("kind", request.getKind());
            entry.getJSONArray("requests").put(file);
            entry.getJSONArray("files").put(path);
        } catch (JSONException e) {
            return -1;
        }
        preferences.putEntry(id, entry);
        FetchService.start(context);
        return request.getEpisodeId();
    }

    /**
     * Pauses a queued or running download (status 902); source names the screen that asked. The
     * listener hears the new status.
     */
    public synchronized void pauseDownload(long downloadId, String source) {
        setStatus(downloadId, STATUS_PAUSED, STATUS_QUEUED, STATUS_DOWNLOADING);
    }

    /** Puts a paused download back in the queue (900); source names the screen that asked. */
    public synchronized void resumeDownload(long downloadId, String source) {
        setStatus(downloadId, STATUS_QUEUED, STATUS_PAUSED, STATUS_QUEUED);
        FetchService.start(context);
    }

    /** Same as pauseDownload. */
    public void pause(long downloadId, String source) {
        pauseDownload(downloadId, source);
    }

    /** Same as resumeDownload. */
    public void resume(long downloadId, String source) {
        resumeDownload(downloadId, source);
    }

    /** Tells the listener, on the main thread, of a transfer's status and share done. */
    void notifyListener(long downloadId, int status, int percent, long bytesDone, long totalBytes) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            ProgressListener current;
            synchronized (this) {
                current = listener;
            }
            if (current != null) {
                current.onProgress(downloadId, status, percent, (int) downloadId, bytesDone, totalBytes, 0, 1);
            }
        });
    }

    /** The screen is done with its batch of changes: carries out the staged ones. */
    public void release() {
        commit();
    }

    /** Same as release, after a pause or resume. */
    public void finish() {
        commit();
    }

    /** Same as release, after enqueueing an episode's files. */
    public void processQueue() {
        commit();
    }

    /** Moves an entry whose status is one of "from" to status "to" and tells the listener. */
    private void setStatus(long downloadId, int to, int... from) {
        JSONObject entry = preferences.getEntry(String.valueOf(downloadId));
        if (entry == null) {
            return;
        }
        int status = entry.optInt("status", DownloadPreferences.STATUS_UNKNOWN);
        for (int allowed : from) {
            if (status == allowed) {
                try {
                    entry.put("status", to);
                } catch (JSONException e) {
                    return;
                }
                preferences.putEntry(String.valueOf(downloadId), entry);
                if (listener != null) {
                    listener.onProgress(downloadId, to, entry.optInt("progress", 0), (int) downloadId, 0, 0, 0, 1);
                }
                return;
            }
        }
    }

    private void discard(long downloadId) {
        String id = String.valueOf(downloadId);
        JSONObject entry = preferences.getEntry(id);
        if (entry == null) {
            return;
        }
        JSONArray files = entry.optJSONArray("files");
        if (files != null) {
            for (int i = 0; i < files.length(); i++) {
                new File(files.optString(i)).delete();
            }
        }
        preferences.removeEntry(id);
    }
}
