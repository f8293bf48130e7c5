// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Notifications: the signed-in user's push notifications (kept in User.notifications(), added by
 * User.addNotification, as the push sender would) with the unread count, and marking them read.
 * The push token's logout (m/gcm/android/logout) is in AccountEndpoints; sign-in sends the token
 * as fcm_token.
 */
final class NotificationEndpoints {

    void register(Router router) {
        router.get("/v2/api/v2/user/notifications/push", this::list);
        router.post("/v2/api/m/readnotification", this::read);
    }

    /**
     * GET v2/user/notifications/push (GetNotification): data {notifications (newest first: id,
     * name, message, timestamp, pn_type, to_screen, read "0"/"1", category_id, series_id,
     * season_id, episode_id, v_duration, third_party, image_urls, gallery, telemetry_data),
     * survey_notifications []}, and unread_pn_count.
     */
    private Reply list(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your notifications.");
        }
        List<JsonObject> stored;
        synchronized (user.notifications()) {
            stored = new ArrayList<>(user.notifications());
        }
        JsonArray notifications = new JsonArray();
        for (int i = stored.size() - 1; i >= 0; i--) {
            JsonObject n = stored.get(i).deepCopy();
            n.addProperty("read", isRead(n) ? "1" : "0");
            for (String key : new String[] {"pn_type", "to_screen"}) {
                if (!n.has(key)) n.addProperty(key, key.equals("pn_type") ? "normal" : "home");
            }
            for (String key : new String[] {"category_id", "series_id", "season_id", "episode_id", "v_duration", "third_party", "message"}) {
                if (!n.has(key)) n.addProperty(key, "");
            }
            for (String key : new String[] {"image_urls", "gallery"}) {
                if (!n.has(key)) n.add(key, new JsonArray());
            }
            if (!n.has("telemetry_data")) n.add("telemetry_data", new JsonObject());
            notifications.add(n);
        }
        JsonObject data = new JsonObject();
        data.add("notifications", notifications);
        data.add("survey_notifications", new JsonArray());
        JsonObject body = Reply.successEnvelope("Notifications fetched");
        body.add("data", data);
        body.addProperty("unread_pn_count", user.unreadNotificationCount());
        return Reply.json(body);
    }

    /**
     * POST m/readnotification [pn_id: ids joined with ':'] (NotificationCount): marks the user's
     * notifications with those ids read; answers the unread count left.
     */
    private Reply read(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your notifications.");
        }
        String ids = request.formParam("pn_id");
        if (ids == null || ids.trim().isEmpty()) {
            return Reply.refused(400, "No notification given.");
        }
        Set<String> wanted = new HashSet<>(Arrays.asList(ids.split(":")));
        synchronized (user.notifications()) {
            for (JsonObject n : user.notifications()) {
                JsonElement id = n.get("id");
                if (id != null && wanted.contains(id.getAsString())) {
                    n.addProperty("read", true);
                }
            }
        }
        JsonObject body = Reply.successEnvelope("Marked read");
        body.addProperty("unread_pn_count", user.unreadNotificationCount());
        return Reply.json(body);
    }

    private static boolean isRead(JsonObject n) {
        JsonElement read = n.get("read");
        return read != null && read.isJsonPrimitive() && read.getAsBoolean();
    }
}
