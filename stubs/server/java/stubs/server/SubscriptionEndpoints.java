// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;

/**
 * The subscription check and the subscription itself. A user counts as subscribed only when
 * User.subscriptionPlan() is set, which here only the receipt check does, for a purchase token the
 * store issued (Purchases). Also the plan chooser's "releasing soon" rail and the TV sign-in by
 * code (DeviceCodes).
 */
final class SubscriptionEndpoints {

    private final Catalogue catalogue;

    SubscriptionEndpoints(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    void register(Router router) {
        router.get("/v2/api/v2/svod/verify", this::verify);
        router.get("/v2/api/v2/svod/info", this::info);
        router.post("/v2/api/v2/svod/android/verify", this::verifyReceipt);
        router.post("/v2/api/v2/svod/android/plans/change", this::changePlan);
        router.get("/v2/api/v2/svod/releasing_soon", this::releasingSoon);
        router.post("/v2/api/oauth/device/verify", this::verifyDevice);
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

    /** The catalogue's plan with this id, or null. */
    private JsonObject plan(String planId) {
        for (JsonElement e : catalogue.object("svod").getAsJsonArray("plans")) {
            if (StartEndpoints.text(e.getAsJsonObject(), "plan_id").equals(planId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * POST svod/android/verify [receipt_data (the store's purchase token), plan_id, validate]
     * (ReceiptVerifyResponse {status, resp_code, message, is_subscribed}). A token the store
     * issued for this plan, and not yet used by another account, records the user's subscription
     * ("200", is_subscribed true). validate "1" (a purchase found on the phone's store account)
     * answers "204" when another account already uses it. A token nobody issued, or one for
     * another plan, is refused.
     */
    private Reply verifyReceipt(Request request) {
        User user = request.session().user();
        if (user == null) {
            return receipt(Reply.failureEnvelope(401, "Sign in to subscribe."), false);
        }
        Purchases.Purchase purchase = request.server().purchases().find(request.formParam("receipt_data"));
        if (purchase == null || !purchase.planId.equals(request.formParam("plan_id"))) {
            return receipt(Reply.failureEnvelope(400, "This purchase could not be verified."), user.isSubscribed());
        }
        synchronized (purchase) {
            if (purchase.userId != 0 && purchase.userId != user.id()) {
                return receipt(Reply.failureEnvelope(204,
                        "This store subscription already belongs to another account."), user.isSubscribed());
            }
            purchase.userId = user.id();
        }
        user.setSubscriptionPlan(purchase.planId);
        return receipt(Reply.successEnvelope("Your subscription is active."), true);
    }

    private static Reply receipt(JsonObject body, boolean subscribed) {
        body.addProperty("is_subscribed", subscribed);
        return Reply.json(body);
    }

    /**
     * GET svod/info (PurchaseInfo, data = PurchaseInfoData): the subscribed user's plan {id,
     * period_description, expire_at (epoch seconds: the start plus the plan's interval in
     * months), payment_gateway "android", banner_info (the catalogue's svod.banner),
     * upcoming_subscription (a plan change waiting for expire_at), faq_url, telemetry_details}.
     * Without a subscription: resp_code "404" and no data.
     */
    private Reply info(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your subscription.");
        }
        JsonObject plan = user.isSubscribed() ? plan(user.subscriptionPlan()) : null;
        if (plan == null) {
            return Reply.refused(404, "You have no subscription.");
        }
        JsonObject svod = catalogue.object("svod");
        int interval = StartEndpoints.num(plan, "interval");
        long expireAt = Instant.ofEpochMilli(user.subscribedSince()).atZone(ZoneOffset.UTC)
                .plusMonths(interval).toEpochSecond();
        JsonObject data = new JsonObject();
        data.addProperty("id", user.subscriptionPlan());
        data.addProperty("period_description", StartEndpoints.text(plan, "period_description"));
        data.addProperty("expire_at", expireAt);
        data.addProperty("payment_gateway", "android");
        data.addProperty("payment_details", "");
        data.addProperty("link", "");
        data.addProperty("link_msg", "");
        data.add("banner_info", svod.has("banner") ? svod.get("banner") : null);
        String upcoming = request.server().purchases().upcomingPlan(user);
        JsonObject next = upcoming == null ? null : plan(upcoming);
        if (next != null) {
            JsonObject o = new JsonObject();
            o.addProperty("plan_id", upcoming);
            o.addProperty("period_description", StartEndpoints.text(next, "period_description"));
            data.add("upcoming_subscription", o);
        }
        data.addProperty("faq_url", StartEndpoints.text(svod, "faq_url"));
        JsonObject telemetry = new JsonObject();
        telemetry.addProperty("sub_interval", interval == 1 ? "MONTHLY" : "YEARLY");
        telemetry.addProperty("sub_plan_id", user.subscriptionPlan());
        telemetry.addProperty("type", "android");
        data.add("telemetry_details", telemetry);
        return Reply.success("Subscription details", data);
    }

    /**
     * POST svod/android/plans/change [plan_id]: a subscribed user's switch to another of the
     * catalogue's plans, which starts when the paid period ends (one waiting change at a time).
     */
    private Reply changePlan(Request request) {
        User user = request.session().user();
        if (user == null || !user.isSubscribed()) {
            return Reply.refused(401, "Subscribe first to change your plan.");
        }
        String planId = request.formParam("plan_id");
        if (plan(planId) == null || planId.equals(user.subscriptionPlan())) {
            return Reply.refused(400, "Choose another plan.");
        }
        Purchases purchases = request.server().purchases();
        if (purchases.upcomingPlan(user) != null) {
            return Reply.refused(409, "You have already changed your plan.");
        }
        purchases.setUpcomingPlan(user, planId);
        return Reply.success("Your new plan starts when the current one ends.", null);
    }

    /**
     * GET svod/releasing_soon (the plan chooser's "releasing soon" section url; payment
     * ApiResponse): data.results = the catalogue's episodes named in svod.releasing_soon, each
     * {id, category_id, series_id, season_id, telemetry_data {id, name, series_name}}.
     */
    private Reply releasingSoon(Request request) {
        JsonObject svod = catalogue.object("svod");
        JsonArray results = new JsonArray();
        for (JsonElement id : svod.has("releasing_soon") ? svod.getAsJsonArray("releasing_soon") : new JsonArray()) {
            JsonObject episode = catalogue.find("episodes", "id", id.getAsString());
            if (episode == null) {
                continue;
            }
            JsonObject series = catalogue.find("series", "id", StartEndpoints.text(episode, "series_id"));
            JsonObject item = new JsonObject();
            for (String field : new String[]{"id", "category_id", "series_id", "season_id"}) {
                item.addProperty(field, StartEndpoints.text(episode, field));
            }
            JsonObject telemetry = new JsonObject();
            telemetry.addProperty("id", StartEndpoints.text(episode, "id"));
            telemetry.addProperty("name", StartEndpoints.text(episode, "name"));
            telemetry.addProperty("series_name", series == null ? "" : StartEndpoints.text(series, "name"));
            item.add("telemetry_data", telemetry);
            results.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("results", results);
        return Reply.success("Releasing soon", data);
    }

    /**
     * POST oauth/device/verify [user_code] (DefaultResponse): signs the TV showing this code in to
     * the signed-in account. A code no TV was issued, or one already used, is refused.
     */
    private Reply verifyDevice(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to activate your TV.");
        }
        if (!request.server().deviceCodes().pair(request.formParam("user_code"), user)) {
            return Reply.refused(400, "This code is not valid. Check the code on your TV and try again.");
        }
        return Reply.success("Your TV is activated. Enjoy watching!", null);
    }
}
