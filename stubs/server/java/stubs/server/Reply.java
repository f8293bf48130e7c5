// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON reply: HTTP status, body and extra headers. The helpers build the envelope the app
 * reads: "status" ("success"/"failure"), "resp_code" as a string ("200"), "message", and
 * optionally "data".
 */
public final class Reply {

    /** Thrown from a handler to answer with a failure envelope. */
    public static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final int code;
    public final JsonElement body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int code, JsonElement body) {
        this.code = code;
        this.body = body;
    }

    /** Any JSON body with HTTP 200. */
    public static Reply json(JsonElement body) {
        return new Reply(200, body);
    }

    /** {status:"success", resp_code:"200", message} — add fields to it, then pass to json(). */
    public static JsonObject successEnvelope(String message) {
        return envelope("success", 200, message);
    }

    /** {status:"failure", resp_code:"<code>", message} — add fields to it, then pass to json(). */
    public static JsonObject failureEnvelope(int code, String message) {
        return envelope("failure", code, message);
    }

    /** {status:"success", resp_code:"200", message, data}. */
    public static Reply success(String message, JsonElement data) {
        JsonObject body = successEnvelope(message);
        if (data != null) {
            body.add("data", data);
        }
        return json(body);
    }

    /** {status:"failure", resp_code:"<code>", message} with HTTP status code. */
    public static Reply failure(int code, String message) {
        return new Reply(code, envelope("failure", code, message));
    }

    /**
     * {status:"failure", resp_code:"<respCode>", message} with HTTP 200: an answer the app reads
     * from the body (wrong password, used token, ...). The app's callers retry a non-2xx answer and
     * never see its body, so refusals the user should see go this way.
     */
    public static Reply refused(int respCode, String message) {
        return json(failureEnvelope(respCode, message));
    }

    public static Reply notFound() {
        return failure(404, "Not found");
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    private static JsonObject envelope(String status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("resp_code", String.valueOf(code));
        o.addProperty("message", message);
        return o;
    }
}
