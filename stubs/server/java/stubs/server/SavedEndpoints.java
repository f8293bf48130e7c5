// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubs.server.BrowseEndpoints.contains;
import static stubs.server.BrowseEndpoints.followers;
import static stubs.server.BrowseEndpoints.inWatchlist;
import static stubs.server.BrowseEndpoints.liked;
import static stubs.server.BrowseEndpoints.likes;
import static stubs.server.BrowseEndpoints.page;
import static stubs.server.BrowseEndpoints.parse;
import static stubs.server.BrowseEndpoints.telemetry;
import static stubs.server.BrowseEndpoints.watched;
import static stubs.server.StartEndpoints.num;
import static stubs.server.StartEndpoints.text;

/**
 * The Saved tab: the watchlist, episode watchlist and like updates, liked episodes, followed
 * channels, the positions the player reports and the continue-watching list built from them, and
 * the list of the tab's rows. Everything is per signed-in user (a guest or signed-out caller is
 * refused with 401) and computed from the catalogue and what the user did. The series/season
 * watchlist update (POST user/watchlist/update) and follow/unfollow live in BrowseEndpoints and
 * share these stores (User.watchlist(), User.followedChannels()).
 */
final class SavedEndpoints {

    private final Catalogue catalogue;
    private final Users users;

    SavedEndpoints(Catalogue catalogue, Users users) {
        this.catalogue = catalogue;
        this.users = users;
    }

    void register(Router router) {
        router.get("/v2/api/v2/user/v1.1/watchlist", this::watchlist);
        router.put("/v2/api/watchlist/episode", this::putWatchlist);
        router.put("/v2/api/like/episode/season", this::putLike);
        router.get("/v2/api/v2/user/liked/episodes/{page_no}", this::likedEpisodes);
        router.get("/v2/api/v2/user/followed/channels/{page_no}", this::followedChannels);
        router.put("/v2/api/episode/duration", this::episodeDuration);
        router.get("/v2/api/cont/watch/{page}/{per_page}", this::continueWatching);
        router.get("/v2/api/v2/user/engagement/list", this::engagementList);
    }

    // ---------------------------------------------------------------- watchlist

    /**
     * GET user/v1.1/watchlist?max_count=M&next_offset=N (UserWatchListResponse): data {watchlist,
     * config {max_count, next_offset, display_order, total_episodes}, img_host, total_count}. The
     * entries (episodes, seasons and series the user put on the watchlist, newest first) from
     * offset N on, at most M (default 10); next_offset is -1 when nothing follows. Each entry:
     * type ("episode", "season", "series"), id, name, description, category_id, series_id,
     * season_id, aspect_medium_path (relative to img_host), video_duration ("0" for a season or
     * series), watched_duration, third_party, likes, comments, is_liked, added_to_watchlist (1),
     * order, shorten_token, telemetry_data, and empty akamai_video_id, bc_video_id,
     * encrypted_video_files.
     */
    private Reply watchlist(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your watchlist.");
        }
        List<String> entries;
        synchronized (user.watchlist()) {
            entries = new ArrayList<>(user.watchlist());
        }
        Collections.reverse(entries);
        List<JsonObject> items = new ArrayList<>();
        for (String entry : entries) {
            JsonObject item = watchlistItem(entry, user);
            if (item != null) {
                item.addProperty("order", items.size() + 1);
                items.add(item);
            }
        }
        int offset = Math.max(0, request.queryInt("next_offset", request.queryInt("offset", 0)));
        int count = Math.max(1, request.queryInt("max_count", 10));
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + count); i++) {
            results.add(items.get(i));
        }
        JsonObject config = new JsonObject();
        config.addProperty("max_count", count);
        config.addProperty("next_offset", offset + count < items.size() ? offset + count : -1);
        config.addProperty("display_order", "desc");
        config.addProperty("total_episodes", items.size());
        JsonObject data = new JsonObject();
        data.add("config", config);
        data.addProperty("img_host", catalogue.imageUrl(""));
        data.addProperty("total_count", items.size());
        data.add("watchlist", results);
        return Reply.success("Watchlist fetched", data);
    }

    /** A watchlist entry "type:id" as a Watchlist item, or null when the content is gone. */
    private JsonObject watchlistItem(String entry, User user) {
        int colon = entry.indexOf(':');
        String type = entry.substring(0, colon);
        String id = entry.substring(colon + 1);
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.addProperty("id", id);
        if ("episode".equals(type)) {
            JsonObject e = catalogue.find("episodes", "id", id);
            if (e == null) {
                return null;
            }
            out.addProperty("name", text(e, "name"));
            out.addProperty("description", text(e, "description"));
            out.addProperty("category_id", text(e, "category_id"));
            out.addProperty("series_id", text(e, "series_id"));
            out.addProperty("season_id", text(e, "season_id"));
            out.addProperty("aspect_medium_path", text(e, "image"));
            out.addProperty("video_duration", SearchEndpoints.duration(num(e, "video_duration")));
            out.addProperty("watched_duration", String.valueOf(watched(user, id)));
            out.addProperty("third_party", thirdParty(e));
            out.addProperty("likes", String.valueOf(likes(users, id)));
            out.addProperty("is_liked", liked(user, id) ? 1 : 0);
            out.addProperty("shorten_token", "e" + id);
            out.add("telemetry_data", telemetry(e));
        } else if ("season".equals(type)) {
            JsonObject season = catalogue.find("seasons", "id", id);
            JsonObject series = season == null ? null : catalogue.find("series", "id", text(season, "series_id"));
            if (series == null) {
                return null;
            }
            out.addProperty("name", text(series, "name") + " - " + text(season, "name"));
            out.addProperty("description", text(series, "description"));
            out.addProperty("category_id", text(series, "category_id"));
            out.addProperty("series_id", text(series, "id"));
            out.addProperty("season_id", id);
            out.addProperty("aspect_medium_path", text(season, "image").isEmpty() ? text(series, "image") : text(season, "image"));
            contentDefaults(out);
            out.addProperty("shorten_token", "s" + id);
            out.add("telemetry_data", telemetry(season));
        } else if ("series".equals(type)) {
            JsonObject series = catalogue.find("series", "id", id);
            if (series == null) {
                return null;
            }
            out.addProperty("name", text(series, "name"));
            out.addProperty("description", text(series, "description"));
            out.addProperty("category_id", text(series, "category_id"));
            out.addProperty("series_id", id);
            out.addProperty("season_id", "");
            out.addProperty("aspect_medium_path", text(series, "image"));
            contentDefaults(out);
            out.addProperty("shorten_token", "r" + id);
            out.add("telemetry_data", telemetry(series));
        } else {
            return null;
        }
        out.addProperty("comments", "0");
        out.addProperty("added_to_watchlist", 1);
        out.addProperty("akamai_video_id", "");
        out.addProperty("bc_video_id", "");
        out.addProperty("encrypted_video_files", "");
        return out;
    }

    /** The episode-only fields of a season or series entry. */
    private static void contentDefaults(JsonObject out) {
        out.addProperty("video_duration", "0");
        out.addProperty("watched_duration", "");
        out.addProperty("third_party", "0");
        out.addProperty("likes", "0");
        out.addProperty("is_liked", 0);
    }

    /**
     * PUT watchlist/episode (form category_id, series_id, season_id, episode_id, watchlist 1|0;
     * PutWatchList): puts the episode on the user's watchlist or takes it off, in the same store
     * as POST user/watchlist/update ("episode:id"). watchlist "1" or "0" at the top level is the
     * new state. 404 for an unknown episode.
     */
    private Reply putWatchlist(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to use the watchlist.");
        }
        JsonObject e = episode(request);
        if (e == null) {
            return Reply.refused(404, "No such episode.");
        }
        boolean add = "1".equals(trim(request.param("watchlist")));
        String entry = "episode:" + text(e, "id");
        synchronized (user.watchlist()) {
            if (add) {
                user.watchlist().add(entry);
            } else {
                user.watchlist().remove(entry);
            }
        }
        JsonObject body = Reply.successEnvelope(add ? "Added to watchlist" : "Removed from watchlist");
        body.addProperty("watchlist", add ? "1" : "0");
        return Reply.json(body);
    }

    // ---------------------------------------------------------------- likes

    /**
     * PUT like/episode/season (form category_id, series_id, season_id, episode_id, like 1|0;
     * PutLike): the user likes the episode or no longer does. At the top level: is_liked ("1" or
     * "0", the new state), likes (how many users now like the episode) and telemetry_data {name,
     * id}. 404 for an unknown episode.
     */
    Reply putLike(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to like episodes.");
        }
        JsonObject e = episode(request);
        if (e == null) {
            return Reply.refused(404, "No such episode.");
        }
        JsonObject body = like(users, user, text(e, "id"), "1".equals(trim(request.param("like"))));
        body.add("telemetry_data", telemetry(e));
        return Reply.json(body);
    }

    /** The user likes the episode or no longer does: the answer's is_liked and likes. */
    static JsonObject like(Users users, User user, String id, boolean like) {
        synchronized (user.likedEpisodes()) {
            if (like) {
                user.likedEpisodes().add(id);
            } else {
                user.likedEpisodes().remove(id);
            }
        }
        JsonObject body = Reply.successEnvelope(like ? "Liked" : "Like removed");
        body.addProperty("is_liked", like ? "1" : "0");
        body.addProperty("likes", String.valueOf(likes(users, id)));
        return body;
    }

    /**
     * GET user/liked/episodes/{page} (MyLikesResponse): data.episodes {results, end_of_page}: the
     * episodes the user likes, latest like first, BrowseEndpoints.PAGE_SIZE a page; end_of_page 1
     * on the last page. Each result is an episode (StandaloneEpisodeBean): id, name, description,
     * category_id, series_id, season_id, third_party, video_duration, uploaded_at,
     * watched_duration, likes, comments, is_liked (1), added_to_watchlist, channel_logo_url,
     * aspect_medium_url, aspect_small_url, shorten_token, mapping_url, telemetry_data.
     */
    private Reply likedEpisodes(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your liked videos.");
        }
        List<String> ids;
        synchronized (user.likedEpisodes()) {
            ids = new ArrayList<>(user.likedEpisodes());
        }
        Collections.reverse(ids);
        List<JsonObject> episodes = new ArrayList<>();
        for (String id : ids) {
            JsonObject e = catalogue.find("episodes", "id", id);
            if (e != null) {
                episodes.add(episodeItem(e, user));
            }
        }
        int page = Math.max(1, parse(request.pathParam("page_no"), 1));
        JsonObject list = new JsonObject();
        list.add("results", page(episodes, page));
        list.addProperty("end_of_page", endOfPage(episodes, page));
        JsonObject data = new JsonObject();
        data.add("episodes", list);
        return Reply.success("Liked episodes fetched", data);
    }

    // ---------------------------------------------------------------- following

    /**
     * GET user/followed/channels/{page} (MyFollowingFeedsResponse): data.channels {results,
     * end_of_page}: the channels the user follows, latest follow first, BrowseEndpoints.PAGE_SIZE
     * a page. Each result: id, name, logo_url, followers_count, notification_status.
     */
    private Reply followedChannels(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see the channels you follow.");
        }
        List<String> ids;
        synchronized (user.followedChannels()) {
            ids = new ArrayList<>(user.followedChannels());
        }
        Collections.reverse(ids);
        List<JsonObject> channels = new ArrayList<>();
        for (String id : ids) {
            JsonObject category = catalogue.find("categories", "id", id);
            if (category == null) {
                continue;
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", text(category, "id"));
            out.addProperty("name", text(category, "name"));
            out.addProperty("logo_url", catalogue.imageUrl(text(category, "image")));
            out.addProperty("followers_count", String.valueOf(followers(users, id)));
            out.addProperty("notification_status", contains(user.notifiedChannels(), id));
            out.add("telemetry_data", telemetry(category));
            channels.add(out);
        }
        int page = Math.max(1, parse(request.pathParam("page_no"), 1));
        JsonObject list = new JsonObject();
        list.add("results", page(channels, page));
        list.addProperty("end_of_page", endOfPage(channels, page));
        JsonObject data = new JsonObject();
        data.add("channels", list);
        return Reply.success("Followed channels fetched", data);
    }

    // ---------------------------------------------------------------- watching

    /**
     * PUT episode/duration (form episode_id, watched_duration in seconds; DefaultResponse): the
     * player's heartbeat. Keeps the position as the user's latest in that episode (it moves to
     * the front of continue watching). 400 without a number, 404 for an unknown episode.
     */
    Reply episodeDuration(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to keep your place.");
        }
        JsonObject e = catalogue.find("episodes", "id", trim(request.param("episode_id")));
        if (e == null) {
            return Reply.refused(404, "No such episode.");
        }
        long seconds;
        try {
            seconds = (long) Double.parseDouble(trim(request.param("watched_duration")));
        } catch (RuntimeException ex) {
            return Reply.refused(400, "watched_duration must be a number of seconds.");
        }
        synchronized (user.watchedPositions()) {
            user.watchedPositions().remove(text(e, "id"));
            user.watchedPositions().put(text(e, "id"), Math.max(0, seconds));
        }
        return Reply.success("Duration updated", null);
    }

    /**
     * GET cont/watch/{page}/{per_page} (read by the Saved tab's continue-watching row): data {id
     * ("continue_watching"), name, type, results, has_more, end_of_page}: the episodes the user started
     * and has not finished (0 < watched_duration < video_duration), most recently watched first.
     * Each result (ContinueWatchEpisodeBean): episode_id, name, description, category_id,
     * series_id, season_id, third_party, video_duration, watched_duration, likes, comments,
     * is_liked, added_to_watchlist ("1"/"0"), thumbnail_image_url, highlight_image_url,
     * aspect_medium_without_text, shorten_token, telemetry_data, and empty brightcove_video_id,
     * akamai_video_id, bc_video_type, encrypted_video_files.
     */
    private Reply continueWatching(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to continue watching.");
        }
        List<Map.Entry<String, Long>> positions;
        synchronized (user.watchedPositions()) {
            positions = new ArrayList<>(user.watchedPositions().entrySet());
        }
        Collections.reverse(positions);
        List<JsonObject> episodes = new ArrayList<>();
        for (Map.Entry<String, Long> p : positions) {
            JsonObject e = catalogue.find("episodes", "id", p.getKey());
            if (e == null || p.getValue() <= 0 || p.getValue() >= num(e, "video_duration")) {
                continue;
            }
            String id = text(e, "id");
            String image = catalogue.imageUrl(text(e, "image"));
            JsonObject out = new JsonObject();
            out.addProperty("episode_id", id);
            for (String f : new String[]{"name", "description", "category_id", "series_id", "season_id"}) {
                out.addProperty(f, text(e, f));
            }
            out.addProperty("video_duration", SearchEndpoints.duration(num(e, "video_duration")));
            out.addProperty("third_party", thirdParty(e));
            out.addProperty("watched_duration", String.valueOf(p.getValue()));
            out.addProperty("likes", String.valueOf(likes(users, id)));
            out.addProperty("comments", "0");
            out.addProperty("is_liked", liked(user, id) ? 1 : 0);
            out.addProperty("added_to_watchlist", inWatchlist(user, "episode", id) ? "1" : "0");
            out.addProperty("thumbnail_image_url", image);
            out.addProperty("highlight_image_url", image);
            out.addProperty("aspect_medium_without_text", image);
            out.addProperty("shorten_token", "e" + id);
            out.addProperty("brightcove_video_id", "");
            out.addProperty("akamai_video_id", "");
            out.addProperty("bc_video_type", "");
            out.addProperty("encrypted_video_files", "");
            out.add("telemetry_data", telemetry(e));
            episodes.add(out);
        }
        int page = Math.max(1, parse(request.pathParam("page"), 1));
        int perPage = Math.max(1, parse(request.pathParam("per_page"), 10));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(episodes.size(), page * perPage); i++) {
            results.add(episodes.get(i));
        }
        boolean more = page * perPage < episodes.size();
        JsonObject data = new JsonObject();
        data.addProperty("id", "continue_watching");
        data.addProperty("name", "Continue Watching");
        data.add("results", results);
        data.addProperty("type", "episode");
        // As the row reads it: "0" while further pages follow (it shows a loading item at its end
        // and asks for the next page when scrolled there), "1" on the last page.
        data.addProperty("has_more", more ? "0" : "1");
        data.addProperty("end_of_page", more ? 0 : 1);
        return Reply.success("Continue watching fetched", data);
    }

    // ---------------------------------------------------------------- the tab

    /**
     * GET user/engagement/list (SavedListResponse): data.rows [{id, name, order}], the Saved
     * tab's rows in order: continue_watching (only while something is partly watched),
     * watchlist, liked, following, downloads.
     */
    private Reply engagementList(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to see your saved videos.");
        }
        boolean watching = false;
        synchronized (user.watchedPositions()) {
            for (Map.Entry<String, Long> p : user.watchedPositions().entrySet()) {
                JsonObject e = catalogue.find("episodes", "id", p.getKey());
                watching |= e != null && p.getValue() > 0 && p.getValue() < num(e, "video_duration");
            }
        }
        JsonArray rows = new JsonArray();
        if (watching) {
            rows.add(row("continue_watching", "Continue Watching", rows.size() + 1));
        }
        rows.add(row("watchlist", "My Watchlist", rows.size() + 1));
        rows.add(row("liked", "Liked Videos", rows.size() + 1));
        rows.add(row("following", "Following", rows.size() + 1));
        rows.add(row("downloads", "My Downloads", rows.size() + 1));
        JsonObject data = new JsonObject();
        data.add("rows", rows);
        return Reply.success("Saved rows fetched", data);
    }

    private static JsonObject row(String id, String name, int order) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("name", name);
        row.addProperty("order", String.valueOf(order));
        return row;
    }

    // ---------------------------------------------------------------- shared

    /** The episode named by the form's episode_id, or null when it does not exist. */
    private JsonObject episode(Request request) {
        String id = trim(request.param("episode_id"));
        return id.isEmpty() ? null : catalogue.find("episodes", "id", id);
    }

    /** An episode as the liked list shows it (StandaloneEpisodeBean). */
    private JsonObject episodeItem(JsonObject e, User user) {
        String id = text(e, "id");
        JsonObject out = new JsonObject();
        for (String f : new String[]{"id", "name", "description", "series_id", "season_id", "category_id",
                "uploaded_at"}) {
            out.addProperty(f, text(e, f));
        }
        out.addProperty("video_duration", SearchEndpoints.duration(num(e, "video_duration")));
        out.addProperty("third_party", thirdParty(e));
        JsonObject category = catalogue.find("categories", "id", text(e, "category_id"));
        out.addProperty("channel_logo_url", catalogue.imageUrl(text(category, "image")));
        out.addProperty("aspect_medium_url", catalogue.imageUrl(text(e, "image")));
        out.addProperty("aspect_small_url", catalogue.imageUrl(text(e, "image")));
        out.addProperty("watched_duration", String.valueOf(watched(user, id)));
        out.addProperty("likes", String.valueOf(likes(users, id)));
        out.addProperty("comments", "0");
        out.addProperty("is_liked", liked(user, id) ? 1 : 0);
        out.addProperty("added_to_watchlist", inWatchlist(user, "episode", id) ? 1 : 0);
        out.addProperty("shorten_token", "e" + id);
        out.addProperty("mapping_url", "/episode/" + id);
        out.add("telemetry_data", telemetry(e));
        return out;
    }

    private static String thirdParty(JsonObject e) {
        return text(e, "third_party").isEmpty() ? "0" : text(e, "third_party");
    }

    private static int endOfPage(List<JsonObject> items, int page) {
        return page * BrowseEndpoints.PAGE_SIZE >= items.size() ? 1 : 0;
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
