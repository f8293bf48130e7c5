// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static stubs.server.BrowseEndpoints.inWatchlist;
import static stubs.server.BrowseEndpoints.newestFirst;
import static stubs.server.BrowseEndpoints.parse;
import static stubs.server.BrowseEndpoints.telemetry;
import static stubs.server.StartEndpoints.num;
import static stubs.server.StartEndpoints.text;

/**
 * Search: the landing's groups and their pages, the channels list, the user's recent searches,
 * autocomplete, the manual search and its per-type pages. A query matches a channel, series or
 * episode whose name contains it, ignoring case (an episode also matches through its series'
 * name, so a series' episodes come with it). A blank query matches nothing: the answer is a
 * success with empty results, which the app shows as its empty state. Recent searches are the
 * results the signed-in user opened; a guest or signed-out session has none.
 */
final class SearchEndpoints {

    /** Reported as data.version; the app logs it as the search version. */
    static final String VERSION = "1";

    /** How many opened results a user's recent searches keep. */
    static final int RECENT_LIMIT = 10;

    /** Suggestions per content type in an autocomplete answer. */
    static final int SUGGESTIONS = 5;

    /** Largest page a caller may ask for. */
    static final int MAX_PER_PAGE = 50;

    /** The landing's groups: id, name, content type and the orientation its tiles use. */
    private static final String[][] GROUPS = {
            {"1", "Series", "series", "portrait"},
            {"2", "Episodes", "episode", "landscape"},
    };

    private final Catalogue catalogue;
    private final Users users;

    SearchEndpoints(Catalogue catalogue, Users users) {
        this.catalogue = catalogue;
        this.users = users;
    }

    void register(Router router) {
        router.get("/v2/api/v2/search/w/groups", this::groups);
        router.get("/v2/api/v2/search/w/group/{group_id}/{content_type}/{page_no}/{per_page}", this::groupDetails);
        router.get("/v2/api/v2/search/w/recent/items", this::recentItems);
        router.get("/v2/api/v2/search/w/recent/update/{content_type}/{content_id}", this::recentUpdate);
        router.get("/v2/api/v2/search/content/{per_page}/{search_query}", this::content);
        router.get("/v2/api/v2/search/autocomplete/{query}", this::autocomplete);
        router.get("/v2/api/v2/search/episode/{page_no}/{per_page}/{search_query}", this::episodeSearch);
        router.get("/v2/api/v2/search/series/{page_no}/{per_page}/{search_query}", this::seriesSearch);
        router.get("/v2/api/v2/search/category/{page_no}/{per_page}/{search_query}", this::categorySearch);
        router.get("/v2/api/v2/category/w/list/{page_no}/{per_page}", this::channelList);
    }

    // ---------------------------------------------------------------- landing

    /**
     * GET search/w/groups (SearchGroupResponse): data {results [{id, name, content_type,
     * orientation}], version}: a "series" group (portrait tiles) and an "episode" group
     * (landscape tiles).
     */
    private Reply groups(Request request) {
        JsonArray results = new JsonArray();
        for (String[] g : GROUPS) {
            JsonObject group = new JsonObject();
            group.addProperty("id", g[0]);
            group.addProperty("name", g[1]);
            group.addProperty("content_type", g[2]);
            group.addProperty("orientation", g[3]);
            results.add(group);
        }
        JsonObject data = new JsonObject();
        data.add("results", results);
        data.addProperty("version", VERSION);
        return Reply.success("Search groups fetched", data);
    }

    /**
     * GET search/w/group/{group}/{content_type}/{page}/{per_page} (SearchGroupDetailsResponse):
     * data {results, end_of_page, version}, a page of the group's content, newest first. Each
     * result: id (the series' or the episode's), name, category_id, series_id, season_id,
     * video_duration ("" for a series), third_party, a4_medium_url, aspect_medium_url,
     * aspect_small_url. 404 for an unknown group or a content type that is not the group's.
     */
    private Reply groupDetails(Request request) {
        String[] group = null;
        for (String[] g : GROUPS) {
            if (g[0].equals(request.pathParam("group_id")) && g[2].equals(request.pathParam("content_type"))) {
                group = g;
            }
        }
        if (group == null) {
            return Reply.refused(404, "No such search group.");
        }
        int page = page(request);
        int perPage = perPage(request);
        boolean series = "series".equals(group[2]);
        List<JsonObject> items = newestFirst(all(series ? "series" : "episodes"));
        JsonArray results = new JsonArray();
        for (JsonObject item : slice(items, page, perPage)) {
            JsonObject out = series ? seriesItem(item) : episodeItem(item, request.session().user());
            JsonObject tile = new JsonObject();
            for (String f : new String[]{"id", "name", "category_id", "series_id", "season_id", "video_duration",
                    "third_party", "a4_medium_url", "aspect_medium_url", "aspect_small_url"}) {
                tile.add(f, out.get(f));
            }
            results.add(tile);
        }
        JsonObject data = new JsonObject();
        data.add("results", results);
        data.addProperty("end_of_page", endOfPage(items.size(), page, perPage));
        data.addProperty("version", VERSION);
        return Reply.success("Search group fetched", data);
    }

    /**
     * GET category/w/list/{page}/{per_page} (SearchCategoryResponse): data {categories [{id, name,
     * logo_url, followers_count}], end_of_page}: the channels, in catalogue order, with how many
     * users follow each.
     */
    private Reply channelList(Request request) {
        return channelPage(all("categories"), page(request), perPage(request), "Channels fetched");
    }

    // ---------------------------------------------------------------- recent searches

    /**
     * GET search/w/recent/items (SearchRecentResponse): data {results}, the results this user
     * opened, newest first, each {type ("category"|"series"|"episode"), id, name, category_id,
     * series_id, season_id, logo_url, a4_medium_url, aspect_medium_url, aspect_small_url,
     * video_duration ("" but for an episode), third_party}. Empty for a guest or signed-out session.
     */
    private Reply recentItems(Request request) {
        User user = request.session().user();
        List<String> keys = new ArrayList<>();
        if (user != null) {
            synchronized (user.recentSearches()) {
                keys.addAll(user.recentSearches());
            }
        }
        JsonArray results = new JsonArray();
        for (String key : keys) {
            int colon = key.indexOf(':');
            String type = key.substring(0, colon);
            JsonObject item = find(type, key.substring(colon + 1));
            if (item == null) {
                continue;
            }
            JsonObject out = "category".equals(type) ? channelItem(item)
                    : "series".equals(type) ? seriesItem(item) : episodeItem(item, user);
            JsonObject recent = new JsonObject();
            recent.addProperty("type", type);
            for (String f : new String[]{"id", "name", "category_id", "series_id", "season_id", "logo_url",
                    "a4_medium_url", "aspect_medium_url", "aspect_small_url", "video_duration", "third_party"}) {
                recent.add(f, out.has(f) ? out.get(f) : new JsonPrimitive(""));
            }
            results.add(recent);
        }
        JsonObject data = new JsonObject();
        data.add("results", results);
        return Reply.success("Recent searches fetched", data);
    }

    /**
     * GET search/w/recent/update/{category|series|episode}/{id} (DefaultResponse): the user opened
     * this result; it moves to the front of the recent searches (RECENT_LIMIT kept). 404 for
     * unknown content, 401 for a guest or signed-out session (nothing is kept for it).
     */
    private Reply recentUpdate(Request request) {
        String type = request.pathParam("content_type");
        String id = request.pathParam("content_id");
        if (find(type, id) == null) {
            return Reply.refused(404, "No such content.");
        }
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to keep recent searches.");
        }
        String key = type + ":" + id;
        synchronized (user.recentSearches()) {
            user.recentSearches().remove(key);
            user.recentSearches().add(0, key);
            while (user.recentSearches().size() > RECENT_LIMIT) {
                user.recentSearches().remove(user.recentSearches().size() - 1);
            }
        }
        return Reply.success("Recent searches updated", null);
    }

    // ---------------------------------------------------------------- queries

    /**
     * GET search/content/{per_page}/{query} (SearchQueryContentResponse): data {results, version},
     * one section per content type with matches, in the order category ("Channels"), series,
     * episode: {content_type, name, orientation ("square", "portrait", "landscape"), results (the
     * first per_page matches), count (all matches), end_of_page}. Each match carries id, name,
     * description, category_id, series_id, season_id and images (logo_url and followers_count for
     * a channel; season_count, no_of_episodes, uploaded_at for a series; series_name,
     * video_duration "HH:MM:SS", third_party, likes, comments, is_liked, added_to_watchlist,
     * shorten_token for an episode) and telemetry_data {name, id, series_name}. No match: empty
     * results.
     */
    private Reply content(Request request) {
        String query = request.pathParam("search_query");
        int perPage = perPage(request);
        JsonArray results = new JsonArray();
        User user = request.session().user();
        addSection(results, "category", "Channels", "square", matchingChannels(query), perPage, user);
        addSection(results, "series", "Series", "portrait", matchingSeries(query), perPage, user);
        addSection(results, "episode", "Episodes", "landscape", matchingEpisodes(query), perPage, user);
        JsonObject data = new JsonObject();
        data.add("results", results);
        data.addProperty("version", VERSION);
        return Reply.success(results.size() == 0 ? "No results" : "Search results fetched", data);
    }

    /**
     * GET search/autocomplete/{query} (SearchQueryContentResponse): as search/content, with up to
     * SUGGESTIONS items a section, names that start with the query before names that only
     * contain it.
     */
    private Reply autocomplete(Request request) {
        String query = request.pathParam("query");
        JsonArray results = new JsonArray();
        User user = request.session().user();
        addSection(results, "category", "Channels", "square", prefixFirst(matchingChannels(query), query), SUGGESTIONS, user);
        addSection(results, "series", "Series", "portrait", prefixFirst(matchingSeries(query), query), SUGGESTIONS, user);
        addSection(results, "episode", "Episodes", "landscape", prefixFirst(matchingEpisodes(query), query), SUGGESTIONS, user);
        JsonObject data = new JsonObject();
        data.add("results", results);
        data.addProperty("version", VERSION);
        return Reply.success(results.size() == 0 ? "No suggestions" : "Suggestions fetched", data);
    }

    /**
     * GET search/episode/{page}/{per_page}/{query} (SearchQueryContentGroupResponse): data
     * {results, count, end_of_page, version}, a page of the matching episodes (fields as in
     * search/content).
     */
    private Reply episodeSearch(Request request) {
        return itemPage(matchingEpisodes(request.pathParam("search_query")), "episode", request);
    }

    /** GET search/series/{page}/{per_page}/{query}: as search/episode, for the matching series. */
    private Reply seriesSearch(Request request) {
        return itemPage(matchingSeries(request.pathParam("search_query")), "series", request);
    }

    /**
     * GET search/category/{page}/{per_page}/{query} (SearchCategoryResponse): data {categories
     * [{id, name, logo_url, followers_count}], end_of_page}, a page of the matching channels.
     */
    private Reply categorySearch(Request request) {
        return channelPage(matchingChannels(request.pathParam("search_query")), page(request), perPage(request),
                "Channels fetched");
    }

    // ---------------------------------------------------------------- matching

    private List<JsonObject> matchingChannels(String query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : all("categories")) {
            if (matches(text(c, "name"), query)) {
                out.add(c);
            }
        }
        return out;
    }

    private List<JsonObject> matchingSeries(String query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : all("series")) {
            if (matches(text(s, "name"), query)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Episodes whose own name matches, then those whose series' name matches. */
    private List<JsonObject> matchingEpisodes(String query) {
        List<JsonObject> byName = new ArrayList<>();
        List<JsonObject> bySeries = new ArrayList<>();
        for (JsonObject e : all("episodes")) {
            if (matches(text(e, "name"), query)) {
                byName.add(e);
            } else {
                JsonObject series = catalogue.find("series", "id", text(e, "series_id"));
                if (series != null && matches(text(series, "name"), query)) {
                    bySeries.add(e);
                }
            }
        }
        byName.addAll(bySeries);
        return byName;
    }

    /** Case-insensitive substring; a blank query matches nothing. */
    private static boolean matches(String name, String query) {
        String q = normalize(query);
        return !q.isEmpty() && normalize(name).contains(q);
    }

    private static List<JsonObject> prefixFirst(List<JsonObject> items, String query) {
        String q = normalize(query);
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject item : items) {
            (normalize(text(item, "name")).startsWith(q) ? out : rest).add(item);
        }
        out.addAll(rest);
        return out;
    }

    private static String normalize(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- answers

    private void addSection(JsonArray sections, String type, String name, String orientation,
                            List<JsonObject> items, int perPage, User user) {
        if (items.isEmpty()) {
            return;
        }
        JsonObject section = new JsonObject();
        section.addProperty("content_type", type);
        section.addProperty("name", name);
        section.addProperty("orientation", orientation);
        section.add("results", items(slice(items, 1, perPage), type, user));
        section.addProperty("count", items.size());
        section.addProperty("end_of_page", endOfPage(items.size(), 1, perPage));
        sections.add(section);
    }

    private Reply itemPage(List<JsonObject> items, String type, Request request) {
        int page = page(request);
        int perPage = perPage(request);
        JsonObject data = new JsonObject();
        data.add("results", items(slice(items, page, perPage), type, request.session().user()));
        data.addProperty("count", items.size());
        data.addProperty("end_of_page", endOfPage(items.size(), page, perPage));
        data.addProperty("version", VERSION);
        return Reply.success("Search results fetched", data);
    }

    private Reply channelPage(List<JsonObject> channels, int page, int perPage, String message) {
        JsonArray categories = new JsonArray();
        for (JsonObject c : slice(channels, page, perPage)) {
            JsonObject out = new JsonObject();
            out.addProperty("id", text(c, "id"));
            out.addProperty("name", text(c, "name"));
            out.addProperty("logo_url", catalogue.imageUrl(text(c, "image")));
            out.addProperty("followers_count", String.valueOf(BrowseEndpoints.followers(users, text(c, "id"))));
            categories.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("categories", categories);
        data.addProperty("end_of_page", endOfPage(channels.size(), page, perPage));
        return Reply.success(message, data);
    }

    private JsonArray items(List<JsonObject> items, String type, User user) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            out.add("category".equals(type) ? channelItem(item)
                    : "series".equals(type) ? seriesItem(item) : episodeItem(item, user));
        }
        return out;
    }

    private JsonObject channelItem(JsonObject c) {
        JsonObject out = new JsonObject();
        out.addProperty("id", text(c, "id"));
        out.addProperty("name", text(c, "name"));
        out.addProperty("description", text(c, "description"));
        out.addProperty("category_id", text(c, "id"));
        out.addProperty("logo_url", catalogue.imageUrl(text(c, "image")));
        out.addProperty("followers_count", String.valueOf(BrowseEndpoints.followers(users, text(c, "id"))));
        out.addProperty("third_party", "0");
        out.add("telemetry_data", telemetry(c));
        return out;
    }

    private JsonObject seriesItem(JsonObject s) {
        String id = text(s, "id");
        List<JsonObject> seasons = catalogue.where("seasons", "series_id", id);
        String image = catalogue.imageUrl(text(s, "image"));
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("name", text(s, "name"));
        out.addProperty("description", text(s, "description"));
        out.addProperty("category_id", text(s, "category_id"));
        out.addProperty("series_id", id);
        out.addProperty("season_id", seasons.isEmpty() ? "0" : text(seasons.get(0), "id"));
        out.addProperty("season_count", seasons.size());
        out.addProperty("no_of_episodes", String.valueOf(catalogue.where("episodes", "series_id", id).size()));
        out.addProperty("uploaded_at", text(s, "uploaded_at"));
        out.addProperty("latest_release", "0");
        out.addProperty("a4_medium_url", image);
        out.addProperty("aspect_medium_url", image);
        out.addProperty("aspect_small_url", image);
        out.addProperty("video_duration", "");
        out.addProperty("third_party", "0");
        out.addProperty("likes", "0");
        out.addProperty("comments", "0");
        out.addProperty("mapping_url", "/series/" + id);
        JsonObject t = telemetry(s);
        t.addProperty("series_name", text(s, "name"));
        out.add("telemetry_data", t);
        return out;
    }

    private JsonObject episodeItem(JsonObject e, User user) {
        String id = text(e, "id");
        JsonObject series = catalogue.find("series", "id", text(e, "series_id"));
        JsonObject season = catalogue.find("seasons", "id", text(e, "season_id"));
        String image = catalogue.imageUrl(text(e, "image"));
        JsonObject out = new JsonObject();
        for (String f : new String[]{"id", "name", "description", "category_id", "series_id", "season_id",
                "uploaded_at"}) {
            out.addProperty(f, text(e, f));
        }
        out.addProperty("series_name", series == null ? "" : text(series, "name"));
        out.addProperty("video_duration", duration(num(e, "video_duration")));
        out.addProperty("third_party", text(e, "third_party").isEmpty() ? "0" : text(e, "third_party"));
        out.addProperty("a4_medium_url", image);
        out.addProperty("aspect_medium_url", image);
        out.addProperty("aspect_small_url", image);
        out.addProperty("likes", "0");
        out.addProperty("comments", "0");
        out.addProperty("is_liked", 0);
        out.addProperty("added_to_watchlist", inWatchlist(user, "episode", id) ? 1 : 0);
        out.addProperty("watched_duration", "0");
        out.addProperty("shorten_token", "e" + id);
        out.addProperty("mapping_url", "/episode/" + id);
        JsonObject t = telemetry(e);
        t.addProperty("series_name", series == null ? "" : text(series, "name"));
        t.addProperty("season_display_name", season == null ? "" : text(season, "name"));
        out.add("telemetry_data", t);
        return out;
    }

    /** The catalogue item of a recent-search type ("category", "series", "episode"), or null. */
    private JsonObject find(String type, String id) {
        String section = "category".equals(type) ? "categories" : "series".equals(type) ? "series"
                : "episode".equals(type) ? "episodes" : null;
        return section == null || id == null ? null : catalogue.find(section, "id", id);
    }

    /** Seconds as "HH:MM:SS", which the app shows without a leading "00:". */
    static String duration(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static int page(Request request) {
        return Math.max(1, parse(request.pathParam("page_no"), 1));
    }

    private static int perPage(Request request) {
        return Math.min(MAX_PER_PAGE, Math.max(1, parse(request.pathParam("per_page"), BrowseEndpoints.PAGE_SIZE)));
    }

    /** The objects of an array section of the catalogue, in order. */
    private List<JsonObject> all(String section) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement item : catalogue.array(section)) {
            if (item.isJsonObject()) {
                out.add(item.getAsJsonObject());
            }
        }
        return out;
    }

    /** Page "page" (from 1) of perPage items. */
    private static List<JsonObject> slice(List<JsonObject> items, int page, int perPage) {
        int from = (int) Math.min(items.size(), (page - 1L) * perPage);
        return items.subList(from, Math.min(items.size(), from + perPage));
    }

    private static int endOfPage(int total, int page, int perPage) {
        return (long) page * perPage >= total ? 1 : 0;
    }
}
