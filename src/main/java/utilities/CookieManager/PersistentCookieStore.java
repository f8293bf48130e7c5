/*
 * Keeps an in-memory map of cookies in step with a SharedPreferences file. The constructor
 * rebuilds the map from every saved entry. add, remove and removeAll change the map and also queue
 * the same change to the file with apply(). Each cookie is saved as a Java-serialized
 * SerializableHttpCookie turned into hex text, and decode turns it back.
 */
package utilities.CookieManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in SharedPreferences, so cookies outlive the instance (the interceptors open
 * a new one for every request) and the process. Cookies are kept per host of the URI they are
 * stored under, one entry per "host|name", each a SerializableHttpCookie written as hex.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String TAG = "PersistentCookieStore";
    private static final String PREFS = "CookiePrefsFile";

    private final SharedPreferences prefs;
    /**
     * Insertion order makes get and getCookies list cookies in the order their keys were first
     * added; replacing a key's cookie keeps its place.
     */
    private final Map<String, HttpCookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Entries that fail to decode are skipped but stay in the file.
            HttpCookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    private static String host(URI uri) {
        // A null URI, or one with no host, maps to "", so all such cookies share the key prefix
        // "|".
        return uri == null || uri.getHost() == null ? "" : uri.getHost();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // A new cookie with the same name under the same host replaces the old one, whatever its
        // path or domain.
        String key = host(uri) + "|" + cookie.getName();
        // A cookie that has already expired, for example one with max-age 0, deletes the stored
        // one instead of being saved.
        if (cookie.hasExpired()) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            cookies.put(key, cookie);
            prefs.edit().putString(key, encode(cookie)).apply();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        String prefix = host(uri) + "|";
        List<HttpCookie> result = new ArrayList<>();
        for (Map.Entry<String, HttpCookie> entry : cookies.entrySet()) {
            // Expired cookies are left out of the result but stay in the map and the file.
            if (entry.getKey().startsWith(prefix) && !entry.getValue().hasExpired()) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    @Override
    public List<HttpCookie> getCookies() {
        return new ArrayList<>(cookies.values());
    }

    @Override
    public List<URI> getURIs() {
        List<URI> uris = new ArrayList<>();
        for (String key : cookies.keySet()) {
            // The host is the text before the first '|', and the scheme given is always https.
            URI uri = URI.create("https://" + key.substring(0, key.indexOf('|')));
            if (!uris.contains(uri)) {
                uris.add(uri);
            }
        }
        return uris;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        String key = host(uri) + "|" + cookie.getName();
        prefs.edit().remove(key).apply();
        // The entry is removed from the file even when the map had no such cookie, in which case
        // this returns false.
        return cookies.remove(key) != null;
    }

    @Override
    public boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        // Clears every key in the file, including entries that never decoded into the map.
        prefs.edit().clear().apply();
        return had;
    }

    private static String encode(HttpCookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SerializableHttpCookie(cookie));
        } catch (IOException e) {
            Log.e(TAG, "cookie not saved", e);
            // An empty string is saved in that case, and decode rejects it when the store is next
            // loaded.
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Each byte becomes two lowercase hex digits; for example, byte -1 masks to 255 and is
            // written as "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static HttpCookie decode(String hex) {
        if (hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return ((SerializableHttpCookie) in.readObject()).getCookie();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            Log.e(TAG, "cookie not read", e);
            return null;
        }
    }
}
