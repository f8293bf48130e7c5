// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data file, "/catalogue.json" on the class path, loaded once per server. Sections are handed
 * out as fresh copies in which the placeholders "{origin}" (e.g. "http://127.0.0.1:8080") and
 * "{host}" (e.g. "127.0.0.1:8080") in string values are replaced with this server's own address,
 * so handlers may change the copies freely.
 */
public final class Catalogue {

    public static final String RESOURCE = "/catalogue.json";

    private final JsonObject root;
    private final String origin;
    private final String host;

    Catalogue(String origin, String host) {
        this.root = load();
        this.origin = origin;
        this.host = host;
    }

    /** A resolved copy of a top-level object section; an empty object when absent. */
    public JsonObject object(String name) {
        JsonElement e = root.get(name);
        return e != null && e.isJsonObject() ? resolve(e).getAsJsonObject() : new JsonObject();
    }

    /** A resolved copy of a top-level array section; an empty array when absent. */
    public JsonArray array(String name) {
        JsonElement e = root.get(name);
        return e != null && e.isJsonArray() ? resolve(e).getAsJsonArray() : new JsonArray();
    }

    /** The object of an array section whose field equals value (compared as text), or null. */
    public JsonObject find(String section, String field, String value) {
        List<JsonObject> found = where(section, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The objects of an array section whose field equals value (compared as text), in order. */
    public List<JsonObject> where(String section, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement item : array(section)) {
            if (item.isJsonObject()) {
                JsonElement v = item.getAsJsonObject().get(field);
                if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                    out.add(item.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /** "http://127.0.0.1:PORT", this server's origin. */
    String origin() {
        return origin;
    }

    /** The settings' img_host (this server's "/images/") followed by the file name. */
    public String imageUrl(String name) {
        JsonElement host = object("settings").get("img_host");
        return (host == null ? origin + "/images/" : host.getAsString()) + (name == null ? "" : name);
    }

    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), resolve(entry.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(resolve(item));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("{origin}", origin).replace("{host}", host));
        }
        return e.deepCopy();
    }

    private static JsonObject load() {
        try (InputStream in = Catalogue.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(RESOURCE + " is not on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
    }
}
