// Stand-in for the Brightcove Player SDK (a video-player SDK; not served): the Playback API client.
package com.brightcove.player.edge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fetches a video of an account from the edge Playback API (GET
 * playback/v1/accounts/{account}/videos/{id}, the policy key in the BCOV-Policy header) on a
 * background thread and hands the parsed Video (sources grouped by delivery type, properties id,
 * name, description, duration, poster, thumbnail, reference_id, custom_fields, captionSources
 * from the text tracks) or the API's error message to the listener on the main thread. The
 * system property "api.origin" takes the place of the edge URL's scheme and host, as for the
 * app's own API clients.
 */
public class Catalog {

    private static final String EDGE_URL = "https://edge.api.brightcove.com/playback/v1/";

    private final EventEmitter eventEmitter;
    private final String accountId;
    private final String policyKey;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.eventEmitter = eventEmitter;
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    public void findVideoByID(final String videoId, final VideoListener listener) {
        Thread lookup = new Thread(() -> {
            Video video = null;
            String error;
            try {
                video = fetch(videoId);
                error = null;
            } catch (Exception e) {
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            final Video found = video;
            final String message = error;
            mainThread.post(() -> {
                if (found != null) {
                    listener.onVideo(found);
                } else {
                    listener.onError(message);
                }
            });
        }, "Catalog");
        lookup.setDaemon(true); // a late answer never keeps the JVM alive
        lookup.start();
    }

    private static String edgeUrl() {
        String origin = System.getProperty("api.origin");
        // The library reads no such property. Here an origin replaces only the scheme and host, so
        // the path playback/v1/ is kept and the account and video segments follow it.
        return origin == null || origin.isEmpty() ? EDGE_URL : EDGE_URL.replaceFirst("^[a-z]+://[^/]+", origin);
    }

    private Video fetch(String videoId) throws Exception {
        URL url = new URL(edgeUrl() + "accounts/" + Uri.encode(accountId) + "/videos/" + Uri.encode(videoId));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("BCOV-Policy", policyKey == null ? "" : policyKey);
        try {
            int code = conn.getResponseCode();
            String body = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (code != 200) {
                throw new IOException(errorMessage(code, body));
            }
            return parse(new JSONObject(body));
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The Playback API's errors are [{error_code, message}]. */
    private static String errorMessage(int code, String body) {
        try {
            JSONObject first = new JSONArray(body).getJSONObject(0);
            return first.optString("message", first.optString("error_code", "HTTP " + code));
        } catch (Exception e) {
            return "HTTP " + code;
        }
    }

    static Video parse(JSONObject json) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("id", json.optString("id"));
        properties.put("name", json.optString("name"));
        properties.put("description", json.optString("description"));
        properties.put("reference_id", json.optString("reference_id"));
        properties.put("account_id", json.optString("account_id"));
        properties.put("poster", json.optString("poster"));
        properties.put("thumbnail", json.optString("thumbnail"));
        properties.put("duration", json.optInt("duration", 0));
        Map<String, String> customFields = new HashMap<>();
        JSONObject fields = json.optJSONObject("custom_fields");
        if (fields != null) {
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                customFields.put(key, fields.optString(key));
            }
        }
        properties.put("customFields", customFields);

        List<Pair<Uri, BrightcoveCaptionFormat>> captions = new ArrayList<>();
        JSONArray tracks = json.optJSONArray("text_tracks");
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            JSONObject track = tracks.optJSONObject(i);
            if (track == null || !(track.optString("kind").equals("captions") || track.optString("kind").equals("subtitles"))) {
                continue;
            }
            String src = track.optString("src");
            if (src.isEmpty()) {
                continue;
            }
            captions.add(new Pair<>(Uri.parse(src), BrightcoveCaptionFormat.createCaptionFormat(
                    track.optString("mime_type", "text/vtt"), track.optString("srclang"))));
        }
        properties.put("captionSources", captions);

        Map<DeliveryType, Set<Source>> byType = new LinkedHashMap<>();
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject s = sources.optJSONObject(i);
            if (s == null || s.optString("src").isEmpty()) {
                continue;
            }
            DeliveryType type = DeliveryType.fromMimeOrUrl(s.optString("type", s.optString("container")), s.optString("src"));
            Map<String, Object> sp = new HashMap<>();
            for (String key : new String[]{"height", "width", "avg_bitrate", "size", "duration"}) {
                if (s.has(key)) {
                    sp.put(key, s.optLong(key) <= Integer.MAX_VALUE ? (Object) s.optInt(key) : (Object) s.optLong(key));
                }
            }
            for (String key : new String[]{"codec", "container", "type"}) {
                if (s.has(key)) {
                    sp.put(key, s.optString(key));
                }
            }
            Set<Source> set = byType.get(type);
            if (set == null) {
                set = new LinkedHashSet<>();
                byType.put(type, set);
            }
            set.add(new Source(s.optString("src"), sp));
        }
        Set<SourceCollection> collections = new LinkedHashSet<>();
        for (Map.Entry<DeliveryType, Set<Source>> e : byType.entrySet()) {
            collections.add(new SourceCollection(e.getValue(), e.getKey()));
        }
        return new Video(properties, collections);
    }
}
