// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonObject;

import static stubs.server.BrowseEndpoints.inWatchlist;
import static stubs.server.BrowseEndpoints.liked;
import static stubs.server.BrowseEndpoints.likes;
import static stubs.server.BrowseEndpoints.telemetry;
import static stubs.server.BrowseEndpoints.watched;
import static stubs.server.StartEndpoints.text;

/**
 * The cast screen's episode details. Where the episode streams from (the playback source) and
 * what comes next (up next) are PlayerEndpoints' and UpNextEndpoints'.
 */
final class CastEndpoints {

    private final Catalogue catalogue;
    private final Users users;

    CastEndpoints(Catalogue catalogue, Users users) {
        this.catalogue = catalogue;
        this.users = users;
    }

    void register(Router router) {
        router.get("/v2/api/v2/episode/{category_id}/{series_id}/{season_id}/{episode_id}", this::episode);
    }

    /**
     * GET episode/{category}/{series}/{season}/{episode}: {name (the series' name, the cast
     * item's title), data {episode}}, the episode with the user's like and watchlist state and
     * its channel's logo. 404 for ids that don't belong together; 406 with the episode for a
     * geo-blocked one. No Brightcove account streams here: its ids are empty.
     */
    private Reply episode(Request request) {
        JsonObject e = catalogue.find("episodes", "id", request.pathParam("episode_id"));
        if (e == null || !text(e, "season_id").equals(request.pathParam("season_id"))
                || !text(e, "series_id").equals(request.pathParam("series_id"))
                || !text(e, "category_id").equals(request.pathParam("category_id"))) {
            return Reply.refused(404, "No such episode.");
        }
        User user = request.session().user();
        String id = text(e, "id");
        JsonObject series = catalogue.find("series", "id", text(e, "series_id"));
        JsonObject episode = new JsonObject();
        for (String f : new String[]{"id", "name", "description", "series_id", "season_id", "category_id",
                "video_duration", "uploaded_at"}) {
            episode.addProperty(f, text(e, f));
        }
        episode.addProperty("series_name", text(series, "name"));
        episode.addProperty("channel_logo_url", catalogue.imageUrl(text(catalogue.find("categories", "id", text(e, "category_id")), "image")));
        episode.addProperty("aspect_small_url", catalogue.imageUrl(text(e, "image")));
        episode.addProperty("aspect_large_url", catalogue.imageUrl(text(e, "image")));
        episode.addProperty("third_party", text(e, "third_party").isEmpty() ? "0" : text(e, "third_party"));
        episode.addProperty("third_party_id", "");
        episode.addProperty("bc_video_id", "");
        episode.addProperty("video_account_id", "");
        episode.addProperty("video_privacy_policy", "");
        episode.addProperty("show_advertisement", "0");
        episode.addProperty("mapping_url", "/episode/" + id);
        episode.addProperty("shorten_token", "e" + id);
        episode.addProperty("login_required", "1");
        episode.addProperty("watched_duration", String.valueOf(watched(user, id)));
        episode.addProperty("likes", String.valueOf(likes(users, id)));
        episode.addProperty("comments", "0");
        episode.addProperty("is_liked", liked(user, id) ? "1" : "0");
        episode.addProperty("added_to_watchlist", inWatchlist(user, "episode", id) ? "1" : "0");
        episode.add("telemetry_data", telemetry(e));
        JsonObject data = new JsonObject();
        data.add("episode", episode);
        JsonObject body = e.has("geo_blocked") && e.get("geo_blocked").getAsBoolean()
                ? Reply.failureEnvelope(406, "This video is not available in your region.")
                : Reply.successEnvelope("Episode fetched");
        body.addProperty("name", text(series, "name"));
        body.add("data", data);
        return Reply.json(body);
    }
}
