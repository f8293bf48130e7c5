package videodownloadmanager;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ProgressListener;

/**
 * Changes the app's own downloads. Like a preferences editor, updateStatus and remove only stage
 * a change and commit() carries the staged changes out. One listener, the download screen in
 * front, is told about status changes made with notify set.
 */
public class DownloadActions {

    /** Status code sent to the listener for a download that is gone. */
    private static final int STATUS_REMOVED = 905;

    private static DownloadActions instance;

    private final DownloadPreferences preferences;
    private final List<Runnable> pending = new ArrayList<>();
    private ProgressListener listener;

    private DownloadActions(Context context) {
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
