// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * In-app campaigns (the catalogue's "campaigns": campaign_id, trigger_type, payload). Each is shown
 * to a signed-in user once: the app reports it viewed, and it is not handed out again.
 */
final class CampaignEndpoints {

    private final Catalogue catalogue;

    CampaignEndpoints(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    void register(Router router) {
        router.get("/ms/api/campaign/inapp/viewed", this::viewed);
        router.get("/ms/api/campaign/inapp", this::campaign);
    }

    /**
     * GET /ms/api/campaign/inapp?trigger_type=N (InAppResponse, fields at the top level): payload
     * (the campaign's message and action), config {campaign_id}, img_host, for the first campaign of
     * that trigger the user has not viewed; a failure when there is none.
     */
    private Reply campaign(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see campaigns.");
        }
        int trigger = request.queryInt("trigger_type", 0);
        for (JsonElement element : catalogue.array("campaigns")) {
            JsonObject campaign = element.getAsJsonObject();
            String id = campaign.get("campaign_id").getAsString();
            boolean viewed;
            synchronized (user.viewedCampaigns()) {
                viewed = user.viewedCampaigns().contains(id);
            }
            if (campaign.get("trigger_type").getAsInt() == trigger && !viewed) {
                JsonObject body = Reply.successEnvelope("Campaign fetched");
                body.add("payload", campaign.get("payload"));
                JsonObject config = new JsonObject();
                config.addProperty("campaign_id", id);
                body.add("config", config);
                body.addProperty("img_host", catalogue.imageUrl(""));
                return Reply.json(body);
            }
        }
        return Reply.refused(404, "No campaign for this trigger.");
    }

    /** GET /ms/api/campaign/inapp/viewed?campaign_id=X: the user has seen campaign X. */
    private Reply viewed(Request request) {
        User user = request.session().user();
        String id = request.query("campaign_id", "");
        if (user == null || catalogue.find("campaigns", "campaign_id", id) == null) {
            return Reply.refused(400, "Unknown campaign.");
        }
        synchronized (user.viewedCampaigns()) {
            user.viewedCampaigns().add(id);
        }
        return Reply.json(Reply.successEnvelope("Campaign viewed"));
    }
}
