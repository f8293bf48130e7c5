// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the app asks for while it starts: link lookup, onboarding slides, guest rules, app
 * language, tab bar, content languages and the skip-sign-in page. Answers come from the catalogue
 * and the session's account.
 */
final class StartEndpoints {

    static final int MAX_TABS = 5;

    private final Catalogue catalogue;

    StartEndpoints(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    void register(Router router) {
        router.get("/v2/api/v2/home/url/info", this::urlInfo);
        router.get("/v2/api/m/onboard", this::onboard);
        router.get("/v2/api/v2/user/guest/rules", this::guestRules);
        router.get("/v2/api/preflang", this::getPrefLang);
        router.put("/v2/api/preflang", this::putPrefLang);
        router.get("/v2/api/v2/home/v2/tabbar", this::tabBar);
        router.get("/v2/api/v2/user/languages/all", this::contentLanguages);
        router.get("/v2/api/v2/user/guest/skip/content", this::skipSignInContent);
    }

    /**
     * GET url/info?url=PATH (TargetUrlResponce): resolves an app link against the catalogue —
     * /category/C, /category/C/series/S, /category/C/series/S/season/N, /episode/.../E (the last
     * segment is the episode id) and /device — into data {destination, category_id, series_id,
     * season_id, episode_id, third_party}. A full URL is cut to its path. Anything else is a
     * failure without data, which the app keeps as an unresolved link.
     */
    private Reply urlInfo(Request request) {
        String url = request.query("url");
        if (url == null || url.trim().isEmpty()) {
            return Reply.refused(400, "No link was given.");
        }
        JsonObject target = resolveLink(segments(url.trim()));
        if (target == null) {
            return Reply.refused(404, "Nothing is found at this link.");
        }
        return Reply.success("Link resolved", target);
    }

    private static List<String> segments(String url) {
        String path = url;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "" : path.substring(slash);
        }
        int cut = path.indexOf('?');
        path = cut < 0 ? path : path.substring(0, cut);
        cut = path.indexOf('#');
        path = cut < 0 ? path : path.substring(0, cut);
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    private JsonObject resolveLink(List<String> seg) {
        if (seg.isEmpty()) {
            return null;
        }
        String head = seg.get(0);
        if (head.equals("device") && seg.size() == 1) {
            return target("device", 0, 0, 0, 0, 0);
        }
        if (head.equals("episode") && seg.size() >= 2) {
            JsonObject e = catalogue.find("episodes", "id", seg.get(seg.size() - 1));
            return e == null ? null : target("episode", num(e, "category_id"), num(e, "series_id"),
                    num(e, "season_id"), num(e, "id"), num(e, "third_party"));
        }
        if (!head.equals("category") || seg.size() < 2) {
            return null;
        }
        JsonObject category = catalogue.find("categories", "id", seg.get(1));
        if (category == null) {
            return null;
        }
        int categoryId = num(category, "id");
        if (seg.size() == 2) {
            return target("category", categoryId, 0, 0, 0, 0);
        }
        if (seg.size() < 4 || !seg.get(2).equals("series")) {
            return null;
        }
        JsonObject series = catalogue.find("series", "id", seg.get(3));
        if (series == null || num(series, "category_id") != categoryId) {
            return null;
        }
        int seriesId = num(series, "id");
        List<JsonObject> seasons = catalogue.where("seasons", "series_id", String.valueOf(seriesId));
        if (seg.size() == 4) {
            int firstSeason = seasons.isEmpty() ? 0 : num(seasons.get(0), "id");
            return target("series", categoryId, seriesId, firstSeason, 0, 0);
        }
        if (seg.size() == 6 && seg.get(4).equals("season")) {
            for (JsonObject season : seasons) {
                if (String.valueOf(num(season, "id")).equals(seg.get(5))) {
                    return target("season", categoryId, seriesId, num(season, "id"), 0, 0);
                }
            }
        }
        return null;
    }

    private static JsonObject target(String destination, int categoryId, int seriesId, int seasonId,
                                     int episodeId, int thirdParty) {
        JsonObject data = new JsonObject();
        data.addProperty("destination", destination);
        data.addProperty("category_id", categoryId);
        data.addProperty("series_id", seriesId);
        data.addProperty("season_id", seasonId);
        data.addProperty("episode_id", episodeId);
        data.addProperty("third_party", thirdParty);
        return data;
    }

    static int num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsInt();
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /**
     * GET m/onboard (GetOnBoard): the catalogue's onboarding slides as sliders [{name,
     * description, a3_large_url, is_first, telemetry_data}] ("1" for the first slide, "0" for the
     * rest), and the
     * settings' update_app.
     */
    private Reply onboard(Request request) {
        JsonArray sliders = new JsonArray();
        JsonArray slides = catalogue.array("onboarding");
        for (int i = 0; i < slides.size(); i++) {
            JsonObject slide = slides.get(i).getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("name", text(slide, "name"));
            out.addProperty("description", text(slide, "description"));
            out.addProperty("a3_large_url", catalogue.imageUrl(text(slide, "image")));
            out.addProperty("is_first", i == 0 ? "1" : "0");
            JsonObject telemetry = new JsonObject();
            telemetry.addProperty("id", String.valueOf(i + 1));
            telemetry.addProperty("name", text(slide, "name"));
            telemetry.addProperty("description", text(slide, "description"));
            out.add("telemetry_data", telemetry);
            sliders.add(out);
        }
        JsonObject body = Reply.successEnvelope("Onboarding fetched");
        body.add("sliders", sliders);
        SettingsEndpoints.updateCheck(request, body);
        return Reply.json(body);
    }

    /**
     * GET user/guest/rules (GuestRulesResponse): data.rules from the catalogue's guest_rules;
     * svod_applicable follows the subscription check unless an operator set the guest rule
     * (BackendServer.setGuestRule), as for a free guest tier.
     */
    private Reply guestRules(Request request) {
        JsonObject rules = catalogue.object("guest_rules");
        rules.addProperty("svod_applicable", SubscriptionEndpoints.svodApplicable(catalogue));
        for (Map.Entry<String, JsonElement> rule : request.server().guestRuleOverrides().entrySet()) {
            rules.add(rule.getKey(), rule.getValue());
        }
        JsonObject data = new JsonObject();
        data.add("rules", rules);
        return Reply.success("Guest rules fetched", data);
    }

    /** GET preflang (LanguagePreference): the account's app language, or the session's; "en" at first. */
    private Reply getPrefLang(Request request) {
        User user = request.session().user();
        return prefLang(user != null ? user.prefLangCode() : request.session().prefLangCode());
    }

    /** PUT preflang [pref_lang_code]: sets it if the catalogue's app_languages has it. */
    private Reply putPrefLang(Request request) {
        String code = request.formParam("pref_lang_code");
        boolean known = false;
        for (JsonElement lang : catalogue.array("app_languages")) {
            known |= lang.getAsString().equals(code);
        }
        if (!known) {
            return Reply.refused(400, "This language is not available.");
        }
        User user = request.session().user();
        if (user != null) {
            user.setPrefLangCode(code);
        } else {
            request.session().setPrefLangCode(code);
        }
        return prefLang(code);
    }

    private static Reply prefLang(String code) {
        JsonObject body = Reply.successEnvelope("Language preference");
        body.addProperty("pref_lang_code", code);
        return Reply.json(body);
    }

    /**
     * GET home/v2/tabbar (MainTabResponse): data {tabs [{id, name}] (the catalogue's first five),
     * unread_pn_count (the account's unread notifications, "0" without one)}.
     */
    private Reply tabBar(Request request) {
        JsonArray tabs = new JsonArray();
        for (JsonElement tab : catalogue.array("tabs")) {
            if (tabs.size() == MAX_TABS) {
                break;
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", text(tab.getAsJsonObject(), "id"));
            out.addProperty("name", text(tab.getAsJsonObject(), "name"));
            tabs.add(out);
        }
        User user = request.session().user();
        JsonObject data = new JsonObject();
        data.add("tabs", tabs);
        data.addProperty("unread_pn_count", String.valueOf(user == null ? 0 : user.unreadNotificationCount()));
        return Reply.success("Tab bar fetched", data);
    }

    /** GET user/languages/all: data.languages [{id, name, mobile_image_url}] from the catalogue. */
    private Reply contentLanguages(Request request) {
        JsonArray languages = new JsonArray();
        for (JsonElement e : catalogue.array("content_languages")) {
            JsonObject lang = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", text(lang, "id"));
            out.addProperty("name", text(lang, "name"));
            out.addProperty("mobile_image_url", catalogue.imageUrl(text(lang, "image")));
            languages.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("languages", languages);
        return Reply.success("Languages fetched", data);
    }

    /**
     * GET user/guest/skip/content (SkipSignInResponse): data {title, description, footer from the
     * catalogue's skip_signin; img_host; content [{name, description, url}] — the first
     * series_shown series, url being the image name relative to img_host}.
     */
    private Reply skipSignInContent(Request request) {
        JsonObject page = catalogue.object("skip_signin");
        int shown = page.has("series_shown") ? num(page, "series_shown") : 4;
        JsonArray content = new JsonArray();
        for (JsonElement e : catalogue.array("series")) {
            if (content.size() == shown) {
                break;
            }
            JsonObject series = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("name", text(series, "name"));
            out.addProperty("description", text(series, "description"));
            out.addProperty("url", text(series, "image"));
            content.add(out);
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", text(page, "title"));
        data.addProperty("description", text(page, "description"));
        data.addProperty("footer", text(page, "footer"));
        data.addProperty("img_host", catalogue.imageUrl(""));
        data.add("content", content);
        return Reply.success("Skip sign-in content", data);
    }
}
