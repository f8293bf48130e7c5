// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubs.server.BrowseEndpoints.inWatchlist;
import static stubs.server.BrowseEndpoints.liked;
import static stubs.server.BrowseEndpoints.likes;
import static stubs.server.BrowseEndpoints.telemetry;
import static stubs.server.BrowseEndpoints.watched;
import static stubs.server.StartEndpoints.num;
import static stubs.server.StartEndpoints.text;

/**
 * The player: an episode's details (episode v1, or a clip of it), where it streams from (the
 * playback source, with signed cookies and subtitles) and the stream itself under /media/: an HLS
 * master playlist with two renditions (480p and 720p), their media playlists and segments (empty
 * MPEG transport streams, generated) and the WebVTT subtitles. The media answers only to the
 * cookies the playback source signed for that episode, or the same values in the URL's query
 * (signedQuery), 403 otherwise; the preview streams openly.
 * An episode the catalogue marks "geo_blocked" is refused (406) by episode v1 and the playback
 * source.
 */
final class PlayerEndpoints {

    private static final byte[] SECRET = new byte[32];
    private static final long COOKIE_LIFETIME_MS = 2 * 60 * 60 * 1000L;
    private static final int SEGMENTS = 3;
    private static final int SEGMENT_SECONDS = 4;

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    private final Catalogue catalogue;
    private final Users users;

    PlayerEndpoints(Catalogue catalogue, Users users) {
        this.catalogue = catalogue;
        this.users = users;
    }

    void register(Router router) {
        router.get("/v2/api/v2/episode/v1/clip/{clip_id}", this::clip);
        router.get("/v2/api/v2/episode/v1/{path...}", this::episodeV1);
        router.get("/ms/api/episode/playback/url/{episode_id}", this::playbackSource);
        router.get("/ms/api/episode/playback/{episode_id}", this::playbackSource);
    }

    /**
     * GET episode/v1/{category}/{series}/{season}/{episode} (or {category}/{series}: the series'
     * first episode) (EpisodeResponse): data {episode, update_app_message, clip null}. 404 for
     * ids that don't belong together; 406 with the episode for a geo-blocked one.
     */
    private Reply episodeV1(Request request) {
        String[] ids = request.pathParam("path").split("/");
        JsonObject e = null;
        if (ids.length == 4) {
            e = catalogue.find("episodes", "id", ids[3]);
            if (e != null && (!text(e, "season_id").equals(ids[2]) || !text(e, "series_id").equals(ids[1]))) {
                e = null;
            }
        } else if (ids.length == 2) {
            for (JsonObject candidate : catalogue.where("episodes", "series_id", ids[1])) {
                if (e == null || text(candidate, "id").compareTo(text(e, "id")) < 0) {
                    e = candidate;
                }
            }
        }
        if (e == null) {
            return Reply.refused(404, "No such episode.");
        }
        return episodeReply(request, e, null);
    }

    /**
     * GET episode/v1/clip/{clip_id}: a clip is "{episode}-{start}-{end}" (seconds into the
     * episode); data {episode, clip {name, start_time, end_time, clip_short_token, episode_id}}.
     */
    private Reply clip(Request request) {
        String[] parts = request.pathParam("clip_id").split("-");
        JsonObject e = parts.length == 3 ? catalogue.find("episodes", "id", parts[0]) : null;
        int start = parts.length == 3 ? BrowseEndpoints.parse(parts[1], -1) : -1;
        int end = parts.length == 3 ? BrowseEndpoints.parse(parts[2], -1) : -1;
        if (e == null || start < 0 || end <= start || end > BrowseEndpoints.parse(text(e, "video_duration"), 0)) {
            return Reply.refused(404, "No such clip.");
        }
        JsonObject clip = new JsonObject();
        clip.addProperty("name", text(e, "name") + " (" + start + "s to " + end + "s)");
        clip.addProperty("start_time", String.valueOf(start));
        clip.addProperty("end_time", String.valueOf(end));
        clip.addProperty("clip_short_token", "c" + request.pathParam("clip_id"));
        clip.addProperty("episode_id", text(e, "id"));
        clip.add("telemetry_data", telemetry(e));
        return episodeReply(request, e, clip);
    }

    private Reply episodeReply(Request request, JsonObject e, JsonObject clip) {
        User user = request.session().user();
        JsonObject episode = new JsonObject();
        for (String f : new String[]{"id", "name", "description", "series_id", "season_id", "category_id",
                "uploaded_at"}) {
            episode.addProperty(f, text(e, f));
        }
        episode.addProperty("video_duration", SearchEndpoints.duration(num(e, "video_duration")));
        JsonObject series = catalogue.find("series", "id", text(e, "series_id"));
        JsonObject category = catalogue.find("categories", "id", text(e, "category_id"));
        episode.addProperty("series_name", text(series, "name"));
        episode.addProperty("category_name", text(category, "name"));
        episode.addProperty("channel_name", text(category, "name"));
        episode.addProperty("channel_logo_url", catalogue.imageUrl(text(category, "image")));
        episode.addProperty("aspect_medium_url", catalogue.imageUrl(text(e, "image")));
        episode.addProperty("aspect_small_url", catalogue.imageUrl(text(e, "image")));
        episode.addProperty("watched_duration", String.valueOf(watched(user, text(e, "id"))));
        episode.addProperty("likes", String.valueOf(likes(users, text(e, "id"))));
        episode.addProperty("comments", "0");
        episode.addProperty("login_required", "1");
        episode.addProperty("is_liked", liked(user, text(e, "id")) ? 1 : 0);
        episode.addProperty("added_to_watchlist", inWatchlist(user, "episode", text(e, "id")) ? 1 : 0);
        episode.addProperty("shorten_token", "e" + text(e, "id"));
        episode.addProperty("mapping_url", "/episode/" + text(e, "id"));
        episode.addProperty("encrypted_video_files", DownloadEndpoints.videoFiles(catalogue, e));
        episode.add("telemetry_data", telemetry(e));
        JsonObject data = new JsonObject();
        data.add("episode", episode);
        data.add("update_app_message", new JsonObject());
        if (clip != null) {
            data.add("clip", clip);
        }
        JsonObject body = geoBlocked(e)
                ? Reply.failureEnvelope(406, "This video is not available in your region.")
                : Reply.successEnvelope("Episode fetched");
        body.add("data", data);
        return Reply.json(body);
    }

    /**
     * GET /ms/api/episode/playback/{id} and playback/url/{id} (PlaybackSourceResponse): for a
     * signed-in user, data {manifest_url, streaming_type hls, streaming_method signed_cookie,
     * signed_cookie {Media-Expires, Media-Signature} for this episode, subtitle {en: vtt},
     * default_sub, id, telemetry_data with its version}. 401 signed out, 404 unknown episode, 406 geo-blocked.
     */
    private Reply playbackSource(Request request) {
        JsonObject e = catalogue.find("episodes", "id", request.pathParam("episode_id"));
        if (e == null) {
            return Reply.refused(404, "No such episode.");
        }
        if (request.session().user() == null) {
            return Reply.refused(401, "Sign in to watch this video.");
        }
        if (geoBlocked(e)) {
            return Reply.refused(406, "This video is not available in your region.");
        }
        String id = text(e, "id");
        String expires = String.valueOf(System.currentTimeMillis() + COOKIE_LIFETIME_MS);
        String origin = request.server().origin();
        JsonObject body = Reply.successEnvelope("Playback source");
        body.addProperty("is_valid", true);
        body.addProperty("sub_host", "");
        JsonObject data = new JsonObject();
        data.addProperty("manifest_url", origin + "/media/" + id + "/master.m3u8");
        data.addProperty("streaming_type", "hls");
        data.addProperty("streaming_method", "signed_cookie");
        JsonObject cookies = new JsonObject();
        cookies.addProperty("Media-Expires", expires);
        cookies.addProperty("Media-Signature", sign(id, expires));
        data.add("signed_cookie", cookies);
        JsonObject subtitles = new JsonObject();
        subtitles.addProperty("en", origin + "/media/" + id + "/en.vtt");
        data.add("subtitle", subtitles);
        data.addProperty("default_sub", "en");
        data.addProperty("id", id);
        JsonObject telemetry = telemetry(e);
        telemetry.addProperty("version", "1.0"); // the playback telemetry's version
        data.add("telemetry_data", telemetry);
        body.add("data", data);
        return Reply.json(body);
    }

    /** "Media-Expires=…&Media-Signature=…": the episode's media access as a URL query (see sendMedia). */
    static String signedQuery(String episodeId) {
        String expires = String.valueOf(System.currentTimeMillis() + COOKIE_LIFETIME_MS);
        return "Media-Expires=" + expires + "&Media-Signature=" + sign(episodeId, expires);
    }

    private static boolean geoBlocked(JsonObject e) {
        return e.has("geo_blocked") && e.get("geo_blocked").getAsBoolean();
    }

    private static String sign(String episodeId, String expires) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            byte[] sig = mac.doFinal((episodeId + ":" + expires).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(sig);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * GET /media/{episode}/master.m3u8, /media/{episode}/{480|720}.m3u8,
     * /media/{episode}/{480|720}/{n}.ts and /media/{episode}/en.vtt, with the episode's signed
     * cookies (Media-Expires not past, Media-Signature matching): 403 without them, 404 for
     * anything else.
     */
    static void sendMedia(HttpExchange exchange, Catalogue catalogue) throws IOException {
        String[] p = exchange.getRequestURI().getRawPath().substring("/media/".length()).split("/");
        if (p.length < 2 || catalogue.find("episodes", "id", p[0]) == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = p[p.length - 1];
        // The preview (BrowseEndpoints' preview source) streams openly: the 480p rendition's
        // playlist and segments under preview/.
        if (p.length == 2 && name.equals("preview.m3u8")) {
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist("preview").getBytes(StandardCharsets.UTF_8));
            return;
        } else if (p.length == 3 && p[1].equals("preview") && isSegment(name)) {
            send(exchange, 200, "video/mp2t", emptyTransportStream());
            return;
        }
        Map<String, String> cookies = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        for (String pair : header == null ? new String[0] : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        // A signed URL (the video cloud's sources, LegacyEndpoints.edgeVideo) carries the same
        // values in its query instead; the playlists it reaches hand the query on to their URIs.
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), Request.decode(pair.substring(eq + 1)));
            }
        }
        String suffix = signed(p[0], query) ? "?" + rawQuery : "";
        if (suffix.isEmpty() && !signed(p[0], cookies)) {
            send(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        StringBuilder out = new StringBuilder();
        if (p.length == 2 && name.equals("master.m3u8")) {
            out.append("#EXTM3U\n");
            out.append("#EXT-X-STREAM-INF:BANDWIDTH=1000000,RESOLUTION=854x480\n480.m3u8").append(suffix).append('\n');
            out.append("#EXT-X-STREAM-INF:BANDWIDTH=1700000,RESOLUTION=1280x720\n720.m3u8").append(suffix).append('\n');
        } else if (p.length == 2 && (name.equals("480.m3u8") || name.equals("720.m3u8"))) {
            out.append(playlist(name.substring(0, 3)).replace(".ts\n", ".ts" + suffix + "\n"));
        } else if (p.length == 3 && (p[1].equals("480") || p[1].equals("720")) && isSegment(name)) {
            send(exchange, 200, "video/mp2t", emptyTransportStream());
            return;
        } else if (p.length == 2 && name.equals("en.vtt")) {
            out.append("WEBVTT\n\n");
            for (int i = 0; i < SEGMENTS; i++) {
                out.append(String.format("00:00:%02d.000 --> 00:00:%02d.000\nPart %d\n\n",
                        i * SEGMENT_SECONDS, (i + 1) * SEGMENT_SECONDS, i + 1));
            }
            send(exchange, 200, "text/vtt", out.toString().getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/vnd.apple.mpegurl", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Whether the values (cookies or a signed URL's query) sign the episode's media and are unexpired. */
    private static boolean signed(String episodeId, Map<String, String> values) {
        String expires = values.getOrDefault("Media-Expires", "");
        return expires.matches("[0-9]{1,18}") && Long.parseLong(expires) >= System.currentTimeMillis()
                && sign(episodeId, expires).equals(values.get("Media-Signature"));
    }

    /** A VOD media playlist of SEGMENTS segments under the directory. */
    private static String playlist(String directory) {
        StringBuilder out = new StringBuilder();
        out.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
        out.append("#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < SEGMENTS; i++) {
            out.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(directory).append('/').append(i).append(".ts\n");
        }
        return out.append("#EXT-X-ENDLIST\n").toString();
    }

    private static boolean isSegment(String name) {
        return name.matches("[0-9]+\\.ts") && Integer.parseInt(name.substring(0, name.length() - 3)) < SEGMENTS;
    }

    /** An empty transport stream: null packets (sync byte, PID 0x1FFF) only. */
    private static byte[] emptyTransportStream() {
        byte[] ts = new byte[188 * 8];
        for (int i = 0; i < ts.length; i += 188) {
            ts[i] = 0x47;
            ts[i + 1] = 0x1F;
            ts[i + 2] = (byte) 0xFF;
            ts[i + 3] = 0x10;
            java.util.Arrays.fill(ts, i + 4, i + 188, (byte) 0xFF);
        }
        return ts;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
