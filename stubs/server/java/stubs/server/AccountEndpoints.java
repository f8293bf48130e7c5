// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Accounts and sign-in: e-mail check, sign-up with e-mail verification, password / Google /
 * Facebook / guest sign-in, forgot and reset password, and sign-out. A sign-in ties the account
 * to the request's session (the "sessionid" cookie). Refusals the user should read go out as HTTP
 * 200 with status "failure" and a message.
 *
 * The Google and Facebook stand-ins in the app hand back "local-google:EMAIL" as the id token and
 * "local-facebook:ID:EMAIL" as the access token; those are the only tokens accepted.
 */
final class AccountEndpoints {

    static final int MIN_PASSWORD = 6;
    static final String GOOGLE_PREFIX = "local-google:";
    static final String FACEBOOK_PREFIX = "local-facebook:";
    static final String RECAPTCHA_KEY = "google_android_recaptcha_client_key";

    private final Users users;

    AccountEndpoints(Users users) {
        this.users = users;
    }

    void register(Router router) {
        router.post("/v2/api/email/availability", this::emailAvailability);
        router.post("/v2/api/v2/user/auth/signup", this::signUp);
        router.get("/v2/api/user/emailverification/{token}", this::verifyEmail);
        router.post("/v2/api/signin", this::signIn);
        router.post("/v2/api/m/signin/google/android", this::signInGoogle);
        router.post("/v2/api/m/signin/facebook", this::signInFacebook);
        router.get("/v2/api/v2/user/guest/signin", this::signInGuest);
        router.post("/v2/api/forgotpassword", this::forgotPassword);
        router.get("/v2/api/resetpassword/{token}", this::checkResetToken);
        router.put("/v2/api/resetpassword/{token}", this::resetPassword);
        router.post("/v2/api/m/gcm/android/logout", this::signOut);
    }

    /**
     * The profile object of the sign-in answers (ProfileBean). The e-mail check's profile is read
     * into a model whose demography is a String, so it goes without demography.
     */
    static JsonObject profile(User user, boolean withDemography) {
        JsonObject p = new JsonObject();
        p.addProperty("first_name", user.firstName());
        p.addProperty("last_name", user.lastName());
        p.addProperty("email", user.email());
        p.addProperty("picture_url", "");
        p.addProperty("social_login", user.socialLogin());
        p.addProperty("dob", "");
        p.addProperty("email_validated", user.emailValidated());
        p.addProperty("unread_pn_count", String.valueOf(user.unreadNotificationCount()));
        if (withDemography) {
            p.add("demography", new JsonArray());
        }
        return p;
    }

    /** Signs the session in as the user; the answer sets the session cookie again (see below). */
    private static Reply signedIn(Request request, User user, JsonObject body) {
        request.session().signIn(user);
        body.add("profile", profile(user, true));
        // The app may clear its cookie store around a sign-in (e-mail verification does), so the
        // answer stores the session cookie again.
        return Reply.json(body).header("Set-Cookie", Sessions.COOKIE_NAME + "=" + request.session().id() + "; Path=/");
    }

    /**
     * POST email/availability [email] (EmailAvailability): a new e-mail → status "success"; a
     * registered one → status "failure", resp_code "33" and its profile.
     */
    private Reply emailAvailability(Request request) {
        String email = Users.normalize(request.formParam("email"));
        if (!Users.looksLikeEmail(email)) {
            return Reply.refused(400, "Enter a valid e-mail address.");
        }
        User user = users.byEmail(email);
        if (user == null) {
            return Reply.success("This e-mail is free to sign up with.", null);
        }
        JsonObject body = Reply.failureEnvelope(33, "An account with this e-mail exists. Enter its password.");
        body.add("profile", profile(user, false));
        return Reply.json(body);
    }

    /**
     * POST user/auth/signup [email, password, first_name, last_name, g_recaptcha_response, source,
     * type] (SignUp): creates the account unverified and issues its e-mail verification token. The
     * session stays as it was; the app signs in next.
     */
    private Reply signUp(Request request) {
        String email = Users.normalize(request.formParam("email"));
        String password = request.formParam("password");
        if (!Users.looksLikeEmail(email)) {
            return Reply.refused(400, "Enter a valid e-mail address.");
        }
        if (password == null || password.length() < MIN_PASSWORD) {
            return Reply.refused(400, "Your password must be at least " + MIN_PASSWORD + " characters long.");
        }
        if (!recaptchaPassed(request)) {
            return Reply.refused(400, "The captcha check failed. Please try again.");
        }
        User user;
        synchronized (users) {
            if (users.byEmail(email) != null) {
                return Reply.refused(409, "An account with this e-mail already exists. Sign in instead.");
            }
            user = users.add(email, password, trim(request.formParam("first_name")), trim(request.formParam("last_name")));
        }
        users.issueVerificationToken(user);
        return Reply.success("We've sent a verification link to " + email + ".", null);
    }

    /**
     * The reCAPTCHA answer must be the token the check hands out for the site key the settings
     * name ("google_android_recaptcha_client_key"); the app's SafetyNet stand-in answers
     * "local-recaptcha-" + that key.
     */
    private static boolean recaptchaPassed(Request request) {
        JsonObject settings = request.server().catalogue().object("settings").deepCopy();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : request.server().settingsOverrides().entrySet()) {
            settings.add(e.getKey(), e.getValue());
        }
        String key = settings.has(RECAPTCHA_KEY) ? settings.get(RECAPTCHA_KEY).getAsString() : "";
        return !key.isEmpty() && ("local-recaptcha-" + key).equals(request.formParam("g_recaptcha_response"));
    }

    /** GET user/emailverification/{token} (DefaultResponse): verifies the e-mail, signs the session in. */
    private Reply verifyEmail(Request request) {
        User user = users.redeemVerificationToken(request.pathParam("token"));
        if (user == null) {
            return Reply.refused(400, "This verification link is invalid or has already been used.");
        }
        user.setEmailValidated(true);
        return signedIn(request, user, Reply.successEnvelope("Your e-mail address is verified."));
    }

    /** POST signin [email, password, type, remember_me, source, fcm_token] (SignIn with profile). */
    private Reply signIn(Request request) {
        User user = users.byEmail(request.formParam("email"));
        if (user == null) {
            return Reply.refused(404, "There is no account with this e-mail. Sign up instead.");
        }
        if (!user.hasPassword()) {
            return Reply.refused(401, "This account signs in with Google or Facebook. Use that, or reset your password.");
        }
        if (!user.checkPassword(request.formParam("password"))) {
            return Reply.refused(401, "The password is incorrect. Try again or reset it.");
        }
        return signedIn(request, user, Reply.successEnvelope("Signed in"));
    }

    /**
     * POST m/signin/google/android [id_token, code, source, fcm_token] (PostGoogle): the id token
     * "local-google:EMAIL" signs in as that e-mail, creating the account (verified, no password,
     * named after the e-mail) on first use; new_user tells which.
     */
    private Reply signInGoogle(Request request) {
        String token = request.formParam("id_token");
        if (token != null) token = Request.decode(token); // the app URL-encodes the token before form encoding
        String email = token != null && token.startsWith(GOOGLE_PREFIX)
                ? Users.normalize(token.substring(GOOGLE_PREFIX.length())) : "";
        if (!Users.looksLikeEmail(email)) {
            return Reply.refused(401, "Google sign-in could not be verified. Please try again.");
        }
        User user;
        boolean created = false;
        synchronized (users) {
            user = users.byEmail(email);
            if (user == null) {
                String[] name = nameFromEmail(email);
                user = users.add(email, null, name[0], name[1]);
                created = true;
            }
        }
        user.setGoogleEmail(email);
        user.setEmailValidated(true);
        JsonObject body = Reply.successEnvelope(created ? "Account created with Google" : "Signed in with Google");
        body.addProperty("new_user", created);
        return signedIn(request, user, body);
    }

    /**
     * POST m/signin/facebook [access_token, source, fcm_token] (PostFacebook): the token
     * "local-facebook:ID" or "local-facebook:ID:EMAIL" (the e-mail the user let Facebook share)
     * signs in as that Facebook id. On first use the id is tied to the account with that e-mail,
     * or a new account is made (verified, no password; without an e-mail it has none); new_user
     * tells which.
     */
    private Reply signInFacebook(Request request) {
        String token = request.formParam("access_token");
        if (token != null) token = Request.decode(token); // the app URL-encodes the token before form encoding
        String rest = token != null && token.startsWith(FACEBOOK_PREFIX) ? token.substring(FACEBOOK_PREFIX.length()).trim() : "";
        int colon = rest.indexOf(':');
        String id = colon < 0 ? rest : rest.substring(0, colon).trim();
        String email = colon < 0 ? "" : Users.normalize(rest.substring(colon + 1));
        if (id.isEmpty() || (!email.isEmpty() && !Users.looksLikeEmail(email))) {
            return Reply.refused(401, "Facebook sign-in could not be verified. Please try again.");
        }
        User user;
        boolean created = false;
        synchronized (users) {
            user = users.byFacebookId(id);
            if (user == null && !email.isEmpty()) {
                user = users.byEmail(email);
            }
            if (user == null) {
                String[] name = email.isEmpty() ? new String[] {"Facebook", "User"} : nameFromEmail(email);
                user = users.add(email, null, name[0], name[1]);
                created = true;
            }
            user.setFacebookId(id);
        }
        if (!email.isEmpty()) {
            user.setEmailValidated(true);
        }
        JsonObject body = Reply.successEnvelope(created ? "Account created with Facebook" : "Signed in with Facebook");
        body.addProperty("new_user", created);
        return signedIn(request, user, body);
    }

    /** GET user/guest/signin (DefaultResponse): the session becomes a guest session. */
    private Reply signInGuest(Request request) {
        request.session().signInAsGuest();
        return Reply.success("Continuing as a guest", null);
    }

    /** POST forgotpassword [email] (ForgotPassword): issues a reset token for a registered e-mail. */
    private Reply forgotPassword(Request request) {
        String email = Users.normalize(request.formParam("email"));
        User user = users.byEmail(email);
        if (user == null) {
            return Reply.refused(404, "There is no account with this e-mail.");
        }
        users.issueResetToken(user);
        return Reply.success("We've sent a link to reset your password to " + email + ".", null);
    }

    /** GET resetpassword/{token} (DefaultResponse): success while the token is unused. */
    private Reply checkResetToken(Request request) {
        if (users.resetTokenOwner(request.pathParam("token")) == null) {
            return Reply.refused(400, "This reset link is invalid or has already been used.");
        }
        return Reply.success("Choose a new password.", null);
    }

    /** PUT resetpassword/{token} [password] (DefaultResponse): sets the password, uses the token up. */
    private Reply resetPassword(Request request) {
        String token = request.pathParam("token");
        String password = request.formParam("password");
        if (users.resetTokenOwner(token) == null) {
            return Reply.refused(400, "This reset link is invalid or has already been used.");
        }
        if (password == null || password.length() < MIN_PASSWORD) {
            return Reply.refused(400, "Your password must be at least " + MIN_PASSWORD + " characters long.");
        }
        User user = users.redeemResetToken(token);
        if (user == null) {
            return Reply.refused(400, "This reset link is invalid or has already been used.");
        }
        user.setPassword(password);
        return Reply.success("Your password has been changed. Sign in with the new one.", null);
    }

    /**
     * POST m/gcm/android/logout [registration_id] or [fcm_token] (DefaultResponse): signs the
     * session out; always status "success", resp_code "200".
     */
    private Reply signOut(Request request) {
        request.session().signOut();
        return Reply.success("Signed out", null);
    }

    /** "asha.rao@example.com" → {"Asha", "Rao"}; "asha@example.com" → {"Asha", ""}. */
    static String[] nameFromEmail(String email) {
        String[] parts = email.substring(0, email.indexOf('@')).split("[._\\-+]+");
        String first = parts.length > 0 ? capitalize(parts[0]) : "";
        String last = parts.length > 1 ? capitalize(parts[1]) : "";
        return new String[] {first, last};
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
