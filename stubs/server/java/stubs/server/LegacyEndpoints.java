// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static stubs.server.BrowseEndpoints.inWatchlist;
import static stubs.server.BrowseEndpoints.liked;
import static stubs.server.BrowseEndpoints.likes;
import static stubs.server.BrowseEndpoints.telemetry;
import static stubs.server.BrowseEndpoints.watched;
import static stubs.server.StartEndpoints.num;
import static stubs.server.StartEndpoints.text;

/**
 * What the older (third-party, YouTube) episode screen calls: the older episode API's episode with
 * its next episode, its form POSTs of likes and watched durations (the same stores as the PUTs of
 * SavedEndpoints) and of comment counts. Push-notification reads are NotificationEndpoints'.
 */
final class LegacyEndpoints {

    private final Catalogue catalogue;
    private final Users users;
    private final SavedEndpoints saved;
    /** Comment ids per episode that the app reported added (and not removed since). */
    private final Map<String, Set<String>> comments = new HashMap<>();

    LegacyEndpoints(Catalogue catalogue, Users users) {
        this.catalogue = catalogue;
        this.users = users;
        this.saved = new SavedEndpoints(catalogue, users);
    }

    void register(Router router) {
        router.get("/v2/api/v2/episode/{category_id}/{series_id}/{season_id}/{episode_id}", this::episode);
        router.post("/v2/api/like/episode/season", saved::putLike);
        router.post("/v2/api/episode/duration", saved::episodeDuration);
        router.post("/v2/api/comment/episode/season", this::comment);
    }

    /**
     * GET episode/{category}/{series}/{season}/{episode}, read by the YouTube screen, the cast
     * screen and My downloads: {status, name (the series'; the cast item's title), the ids and
     * episode at the top level, data {update_app, episode}}; the episode has id, name,
     * description, category_id, series_id, third_party, aspect_small_url, aspect_medium_url,
     * aspect_large_url, encrypted_video_files (the download renditions), empty Brightcove ids,
     * third_party_id (the YouTube video), video_duration "HH:MM:SS", watched_duration, is_liked,
     * likes, comments, added_to_watchlist, mapping_url, uploaded_at, shorten_token, season_id,
     * series_name, rank, is_extras, channel_logo_url, telemetry_data, pilot ({}: no ad) and
     * next_episode (the next of its series, or {}). Signed out: resp_code 401 with episode
     * {episode_id, telemetry_data}; geo-blocked: resp_code 405 with the episode.
     */
    private Reply episode(Request request) {
        JsonObject e = catalogue.find("episodes", "id", request.pathParam("episode_id"));
        if (e == null || !text(e, "season_id").equals(request.pathParam("season_id"))
                || !text(e, "series_id").equals(request.pathParam("series_id"))) {
            return Reply.refused(404, "No such episode.");
        }
        User user = request.session().user();
        if (user == null) {
            JsonObject body = Reply.failureEnvelope(401, "Sign in to watch this video.");
            JsonObject stub = new JsonObject();
            stub.addProperty("episode_id", text(e, "id"));
            stub.add("telemetry_data", telemetry(e));
            body.add("episode", stub);
            return Reply.json(body);
        }
        String id = text(e, "id");
        JsonObject series = catalogue.find("series", "id", text(e, "series_id"));
        JsonObject category = catalogue.find("categories", "id", text(e, "category_id"));
        JsonObject episode = new JsonObject();
        for (String f : new String[]{"id", "name", "description", "season_id", "uploaded_at"}) {
            episode.addProperty(f, text(e, f));
        }
        for (String f : new String[]{"category_id", "series_id"}) {
            episode.addProperty(f, text(e, f));
        }
        episode.addProperty("third_party", text(e, "third_party").isEmpty() ? "0" : text(e, "third_party"));
        for (String f : new String[]{"aspect_small_url", "aspect_medium_url", "aspect_large_url"}) {
            episode.addProperty(f, catalogue.imageUrl(text(e, "image")));
        }
        for (String f : new String[]{"bc_video_id", "video_account_id", "video_privacy_policy"}) {
            episode.addProperty(f, "");
        }
        episode.addProperty("show_advertisement", "0");
        episode.addProperty("login_required", "1");
        episode.addProperty("encrypted_video_files", DownloadEndpoints.videoFiles(catalogue, e));
        episode.addProperty("third_party_id", text(e, "third_party_id"));
        episode.addProperty("video_duration", hms(num(e, "video_duration")));
        episode.addProperty("watched_duration", String.valueOf(watched(user, id)));
        episode.addProperty("is_liked", liked(user, id) ? "1" : "0");
        episode.addProperty("likes", String.valueOf(likes(users, id)));
        episode.addProperty("comments", String.valueOf(commentCount(id)));
        episode.addProperty("added_to_watchlist", inWatchlist(user, "episode", id) ? "1" : "0");
        episode.addProperty("mapping_url", "/episode/" + id);
        episode.addProperty("shorten_token", "e" + id);
        episode.addProperty("series_name", text(series, "name"));
        episode.addProperty("rank", num(e, "episode_number"));
        episode.addProperty("is_extras", "0");
        episode.addProperty("channel_logo_url", catalogue.imageUrl(text(category, "image")));
        episode.add("telemetry_data", telemetry(e));
        episode.add("pilot", new JsonObject());
        episode.add("next_episode", next(e));
        JsonObject data = new JsonObject();
        data.addProperty("update_app", "");
        data.add("episode", episode);
        boolean geoBlocked = e.has("geo_blocked") && e.get("geo_blocked").getAsBoolean();
        JsonObject body = geoBlocked
                ? Reply.failureEnvelope(405, "This video is not available in your region.")
                : Reply.successEnvelope("Episode fetched");
        body.addProperty("name", text(series, "name"));
        for (String f : new String[]{"category_id", "series_id", "season_id"}) {
            body.addProperty(f, text(e, f));
        }
        body.addProperty("episode_id", id);
        body.add("episode", episode);
        body.add("data", data);
        return Reply.json(body);
    }

    /** The episode after e in its series (season number, then episode number), as next_episode; {} for the last. */
    private JsonObject next(JsonObject e) {
        JsonObject best = null;
        for (JsonObject candidate : catalogue.where("episodes", "series_id", text(e, "series_id"))) {
            if (order(candidate) > order(e) && (best == null || order(candidate) < order(best))) {
                best = candidate;
            }
        }
        JsonObject out = new JsonObject();
        if (best != null) {
            for (String f : new String[]{"id", "name", "season_id", "series_id", "category_id"}) {
                out.addProperty(f, text(best, f));
            }
            out.addProperty("third_party", text(best, "third_party").isEmpty() ? "0" : text(best, "third_party"));
            out.addProperty("aspect_medium_url", catalogue.imageUrl(text(best, "image")));
            out.addProperty("video_duration", hms(num(best, "video_duration")));
            out.add("telemetry_data", telemetry(best));
        }
        return out;
    }

    private int order(JsonObject e) {
        return num(catalogue.find("seasons", "id", text(e, "season_id")), "season_number") * 1000 + num(e, "episode_number");
    }

    /**
     * POST comment/episode/season (form category_id, series_id, season_id, episode_id, status 1|0,
     * profile_id: the comment): a comment was added (1) or removed (0). Answers comments, the
     * episode's count now.
     */
    private Reply comment(Request request) {
        if (request.session().user() == null) {
            return Reply.refused(401, "Sign in to comment.");
        }
        JsonObject e = catalogue.find("episodes", "id", request.param("episode_id"));
        String commentId = request.param("profile_id");
        if (e == null || commentId == null || commentId.trim().isEmpty()) {
            return Reply.refused(404, "No such episode or comment.");
        }
        synchronized (comments) {
            Set<String> ids = comments.computeIfAbsent(text(e, "id"), k -> new HashSet<>());
            if ("1".equals(request.param("status"))) {
                ids.add(commentId.trim());
            } else {
                ids.remove(commentId.trim());
            }
        }
        JsonObject body = Reply.successEnvelope("Comment count updated");
        body.addProperty("comments", String.valueOf(commentCount(text(e, "id"))));
        return Reply.json(body);
    }

    private int commentCount(String episodeId) {
        synchronized (comments) {
            Set<String> ids = comments.get(episodeId);
            return ids == null ? 0 : ids.size();
        }
    }

    private static String hms(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
