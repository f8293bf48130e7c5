// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account screens and help: the profile (get, name update, picture as multipart), change
 * password (the old one checked), feedback (multipart: comment, e-mail, optional image; kept as
 * sent) and the app rating. Profile and password need a signed-in user (401 otherwise); feedback
 * and ratings go to the user, or, signed out, to the session. The update check of the onboarding
 * answer (About, splash) is here too: the app's "app-version" header against the settings'
 * latest_app_version and min_app_version.
 */
final class SettingsEndpoints {

    static final String[] RATINGS = {"awesome", "poor"};

    void register(Router router) {
        router.get("/v2/api/profile", this::profile);
        router.post("/v2/api/profile", this::updateProfile);
        router.post("/v2/api/changepassword", this::changePassword);
        router.post("/v2/api/feedback", this::feedback);
        router.post("/v2/api/m/rating/app/android", this::rating);
    }

    /** {status, resp_code, message, profile} for the user, as the sign-in answers carry it. */
    private static Reply profileReply(User user, String message) {
        JsonObject body = Reply.successEnvelope(message);
        JsonObject profile = AccountEndpoints.profile(user, true);
        profile.addProperty("has_picture", user.picture() != null);
        body.add("profile", profile);
        return Reply.json(body);
    }

    /** GET profile: the signed-in user's profile. */
    private Reply profile(Request request) {
        User user = request.session().user();
        return user == null ? Reply.failure(401, "Sign in to see your profile.") : profileReply(user, "Profile fetched");
    }

    /**
     * POST profile: a url-encoded [first_name, last_name, dob] renames the user (both names
     * needed); a multipart body with the part "picture_data" sets the profile picture. Either way
     * the answer is the profile.
     */
    private Reply updateProfile(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.failure(401, "Sign in to change your profile.");
        }
        Map<String, Part> parts = multipart(request);
        if (parts != null) {
            Part picture = parts.get("picture_data");
            if (picture == null || picture.data.length == 0) {
                return Reply.refused(400, "Choose a picture to upload.");
            }
            user.setPicture(picture.fileName, picture.data);
            return profileReply(user, "Your profile picture has been updated.");
        }
        String first = trim(request.formParam("first_name"));
        String last = trim(request.formParam("last_name"));
        if (first.isEmpty() || last.isEmpty()) {
            return Reply.refused(400, "Enter your first and last name.");
        }
        user.setName(first, last);
        return profileReply(user, "Your name has been updated.");
    }

    /** POST changepassword [old_password, password]: the old password must match; the new one is 6+ long. */
    private Reply changePassword(Request request) {
        User user = request.session().user();
        if (user == null) {
            return Reply.failure(401, "Sign in to change your password.");
        }
        if (!user.hasPassword()) {
            return Reply.refused(400, "This account signs in with Google or Facebook and has no password.");
        }
        if (!user.checkPassword(request.formParam("old_password"))) {
            return Reply.refused(401, "Your current password is incorrect.");
        }
        String password = request.formParam("password");
        if (password == null || password.trim().length() < AccountEndpoints.MIN_PASSWORD) {
            return Reply.refused(400, "Your password must be at least " + AccountEndpoints.MIN_PASSWORD + " characters long.");
        }
        user.setPassword(password);
        return Reply.success("Your password has been changed.", null);
    }

    /** POST feedback, multipart [comment, email, image (optional)]: kept as sent; the comment must not be blank. */
    private Reply feedback(Request request) {
        Map<String, Part> parts = multipart(request);
        Part comment = parts == null ? null : parts.get("comment");
        if (comment == null || comment.text().trim().isEmpty()) {
            return Reply.refused(400, "Please write your feedback.");
        }
        Part email = parts.get("email");
        Part image = parts.get("image");
        User.Feedback feedback = new User.Feedback(comment.text(), email == null ? "" : email.text(),
                image == null ? null : image.fileName, image == null ? null : image.data);
        User user = request.session().user();
        if (user != null) {
            synchronized (user.feedback()) {
                user.feedback().add(feedback);
            }
        } else {
            request.session().attributes().put("feedback", feedback);
        }
        return Reply.success("Thank you for your feedback.", null);
    }

    /** POST m/rating/app/android [rating]: "awesome" or "poor", the latest one kept. */
    private Reply rating(Request request) {
        String rating = trim(request.formParam("rating")).toLowerCase();
        if (!java.util.Arrays.asList(RATINGS).contains(rating)) {
            return Reply.refused(400, "Rate the app as awesome or poor.");
        }
        User user = request.session().user();
        if (user != null) {
            user.setAppRating(rating);
        } else {
            request.session().attributes().put("app_rating", rating);
        }
        return Reply.success("Thank you for rating the app.", null);
    }

    /**
     * The update check for the onboarding answer: an app older than min_app_version must update
     * ("force"), one older than latest_app_version may ("once", prompted once per
     * force_update_send_time, the latest version's release time); otherwise "" (up to date or no
     * version sent). update_app_message names the latest version.
     */
    static void updateCheck(Request request, JsonObject body) {
        JsonObject settings = request.server().catalogue().object("settings").deepCopy();
        for (Map.Entry<String, JsonElement> e : request.server().settingsOverrides().entrySet()) {
            settings.add(e.getKey(), e.getValue());
        }
        String latest = StartEndpoints.text(settings, "latest_app_version");
        String version = request.header("app-version");
        String update = "";
        if (version != null && !latest.isEmpty()) {
            if (compareVersions(version, StartEndpoints.text(settings, "min_app_version")) < 0) {
                update = "force";
            } else if (compareVersions(version, latest) < 0) {
                update = "once";
            }
        }
        body.addProperty("update_app", update);
        body.addProperty("force_update_send_time", StartEndpoints.text(settings, "latest_app_released"));
        JsonObject message = new JsonObject();
        message.addProperty("title", "force".equals(update) ? "Update required" : "Update available");
        message.addProperty("description", "force".equals(update)
                ? "This version (" + version + ") is no longer supported. Update to keep watching."
                : "A new version of the app is available.");
        message.addProperty("button_text", "Update");
        message.addProperty("latest_version_text", "Version " + latest);
        body.add("update_app_message", message);
    }

    /** "2.5.6" against "2.10": by number, part by part; missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("[^0-9].*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /**
     * The named parts of a multipart/form-data body, or null when the body is not multipart.
     * Parts without a name (the app writes some boundary lines twice, leaving empty parts) are
     * skipped.
     */
    static Map<String, Part> multipart(Request request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.toLowerCase().indexOf("boundary=");
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the bytes.
        String body = new String(request.bodyBytes(), StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        for (String chunk : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = chunk.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headersEnd);
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            String content = chunk.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name, new Part(attribute(headers, "filename"), content.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    /** The value of name="…" in a part's headers, or null. */
    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
