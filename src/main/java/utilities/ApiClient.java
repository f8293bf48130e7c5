package utilities;

import android.content.Context;

import com.mellenex.tvfplay.player.model.EpisodeBean;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import customobjects.responces.DefaultResponse;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiCallback;
import utilities.rest.ApiService;

/**
 * The older screens' API session state: the source (the page or campaign that sent the user) that
 * the next requests are made for. A player screen clears it when it opens.
 * <p>
 * It also keeps the player's playback session: an id the player's analytics reports carry, made
 * when first asked for, replaced when the player moves on to another episode (the one before stays
 * readable as the previous session) and ended when the player screen closes. And it runs the older
 * player's like, watchlist, follow and channel-notification toggles against the API, answering the
 * caller's {@link ApiCallback} on the main thread with the response body (or the error message).
 */
public final class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    private String source = "";
    private String sessionId;
    private String previousSessionId = "";

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void setSource(String source) {
        this.source = source == null ? "" : source;
    }

    /** The current playback session's id; a new session starts when there is none. */
    public synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    /** The id of the session before the last rotateSession ("" when there was none). */
    public synchronized String getPreviousSessionId() {
        return previousSessionId;
    }

    /** Starts a new playback session (another episode in the same player); the current one becomes the previous. */
    public synchronized void rotateSession() {
        previousSessionId = sessionId == null ? "" : sessionId;
        sessionId = UUID.randomUUID().toString();
    }

    /** Ends the playback session (the player screen closed): the next getSessionId starts a new one. */
    public synchronized void reset() {
        previousSessionId = sessionId == null ? previousSessionId : sessionId;
        sessionId = null;
    }

    /** Likes the episode, or unlikes it when it is liked (is_liked 1); the answer is a {@link PutLike}. */
    public void toggleLike(Context context, EpisodeBean episode, ApiCallback callback) {
        Map<String, Object> fields = episodeFields(episode);
        fields.put("like", episode.getIsLiked() == 1 ? "0" : "1");
        service(context).putLike(fields).enqueue(new Answer<PutLike>(context, callback));
    }

    /** Puts the episode on the watchlist, or takes it off when it is on (added_to_watchlist 1); the answer is a {@link PutWatchList}. */
    public void toggleWatchlist(Context context, EpisodeBean episode, ApiCallback callback) {
        Map<String, Object> fields = episodeFields(episode);
        fields.put("watchlist", episode.getAddedToWatchList() == 1 ? "0" : "1");
        service(context).updateWatchlist(fields).enqueue(new Answer<PutWatchList>(context, callback));
    }

    /** Follows ("follow") or unfollows ("unfollow") the channel; the answer is a {@link DefaultResponse} (resp_code 201/204). */
    public void toggleFollow(Context context, String action, String categoryId, ApiCallback callback) {
        service(context).checkChannelSubscription(action, categoryId).enqueue(new Answer<DefaultResponse>(context, callback));
    }

    /**
     * Turns the channel's notifications off when they are enabled now, on otherwise; the answer is
     * a {@link DefaultResponse} (resp_code 201/204).
     */
    public void toggleNotification(Context context, boolean enabled, String categoryId, ApiCallback callback) {
        service(context).checkNotification(enabled ? "disable" : "enable", categoryId)
                .enqueue(new Answer<DefaultResponse>(context, callback));
    }

    private static ApiService service(Context context) {
        return utilities.rest.ApiClient.getApiRetrofit(context.getApplicationContext()).create(ApiService.class);
    }

    private static Map<String, Object> episodeFields(EpisodeBean episode) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("category_id", episode.getCategoryId());
        fields.put("series_id", episode.getSeriesId());
        fields.put("season_id", episode.getSeasonId());
        fields.put("episode_id", episode.getId());
        return fields;
    }

    /** Hands a body to onSuccess; an error status or a failed call to onFailure with its message. */
    private static final class Answer<T> implements Callback<T> {
        private final Context context;
        private final ApiCallback callback;

        Answer(Context context, ApiCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful() && response.body() != null) {
                callback.onSuccess(response.body());
            } else {
                callback.onFailure(call, AppUtils.getErrorMessage(context, response));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable error) {
            callback.onFailure(call, error.getMessage());
        }
    }
}
