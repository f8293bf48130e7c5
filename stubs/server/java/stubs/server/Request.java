// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One incoming request, as handlers see it: method, path, captured path values, query and form
 * parameters, JSON body, headers, and the session it is tied to. The body is read once, on
 * creation.
 */
public final class Request {

    private final BackendServer server;
    private final HttpExchange exchange;
    private final String method;
    private final String path;
    private final Map<String, String> query;
    private final byte[] body;
    private final Session session;
    private Map<String, String> pathParams = Collections.emptyMap();
    private Map<String, String> form;

    Request(BackendServer server, HttpExchange exchange, Session session) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getRawPath();
        this.query = parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            this.body = in.readAllBytes();
        }
        this.session = session;
    }

    void setPathParams(Map<String, String> pathParams) {
        this.pathParams = pathParams;
    }

    public BackendServer server() {
        return server;
    }

    public String method() {
        return method;
    }

    /** The raw path, without the query string, e.g. "/v2/api/settings". */
    public String path() {
        return path;
    }

    public Session session() {
        return session;
    }

    /** A value captured by a "{name}" segment of the route pattern, or null. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public Map<String, String> queryParams() {
        return query;
    }

    /** A query-string value, or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** A query-string value, or the fallback when absent or empty. */
    public String query(String name, String fallback) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    /** A query-string value as an int, or the fallback when absent or not a number. */
    public int queryInt(String name, int fallback) {
        try {
            return Integer.parseInt(query.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The url-encoded form body (application/x-www-form-urlencoded); empty when there is none. */
    public Map<String, String> form() {
        if (form == null) {
            String type = header("Content-Type");
            boolean urlEncoded = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
            form = urlEncoded ? parseUrlEncoded(bodyText()) : Collections.emptyMap();
        }
        return form;
    }

    /** A form-body value, or null. */
    public String formParam(String name) {
        return form().get(name);
    }

    /** A value from the form body, else from the query string, else null. */
    public String param(String name) {
        String v = form().get(name);
        return v != null ? v : query.get(name);
    }

    /** The body parsed as JSON; JsonNull when the body is empty. Malformed JSON gives a 400 reply. */
    public JsonElement json() {
        String text = bodyText().trim();
        if (text.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw new Reply.Failure(400, "Malformed JSON body");
        }
    }

    /** The body as a JSON object; an empty object when the body is empty or not an object. */
    public JsonObject jsonObject() {
        JsonElement e = json();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The body as sent (multipart bodies carry bytes that are not text). */
    public byte[] bodyBytes() {
        return body.clone();
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The address the request came from, e.g. "127.0.0.1". */
    public String remoteAddress() {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    /** The first value of a request header, or null. */
    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Parses "a=1&b=x%20y" into an ordered map; for a repeated name the last value wins. */
    static Map<String, String> parseUrlEncoded(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(name), decode(value));
        }
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
