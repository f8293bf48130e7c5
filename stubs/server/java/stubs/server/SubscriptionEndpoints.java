// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The subscription check. A user counts as subscribed only when User.subscriptionPlan() is set,
 * which only a verified purchase should do (no endpoint here grants one yet).
 */
final class SubscriptionEndpoints {

    private final Catalogue catalogue;

    SubscriptionEndpoints(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    void register(Router router) {
        router.get("/v2/api/v2/svod/verify", this::verify);
    }

    /** The catalogue's svod.applicable; true unless the catalogue says false. */
    static boolean svodApplicable(Catalogue catalogue) {
        JsonElement applicable = catalogue.object("svod").get("applicable");
        return applicable == null || applicable.getAsBoolean();
    }

    /**
     * GET svod/verify (SvodVerifyResponse). Signed in: data = SVODData {is_subscribed,
     * svod_applicable, subscription_status ("active" / "not_subscribed"), plans [{plan_id,
     * period_description, default_plan, interval, telemetry_data {plan_id}}], svod_welcome_url,
     * bg_img_url, sections} from the catalogue's svod section. Guest or signed out: resp_code
     * "401" without data, which SvodViewModel takes as not subscribed and not applicable.
     */
    private Reply verify(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your subscription.");
        }
        JsonObject svod = catalogue.object("svod");
        JsonArray plans = new JsonArray();
        for (JsonElement e : svod.has("plans") ? svod.getAsJsonArray("plans") : new JsonArray()) {
            JsonObject plan = e.getAsJsonObject();
            JsonObject telemetry = new JsonObject();
            telemetry.addProperty("plan_id", StartEndpoints.text(plan, "plan_id"));
            plan.add("telemetry_data", telemetry);
            plans.add(plan);
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_subscribed", user.isSubscribed());
        data.addProperty("svod_applicable", svodApplicable(catalogue));
        data.addProperty("subscription_status", user.isSubscribed() ? "active" : "not_subscribed");
        data.add("plans", plans);
        data.addProperty("svod_welcome_url", StartEndpoints.text(svod, "welcome_url"));
        data.addProperty("bg_img_url", catalogue.imageUrl(StartEndpoints.text(svod, "bg_image")));
        data.add("sections", svod.has("sections") ? svod.get("sections") : new JsonArray());
        return Reply.success("Subscription status", data);
    }
}
