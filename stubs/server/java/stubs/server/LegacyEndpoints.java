// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
 * SavedEndpoints) and of comment counts; the older clip screen's clip and clip like. Push-notification
 * reads are NotificationEndpoints'.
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
        router.get("/playback/v1/accounts/{account_id}/videos/{video_id}", this::edgeVideo);
        router.get("/v2/api/v2/episode/clip/{clip_id}", this::clip);
        router.post("/v2/api/clip/like", this::clipLike);
    }

    /**
     * GET episode/{category}/{series}/{season}/{episode}, read by the YouTube screen, the cast
     * screen and My downloads: {status, name (the series'; the cast item's title), the ids and
     * episode at the top level, data {update_app, episode}}; the episode has id, name,
     * description, category_id, series_id, third_party, aspect_small_url, aspect_medium_url,
     * aspect_large_url, encrypted_video_files (the download renditions), the Brightcove ids (edgeIds),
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
        edgeIds(episode, e);
        episode.addProperty("show_advertisement", "0");
        episode.addProperty("login_required", "1");
        episode.addProperty("encrypted_video_files", DownloadEndpoints.videoFiles(catalogue, e));
        episode.addProperty("third_party_id", text(e, "third_party_id"));
        episode.addProperty("video_duration", SearchEndpoints.duration(num(e, "video_duration")));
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
            out.addProperty("video_duration", SearchEndpoints.duration(num(best, "video_duration")));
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

    /** The episode of a clip id "{episode}-{start}-{end}" (seconds into it, as PlayerEndpoints' clips), or null. */
    private JsonObject clipEpisode(String clipId) {
        String[] parts = clipId == null ? new String[0] : clipId.trim().split("-");
        JsonObject e = parts.length == 3 ? catalogue.find("episodes", "id", parts[0]) : null;
        int start = parts.length == 3 ? BrowseEndpoints.parse(parts[1], -1) : -1;
        int end = parts.length == 3 ? BrowseEndpoints.parse(parts[2], -1) : -1;
        return e == null || start < 0 || end <= start || end > num(e, "video_duration") ? null : e;
    }

    /**
     * GET episode/clip/{clip_id}, read by the older clip screen: {status, data {update_app, clip
     * {name, thumbnail_url, batch_name, clip_short_token (the clip id), start_time, end_time,
     * episode_id, telemetry_data}, episode {the episode's ids, texts, pictures, Brightcove ids
     * (edgeIds), akamai_video_id "", video_duration "HH:MM:SS", is_liked, likes, mapping_url,
     * shorten_token, series_name, rank, channel_logo_url, telemetry_data, next_episode}}}. Signed
     * out: resp_code 401 with episode {episode_id, telemetry_data}; geo-blocked: resp_code 405
     * with the data.
     */
    private Reply clip(Request request) {
        String clipId = request.pathParam("clip_id");
        JsonObject e = clipEpisode(clipId);
        if (e == null) {
            return Reply.refused(404, "No such clip.");
        }
        String id = text(e, "id");
        User user = request.session().user();
        if (user == null) {
            JsonObject body = Reply.failureEnvelope(401, "Sign in to watch this video.");
            JsonObject stub = new JsonObject();
            stub.addProperty("episode_id", id);
            stub.add("telemetry_data", telemetry(e));
            body.add("episode", stub);
            return Reply.json(body);
        }
        String[] range = clipId.trim().split("-");
        JsonObject clip = new JsonObject();
        clip.addProperty("name", text(e, "name") + " (" + range[1] + "s to " + range[2] + "s)");
        clip.addProperty("thumbnail_url", catalogue.imageUrl(text(e, "image")));
        clip.addProperty("batch_name", "");
        clip.addProperty("clip_short_token", clipId.trim());
        clip.addProperty("start_time", range[1]);
        clip.addProperty("end_time", range[2]);
        clip.addProperty("episode_id", id);
        clip.add("telemetry_data", telemetry(e));
        JsonObject series = catalogue.find("series", "id", text(e, "series_id"));
        JsonObject category = catalogue.find("categories", "id", text(e, "category_id"));
        JsonObject episode = new JsonObject();
        for (String f : new String[]{"id", "name", "description", "season_id", "series_id", "category_id"}) {
            episode.addProperty(f, text(e, f));
        }
        episode.addProperty("third_party", text(e, "third_party").isEmpty() ? "0" : text(e, "third_party"));
        episode.addProperty("aspect_small_url", catalogue.imageUrl(text(e, "image")));
        episode.addProperty("aspect_medium_url", catalogue.imageUrl(text(e, "image")));
        episode.addProperty("akamai_video_id", "");
        edgeIds(episode, e);
        episode.addProperty("video_duration", SearchEndpoints.duration(num(e, "video_duration")));
        episode.addProperty("is_liked", liked(user, id) ? "1" : "0");
        episode.addProperty("likes", String.valueOf(likes(users, id)));
        episode.addProperty("mapping_url", "/episode/" + id);
        episode.addProperty("shorten_token", "e" + id);
        episode.addProperty("series_name", text(series, "name"));
        episode.addProperty("rank", num(e, "episode_number"));
        episode.addProperty("channel_logo_url", catalogue.imageUrl(text(category, "image")));
        episode.add("telemetry_data", telemetry(e));
        episode.add("next_episode", next(e));
        JsonObject data = new JsonObject();
        data.addProperty("update_app", "");
        data.add("clip", clip);
        data.add("episode", episode);
        boolean geoBlocked = e.has("geo_blocked") && e.get("geo_blocked").getAsBoolean();
        JsonObject body = geoBlocked
                ? Reply.failureEnvelope(405, "This video is not available in your region.")
                : Reply.successEnvelope("Clip fetched");
        body.add("data", data);
        return Reply.json(body);
    }

    /** POST clip/like (form clip_short_token, like 1|0): likes or unlikes the clip's episode (the like the clip screen shows). */
    private Reply clipLike(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to like clips.");
        }
        JsonObject e = clipEpisode(request.param("clip_short_token"));
        if (e == null) {
            return Reply.refused(404, "No such clip.");
        }
        return Reply.json(SavedEndpoints.like(users, user, text(e, "id"), "1".equals(request.param("like"))));
    }

    private int commentCount(String episodeId) {
        synchronized (comments) {
            Set<String> ids = comments.get(episodeId);
            return ids == null ? 0 : ids.size();
        }
    }

    /** The one video-cloud account the catalogue's videos are in. */
    static final String EDGE_ACCOUNT = "5810000001";
    private static final byte[] EDGE_SECRET = new byte[32];

    static {
        new SecureRandom().nextBytes(EDGE_SECRET);
    }

    /** The account's policy key (the Playback API's read credential): a keyed hash of the account id. */
    static String policyKey(String account) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(EDGE_SECRET, "HmacSHA256"));
            return "BCpk" + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(mac.doFinal(account.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * An episode's video-cloud ids into out: bc_video_id (the episode id), video_account_id and
     * video_privacy_policy (the policy key); all empty for a third-party (YouTube) episode, which
     * is not in the video cloud.
     */
    static void edgeIds(JsonObject out, JsonObject e) {
        boolean inCloud = text(e, "third_party").isEmpty() || text(e, "third_party").equals("0");
        out.addProperty("bc_video_id", inCloud ? text(e, "id") : "");
        out.addProperty("video_account_id", inCloud ? EDGE_ACCOUNT : "");
        out.addProperty("video_privacy_policy", inCloud ? policyKey(EDGE_ACCOUNT) : "");
    }

    /**
     * GET /playback/v1/accounts/{account}/videos/{video_id} (the video cloud's edge Playback API),
     * with the account's policy key in a BCOV-Policy header (or Accept: application/json;pk=KEY):
     * {id, account_id, name, description, reference_id, duration (ms), poster, thumbnail,
     * created_at, published_at, updated_at, tags, custom_fields, sources (the episode's HLS master
     * playlist under /media/ as a signed URL, on the server's http and https origins, as the real
     * API lists both), text_tracks (English captions)}. Errors are [{error_code, message}]: 401 INVALID_POLICY_KEY for a missing or
     * wrong key or another account, 404 VIDEO_NOT_FOUND (also for third-party episodes), 403
     * ACCESS_DENIED for a geo-blocked one.
     */
    private Reply edgeVideo(Request request) {
        String key = request.header("BCOV-Policy");
        String accept = request.header("Accept");
        if ((key == null || key.isEmpty()) && accept != null && accept.contains("pk=")) {
            key = accept.substring(accept.indexOf("pk=") + 3).split("[;,\\s]")[0];
        }
        if (!EDGE_ACCOUNT.equals(request.pathParam("account_id")) || !policyKey(EDGE_ACCOUNT).equals(key)) {
            return edgeError(401, "INVALID_POLICY_KEY", "Request policy key is missing or invalid");
        }
        JsonObject e = catalogue.find("episodes", "id", request.pathParam("video_id"));
        if (e == null || !(text(e, "third_party").isEmpty() || text(e, "third_party").equals("0"))) {
            return edgeError(404, "VIDEO_NOT_FOUND", "The designated resource was not found.");
        }
        if (e.has("geo_blocked") && e.get("geo_blocked").getAsBoolean()) {
            return edgeError(403, "ACCESS_DENIED", "The video is not available in your region.");
        }
        String id = text(e, "id");
        String origin = request.server().origin();
        JsonObject video = new JsonObject();
        video.addProperty("id", id);
        video.addProperty("account_id", EDGE_ACCOUNT);
        video.addProperty("name", text(e, "name"));
        video.addProperty("description", text(e, "description"));
        video.addProperty("reference_id", "episode-" + id);
        video.addProperty("duration", num(e, "video_duration") * 1000L);
        video.addProperty("poster", catalogue.imageUrl(text(e, "image")));
        video.addProperty("thumbnail", catalogue.imageUrl(text(e, "image")));
        for (String f : new String[]{"created_at", "published_at", "updated_at"}) {
            video.addProperty(f, text(e, "uploaded_at"));
        }
        video.add("tags", new JsonArray());
        JsonObject custom = new JsonObject();
        for (String f : new String[]{"category_id", "series_id", "season_id"}) {
            custom.addProperty(f, text(e, f));
        }
        video.add("custom_fields", custom);
        JsonArray sources = new JsonArray();
        for (String base : new String[]{origin, request.server().tlsOrigin()}) {
            JsonObject hls = new JsonObject();
            hls.addProperty("type", "application/x-mpegURL");
            hls.addProperty("ext_x_version", "4");
            hls.addProperty("src", base + "/media/" + id + "/master.m3u8?" + PlayerEndpoints.signedQuery(id));
            sources.add(hls);
        }
        video.add("sources", sources);
        JsonObject track = new JsonObject();
        track.addProperty("id", id + "-en");
        track.addProperty("src", origin + "/media/" + id + "/en.vtt?" + PlayerEndpoints.signedQuery(id));
        track.addProperty("srclang", "en");
        track.addProperty("label", "English");
        track.addProperty("kind", "captions");
        track.addProperty("mime_type", "text/vtt");
        track.addProperty("default", true);
        JsonArray tracks = new JsonArray();
        tracks.add(track);
        video.add("text_tracks", tracks);
        return Reply.json(video);
    }

    private static Reply edgeError(int code, String errorCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", errorCode);
        error.addProperty("message", message);
        JsonArray body = new JsonArray();
        body.add(error);
        return new Reply(code, body);
    }
}
