// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.server.StartEndpoints.num;
import static stubs.server.StartEndpoints.text;

/**
 * Browsing: the home feed, series details and season pages, channel pages with their series and
 * episodes, follow/unfollow and channel notifications, My feed, metrics, geo validation and the
 * series watchlist. Everything is computed from the catalogue and what the signed-in user did.
 */
final class BrowseEndpoints {

    /** Items per page of the paged lists (home feed tiles, channel and My feed lists). */
    static final int PAGE_SIZE = 4;

    private final Catalogue catalogue;
    private final Users users;

    BrowseEndpoints(Catalogue catalogue, Users users) {
        this.catalogue = catalogue;
        this.users = users;
    }

    void register(Router router) {
        router.get("/v2/api/v2/home/feeds", this::homeFeed);
        router.get("/v2/api/v2/series/details/{series_id}", this::seriesDetails);
        router.get("/v2/api/v2/season/{season_id}/episodes/list", this::seasonEpisodes);
        // first match wins: ".../default" before the five-parameter pattern it also fits
        router.get("/v2/api/season/{category_id}/{series_id}/{page}/{per_page}/default", this::seasonPage);
        router.get("/v2/api/season/{category_id}/{series_id}/{season_id}/{page}/{per_page}", this::seasonPage);
        router.get("/v2/api/extras/{category_id}/{series_id}/{page}/{per_page}", this::extras);
        router.get("/v2/api/v2/category/details/v1.2/{category_id}", this::channelDetails);
        router.get("/v2/api/v2/series/category-details/v1.2/{category_id}/{type}/{page_no}", this::channelSeries);
        router.get("/v2/api/v2/category/{category_id}/standalone/{type}/{page_no}", this::channelEpisodes);
        router.get("/v2/api/v2/user/{type}/channel/{category_id}", this::follow);
        router.get("/v2/api/v2/user/{type}/channel/{category_id}/notification", this::notifications);
        router.get("/v2/api/v2/user/feeds/details", this::userFeedTabs);
        router.get("/v2/api/v2/user/feeds/series/{page_no}", this::userFeedSeries);
        router.get("/v2/api/v2/user/feeds/episode/{page_no}", this::userFeedEpisodes);
        router.get("/v2/api/v2/user/feeds/last-seen/update", this::lastSeen);
        router.get("/v2/api/v2/episode/metrics/{category_id}/{series_id}/{season_id}/{episode_id}", this::episodeMetrics);
        router.get("/v2/api/v2/series/metrics/{category_id}/{series_id}", this::seriesMetrics);
        router.get("/v2/api/v2/episode/geo/validate/{category_id}/{series_id}/{season_id}/{episode_id}", this::geoValidate);
        router.post("/v2/api/v2/user/watchlist/update", this::updateWatchlist);
        router.get("/ms/api/episode/playback/preview/{episode_id}", this::previewVideo);
    }

    // ---------------------------------------------------------------- home feed

    /**
     * GET home/feeds (PlayFeedResponse): data {results, config, end_of_page}. Per channel: a
     * "video" tile of its newest episode (previewable), a "collection" tile of its series and a
     * "poster" tile per series. PAGE_SIZE tiles a page; config {"page": next} comes back as the
     * query of the next request; end_of_page is 1 on the last page.
     */
    private Reply homeFeed(Request request) {
        List<JsonObject> tiles = new ArrayList<>();
        for (JsonElement c : catalogue.array("categories")) {
            JsonObject category = c.getAsJsonObject();
            String categoryId = text(category, "id");
            List<JsonObject> episodes = newestFirst(catalogue.where("episodes", "category_id", categoryId));
            if (!episodes.isEmpty()) {
                JsonObject e = episodes.get(0);
                JsonObject tile = tile("video", "episode", e);
                tile.addProperty("name", text(e, "name"));
                tile.addProperty("preview_interrupt", true);
                tile.addProperty("preview_video_id", text(e, "id"));
                tile.addProperty("aspect_medium_url", catalogue.imageUrl(text(e, "image")));
                tile.addProperty("a4_medium_url", catalogue.imageUrl(text(e, "image")));
                JsonObject preview = new JsonObject();
                preview.addProperty("channel_logo_url", catalogue.imageUrl(text(category, "image")));
                preview.addProperty("likes", String.valueOf(likes(users, text(e, "id"))));
                preview.addProperty("comments", "0");
                preview.addProperty("name", text(category, "name"));
                preview.addProperty("is_custom_preview", false);
                tile.add("preview_info", preview);
                tiles.add(tile);
            }
            List<JsonObject> series = catalogue.where("series", "category_id", categoryId);
            JsonObject collection = new JsonObject();
            collection.addProperty("tile_type", "collection");
            collection.addProperty("type", "category");
            collection.addProperty("category_id", categoryId);
            collection.addProperty("name", text(category, "name"));
            collection.addProperty("preview_interrupt", false);
            JsonArray items = new JsonArray();
            for (JsonObject s : series) {
                JsonObject item = new JsonObject();
                item.addProperty("tile_type", "poster");
                item.addProperty("type", "series");
                item.addProperty("a4_medium_url", catalogue.imageUrl(text(s, "image")));
                item.addProperty("category_id", num(s, "category_id"));
                item.addProperty("series_id", num(s, "id"));
                item.addProperty("season_id", firstSeasonId(text(s, "id")));
                item.addProperty("episode_id", 0);
                item.addProperty("third_party", 0);
                item.add("telemetry_data", telemetry(s));
                items.add(item);
            }
            collection.add("collections", items);
            tiles.add(collection);
            for (JsonObject s : series) {
                JsonObject tile = tile("poster", "series", s);
                tile.addProperty("series_id", text(s, "id"));
                tile.addProperty("category_id", text(s, "category_id"));
                tile.addProperty("season_id", String.valueOf(firstSeasonId(text(s, "id"))));
                tile.addProperty("episode_id", "0");
                tile.addProperty("name", text(s, "name"));
                tile.addProperty("preview_interrupt", false);
                tile.addProperty("a4_medium_url", catalogue.imageUrl(text(s, "image")));
                tile.addProperty("aspect_medium_url", catalogue.imageUrl(text(s, "image")));
                tiles.add(tile);
            }
        }
        int page = Math.max(1, request.queryInt("page", 1));
        JsonObject data = new JsonObject();
        data.add("results", page(tiles, page));
        JsonObject config = new JsonObject();
        config.addProperty("page", String.valueOf(page + 1));
        data.add("config", config);
        data.addProperty("end_of_page", page * PAGE_SIZE >= tiles.size() ? 1 : 0);
        return Reply.success("Feeds fetched", data);
    }

    private JsonObject tile(String tileType, String type, JsonObject item) {
        JsonObject tile = new JsonObject();
        tile.addProperty("tile_type", tileType);
        tile.addProperty("type", type);
        tile.addProperty("category_id", text(item, "category_id"));
        tile.addProperty("series_id", text(item, "series_id"));
        tile.addProperty("season_id", text(item, "season_id"));
        tile.addProperty("episode_id", text(item, "id"));
        tile.addProperty("third_party", text(item, "third_party").isEmpty() ? "0" : text(item, "third_party"));
        return tile;
    }

    // ---------------------------------------------------------------- series and seasons

    /**
     * GET series/details/{id} (SeriesDetailsResponse): the series with its channel (followers and
     * whether this user follows it) and its seasons, each with the user's watchlist state and a
     * call to action that plays the season's first episode. 404 for an unknown series.
     */
    private Reply seriesDetails(Request request) {
        JsonObject series = catalogue.find("series", "id", request.pathParam("series_id"));
        if (series == null) {
            return Reply.refused(404, "No such series.");
        }
        User user = request.session().user();
        String seriesId = text(series, "id");
        JsonObject category = catalogue.find("categories", "id", text(series, "category_id"));
        JsonObject data = new JsonObject();
        data.addProperty("id", seriesId);
        data.addProperty("name", text(series, "name"));
        data.addProperty("category_id", text(series, "category_id"));
        data.addProperty("extras_count", "0");
        data.addProperty("img_host", catalogue.imageUrl(""));
        data.addProperty("default_season_id", String.valueOf(firstSeasonId(seriesId)));
        JsonObject channel = new JsonObject();
        channel.addProperty("id", text(category, "id"));
        channel.addProperty("name", text(category, "name"));
        channel.addProperty("logo_url", catalogue.imageUrl(text(category, "image")));
        channel.addProperty("followers_count", String.valueOf(followers(users, text(category, "id"))));
        channel.addProperty("is_following", follows(user, text(category, "id")));
        channel.add("telemetry_data", telemetry(category));
        data.add("channel", channel);
        JsonArray seasons = new JsonArray();
        for (JsonObject s : catalogue.where("seasons", "series_id", seriesId)) {
            JsonObject season = new JsonObject();
            season.addProperty("id", text(s, "id"));
            season.addProperty("name", text(s, "name"));
            season.addProperty("season_number", text(s, "season_number"));
            season.addProperty("series_id", seriesId);
            season.addProperty("category_id", text(series, "category_id"));
            season.addProperty("description", text(series, "description"));
            season.addProperty("aspect_large_path", text(s, "image"));
            season.addProperty("shorten_token", "s" + text(s, "id"));
            season.addProperty("added_to_watchlist", inWatchlist(user, "season", text(s, "id")));
            List<JsonObject> episodes = catalogue.where("episodes", "season_id", text(s, "id"));
            if (!episodes.isEmpty()) {
                JsonObject first = episodes.get(0);
                JsonObject cta = new JsonObject();
                cta.addProperty("id", text(first, "id"));
                cta.addProperty("category_id", text(first, "category_id"));
                cta.addProperty("series_id", seriesId);
                cta.addProperty("season_id", text(s, "id"));
                cta.addProperty("third_party", text(first, "third_party"));
                cta.addProperty("alias_number", text(first, "episode_number"));
                cta.addProperty("cta_text", "Play E" + text(first, "episode_number"));
                season.add("call_to_action", cta);
            }
            season.add("telemetry_data", telemetry(s));
            seasons.add(season);
        }
        data.add("seasons", seasons);
        data.add("telemetry_data", telemetry(series));
        return Reply.success("Series details fetched", data);
    }

    /**
     * GET season/{id}/episodes/list?offset=N&max_count=M (EpisodeListResponse): the season's
     * episodes from offset on, with config {max_count, next_offset, display_order,
     * total_episodes}; next_offset is -1 when nothing follows.
     */
    private Reply seasonEpisodes(Request request) {
        JsonObject season = catalogue.find("seasons", "id", request.pathParam("season_id"));
        if (season == null) {
            return Reply.refused(404, "No such season.");
        }
        List<JsonObject> episodes = catalogue.where("episodes", "season_id", text(season, "id"));
        int offset = Math.max(0, request.queryInt("offset", 0));
        int count = Math.max(1, request.queryInt("max_count", request.queryInt("count", PAGE_SIZE)));
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(episodes.size(), offset + count); i++) {
            results.add(episode(episodes.get(i), request.session().user()));
        }
        JsonObject series = catalogue.find("series", "id", text(season, "series_id"));
        JsonObject category = catalogue.find("categories", "id", text(series, "category_id"));
        JsonObject config = new JsonObject();
        config.addProperty("max_count", count);
        config.addProperty("next_offset", offset + count < episodes.size() ? offset + count : -1);
        config.addProperty("display_order", "asc");
        config.addProperty("total_episodes", episodes.size());
        JsonObject data = new JsonObject();
        data.addProperty("category_name", text(category, "name"));
        data.addProperty("img_host", catalogue.imageUrl(""));
        data.add("config", config);
        data.add("results", results);
        return Reply.success("Episodes fetched", data);
    }

    /**
     * GET season/{category}/{series}/{season}/{page}/{per_page} and …/{page}/{per_page}/default
     * (GetSeason, fields at the top level): the season (the first one for "default"), the list of
     * the series' seasons, and that page of its episodes; end_of_page 1 on the last page.
     */
    private Reply seasonPage(Request request) {
        String seriesId = request.pathParam("series_id");
        String seasonId = request.path().endsWith("/default") ? null : request.pathParam("season_id");
        if (seasonId == null) {
            seasonId = String.valueOf(firstSeasonId(seriesId));
        }
        JsonObject season = catalogue.find("seasons", "id", seasonId);
        if (season == null || !text(season, "series_id").equals(seriesId)) {
            return Reply.refused(404, "No such season.");
        }
        int page = Math.max(1, parse(request.pathParam("page"), 1));
        int perPage = Math.max(1, parse(request.pathParam("per_page"), PAGE_SIZE));
        List<JsonObject> episodes = catalogue.where("episodes", "season_id", seasonId);
        JsonObject body = Reply.successEnvelope("Season fetched");
        body.addProperty("name", text(season, "name"));
        body.addProperty("season_display_name", text(season, "name"));
        body.addProperty("season_id", num(season, "id"));
        body.addProperty("episode_count", String.valueOf(episodes.size()));
        body.addProperty("number_of_extras", "0");
        body.addProperty("extras", 0);
        JsonArray seasons = new JsonArray();
        for (JsonObject s : catalogue.where("seasons", "series_id", seriesId)) {
            JsonObject out = new JsonObject();
            out.addProperty("season_id", num(s, "id"));
            out.addProperty("name", text(s, "name"));
            out.addProperty("season_number", text(s, "season_number"));
            out.add("telemetry_data", telemetry(s));
            seasons.add(out);
        }
        body.add("seasons", seasons);
        JsonArray list = new JsonArray();
        User user = request.session().user();
        for (int i = (page - 1) * perPage; i < Math.min(episodes.size(), page * perPage); i++) {
            list.add(episode(episodes.get(i), user));
        }
        body.add("episodes", list);
        body.add("telemetry_data", telemetry(season));
        body.addProperty("end_of_page", page * perPage >= episodes.size() ? 1 : 0);
        return Reply.json(body);
    }

    /** GET extras/…: the catalogue has no extras; an empty last page. */
    private Reply extras(Request request) {
        JsonObject body = Reply.successEnvelope("Extras fetched");
        body.add("episodes", new JsonArray());
        body.add("seasons", new JsonArray());
        body.addProperty("end_of_page", 1);
        return Reply.json(body);
    }

    // ---------------------------------------------------------------- channels

    /**
     * GET category/details/v1.2/{id} (ChannelDetailsResponse): the channel with its tabs (series,
     * episode), its series, newest episode, followers and this user's follow and notification
     * state.
     */
    private Reply channelDetails(Request request) {
        JsonObject category = catalogue.find("categories", "id", request.pathParam("category_id"));
        if (category == null) {
            return Reply.refused(404, "No such channel.");
        }
        User user = request.session().user();
        String id = text(category, "id");
        JsonObject out = new JsonObject();
        out.addProperty("id", num(category, "id"));
        out.addProperty("name", text(category, "name"));
        out.addProperty("description", text(category, "description"));
        out.addProperty("logo_url", catalogue.imageUrl(text(category, "image")));
        out.addProperty("header_mobile_url", catalogue.imageUrl(text(category, "header_image")));
        JsonArray tabs = new JsonArray();
        tabs.add(channelTab("Series", "series"));
        tabs.add(channelTab("Episodes", "episode"));
        out.add("tabs", tabs);
        out.addProperty("default_tab", "series");
        JsonArray seriesList = new JsonArray();
        for (JsonObject s : catalogue.where("series", "category_id", id)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", num(s, "id"));
            item.addProperty("a4_medium_url", catalogue.imageUrl(text(s, "image")));
            seriesList.add(item);
        }
        JsonObject series = new JsonObject();
        series.add("results", seriesList);
        series.addProperty("end_of_page", 1);
        out.add("series", series);
        List<JsonObject> episodes = newestFirst(catalogue.where("episodes", "category_id", id));
        if (!episodes.isEmpty()) {
            JsonObject e = episodes.get(0);
            JsonObject featured = new JsonObject();
            for (String f : new String[]{"id", "name", "description", "series_id", "category_id", "season_id",
                    "third_party", "video_duration"}) {
                featured.addProperty(f, text(e, f));
            }
            featured.addProperty("likes", String.valueOf(likes(users, text(e, "id"))));
            featured.addProperty("aspect_medium_wt_url", catalogue.imageUrl(text(e, "image")));
            out.add("featured_episode", featured);
        }
        out.addProperty("is_following", follows(user, id));
        out.addProperty("notification_status", user != null && contains(user.notifiedChannels(), id));
        out.addProperty("followers_count", String.valueOf(followers(users, id)));
        out.add("telemetry_data", telemetry(category));
        JsonObject data = new JsonObject();
        data.add("category", out);
        return Reply.success("Channel details fetched", data);
    }

    private static JsonObject channelTab(String name, String type) {
        JsonObject tab = new JsonObject();
        tab.addProperty("name", name);
        tab.addProperty("type", type);
        tab.addProperty("show_batch", false);
        return tab;
    }

    /** GET series/category-details/v1.2/{channel}/{latest|popular}/{page} (StandaloneSeriesResponse). */
    private Reply channelSeries(Request request) {
        if (catalogue.find("categories", "id", request.pathParam("category_id")) == null) {
            return Reply.refused(404, "No such channel.");
        }
        List<JsonObject> series = catalogue.where("series", "category_id", request.pathParam("category_id"));
        return seriesPage(sorted(series, request.pathParam("type")), parse(request.pathParam("page_no"), 1));
    }

    /** GET category/{channel}/standalone/{latest|popular}/{page} (StandaloneEpisodeResponse). */
    private Reply channelEpisodes(Request request) {
        if (catalogue.find("categories", "id", request.pathParam("category_id")) == null) {
            return Reply.refused(404, "No such channel.");
        }
        List<JsonObject> episodes = catalogue.where("episodes", "category_id", request.pathParam("category_id"));
        return episodePage(sorted(episodes, request.pathParam("type")), parse(request.pathParam("page_no"), 1),
                request.session().user());
    }

    /**
     * GET user/{follow|unfollow}/channel/{id} (DefaultResponse): resp_code "201" when the user
     * now follows the channel, "204" when no longer (unfollowing also turns its notifications
     * off). A signed-out caller is refused with 401.
     */
    private Reply follow(Request request) {
        User user = request.session().user();
        String id = request.pathParam("category_id");
        String type = request.pathParam("type");
        if (user == null) {
            return Reply.refused(401, "Sign in to follow channels.");
        }
        if (catalogue.find("categories", "id", id) == null) {
            return Reply.refused(404, "No such channel.");
        }
        if ("follow".equals(type)) {
            synchronized (user.followedChannels()) {
                user.followedChannels().add(id);
            }
            return Reply.json(envelope("201", "Channel followed"));
        }
        if ("unfollow".equals(type)) {
            synchronized (user.followedChannels()) {
                user.followedChannels().remove(id);
            }
            synchronized (user.notifiedChannels()) {
                user.notifiedChannels().remove(id);
            }
            return Reply.json(envelope("204", "Channel unfollowed"));
        }
        return Reply.refused(400, "Unknown action " + type);
    }

    /**
     * GET user/{enable|disable}/channel/{id}/notification (DefaultResponse): turns the channel's
     * notifications on (resp_code "201") or off ("204") for the user; enabling needs the channel
     * followed (400 otherwise).
     */
    private Reply notifications(Request request) {
        User user = request.session().user();
        String id = request.pathParam("category_id");
        String type = request.pathParam("type");
        if (user == null) {
            return Reply.refused(401, "Sign in to get channel notifications.");
        }
        if ("enable".equals(type)) {
            if (!follows(user, id)) {
                return Reply.refused(400, "Follow the channel first.");
            }
            synchronized (user.notifiedChannels()) {
                user.notifiedChannels().add(id);
            }
            return Reply.json(envelope("201", "Notifications enabled"));
        }
        if ("disable".equals(type)) {
            synchronized (user.notifiedChannels()) {
                user.notifiedChannels().remove(id);
            }
            return Reply.json(envelope("204", "Notifications disabled"));
        }
        return Reply.refused(400, "Unknown action " + type);
    }

    // ---------------------------------------------------------------- My feed

    /**
     * GET user/feeds/details (UserFeedResponse): data.tabs [episode, series]; show_batch is true
     * where a followed channel has content uploaded after the user last opened My feed.
     */
    private Reply userFeedTabs(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your feed.");
        }
        String lastSeen = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(user.feedLastSeen()));
        boolean newEpisodes = false;
        boolean newSeries = false;
        for (JsonObject e : followedContent(user, "episodes")) {
            newEpisodes |= user.feedLastSeen() == 0 || text(e, "uploaded_at").compareTo(lastSeen) > 0;
        }
        for (JsonObject s : followedContent(user, "series")) {
            newSeries |= user.feedLastSeen() == 0 || text(s, "uploaded_at").compareTo(lastSeen) > 0;
        }
        JsonArray tabs = new JsonArray();
        JsonObject episodes = channelTab("Videos", "episode");
        episodes.addProperty("show_batch", newEpisodes);
        JsonObject series = channelTab("Shows", "series");
        series.addProperty("show_batch", newSeries);
        tabs.add(episodes);
        tabs.add(series);
        JsonObject data = new JsonObject();
        data.add("tabs", tabs);
        return Reply.success("Feed tabs fetched", data);
    }

    /** GET user/feeds/series/{page}: the followed channels' series, newest first. */
    private Reply userFeedSeries(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your feed.");
        }
        return seriesPage(sorted(followedContent(user, "series"), "latest"), parse(request.pathParam("page_no"), 1));
    }

    /** GET user/feeds/episode/{page}: the followed channels' episodes, newest first. */
    private Reply userFeedEpisodes(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your feed.");
        }
        return episodePage(sorted(followedContent(user, "episodes"), "latest"), parse(request.pathParam("page_no"), 1), user);
    }

    /** GET user/feeds/last-seen/update: My feed was opened now. */
    private Reply lastSeen(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your feed.");
        }
        user.setFeedLastSeen(System.currentTimeMillis());
        return Reply.success("Last seen updated", null);
    }

    private List<JsonObject> followedContent(User user, String section) {
        List<JsonObject> out = new ArrayList<>();
        List<String> channels;
        synchronized (user.followedChannels()) {
            channels = new ArrayList<>(user.followedChannels());
        }
        for (String channel : channels) {
            out.addAll(catalogue.where(section, "category_id", channel));
        }
        return out;
    }

    // ---------------------------------------------------------------- episode helpers

    /**
     * GET episode/metrics/…: likes (the number of users who like the episode) and comments (none
     * here) of the episode.
     */
    private Reply episodeMetrics(Request request) {
        if (catalogue.find("episodes", "id", request.pathParam("episode_id")) == null) {
            return Reply.refused(404, "No such episode.");
        }
        return metrics(likes(users, request.pathParam("episode_id")));
    }

    /** GET series/metrics/…: likes (summed over the series' episodes) and comments of the series. */
    private Reply seriesMetrics(Request request) {
        if (catalogue.find("series", "id", request.pathParam("series_id")) == null) {
            return Reply.refused(404, "No such series.");
        }
        int likes = 0;
        for (JsonObject e : catalogue.where("episodes", "series_id", request.pathParam("series_id"))) {
            likes += likes(users, text(e, "id"));
        }
        return metrics(likes);
    }

    private static Reply metrics(int likes) {
        JsonObject data = new JsonObject();
        data.addProperty("likes", String.valueOf(likes));
        data.addProperty("comments", "0");
        return Reply.success("Metrics fetched", data);
    }

    /**
     * GET episode/geo/validate/{category}/{series}/{season}/{episode}: is_valid (the catalogue
     * restricts no region: every episode that exists is valid) and data {added_to_watchlist,
     * is_liked} for the user. 404 for an unknown episode or ids that don't belong together.
     */
    private Reply geoValidate(Request request) {
        JsonObject e = catalogue.find("episodes", "id", request.pathParam("episode_id"));
        if (e == null || !text(e, "season_id").equals(request.pathParam("season_id"))
                || !text(e, "series_id").equals(request.pathParam("series_id"))) {
            return Reply.refused(404, "No such episode.");
        }
        JsonObject body = Reply.successEnvelope("Episode is available");
        body.addProperty("is_valid", true);
        JsonObject data = new JsonObject();
        data.addProperty("added_to_watchlist", inWatchlist(request.session().user(), "episode", text(e, "id")) ? 1 : 0);
        data.addProperty("is_liked", liked(request.session().user(), text(e, "id")) ? 1 : 0);
        body.add("data", data);
        return Reply.json(body);
    }

    /**
     * POST user/watchlist/update (form content_type, content_id, watchlist 1|0): puts the content
     * on the user's watchlist or takes it off. The content must exist.
     */
    private Reply updateWatchlist(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to use the watchlist.");
        }
        String type = request.param("content_type");
        String id = request.param("content_id");
        String section = "season".equals(type) ? "seasons" : "episode".equals(type) ? "episodes"
                : "series".equals(type) ? "series" : null;
        if (section == null || id == null || catalogue.find(section, "id", id) == null) {
            return Reply.refused(404, "Nothing to put on the watchlist.");
        }
        boolean add = "1".equals(request.param("watchlist"));
        synchronized (user.watchlist()) {
            if (add) {
                user.watchlist().add(type + ":" + id);
            } else {
                user.watchlist().remove(type + ":" + id);
            }
        }
        return Reply.success(add ? "Added to watchlist" : "Removed from watchlist", null);
    }

    /**
     * GET /ms/api/episode/playback/preview/{id} (PreviewVideoInfo): where the episode's preview
     * streams from — an HLS manifest under this server's /media/ (no media is served: a player
     * that fetches it gets 404) — openly, with no signed cookies. 404 for an unknown episode.
     */
    private Reply previewVideo(Request request) {
        JsonObject e = catalogue.find("episodes", "id", request.pathParam("episode_id"));
        if (e == null) {
            return Reply.refused(404, "No such episode.");
        }
        JsonObject body = Reply.successEnvelope("Preview found");
        body.addProperty("resp_code", 200);
        body.addProperty("is_valid", true);
        body.addProperty("sub_host", "");
        JsonObject data = new JsonObject();
        data.addProperty("manifest_url", request.server().origin() + "/media/" + text(e, "id") + "/preview.m3u8");
        data.addProperty("streaming_type", "hls");
        data.addProperty("streaming_method", "open");
        data.add("signed_cookie", new JsonObject());
        data.add("subtitle", new JsonObject());
        body.add("data", data);
        return Reply.json(body);
    }

    // ---------------------------------------------------------------- shared

    private JsonObject episode(JsonObject e, User user) {
        JsonObject out = new JsonObject();
        for (String f : new String[]{"id", "name", "description", "series_id", "season_id", "category_id",
                "third_party", "uploaded_at"}) {
            out.addProperty(f, text(e, f));
        }
        out.addProperty("video_duration", SearchEndpoints.duration(num(e, "video_duration")));
        out.addProperty("episode_id", text(e, "id"));
        JsonObject series = catalogue.find("series", "id", text(e, "series_id"));
        JsonObject category = catalogue.find("categories", "id", text(e, "category_id"));
        out.addProperty("series_title", text(series, "name"));
        out.addProperty("category_name", text(category, "name"));
        out.addProperty("channel_logo_url", catalogue.imageUrl(text(category, "image")));
        out.addProperty("aspect_medium_path", text(e, "image"));
        out.addProperty("aspect_medium_url", catalogue.imageUrl(text(e, "image")));
        out.addProperty("aspect_small_url", catalogue.imageUrl(text(e, "image")));
        out.addProperty("watched_duration", String.valueOf(watched(user, text(e, "id"))));
        out.addProperty("likes", String.valueOf(likes(users, text(e, "id"))));
        out.addProperty("comments", "0");
        out.addProperty("is_liked", liked(user, text(e, "id")) ? 1 : 0);
        out.addProperty("added_to_watchlist", inWatchlist(user, "episode", text(e, "id")) ? 1 : 0);
        out.addProperty("shorten_token", "e" + text(e, "id"));
        out.addProperty("mapping_url", "/episode/" + text(e, "id"));
        out.addProperty("encrypted_video_files", DownloadEndpoints.videoFiles(catalogue, e));
        out.add("telemetry_data", telemetry(e));
        return out;
    }

    private Reply seriesPage(List<JsonObject> series, int page) {
        JsonArray results = new JsonArray();
        for (JsonElement item : page(series, page)) {
            JsonObject s = item.getAsJsonObject();
            String id = text(s, "id");
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            out.addProperty("name", text(s, "name"));
            out.addProperty("description", text(s, "description"));
            out.addProperty("category_id", text(s, "category_id"));
            out.addProperty("uploaded_at", text(s, "uploaded_at"));
            out.addProperty("a4_medium_url", catalogue.imageUrl(text(s, "image")));
            out.addProperty("season_count", String.valueOf(catalogue.where("seasons", "series_id", id).size()));
            out.addProperty("no_of_episodes", String.valueOf(catalogue.where("episodes", "series_id", id).size()));
            out.addProperty("latest_release", 0);
            out.add("telemetry_data", telemetry(s));
            results.add(out);
        }
        JsonObject list = new JsonObject();
        list.add("results", results);
        list.addProperty("end_of_page", page * PAGE_SIZE >= series.size() ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("series", list);
        return Reply.success("Series fetched", data);
    }

    private Reply episodePage(List<JsonObject> episodes, int page, User user) {
        JsonArray results = new JsonArray();
        for (JsonElement item : page(episodes, page)) {
            results.add(episode(item.getAsJsonObject(), user));
        }
        JsonObject list = new JsonObject();
        list.addProperty("count", episodes.size());
        list.add("results", results);
        list.addProperty("end_of_page", page * PAGE_SIZE >= episodes.size() ? 1 : 0);
        JsonObject data = new JsonObject();
        data.add("episodes", list);
        return Reply.success("Episodes fetched", data);
    }

    /** Page "page" (from 1) of PAGE_SIZE items. */
    static JsonArray page(List<JsonObject> items, int page) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(1, page) - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** "popular": most viewed first; anything else ("latest"): newest upload first. */
    private static List<JsonObject> sorted(List<JsonObject> items, String order) {
        if ("popular".equals(order)) {
            List<JsonObject> out = new ArrayList<>(items);
            out.sort(Comparator.comparingInt((JsonObject o) -> num(o, "views")).reversed());
            return out;
        }
        return newestFirst(items);
    }

    static List<JsonObject> newestFirst(List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>(items);
        out.sort(Comparator.comparing((JsonObject o) -> text(o, "uploaded_at")).reversed());
        return out;
    }

    private int firstSeasonId(String seriesId) {
        List<JsonObject> seasons = catalogue.where("seasons", "series_id", seriesId);
        return seasons.isEmpty() ? 0 : num(seasons.get(0), "id");
    }

    /** How many users follow the channel. */
    static int followers(Users users, String channelId) {
        int count = 0;
        for (User u : users.all()) {
            count += follows(u, channelId) ? 1 : 0;
        }
        return count;
    }

    static boolean follows(User user, String channelId) {
        return user != null && contains(user.followedChannels(), channelId);
    }

    static boolean inWatchlist(User user, String type, String id) {
        return user != null && contains(user.watchlist(), type + ":" + id);
    }

    /** How many users like the episode. */
    static int likes(Users users, String episodeId) {
        int count = 0;
        for (User u : users.all()) {
            count += liked(u, episodeId) ? 1 : 0;
        }
        return count;
    }

    static boolean liked(User user, String episodeId) {
        return user != null && contains(user.likedEpisodes(), episodeId);
    }

    /** The user's last reported position in the episode, in seconds; 0 when none. */
    static long watched(User user, String episodeId) {
        if (user == null) {
            return 0;
        }
        synchronized (user.watchedPositions()) {
            Long position = user.watchedPositions().get(episodeId);
            return position == null ? 0 : position;
        }
    }

    static boolean contains(java.util.Set<String> set, String value) {
        synchronized (set) {
            return set.contains(value);
        }
    }

    private static JsonObject envelope(String respCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("resp_code", respCode);
        o.addProperty("message", message);
        return o;
    }

    /** telemetry_data of an item: its name and id, which the app logs and opens pages with. */
    static JsonObject telemetry(JsonObject item) {
        JsonObject t = new JsonObject();
        t.addProperty("name", text(item, "name"));
        t.addProperty("id", text(item, "id"));
        return t;
    }

    static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
