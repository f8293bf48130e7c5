// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stubs.server.StartEndpoints.text;

/**
 * Downloads: an episode's downloadable files (its "encrypted_video_files": a 480p and a 720p
 * rendition with their size in bytes and an English caption track) and the files themselves under
 * /downloads/ (BackendServer hands those requests here). A rendition is a generated MP4-like byte stream (an ftyp box and an mdat box of
 * 256 bytes per line of height) encrypted with ARC4 under the app's key for offline files, which
 * the app decrypts before playing; it is served to a signed-in account only (401 otherwise), and
 * not for an episode the catalogue marks "geo_blocked" (406).
 */
final class DownloadEndpoints {

    private DownloadEndpoints() {
    }

    /** The key the app's saved-videos list decrypts downloaded files with. */
    private static final byte[] OFFLINE_KEY = "DECRYPTION_KEY_PLACEHOLDER_2".getBytes(StandardCharsets.UTF_8);
    private static final int[] HEIGHTS = {480, 720};

    /** The JSON text of an episode's downloadable renditions (the field is a string). */
    static String videoFiles(Catalogue catalogue, JsonObject e) {
        String base = catalogue.origin() + "/downloads/" + text(e, "id") + "/";
        JsonArray files = new JsonArray();
        for (int height : HEIGHTS) {
            JsonObject file = new JsonObject();
            file.addProperty("height", height);
            file.addProperty("size", String.valueOf(size(height)));
            file.addProperty("src", base + height + ".mp4");
            JsonArray captions = new JsonArray();
            JsonObject caption = new JsonObject();
            caption.addProperty("srclang", "en");
            caption.addProperty("src", base + "en.vtt");
            captions.add(caption);
            file.add("captions", captions);
            files.add(file);
        }
        return files.toString();
    }

    private static int size(int height) {
        return height * 256;
    }

    /** GET /downloads/{episode}/{480|720}.mp4 and /downloads/{episode}/en.vtt. */
    static void sendFile(HttpExchange exchange, Catalogue catalogue, Session session) throws IOException {
        String[] p = exchange.getRequestURI().getRawPath().substring("/downloads/".length()).split("/");
        JsonObject e = p.length == 2 ? catalogue.find("episodes", "id", p[0]) : null;
        if (e == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (session.user() == null) {
            send(exchange, 401, "text/plain", new byte[0]);
        } else if (e.has("geo_blocked") && e.get("geo_blocked").getAsBoolean()) {
            send(exchange, 406, "text/plain", new byte[0]);
        } else if (p[1].equals("en.vtt")) {
            send(exchange, 200, "text/vtt", ("WEBVTT\n\n00:00:00.000 --> 00:00:04.000\n" + text(e, "name") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (p[1].equals("480.mp4") || p[1].equals("720.mp4")) {
            send(exchange, 200, "application/octet-stream", encrypt(video(text(e, "id"), Integer.parseInt(p[1].substring(0, 3)))));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The plain file: an ftyp box, then an mdat box filling the rendition's size with the episode id. */
    static byte[] video(String episodeId, int height) {
        byte[] out = new byte[size(height)];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, out, 0, ftyp.length);
        int mdat = out.length - ftyp.length;
        out[24] = (byte) (mdat >>> 24);
        out[25] = (byte) (mdat >>> 16);
        out[26] = (byte) (mdat >>> 8);
        out[27] = (byte) mdat;
        out[28] = 'm';
        out[29] = 'd';
        out[30] = 'a';
        out[31] = 't';
        byte[] fill = episodeId.getBytes(StandardCharsets.UTF_8);
        for (int i = 32; i < out.length; i++) {
            out[i] = fill[i % fill.length];
        }
        return out;
    }

    private static byte[] encrypt(byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance("ARC4");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(OFFLINE_KEY, "ARC4"));
            return cipher.doFinal(plain);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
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
