// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The app's endpoints. The app's base URL is ORIGIN + "/v2/", so its relative paths live under
 * /v2/. Add an endpoint by adding a route in register() and a handler method below.
 */
final class AppEndpoints {

    private final Catalogue catalogue;

    AppEndpoints(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    void register(Router router) {
        router.get("/v2/api/settings", this::settings);
    }

    /**
     * GET /v2/api/settings. The app parses the whole body into its settings class, so the settings
     * fields sit at the top level next to status, resp_code and message (there is no "data").
     * Values come from the catalogue's "settings" section; telemetry_domain is this server's
     * host:port and utc_timestamp the current epoch seconds, as a string.
     */
    private Reply settings(Request request) {
        JsonObject body = Reply.successEnvelope("Settings fetched successfully");
        for (Map.Entry<String, JsonElement> field : catalogue.object("settings").entrySet()) {
            if (!body.has(field.getKey())) {
                body.add(field.getKey(), field.getValue());
            }
        }
        body.addProperty("telemetry_domain", request.server().host());
        body.addProperty("utc_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        return Reply.json(body);
    }
}
