package unnamed;

import android.content.Context;
import android.database.SQLException;

/**
 * The app's SQLite store of API responses and downloads. AnalyticsTracker holds the store; this
 * class adds the names the screens call it by.
 */
public class DownloadDatabase extends AnalyticsTracker {

    public DownloadDatabase(Context context) {
        super(context);
    }

    @Override
    public DownloadDatabase open() throws SQLException {
        super.open();
        return this;
    }

    public DownloadDatabase openDatabase() throws SQLException {
        return open();
    }

    public void closeDatabase() {
        close();
    }

    /** Stores the latest response for key, replacing the one stored before. */
    public long insertApiResponse(String key, String response) {
        return cacheApiResponse(key, response);
    }

    public long putValue(String key, String response) {
        return cacheApiResponse(key, response);
    }
}
