/*
 * Stores offline-download records and cached API responses in a local SQLite database, and passes
 * analytics calls from its static methods straight to Telemetry. open() must run before the
 * instance methods that use the database field, which stays null until then. getDownloadStatus is
 * the one method that reopens a closed handle itself. The custom_downloader column picks where
 * each row's download state comes from. Rows written by insertDownload or updateDownload (value 1)
 * use DownloadPreferences, and older rows (value 0) use the platform DownloadManager.
 * getDownloadedEpisodes and getDownloadStatus both expire stale entries: they mark them through
 * DownloadActions and delete their rows. deleteDownload removes files either through
 * DownloadActions or through a background FileDeleteTask.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.mellenex.tvfplay.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utilities.AppUtils;
import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

public class AnalyticsTracker {
    /**
     * Owns the connection: close() closes through it, and getDownloadStatus reopens through it.
     */
    private final DownloadDbHelper dbHelper;
    /**
     * Used for the storage directories, the preferences and the DownloadActions and
     * DownloadPreferences singletons.
     */
    private final Context context;
    /**
     * Null until open() runs. Most methods use it without a check, and only isDatabaseOpen and
     * setAddToWatchlist test it first.
     */
    private SQLiteDatabase database;

    public AnalyticsTracker(Context context) {
        this.context = context;
        dbHelper = new DownloadDbHelper(this.context);

    }

    // Telemetry under the names that the view models and player screens call on this class.

    public static void trackApiError(Context context, String label, String eventName, long loadDuration, String componentName,
                                     String crashMessage, int errorCode, String value, String title, String type) {
        // Passes every argument unchanged to Telemetry.logFailure. Each trackEvent overload below
        // does the same, and its parameter list decides which Telemetry method receives the call.
        Telemetry.logFailure(context, label, eventName, loadDuration, componentName, crashMessage, errorCode, value, title, type);
    }

    public static void trackEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                  long loadDuration, String title, String crashLog) {
        Telemetry.logEvent(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog);
    }

    public static void trackEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                  long loadDuration, String title, String crashLog, JSONObject customJson) {
        Telemetry.logEventDelegate(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson);
    }

    /**
     * The only overload that carries referredMeta; it goes to logReferredEvent.
     */
    public static void trackEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                  String referredMeta, long loadDuration, String title, JSONObject extras) {
        Telemetry.logReferredEvent(context, eventLabel, eventName, meta, metaKey, referredMeta, loadDuration, title, extras);
    }

    public static void trackEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                  long loadDuration, String title, String crashLog, JSONObject customJson,
                                  JSONObject sessionJson) {
        Telemetry.logEventSession(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson,
                sessionJson);
    }

    /**
     * Takes raw HashMaps and a timeSpent value instead of JSON objects.
     */
    public static void trackEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                  long loadDuration, String title, HashMap map, HashMap customMap, long timeSpent) {
        Telemetry.logEventMapsSession(context, eventLabel, eventName, meta, metaKey, loadDuration, title, map, customMap,
                timeSpent);
    }

    /**
     * Adds the advertising id and opt values and a referral JSON to the session data.
     */
    public static void trackEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                  long loadDuration, String title, JSONObject extras, JSONObject sessionJson,
                                  String advertisingId, String advertisingOpt, JSONObject referralJson) {
        Telemetry.logEventAdvertising(context, eventLabel, eventName, meta, metaKey, loadDuration, title, extras, sessionJson,
                advertisingId, advertisingOpt, referralJson);
    }

    /**
     * Deletes a downloaded episode's files from the offline folder of each writable storage dir.
     * It removes the plain name, then "a"+name or "a"+name+"vf", then "b<j>"+name or its "vf" form
     * for each j. Each search stops at the first directory that holds a match, and the result of
     * delete() is not checked. Any exception, including a NullPointerException from a null
     * argument, is caught and printed, so the caller gets no sign of failure.
     */
    private void removeDownloadedFiles(String downloadFileName, String downloadIdsArray) {
        try {
            Log.e("dkdkdk", "removeFiles===" + downloadFileName + "==" + downloadIdsArray);
            // A blank file name skips all deletion, including the b-prefixed parts.
            if (!downloadFileName.trim().equals("")) {

                Log.d("dkdkdk", "111111111111111111111111");

                File file1;
                // Only non-null, writable entries are kept, in array order. resolveOfflineFilePath
                // and getDownloadedEpisodes repeat the same filter and index the resulting list
                // with stored_type, so the filters must stay identical.
                File[] internalForlderPath = ColorResolver.getExternalFilesDirs(context, null);
                ArrayList<String> internalStoragePath = new ArrayList<String>();
                for (File file : internalForlderPath) {
                    if (file != null && file.canWrite())
                        internalStoragePath.add(file.getPath());
                }

                for (int i = 0; i < internalStoragePath.size(); i++) {
                    file1 = new File(internalStoragePath.get(i) + "/offline/" + downloadFileName);
                    Log.i("dkdkdk", "file1===" + file1.getAbsolutePath()+ "==" + file1.exists());
                    // The break means at most one copy of the plain name is removed, even when
                    // several directories hold it.
                    if (file1.exists()) {
                        file1.delete();
                        break;
                    }
                }

                for (int i = 0; i < internalStoragePath.size(); i++) {
                    file1 = new File(internalStoragePath.get(i) + "/offline/a" + downloadFileName);
                    Log.i("dkdkdk", "file2.1===" + file1.getAbsolutePath()+ "==" + file1.exists());
                    if (file1.exists()) {
                        file1.delete();
                        break;
                    } else {
                        // The "vf" form is checked only in a directory where the "a" name is
                        // missing.
                        file1 = new File(internalStoragePath.get(i) + "/offline/a" + downloadFileName + "vf");
                        Log.i("dkdkdk", "file2.2===" + file1.getAbsolutePath()+ "==" + file1.exists());
                        if (file1.exists()) {
                            file1.delete();
                            break;
                        }
                    }
                }
                if (!downloadIdsArray.trim().equals("")) {
                    String[] splitDownloadIds = downloadIdsArray.split(",");
                    // Parts are numbered from 0 up to the id count minus 3. Example: "11,12,13,14"
                    // splits into 4, so j takes 0 and 1 and b0<name> and b1<name> are removed.
                    // With 2 ids or fewer, no b-files are touched.
                    for (int j = 0; j < (splitDownloadIds.length - 2); j++) {
                        for (int i = 0; i < internalStoragePath.size(); i++) {
                            file1 = new File(internalStoragePath.get(i) + "/offline/b" + j + downloadFileName);
                            Log.i("dkdkdk", "file3.1===" + file1.getAbsolutePath() + "==" + file1.exists());
                            if (file1.exists()) {
                                file1.delete();
                                break;
                            } else {
                                file1 = new File(internalStoragePath.get(i) + "/offline/b" + j + downloadFileName + "vf");
                                Log.i("dkdkdk", "file3.2===" + file1.getAbsolutePath() + "==" + file1.exists());
                                if (file1.exists()) {
                                    file1.delete();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path of offline/<name> under the writable dir at index storedType, or "" when
     * the index is past the list, storedType is empty or the file is absent. Other non-numeric
     * storedType text throws NumberFormatException. A negative one passes the size check and
     * makes get() throw.
     */
    private String resolveOfflineFilePath(String storedType, String downloadFileName) {
        ArrayList<String> internalStoragePath = new ArrayList<String>();
        File[] internalForlderPath = ColorResolver.getExternalFilesDirs(context, null);
        for (File file : internalForlderPath) {
            if (file != null && file.canWrite())
                internalStoragePath.add(file.getPath());
        }

        if ("".equals(storedType))
            return "";
        int location = Integer.valueOf(storedType);
        if (internalStoragePath.size() > location) {
            File fileCheck1 = new File(internalStoragePath.get(location) + File.separator + "offline" + File.separator + downloadFileName);
            if (fileCheck1.exists())
                return internalStoragePath.get(location) + File.separator + "offline" + File.separator + downloadFileName;
            else
                return "";
        } else {
            return "";
        }
    }

    /**
     * The key column is the primary key, so replace() inserts a row or swaps out the existing row
     * for the same url. It returns the new row id, or -1 on failure.
     */
    public long cacheApiResponse(String url, String datum) {
        ContentValues values = new ContentValues();
        values.put("key", url);
        values.put("value", datum);
        return this.database.replace("api_cache", null, values);
    }

    /**
     * foreign_keys is a per-connection setting, so it is issued again each time open() obtains the
     * database. Returning this lets callers chain open() with the next call.
     */
    public AnalyticsTracker open() throws SQLException {
        this.database = dbHelper.getWritableDatabase();
        database.execSQL("PRAGMA foreign_keys = ON;");
        return this;
    }

    /**
     * Stores the like_count argument in the comments_count column. Every row with the given
     * episode_id changes, and nothing checks that the database is open.
     */
    public void updateCommentsCount(String episodeId, String like_count) {
        ContentValues values = new ContentValues();
        values.put("comments_count", like_count);
        this.database.update("download_history", values, "episode_id=?", new String[]{episodeId});
    }

    /**
     * Changes every row of the episode. getDownloadDetails later reads "" or "null" here as "0".
     */
    public void updateWatchedDuration(String episodeId, String watched_duration) {
        ContentValues values = new ContentValues();
        values.put("watched_duration", watched_duration);
        this.database.update("download_history", values, "episode_id=?", new String[]{episodeId});
    }

    /**
     * Closes through the helper. The same tracker can be opened again with open(), and
     * isDatabaseOpen reports false in between.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the cached value, or "" when no row matches. String.valueOf turns a null url into
     * the text "null", so that key is looked up.
     */
    public String getApiCache(String url) {
        String datum = "";
        Cursor cursor = this.database.rawQuery("SELECT value FROM api_cache WHERE key=?",
                new String[]{String.valueOf(url)});
        if (cursor != null && cursor.moveToFirst()) {
            datum = cursor.getString(0);
        }
        cursor.close();
        return datum;
    }

    public void setAddToWatchlist(String episodeId, String add_to_watchlist) {
        ContentValues values = new ContentValues();
        values.put("add_to_watchlist", add_to_watchlist);
        // Skipped silently when open() has not run or close() has, unlike the other update
        // methods.
        if (isDatabaseOpen())
            this.database.update("download_history", values, "episode_id=?", new String[]{episodeId});
    }

    /**
     * Reads the first matching row. String.valueOf turns an SQL NULL into the text "null", and no
     * row gives "".
     */
    public String getResolution(String episodeId) {
        String resolution = "";
        Cursor cursor = this.database.query("download_history", new String[]{"resolution"},
                "episode_id = ?", new String[]{episodeId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                resolution = String.valueOf(cursor.getString(0));
            }
            cursor.close();
        }
        return resolution;
    }

    /**
     * Always adds a new row. episode_id has no unique constraint, so calling this twice for one
     * episode leaves two rows, and getDownloadStatus reads the newest by _id. custom_downloader is
     * fixed to 1, so status comes from DownloadPreferences. download_status keeps its 'SUCCESSFUL'
     * default, which getDownloadDetails filters on. Returns the row id, or -1 when the insert
     * fails.
     */
    public long insertDownload(String download_file_name, String episode_id, String episode_name,
            String episode_duration, String episode_description, String episode_image_url,
            String episode_url, String caption_list, String downloadIdsArray, String watched_duration,
            String is_liked, String add_to_watchlist, String like_count, String comments_count,
            String shorten_token, String episode_size, String stored_type, String en_episode_name, String resolution) {
        ContentValues values = new ContentValues();
        values.put("download_id", 0);
        values.put("download_file_name", download_file_name);
        values.put("episode_id", episode_id);
        values.put("episode_name", episode_name);
        values.put("episode_duration", episode_duration);
        values.put("episode_description", episode_description);
        values.put("episode_image_url", episode_image_url);
        values.put("episode_url", episode_url);
        values.put("caption_list", caption_list);
        values.put("download_ids_array", downloadIdsArray);
        values.put("watched_duration", watched_duration);
        values.put("is_liked", is_liked);
        values.put("add_to_watchlist", add_to_watchlist);
        values.put("like_count", like_count);
        values.put("comments_count", comments_count);
        values.put("shorten_token", shorten_token);
        values.put("episode_size", episode_size);
        values.put("stored_type", stored_type);
        values.put("custom_downloader", 1);

        // expire_time starts the idle window. getDownloadStatus and buildSavedVideos expire a row
        // whose status is 902 once it is more days old than the download_idle_days setting.
        long mil = System.currentTimeMillis();
        values.put("expire_time", ""+mil);
        values.put("en_episode_name", en_episode_name);
        values.put("resolution", resolution);

        return this.database.insert("download_history", null, values);
    }

    public boolean isDatabaseOpen() {
        if (database == null)
            return false;
        else
            return database.isOpen();
    }

    /**
     * Returns an empty map unless a row for the episode has download_status 'SUCCESSFUL' and
     * getDownloadStatus reports 903. file_path comes from resolveOfflineFilePath and is "" when
     * the file is absent or stored_type is empty or out of range. getDownloadStatus may also
     * expire the download, deleting its row and returning -900, which leaves the map empty.
     */
    public HashMap<String, String> getDownloadDetails(DownloadManager downloadManager, String epiosdeId) {
        HashMap<String, String> map = new HashMap<String, String>();

        String query = "SELECT * FROM download_history WHERE episode_id=? AND download_status='SUCCESSFUL'";

        Cursor cursor = database.rawQuery(query, new String[]{epiosdeId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int status = getDownloadStatus(downloadManager, epiosdeId);
                if (status == 903) {
                    // getting path
                    String filePath = resolveOfflineFilePath(cursor.getString(cursor.getColumnIndex("stored_type")),
                            cursor.getString(cursor.getColumnIndex("download_file_name")));

                    map.put("download_file_name", cursor.getString(cursor.getColumnIndex("download_file_name")));
                    map.put("caption_list", cursor.getString(cursor.getColumnIndex("caption_list")));
                    map.put("file_path", filePath);
                    map.put("episode_duration", cursor.getString(cursor.getColumnIndex("episode_duration")));
                    String watchedDuration = cursor.getString(cursor.getColumnIndex("watched_duration"));
                    // Stored text "null" in any case, or "", becomes "0".
                    map.put("watched_duration", watchedDuration.equalsIgnoreCase("null") || watchedDuration.equals("") ? "0" : watchedDuration);
                }
            }
            if (!cursor.isClosed())
                cursor.close();
        }
        return map;
    }

    /**
     * Lists downloads from rows with custom_downloader = 1, newest first by _id, after
     * buildSavedVideos has filtered and filled them in. Rows for the platform downloader are not
     * returned.
     */
    public ArrayList<FeedItem> getDownloadedEpisodes(Object obj, DownloadManager downloadManager) {
        ArrayList<FeedItem> listOrder = new ArrayList<FeedItem>();
        ArrayList<FeedItem> temp = new ArrayList<FeedItem>();
        ArrayList<String> episodeIds = new ArrayList<>();
        File[] internalForlderPath = ColorResolver.getExternalFilesDirs(context, null);
        ArrayList<String> internalStoragePath = new ArrayList<String>();
        for (File itemPath : internalForlderPath) {
            if (itemPath != null && itemPath.canWrite())
                internalStoragePath.add(itemPath.getPath());
        }

        // The column order in this projection fixes the cursor indexes passed to FeedItem below,
        // so adding or moving a column means renumbering them. Index 19 (custom_downloader) is not
        // passed on, because the filter already pins it to 1.
        Cursor cursor = database.query("download_history", new String[]{"_id", "download_id", "download_file_name",
                "episode_id", "episode_name", "episode_duration", "episode_description", "episode_image_url",
                "episode_url", "caption_list", "download_ids_array", "watched_duration", "is_liked",
                "add_to_watchlist", "like_count", "comments_count", "shorten_token", "episode_size",
                "stored_type", "custom_downloader", "expire_time", "en_episode_name", "resolution"},
                "custom_downloader= 1", null, null, null, "_id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FeedItem temp2 = null;
                // An empty expire_time becomes 9223372036854775806 (Long.MAX_VALUE minus 1). The
                // current time minus that is negative, so diffDays in buildSavedVideos cannot
                // exceed idle_days and such a row is not expired there. buildSavedVideos and
                // updateDownload treat getImageUrl as episode_id and getDescription as
                // download_file_name.
                temp2 = new FeedItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), "", -1, cursor.getString(9), cursor.getString(10),
                        cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),
                        cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18),
                        false, 0,
                        (cursor.getString(20).equals("")) ? 9223372036854775806L : Long.parseLong(cursor.getString(20)),
                        1, cursor.getString(21), cursor.getString(22));
                temp.add(temp2);
                // Ids are collected in the same order, so all statuses come back from one
                // DownloadPreferences call.
                episodeIds.add(cursor.getString(3));

            } while (cursor.moveToNext());
        }
        cursor.close();

        listOrder.addAll(buildSavedVideos(internalStoragePath, temp, episodeIds));
        return listOrder;
    }

    /**
     * Keeps only items for which DownloadPreferences returns a status array, keyed by getImageUrl
     * and read as [1] status code and [2] position. Items with status 902 that are older than
     * idle_days are expired, their rows are deleted and they are left out. The rest get progress,
     * position, offline path (setGenre) and a file-present flag (setExpanded), and are returned in
     * input order.
     */
    private ArrayList<FeedItem> buildSavedVideos(ArrayList<String> internalStoragePath, ArrayList<FeedItem> temp, ArrayList<String> episodeIds) {

        Map<?, ?> downloadIdStatus = DownloadPreferences.getInstance(context).getDownloadStatuses(episodeIds);
        ArrayList<FeedItem> savedVideos = new ArrayList<>();
        long timeInMilliseconds = System.currentTimeMillis();
        // Idle limit in days, read from the setting preferences with a default of 14.
        int idle_days = AppUtils.getPrefInt(context, context.getString(R.string.setting),
                context.getString(R.string.download_idle_days), 14);
        Log.e("mystatuswq","1============" + timeInMilliseconds+"/"+idle_days+"/"+temp.size());

        for (FeedItem feedItem : temp) {
            Object[] statusArray = (Object[]) downloadIdStatus.get(feedItem.getImageUrl());
            if (statusArray != null) {
                // A day is 86,400,000 ms, and integer division rounds down. A row stamped 14.9
                // days ago gives 14, which is not above the default 14, so it is kept until day
                // 15. Expiry also needs status 902, so downloads in other states are kept whatever
                // their age.
                long diffDays = (timeInMilliseconds - feedItem.getTimestamp()) / (24 * 60 * 60 * 1000);
                Log.e("mystatuswq","2============" + statusArray[1].toString()+"/"+diffDays);
                if (Integer.parseInt(statusArray[1].toString()) == 902 && diffDays > idle_days) {
                    Log.e("mystatuswq","3============" + statusArray[1].toString()+"/"+diffDays);

                    DownloadActions downloadActions = DownloadActions.getInstance(context);
                    // Both the DownloadActions entry and the table rows for the episode are
                    // removed, and the episode id must parse as a long here.
                    downloadActions.updateStatus(Long.parseLong(feedItem.getImageUrl()), "expired", false);
                    downloadActions.commit();
                    database.delete("download_history", "episode_id = ?", new String[]{feedItem.getImageUrl()});
                }
                else {
                    boolean isFileExist = true;
                    String offlinePath = "";
                    // getBadge holds stored_type, which must be decimal text. An empty or
                    // non-numeric value throws NumberFormatException out of this method.
                    int stored_type = Integer.valueOf(feedItem.getBadge());
                    // When the index is past the writable-dir list, offlinePath stays "" and
                    // isFileExist stays true.
                    if (internalStoragePath.size() > stored_type) {
                        offlinePath = internalStoragePath.get(stored_type) + File.separator +
                                "offline" + File.separator + feedItem.getDescription();
                        // Only status 903 leads to a disk check; items in other states count as
                        // present.
                        if (Integer.parseInt(statusArray[1].toString()) == 903) {
                            isFileExist = new File(offlinePath).exists();
                        } else {
                            isFileExist = true;
                        }
                    }
                    // Status array elements are parsed from their string form, so they must be
                    // decimal integers.
                    feedItem.setProgress(Integer.parseInt(statusArray[1].toString()));
                    feedItem.setPosition(Integer.parseInt(statusArray[2].toString()));
                    feedItem.setGenre(offlinePath);
                    feedItem.setExpanded(isFileExist);
                    savedVideos.add(feedItem);
                }
            }
        }
        Log.i("kdkdkd", "savedVideos2========"+ savedVideos.size());
        return savedVideos;
    }

    /**
     * Returns 903 for a finished platform download and 912 for one still in progress, otherwise
     * -900. For custom_downloader rows it returns DownloadPreferences.getStatus as is, and 902 is
     * the status that can expire. It reads the newest row for the episode by _id.
     */
    public int getDownloadStatus(DownloadManager downloadManager, String episodeId) {

        int status = -900;
        DownloadPreferences downloadPreferences;

        // Reopens through the helper when the handle is closed, but database must already be
        // non-null, so open() must have run once.
        if (!(database.isOpen())) {
            if (dbHelper != null)
                database = dbHelper.getWritableDatabase();
        }
        Cursor cursor = database.query("download_history", new String[]{"download_id", "episode_id", "custom_downloader", "expire_time"}, "episode_id = ?", new String[]{episodeId}, null, null, "_id DESC");
        long downloadId = 0L;
        int customDownloader = 0;
        String expire_time = "";
        // With no row, downloadId and customDownloader stay 0, so the DownloadManager branch runs
        // and queries id 0.
        if (cursor != null && cursor.moveToFirst()) {
            downloadId = Long.parseLong(cursor.getString(0));
            customDownloader = cursor.getInt(2);
            expire_time = cursor.getString(3);
        }
        cursor.close();
        Log.i("mystatuswq", "1============" + downloadId+"/"+customDownloader+"/"+expire_time);
        if (customDownloader == 1) {

            long timeInMilliseconds = System.currentTimeMillis();

            int idle_days = AppUtils.getPrefInt(context, context.getString(R.string.setting),
                    context.getString(R.string.download_idle_days), 14);
            Log.i("mystatuswq", "2============" + timeInMilliseconds+"/"+idle_days);

            downloadPreferences = DownloadPreferences.getInstance(context);
            // episodeId, not download_id, is the key for DownloadPreferences and DownloadActions,
            // so it must parse as a long.
            status = downloadPreferences.getStatus(Long.parseLong(episodeId));
            // An empty expire_time skips the age check, and the stored status is returned
            // unchanged.
            if (!expire_time.equals("")) {
                long diffDays = (timeInMilliseconds - Long.parseLong(expire_time)) / (24 * 60 * 60 * 1000);
                Log.i("mystatuswq", "3============" + status+"/"+diffDays);
                // Example with the default of 14: status 902 and an expire_time 20 days old give
                // diffDays 20 > 14. The download is marked expired, every row for the episode is
                // deleted and -900 is returned.
                if (status == 902 && diffDays > idle_days) {
                    Log.i("mystatuswq", "4============" + status+"/"+diffDays);

                    DownloadActions downloadActions = DownloadActions.getInstance(context);
                    downloadActions.updateStatus(Long.parseLong(episodeId), "expired", false);
                    downloadActions.commit();
                    database.delete("download_history", "episode_id = ?", new String[]{episodeId});
                    return -900;
                }
            }
            return status;
        } else {
            // With a null DownloadManager the result stays -900.
            if (downloadManager != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                StringBuilder menuArray = null;
                try {
                    menuArray = new StringBuilder();

                    // The state of every returned row is appended to one builder, and the builder
                    // is then ranked as a whole.
                    Cursor cursor1 = downloadManager.query(query);

                    if (cursor1 != null) {
                        if (cursor1.moveToFirst())
                            do {
                                int statusCode = cursor1.getInt(cursor1.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                switch (statusCode) {
                                    case DownloadManager.STATUS_PAUSED:
                                        menuArray.append("PAUSED");
                                        break;
                                    case DownloadManager.STATUS_PENDING:
                                        menuArray.append("PENDING");
                                        break;
                                    case DownloadManager.STATUS_RUNNING:
                                        menuArray.append("RUNNING");
                                        break;
                                    case DownloadManager.STATUS_SUCCESSFUL:
                                        menuArray.append("SUCCESSFUL");
                                        break;
                                    case DownloadManager.STATUS_FAILED:
                                        menuArray.append("FAILED");
                                        break;
                                }
                            } while (cursor1.moveToNext());
                        cursor1.close();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // SUCCESSFUL outranks RUNNING, then PAUSED, then PENDING. FAILED alone, or an
                // empty builder, leaves -900.
                Log.i("flow200122", "downloadStatusArray===========" + menuArray);
                // 903: downloaded, 912: still in progress, otherwise -900
                if (menuArray.toString().contains("SUCCESSFUL"))
                    status = 903;
                else if (menuArray.toString().contains("RUNNING"))
                    status = 912;
                else if (menuArray.toString().contains("PAUSED"))
                    status = 912;
                else if (menuArray.toString().contains("PENDING"))
                    status = 912;
            }
        }
        return status;
    }

    /**
     * Works on the first row the query returns for the episode. For custom_downloader 1 the
     * removal goes through DownloadActions with name. For 0 the files are deleted in the
     * background using download_file_name and download_ids_array, and any other value deletes only
     * the row. Other rows with the same episode_id stay.
     */
    public void deleteDownload(String episodeId, String name) {

        Cursor cursor = database.query("download_history", new String[]{"_id", "episode_id", "download_file_name",
                        "download_ids_array", "custom_downloader"}, "episode_id = ?", new String[]{episodeId},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(4) == 1) {
                    DownloadActions downloadActions = DownloadActions.getInstance(context);
                    downloadActions.remove(Long.parseLong(episodeId), name);
                    downloadActions.commit();
                } else if (cursor.getInt(4) == 0) {
                    deleteFilesAsync(cursor.getInt(0), cursor.getString(2), cursor.getString(3));
                }
                // The row is deleted at once, before the background file deletion finishes.
                database.delete("download_history", "_id = " + cursor.getInt(0), null);
            }
        }
        cursor.close();
    }

    /**
     * Runs on AsyncTask's shared thread pool, so several deletions may run at the same time. A
     * scheduling error is caught and printed, and the caller still deletes the row.
     */
    private void deleteFilesAsync(long mId, String downloadFileName, String downloadIds) {
        try {
            FileDeleteTask fileDeleteTask = new FileDeleteTask(downloadFileName, downloadIds);
            fileDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets is_liked and like_count together on every row with the episode id.
     */
    public void updateLikes(String episodeId, String isLiked, String likeCount) {
        ContentValues values = new ContentValues();
        values.put("is_liked", isLiked);
        values.put("like_count", likeCount);
        this.database.update("download_history", values, "episode_id=?", new String[]{episodeId});
    }

    /**
     * Overwrites every column of the rows whose episode_id equals item.getImageUrl(). The FeedItem
     * getters' names differ from the columns: getDescription fills download_file_name,
     * getBadgeColor fills episode_size and getTag fills resolution. download_id is reset to 0,
     * custom_downloader to 1 and expire_time to now, so the idle window starts over. No row is
     * created when none matches.
     */
    public void updateDownload(FeedItem item, String storedType) {
        ContentValues values = new ContentValues();
        values.put("download_id", 0);
        values.put("download_file_name", item.getDescription());
        values.put("episode_id", item.getImageUrl());
        values.put("episode_name", item.getThumbnailUrl());
        values.put("episode_duration", item.getVideoUrl());
        values.put("episode_description", item.getShareUrl());
        values.put("episode_image_url", item.getPublishedDate());
        values.put("episode_url", item.getCategory());
        values.put("caption_list", item.getChannelName());
        values.put("download_ids_array", item.getChannelLogo());
        values.put("watched_duration", item.getContentId());
        values.put("is_liked", item.getTitleLabel());
        values.put("add_to_watchlist", item.getStatusLabel());
        values.put("like_count", item.getSubtitleLabel());
        values.put("comments_count", item.getFooterLabel());
        values.put("shorten_token", item.getBadgeIcon());
        values.put("episode_size", item.getBadgeColor());
        values.put("stored_type", storedType);
        values.put("custom_downloader", 1);

        long mil = System.currentTimeMillis();
        values.put("expire_time", ""+mil);
        values.put("en_episode_name", item.getHeadline());
        values.put("resolution", item.getTag());

        this.database.update("download_history", values, "episode_id=?", new String[]{item.getImageUrl()});
    }

    /**
     * doInBackground ignores its varargs, so the constructor stores the file name and id list in
     * fields. As a non-static inner class, the task calls the outer tracker's
     * removeDownloadedFiles, which uses that tracker's context.
     */
    private class FileDeleteTask extends AsyncTask<String, Void, Void> {
        String fileName, downloadIds;

        public FileDeleteTask(String fileName, String downloadIds) {
            this.fileName = fileName;
            this.downloadIds = downloadIds;
        }

        @Override
        protected Void doInBackground(String... strings) {
            removeDownloadedFiles(fileName, downloadIds);
            return null;
        }
    }

    /**
     * onCreate builds the full version-12 schema in one step. onUpgrade runs each step above
     * oldVersion in order, so an older file gains the same download_history columns, though in a
     * different order. Reads here use column names or explicit projections. A schema change needs
     * a higher version here and a new block at the end of onUpgrade.
     */
    static class DownloadDbHelper extends SQLiteOpenHelper {
        DownloadDbHelper(Context context) {
            // No cursor factory is given, and the version number drives onUpgrade.
            super(context, "TVFPLAY", null, 12);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE api_cache( " + "key TEXT PRIMARY KEY, value TEXT DEFAULT '');");
            db.execSQL("CREATE TABLE download_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "download_id INTEGER, download_file_name TEXT DEFAULT '', episode_id TEXT DEFAULT '-1', " +
                    "episode_name TEXT DEFAULT '', episode_duration TEXT DEFAULT '', episode_description TEXT DEFAULT '', " +
                    "episode_image_url TEXT DEFAULT '', episode_url TEXT DEFAULT '', download_ids_array TEXT DEFAULT '', " +
                    "caption_list TEXT DEFAULT '', file_path TEXT DEFAULT '', download_status TEXT DEFAULT 'SUCCESSFUL', " +
                    "watched_duration TEXT DEFAULT '', is_liked TEXT DEFAULT '', add_to_watchlist TEXT DEFAULT '', " +
                    "like_count TEXT DEFAULT '', comments_count TEXT DEFAULT '', shorten_token TEXT DEFAULT '', " +
                    "episode_size TEXT DEFAULT '', stored_type TEXT DEFAULT '',custom_downloader INTEGER DEFAULT 0," +
                    "expire_time TEXT DEFAULT '',en_episode_name TEXT DEFAULT '',resolution TEXT DEFAULT '')");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                db.execSQL("CREATE TABLE download_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "download_id INTEGER, episode_id TEXT DEFAULT '-1', episode_name TEXT DEFAULT '', " +
                        "episode_duration TEXT DEFAULT '', episode_description TEXT DEFAULT '', " +
                        "episode_image_url TEXT DEFAULT '', episode_url TEXT DEFAULT '');");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE download_history ADD COLUMN caption_list TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE download_history ADD COLUMN download_file_name TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE download_history ADD COLUMN download_ids_array TEXT DEFAULT ''");
                // Copies each row's single download_id into download_ids_array. Those rows end up
                // with a one-element id list, which the b-file loop in removeDownloadedFiles
                // skips.
                db.execSQL("UPDATE download_history SET download_ids_array = download_id");
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE download_history ADD COLUMN expire_time TEXT DEFAULT ''");
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE download_history ADD COLUMN file_path TEXT DEFAULT ''");
                // Backfills file_path as "/offline/" followed by the file name.
                db.execSQL("UPDATE download_history SET file_path='/offline/' || download_file_name");
                // Existing rows get 'SUCCESSFUL', which getDownloadDetails requires.
                db.execSQL("ALTER TABLE download_history ADD COLUMN download_status TEXT DEFAULT 'SUCCESSFUL'");
            }
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE download_history ADD COLUMN watched_duration TEXT DEFAULT ''");
            }
            if (oldVersion < 7) {
                db.execSQL("ALTER TABLE download_history ADD COLUMN is_liked TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE download_history ADD COLUMN add_to_watchlist TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE download_history ADD COLUMN like_count TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE download_history ADD COLUMN comments_count TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE download_history ADD COLUMN shorten_token TEXT DEFAULT ''");
            }
            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE download_history ADD COLUMN episode_size TEXT DEFAULT ''");
            }
            if (oldVersion < 9) {
                db.execSQL("ALTER TABLE download_history ADD COLUMN stored_type TEXT DEFAULT ''");
            }
            if (oldVersion < 10) {
                // Rows from before this step get 0, so getDownloadStatus and deleteDownload treat
                // them as platform-downloader rows.
                db.execSQL("ALTER TABLE download_history ADD COLUMN custom_downloader INTEGER DEFAULT 0");
            }
            if (oldVersion < 11) {
                db.execSQL("ALTER TABLE download_history ADD COLUMN en_episode_name TEXT DEFAULT ''");
            }
            if (oldVersion < 12) {
                db.execSQL("ALTER TABLE download_history ADD COLUMN resolution TEXT DEFAULT ''");
            }
        }

    }
}
