package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.database.SQLException;

import java.util.HashMap;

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

    // The names the older player screens (episode, clip, player base) call the store by.

    public DownloadDatabase load() throws SQLException {
        return open();
    }

    public HashMap<String, String> getDownloadInfo(DownloadManager downloadManager, String episodeId) {
        return getDownloadDetails(downloadManager, episodeId);
    }

    public int getDownloadState(DownloadManager downloadManager, String episodeId) {
        return getDownloadStatus(downloadManager, episodeId);
    }

    public void updateLike(String episodeId, String isLiked, String likeCount) {
        updateLikes(episodeId, isLiked, likeCount);
    }

    public void updateComments(String episodeId, String commentsCount) {
        updateCommentsCount(episodeId, commentsCount);
    }

    public void saveComments(String episodeId, String commentsCount) {
        updateCommentsCount(episodeId, commentsCount);
    }

    public void updateWatchlist(String episodeId, String addToWatchlist) {
        setAddToWatchlist(episodeId, addToWatchlist);
    }

    public void updateWatchlistStatus(String episodeId, String addToWatchlist) {
        setAddToWatchlist(episodeId, addToWatchlist);
    }

    /**
     * The older screens record a download with 18 values: no separate resolution, the chosen
     * quality standing in the 16th place. It is stored as the resolution too.
     */
    public long insertDownload(String download_file_name, String episode_id, String episode_name,
            String episode_duration, String episode_description, String episode_image_url,
            String episode_url, String caption_list, String downloadIdsArray, String watched_duration,
            String is_liked, String add_to_watchlist, String like_count, String comments_count,
            String shorten_token, String quality, String stored_type, String en_episode_name) {
        return insertDownload(download_file_name, episode_id, episode_name, episode_duration,
                episode_description, episode_image_url, episode_url, caption_list, downloadIdsArray,
                watched_duration, is_liked, add_to_watchlist, like_count, comments_count, shorten_token,
                quality, stored_type, en_episode_name, quality);
    }

    public long saveDownload(String download_file_name, String episode_id, String episode_name,
            String episode_duration, String episode_description, String episode_image_url,
            String episode_url, String caption_list, String downloadIdsArray, String watched_duration,
            String is_liked, String add_to_watchlist, String like_count, String comments_count,
            String shorten_token, String quality, String stored_type, String en_episode_name) {
        return insertDownload(download_file_name, episode_id, episode_name, episode_duration,
                episode_description, episode_image_url, episode_url, caption_list, downloadIdsArray,
                watched_duration, is_liked, add_to_watchlist, like_count, comments_count, shorten_token,
                quality, stored_type, en_episode_name);
    }
}
