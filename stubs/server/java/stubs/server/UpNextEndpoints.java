// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.server.BrowseEndpoints.inWatchlist;
import static stubs.server.BrowseEndpoints.liked;
import static stubs.server.BrowseEndpoints.likes;
import static stubs.server.BrowseEndpoints.parse;
import static stubs.server.BrowseEndpoints.telemetry;
import static stubs.server.BrowseEndpoints.watched;
import static stubs.server.StartEndpoints.num;
import static stubs.server.StartEndpoints.text;

/**
 * The player's up-next list. Like, watchlist, episode duration, metrics and geo validation, which
 * the player and its up-next list also call, are served by SavedEndpoints and BrowseEndpoints.
 */
final class UpNextEndpoints {

    private final Catalogue catalogue;
    private final Users users;

    UpNextEndpoints(Catalogue catalogue, Users users) {
        this.catalogue = catalogue;
        this.users = users;
    }

    void register(Router router) {
        router.get("/v2/api/v2/episode/next/{category_id}/{series_id}/{season_id}/{episode_id}", this::upNext);
    }

    /**
     * GET episode/next/{category}/{series}/{season}/{episode}?episode_offset=N (UpNextResponce):
     * data {results, end_of_page, up_next_version, config {episode_offset}}. What follows the
     * episode: the rest of its series in season and episode order (same_series true), then the
     * other series' episodes, those of the same channel first (same_series false). A page holds
     * BrowseEndpoints.PAGE_SIZE episodes from offset N (the config the previous page handed
     * out); config.episode_offset is where the next page starts. 404 for an unknown episode or
     * ids that don't belong together.
     */
    private Reply upNext(Request request) {
        JsonObject current = catalogue.find("episodes", "id", request.pathParam("episode_id"));
        if (current == null || !text(current, "season_id").equals(request.pathParam("season_id"))
                || !text(current, "series_id").equals(request.pathParam("series_id"))) {
            return Reply.refused(404, "No such episode.");
        }
        String seriesId = text(current, "series_id");
        String categoryId = text(current, "category_id");
        List<JsonObject> next = new ArrayList<>();
        for (JsonElement item : catalogue.array("episodes")) {
            JsonObject e = item.getAsJsonObject();
            boolean sameSeries = text(e, "series_id").equals(seriesId);
            if (!sameSeries || order(e) > order(current)) {
                next.add(e);
            }
        }
        next.sort(Comparator.comparingInt((JsonObject e) -> text(e, "series_id").equals(seriesId) ? 0
                        : text(e, "category_id").equals(categoryId) ? 1 : 2)
                .thenComparingInt(e -> num(e, "series_id"))
                .thenComparingInt(this::order));
        int offset = Math.max(0, parse(request.query("episode_offset"), 0));
        int end = Math.min(next.size(), offset + BrowseEndpoints.PAGE_SIZE);
        User user = request.session().user();
        JsonArray results = new JsonArray();
        for (int i = offset; i < end; i++) {
            results.add(item(next.get(i), user, text(next.get(i), "series_id").equals(seriesId)));
        }
        JsonObject config = new JsonObject();
        config.addProperty("episode_offset", String.valueOf(Math.max(offset, end)));
        JsonObject data = new JsonObject();
        data.add("results", results);
        data.addProperty("end_of_page", end >= next.size() ? 1 : 0);
        data.addProperty("up_next_version", "v1");
        data.add("config", config);
        return Reply.success("Up next fetched", data);
    }

    /** Sorts an episode within its series: season number, then episode number. */
    private int order(JsonObject e) {
        JsonObject season = catalogue.find("seasons", "id", text(e, "season_id"));
        return num(season, "season_number") * 1000 + num(e, "episode_number");
    }

    /** An up-next row (customobjects EpisodeBean); video_duration as hh:mm:ss. */
    private JsonObject item(JsonObject e, User user, boolean sameSeries) {
        String id = text(e, "id");
        String image = catalogue.imageUrl(text(e, "image"));
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("episode_id", id);
        for (String f : new String[]{"name", "description", "category_id", "series_id", "season_id", "uploaded_at"}) {
            out.addProperty(f, text(e, f));
        }
        out.addProperty("third_party", text(e, "third_party").isEmpty() ? "0" : text(e, "third_party"));
        out.addProperty("same_series", sameSeries);
        out.addProperty("category_name", text(catalogue.find("categories", "id", text(e, "category_id")), "name"));
        out.addProperty("series_title", text(catalogue.find("series", "id", text(e, "series_id")), "name"));
        out.addProperty("video_duration", SearchEndpoints.duration(num(e, "video_duration")));
        out.addProperty("watched_duration", String.valueOf(watched(user, id)));
        out.addProperty("likes", String.valueOf(likes(users, id)));
        out.addProperty("comments", "0");
        out.addProperty("is_liked", liked(user, id) ? "1" : "0");
        out.addProperty("added_to_watchlist", inWatchlist(user, "episode", id) ? "1" : "0");
        out.addProperty("aspect_medium_without_text", image);
        out.addProperty("aspect_medium_url", image);
        out.addProperty("highlight_image_url", image);
        out.addProperty("shorten_token", "e" + id);
        out.addProperty("mapping_url", "/episode/" + id);
        // No downloadable files are served here: the more sheet offers no download.
        out.addProperty("encrypted_video_files", "");
        out.add("telemetry_data", telemetry(e));
        return out;
    }
}
