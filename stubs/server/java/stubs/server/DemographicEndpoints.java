// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The demographic survey (the catalogue's "demographic": title, description, screens, interests;
 * the languages are the catalogue's content languages). A signed-in user is offered the screens
 * not yet answered or skipped; answers are kept per user.
 */
final class DemographicEndpoints {

    /** The form fields each screen asks for. */
    private static final Map<String, List<String>> FIELDS = new LinkedHashMap<>();
    static {
        FIELDS.put("NAME", Arrays.asList("first_name"));
        FIELDS.put("GENDER_AND_AGE", Arrays.asList("gender", "age_group"));
        FIELDS.put("LANGUAGE", Arrays.asList("languages"));
        FIELDS.put("INTEREST", Arrays.asList("interests"));
    }
    private static final List<String> GENDERS = Arrays.asList("male", "female", "other");
    private static final List<String> AGE_GROUPS = Arrays.asList("18-24", "25-34", "35-44", "45-54", "55-64", "65-");

    private final Catalogue catalogue;

    DemographicEndpoints(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    void register(Router router) {
        router.get("/v2/api/gamification/rules", this::rules);
        router.get("/v2/api/demographic/widget/skip/{screen}/{delete}", this::skip);
        router.get("/v2/api/demographic/widget", this::widget);
        router.post("/v2/api/demographic/widget", this::submit);
    }

    /** The survey's screens the user has neither answered nor skipped, in the survey's order. */
    private List<String> pending(User user) {
        List<String> screens = new ArrayList<>();
        synchronized (user.demographicAnswers()) {
            for (JsonElement screen : catalogue.object("demographic").getAsJsonArray("screens")) {
                if (!user.demographicDone().contains(screen.getAsString())) {
                    screens.add(screen.getAsString());
                }
            }
        }
        return screens;
    }

    /** GET gamification/rules (ShowDemographic): show_demographic 1 while screens are pending. */
    private Reply rules(Request request) {
        User user = request.session().user();
        JsonObject body = Reply.successEnvelope("Rules fetched");
        body.addProperty("show_demographic", user != null && !pending(user).isEmpty() ? 1 : 0);
        body.addProperty("show_localization", 0);
        body.add("rules", new JsonArray());
        return Reply.json(body);
    }

    /**
     * GET demographic/widget (DemographicCollection): start_screen, screens (the pending ones),
     * form {title, description, interests, languages [{name, mobile_image_url}]}, first_name.
     */
    private Reply widget(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to answer the survey.");
        }
        JsonObject survey = catalogue.object("demographic");
        List<String> pending = pending(user);
        JsonArray screens = new JsonArray();
        pending.forEach(screens::add);
        JsonObject form = new JsonObject();
        form.add("title", survey.get("title"));
        form.add("description", survey.get("description"));
        form.add("interests", survey.get("interests"));
        JsonArray languages = new JsonArray();
        for (JsonElement element : catalogue.array("content_languages")) {
            JsonObject language = new JsonObject();
            language.add("name", element.getAsJsonObject().get("name"));
            language.addProperty("mobile_image_url", catalogue.imageUrl(element.getAsJsonObject().get("image").getAsString()));
            languages.add(language);
        }
        form.add("languages", languages);
        JsonObject body = Reply.successEnvelope("Widget fetched");
        body.addProperty("start_screen", pending.isEmpty() ? "" : pending.get(0));
        body.add("screens", screens);
        body.add("form", form);
        body.addProperty("first_name", firstName(user));
        return Reply.json(body);
    }

    /**
     * POST demographic/widget [first_name | gender, age_group | languages | interests, lists joined
     * with ","]: stores the answers and counts their screens answered (DemographicSubmit: message,
     * completed 1 once no screen is pending). An unknown field or value is refused.
     */
    private Reply submit(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.refused(401, "Sign in to answer the survey.");
        }
        Map<String, String> form = request.form();
        if (form.isEmpty()) {
            return Reply.refused(400, "No answer given.");
        }
        for (Map.Entry<String, String> field : form.entrySet()) {
            String problem = check(field.getKey(), field.getValue().trim());
            if (problem != null) {
                return Reply.refused(400, problem);
            }
        }
        synchronized (user.demographicAnswers()) {
            for (Map.Entry<String, List<String>> screen : FIELDS.entrySet()) {
                for (String field : screen.getValue()) {
                    if (form.containsKey(field)) {
                        user.demographicAnswers().put(field, form.get(field).trim());
                        user.demographicDone().add(screen.getKey());
                    }
                }
            }
        }
        return answered(user);
    }

    /**
     * GET demographic/widget/skip/{screen}/{delete}: the screen counts as done unanswered; delete
     * "1" also drops the answers given on it before.
     */
    private Reply skip(Request request) {
        User user = request.session().user();
        String screen = request.pathParam("screen");
        if (user == null || !FIELDS.containsKey(screen)) {
            return Reply.refused(400, "Unknown survey screen.");
        }
        synchronized (user.demographicAnswers()) {
            if ("1".equals(request.pathParam("delete"))) {
                user.demographicAnswers().keySet().removeAll(FIELDS.get(screen));
            }
            user.demographicDone().add(screen);
        }
        return answered(user);
    }

    private Reply answered(User user) {
        JsonObject body = Reply.successEnvelope("Thanks, " + firstName(user) + "! We will pick shows for you.");
        body.addProperty("completed", pending(user).isEmpty() ? 1 : 0);
        return Reply.json(body);
    }

    private static String firstName(User user) {
        synchronized (user.demographicAnswers()) {
            String given = user.demographicAnswers().get("first_name");
            return given != null ? given : user.firstName() == null ? "" : user.firstName();
        }
    }

    /** Why the value can't be stored under that field, or null when it can. */
    private String check(String field, String value) {
        switch (field) {
            case "first_name":
                return value.isEmpty() || value.length() > 50 ? "Enter a first name." : null;
            case "gender":
                return GENDERS.contains(value) ? null : "Unknown gender.";
            case "age_group":
                return AGE_GROUPS.contains(value) ? null : "Unknown age group.";
            case "languages":
                for (String name : value.split(",")) {
                    if (catalogue.find("content_languages", "name", name) == null) return "Unknown language " + name + ".";
                }
                return null;
            case "interests":
                for (String name : value.split(",")) {
                    if (!strings(catalogue.object("demographic").getAsJsonArray("interests")).contains(name)) {
                        return "Unknown interest " + name + ".";
                    }
                }
                return null;
            default:
                return "Unknown field " + field + ".";
        }
    }

    private static java.util.Set<String> strings(JsonArray array) {
        java.util.Set<String> values = new java.util.LinkedHashSet<>();
        array.forEach(e -> values.add(e.getAsString()));
        return values;
    }
}
