package videodownloadmanager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved state of the app's own downloads, one entry per download id (the episode id): its status
 * code (900 queued, 901 downloading, 902 paused, 903 done, 904 failed), the share done in percent
 * and the files written for it. Kept in a private preferences file so it outlives the process;
 * DownloadActions changes it.
 */
public class DownloadPreferences {

    /** Status of an id with no entry, the code the callers treat as "no such download". */
    static final int STATUS_UNKNOWN = -900;

    /** Key of the Wi-Fi-only setting, kept beside the entries (whose keys are numeric ids). */
    private static final String KEY_WIFI_ONLY = "wifi_only";

    private static DownloadPreferences instance;

    private final SharedPreferences store;

    private DownloadPreferences(Context context) {
        store = context.getApplicationContext().getSharedPreferences("video_download_manager", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadPreferences(context);
        }
        return instance;
    }

    /**
     * Status code of the download, or -900 when there is none.
     */
    public int getStatus(long downloadId) {
        JSONObject entry = getEntry(String.valueOf(downloadId));
        return entry == null ? STATUS_UNKNOWN : entry.optInt("status", STATUS_UNKNOWN);
    }

    /**
     * Maps each given id that has a download to {id, status code, percent done}; ids without one
     * are left out.
     */
    public Map<String, Object[]> getDownloadStatuses(List<String> downloadIds) {
        Map<String, Object[]> statuses = new HashMap<>();
        for (String downloadId : downloadIds) {
            JSONObject entry = getEntry(downloadId);
            if (entry != null) {
                statuses.put(downloadId, new Object[]{downloadId,
                        entry.optInt("status", STATUS_UNKNOWN), entry.optInt("progress", 0)});
            }
        }
        return statuses;
    }

    /** Same as getStatus: the download's status code, or -900 when there is none. */
    public int getDownloadState(long downloadId) {
        return getStatus(downloadId);
    }

    /** Whether downloads wait for Wi-Fi (the user's setting; off until set). */
    public boolean isWifiOnly() {
        return store.getBoolean(KEY_WIFI_ONLY, false);
    }

    /**
     * Whether a new download is announced as queued rather than as saving: downloads that wait
     * for Wi-Fi sit in the queue first.
     */
    public boolean isQueueMessageEnabled() {
        return isWifiOnly();
    }

    /** Same as isQueueMessageEnabled: new downloads wait in the queue (for Wi-Fi). */
    public boolean isQueueEnabled() {
        return isQueueMessageEnabled();
    }

    /**
     * The download's state code as the download rows show it (900 queued to 904 failed), or -900
     * when there is none; the share done is in getDownloadStatuses.
     */
    public int getDownloadProgress(long downloadId) {
        return getStatus(downloadId);
    }

    /**
     * The share done of the download in percent as text, e.g. "37", or "" when there is none.
     */
    public String getProgress(long downloadId) {
        JSONObject entry = getEntry(String.valueOf(downloadId));
        return entry == null || !entry.has("progress") ? "" : String.valueOf(entry.optInt("progress", 0));
    }

    /**
     * Whether a download is already waiting or running (900 or 901): a new one then waits in the
     * queue behind it.
     */
    public boolean hasActiveDownload() {
        for (String id : getDownloadIds()) {
            int status = getStatus(Long.parseLong(id));
            if (status == 900 || status == 901) {
                return true;
            }
        }
        return false;
    }

    /** The ids of the downloads that have an entry, in id order. */
    java.util.SortedSet<String> getDownloadIds() {
        java.util.SortedSet<String> ids = new java.util.TreeSet<>();
        for (String key : store.getAll().keySet()) {
            if (key.matches("[0-9]+")) {
                ids.add(key);
            }
        }
        return ids;
    }

    void putEntry(String downloadId, JSONObject entry) {
        store.edit().putString(downloadId, entry.toString()).apply();
    }

    /** The saved entry, or null when the id has none (or it cannot be read). */
    JSONObject getEntry(String downloadId) {
        String value = store.getString(downloadId, null);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    void removeEntry(String downloadId) {
        store.edit().remove(downloadId).apply();
    }
}
