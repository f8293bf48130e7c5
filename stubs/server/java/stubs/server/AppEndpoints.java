// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The app's endpoints. The app's base URL is ORIGIN + "/v2/", so its relative paths live under
 * /v2/. The settings are here; the other areas have their own files (StartEndpoints,
 * AccountEndpoints, SubscriptionEndpoints, BrowseEndpoints, SavedEndpoints, SearchEndpoints,
 * NotificationEndpoints, SettingsEndpoints, UpNextEndpoints, PlayerEndpoints, CampaignEndpoints,
 * DemographicEndpoints, LegacyEndpoints; DownloadEndpoints' files are served by BackendServer).
 * Add an endpoint by adding a route to its area's register() and a handler method there.
 */
final class AppEndpoints {

    private final Catalogue catalogue;
    private final Users users;

    AppEndpoints(Catalogue catalogue, Users users) {
        this.catalogue = catalogue;
        this.users = users;
    }

    void register(Router router) {
        router.get("/v2/api/settings", this::settings);
        new StartEndpoints(catalogue).register(router);
        new AccountEndpoints(users).register(router);
        new SubscriptionEndpoints(catalogue).register(router);
        new BrowseEndpoints(catalogue, users).register(router);
        new SavedEndpoints(catalogue, users).register(router);
        new SearchEndpoints(catalogue, users).register(router);
        new NotificationEndpoints().register(router);
        new SettingsEndpoints().register(router);
        new UpNextEndpoints(catalogue, users).register(router);
        new PlayerEndpoints(catalogue, users).register(router);
        new CampaignEndpoints(catalogue).register(router);
        new DemographicEndpoints(catalogue).register(router);
        new LegacyEndpoints(catalogue, users).register(router);
    }

    /**
     * GET /v2/api/settings. The app parses the whole body into its settings class, so the settings
     * fields sit at the top level next to status, resp_code and message (there is no "data").
     * Values come from the catalogue's "settings" section; telemetry_domain is this server's
     * host:port and utc_timestamp the current epoch seconds, as a string. Values set with
     * BackendServer.setSetting (an operator's switch, e.g. access_lock) replace the catalogue's.
     */
    private Reply settings(Request request) {
        JsonObject body = Reply.successEnvelope("Settings fetched successfully");
        for (Map.Entry<String, JsonElement> field : catalogue.object("settings").entrySet()) {
            if (!body.has(field.getKey())) {
                body.add(field.getKey(), field.getValue());
            }
        }
        for (Map.Entry<String, JsonElement> field : request.server().settingsOverrides().entrySet()) {
            body.add(field.getKey(), field.getValue());
        }
        body.addProperty("telemetry_domain", request.server().host());
        body.addProperty("utc_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        return Reply.json(body);
    }
}
