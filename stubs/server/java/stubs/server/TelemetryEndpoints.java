// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Telemetry. POST /telemetry/events (the app's telemetry base is "http://" + the settings'
 * telemetry_domain + "/") keeps every log it gets. GET /v2/api/sense names the MQTT broker the
 * app publishes its events to: stargate_endpoint "host:port", stargate_auth (Base64 of
 * {"username","password"}, which the app's AppUtils.decryptString decodes), stargate_keep_alive
 * in seconds, and ip, the address the request came from. The broker is a local mosquitto that
 * whoever runs the server starts with these credentials: the endpoint, user and password come from
 * the system properties mqtt.endpoint (default 127.0.0.1:1883), mqtt.username (default
 * "telemetry") and mqtt.password (default: made per server), or setBrokerEndpoint.
 */
public final class TelemetryEndpoints {

    private final List<JsonObject> events = new ArrayList<>();
    private volatile String brokerEndpoint = System.getProperty("mqtt.endpoint", "127.0.0.1:1883");
    private final String brokerUsername = System.getProperty("mqtt.username", "telemetry");
    private final String brokerPassword = System.getProperty("mqtt.password", UUID.randomUUID().toString());
    private final String keepAliveSeconds = "900";

    TelemetryEndpoints(Router router) {
        router.post("/telemetry/events", this::event);
        router.get("/v2/api/sense", this::sense);
    }

    /** The logs received so far, oldest first. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** Where the broker listens, "host:port", as api/sense hands it out. */
    public void setBrokerEndpoint(String hostAndPort) {
        brokerEndpoint = hostAndPort;
    }

    public String brokerUsername() {
        return brokerUsername;
    }

    public String brokerPassword() {
        return brokerPassword;
    }

    /** POST /telemetry/events with one JSON log object. */
    private Reply event(Request request) {
        JsonElement log = request.json();
        if (!log.isJsonObject()) {
            throw new Reply.Failure(400, "A telemetry log is a JSON object");
        }
        synchronized (this) {
            events.add(log.getAsJsonObject());
        }
        return Reply.json(Reply.successEnvelope("Event received"));
    }

    /** GET /v2/api/sense: the broker's configuration, at the top level of the body. */
    private Reply sense(Request request) {
        JsonObject auth = new JsonObject();
        auth.addProperty("username", brokerUsername);
        auth.addProperty("password", brokerPassword);
        JsonObject body = new JsonObject();
        body.addProperty("stargate_keep_alive", keepAliveSeconds);
        body.addProperty("stargate_endpoint", brokerEndpoint);
        body.addProperty("stargate_auth",
                Base64.getEncoder().encodeToString(auth.toString().getBytes(StandardCharsets.UTF_8)));
        body.addProperty("ip", request.remoteAddress());
        return Reply.json(body);
    }
}
