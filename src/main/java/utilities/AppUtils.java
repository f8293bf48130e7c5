package utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellenex.tvfplay.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

import org.json.JSONObject;

import retrofit2.Response;

import utilities.CookieManager.PersistentCookieStore;

/**
 * Static helpers shared by the screens: preferences, network state, the session cookies, the
 * user's sign-in state, messages (toasts, snackbars, dialogs), the keyboard and small view
 * animations.
 *
 * The sign-in state: a user is signed in while a signed-in profile is stored (every sign-in
 * stores the profile's email in UserPreferences); a guest is marked by a flag. Both live in the
 * "setting" preferences of the application context, which the first call that passes a context
 * keeps (the Application calls removeEmptyCookies at start), for the members that take none.
 */
public class AppUtils {

    /** The cookies of every API client are kept under this URI, as the interceptors do. */
    static final String COOKIE_URI = "https://api-services.video.example/v2";
    static final String IS_GUEST = "is_guest";
    static final String IS_SESSION_VALID = "is_session_valid";
    static final String REMEMBER_ME = "remember_me_email";
    static final String RELEASE_CHANNEL = "tvf_release_notification";

    private static Context appContext;

    /** A reCAPTCHA check's outcome: the token to send with the sign-up, or the failure. */
    public interface RecaptchaCallback {
        void onSuccess(String key);

        void onFailure(Exception e);
    }

    private static Context keep(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return context;
    }

    /** The "setting" preferences of the kept application context, or null before any context was passed. */
    private static SharedPreferences settings() {
        return appContext == null ? null : appContext.getSharedPreferences(appContext.getString(R.string.setting), Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(Context context, String prefName) {
        return keep(context).getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    // ---- preferences ----

    public static String getStringPref(Context context, String prefName, String key, String defaultValue) {
        return prefs(context, prefName).getString(key, defaultValue);
    }

    public static String getStringPreference(Context context, String prefName, String key, String defaultValue) {
        return getStringPref(context, prefName, key, defaultValue);
    }

    public static String getPreference(Context context, String prefName, String key, String defaultValue) {
        return getStringPref(context, prefName, key, defaultValue);
    }

    public static void savePreference(Context context, String prefName, String key, String value) {
        prefs(context, prefName).edit().putString(key, value).apply();
    }

    public static void savePreference(Context context, String prefName, String key, boolean value) {
        putBoolPref(context, prefName, key, value);
    }

    public static boolean getBoolPref(Context context, String prefName, String key, boolean defaultValue) {
        return prefs(context, prefName).getBoolean(key, defaultValue);
    }

    public static boolean getBooleanPreference(Context context, String prefName, String key, boolean defaultValue) {
        return getBoolPref(context, prefName, key, defaultValue);
    }

    public static void putBoolPref(Context context, String prefName, String key, boolean value) {
        prefs(context, prefName).edit().putBoolean(key, value).apply();
    }

    public static void putIntPref(Context context, String prefName, String key, int value) {
        prefs(context, prefName).edit().putInt(key, value).apply();
    }

    public static void putStringPref(Context context, String prefName, String key, String value) {
        savePreference(context, prefName, key, value);
    }

    public static int getIntPref(Context context, String prefName, String key, int defaultValue) {
        return prefs(context, prefName).getInt(key, defaultValue);
    }

    public static int getPrefInt(Context context, String prefName, String key, int defaultValue) {
        return getIntPref(context, prefName, key, defaultValue);
    }

    public static Set<String> getStringSetPref(Context context, String prefName, String key, Set<String> defaultValue) {
        return prefs(context, prefName).getStringSet(key, defaultValue);
    }

    public static void putStringSetPref(Context context, String prefName, String key, Set<String> values) {
        prefs(context, prefName).edit().putStringSet(key, values).apply();
    }

    /** The video qualities offered before the settings have named any, best first after "Auto". */
    public static Set<String> getVideoQualityOptions(Context context) {
        return new LinkedHashSet<>(Arrays.asList("Auto", "1080p", "720p", "480p", "360p"));
    }

    /** The e-mail to prefill on the e-mail screen: "" when "remember me" was left off, null before any sign-in. */
    public static String getRememberMeCache(Context context) {
        return getStringPref(context, context.getString(R.string.setting), REMEMBER_ME, null);
    }

    public static void saveRememberMeCache(Context context, String email) {
        savePreference(context, context.getString(R.string.setting), REMEMBER_ME, email);
    }

    // ---- network ----

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) keep(context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isSuccessCode(int code) {
        return code >= 200 && code < 300;
    }

    /** The whole stream as UTF-8 text; the stream is read to its end but not closed. */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The "message" of the JSON error body; else the body itself; else the HTTP status message. */
    public static String getErrorMessage(Context context, Response<?> response) {
        try {
            if (response.errorBody() != null) {
                String body = response.errorBody().string();
                try {
                    return new JSONObject(body).getString("message");
                } catch (Exception notJson) {
                    return body;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.message();
    }

    // ---- cookies ----

    private static URI cookieUri() {
        return URI.create(COOKIE_URI);
    }

    /** The stored cookies as a Cookie header: "a=1;b=2;", empty values left out. */
    public static String getCookieHeader(Context context) {
        StringBuilder header = new StringBuilder();
        for (HttpCookie cookie : new PersistentCookieStore(keep(context).getApplicationContext()).get(cookieUri())) {
            if (!cookie.getValue().isEmpty()) {
                header.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
            }
        }
        return header.toString();
    }

    /** The value of the "csrftoken" cookie, or "" without one. */
    public static String getCsrfToken(Context context) {
        for (HttpCookie cookie : new PersistentCookieStore(keep(context).getApplicationContext()).get(cookieUri())) {
            if (cookie.getName().equals("csrftoken")) {
                return cookie.getValue();
            }
        }
        return "";
    }

    private static void storeCookies(Context context, List<String> setCookieHeaders) {
        if (setCookieHeaders == null) {
            return;
        }
        PersistentCookieStore store = new PersistentCookieStore(keep(context).getApplicationContext());
        for (String header : setCookieHeaders) {
            for (HttpCookie cookie : HttpCookie.parse(header)) {
                if (!cookie.getValue().isEmpty()) {
                    store.add(cookieUri(), cookie);
                }
            }
        }
    }

    /** Keeps the non-empty cookies a response sets, as SaveCookiesInterceptor does for Retrofit calls. */
    public static void storeCookiesFromResponse(Context context, Headers headers) {
        storeCookies(context, headers.values("Set-Cookie"));
    }

    public static void storeCookiesFromConnection(Context context, HttpURLConnection connection) {
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
                storeCookies(context, field.getValue());
            }
        }
    }

    /** Drops the stored cookies whose value is empty (the server's way of clearing one). */
    public static void removeEmptyCookies(Context context) {
        PersistentCookieStore store = new PersistentCookieStore(keep(context));
        for (URI uri : store.getURIs()) {
            for (HttpCookie cookie : store.get(uri)) {
                if (cookie.getValue() == null || cookie.getValue().isEmpty()) {
                    store.remove(uri, cookie);
                }
            }
        }
    }

    /** Forgets the server session: every stored cookie. */
    public static void clearAllCookies() {
        if (appContext != null) {
            new PersistentCookieStore(appContext).removeAll();
        }
    }

    /**
     * Runs the invisible reCAPTCHA check that the sign-up needs, with the site key the settings
     * named, and passes its token on.
     */
    public static void storeCookiesFromResponse(Activity activity, RecaptchaCallback callback) {
        String siteKey = getStringPref(activity, activity.getString(R.string.setting),
                activity.getString(R.string.google_invisible_recaptcha_client_key), "");
        SafetyNet.getClient(activity).verifyWithRecaptcha(siteKey)
                .addOnSuccessListener(activity, response -> callback.onSuccess(response.getTokenResult()))
                .addOnFailureListener(activity, callback::onFailure);
    }

    // ---- sign-in state ----

    public static boolean isLoggedIn(Context context) {
        keep(context);
        return !TextUtils.isEmpty(UserPreferences.getInstance(context).getProfileEmail());
    }

    /** Signing out forgets the stored profile; nothing signs in through here (the sign-ins store the profile). */
    public static void setLoggedIn(boolean loggedIn) {
        if (!loggedIn && appContext != null) {
            UserPreferences preferences = UserPreferences.getInstance(appContext);
            preferences.removePreference("profile_email");
            preferences.removePreference("profile_name");
        }
    }

    public static boolean isGuest() {
        SharedPreferences settings = settings();
        return settings != null && settings.getBoolean(IS_GUEST, false);
    }

    public static void setGuest(boolean guest) {
        SharedPreferences settings = settings();
        if (settings != null) {
            settings.edit().putBoolean(IS_GUEST, guest).apply();
        }
    }

    public static void setSessionValid(boolean valid) {
        SharedPreferences settings = settings();
        if (settings != null) {
            settings.edit().putBoolean(IS_SESSION_VALID, valid).apply();
        }
    }

    /** True once the session was marked invalid and no sign-in has happened since. */
    public static boolean isLogoutRequired() {
        SharedPreferences settings = settings();
        return settings != null && !settings.getBoolean(IS_SESSION_VALID, true);
    }

    /** A sign-in has answered: the device is no longer a guest's, and its session is valid again. */
    public static void clearGuestCookie(Context context) {
        keep(context);
        setGuest(false);
        setSessionValid(true);
    }

    /** A social sign-in has stored the user's profile: the user is signed in, not a guest. */
    public static void onUserLoggedIn(Context context) {
        clearGuestCookie(context);
    }

    /** A guest session began: any signed-in user's login is dropped. */
    public static void clearAuthToken(Context context) {
        keep(context);
        setLoggedIn(false);
    }

    /** Signs the user out on this device (the profile is forgotten); the guest flag goes too. */
    public static void logout() {
        setLoggedIn(false);
        setGuest(false);
    }

    /** Forgets the user's server session and cached data. */
    public static void clearUserData(Context context) {
        keep(context);
        clearAllCookies();
        unnamed.UserDataCache.getInstance(context).clear();
    }

    /** The sign-in state, for the logs. */
    public static String getSessionState(Context context) {
        return "logged_in=" + isLoggedIn(context) + " guest=" + isGuest() + " session_valid=" + !isLogoutRequired()
                + " cookies=" + new PersistentCookieStore(context.getApplicationContext()).get(cookieUri()).size();
    }

    /** The "user" block of the telemetry events. */
    public static Map<String, Object> buildAnalyticsMap(Context context) {
        Map<String, Object> user = new HashMap<>();
        boolean loggedIn = isLoggedIn(context);
        user.put("logged_in", loggedIn);
        user.put("guest", isGuest());
        if (loggedIn) {
            UserPreferences preferences = UserPreferences.getInstance(context);
            user.put("email", preferences.getProfileEmail());
            user.put("name", preferences.getProfileName());
        }
        return user;
    }

    public static JSONObject buildAnalyticsJson(Context context) {
        return new JSONObject(buildAnalyticsMap(context));
    }

    /** The "exception" block of a failure event. */
    public static HashMap<String, String> buildLogParams(String componentName, String message, String log) {
        HashMap<String, String> params = new HashMap<>();
        params.put("component_name", componentName);
        params.put("component_version", "");
        params.put("message", message);
        params.put("log", log);
        return params;
    }

    public static void logAnalyticsEvent(Context context, String event, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    public static void logFirebaseEvent(Context context, String event, Bundle params) {
        logAnalyticsEvent(context, event, params);
    }

    // ---- text ----

    public static boolean isInvalidEmail(String email) {
        return TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** A query value that is itself a URL-encoded query string, decoded. */
    public static String decodeQuery(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** The parameters of an install referrer string ("utm_source=a&utm_medium=b"). */
    public static Map<String, String> extractReferrerParams(String referrer) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(referrer)) {
            return params;
        }
        Uri uri = Uri.parse("?" + referrer);
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        return params;
    }

    /**
     * Reads a value the server sent encoded (the broker credentials of the sense settings):
     * Base64 of UTF-8 text.
     */
    public static String decryptString(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // ---- notifications ----

    /** Whether new-release notifications reach the user: notifications on, and their channel not blocked. */
    public static boolean isReleaseNotificationEnabled(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(RELEASE_CHANNEL);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    public static void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        context.startActivity(intent);
    }

    // ---- messages ----

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showYesNoDialog(Context context, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo,
                                       String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, onYes)
                .setNegativeButton(android.R.string.no, onNo)
                .show();
    }

    public static Snackbar showSnackbar(Context context, View anchor, String message) {
        Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    public static Snackbar showMessage(Context context, View anchor, String message) {
        return showSnackbar(context, anchor, message);
    }

    public static Snackbar showSavedSnackbar(Context context, View anchor, String message) {
        return showSnackbar(context, anchor, message);
    }

    public static Snackbar showColoredSnackbar(Context context, View anchor, String message, int backgroundColor, int duration) {
        Snackbar snackbar = Snackbar.make(anchor, message, duration);
        snackbar.getView().setBackgroundColor(backgroundColor);
        snackbar.show();
        return snackbar;
    }

    /** Shows an empty snackbar, which takes the place of any snackbar on screen. */
    public static Snackbar showEmptySnackbar(Context context, View anchor) {
        return showSnackbar(context, anchor, "");
    }

    /** Stays until the connection is back. */
    public static Snackbar showOfflineSnackbar(Context context, View anchor) {
        Snackbar snackbar = Snackbar.make(anchor, context.getString(R.string.global_no_internet_connection), Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
        return snackbar;
    }

    public static Snackbar makeConnectedSnackbar(Context context, View anchor) {
        return showSnackbar(context, anchor, context.getString(R.string.global_connection_recovered));
    }

    /** Back online from the offline screens: offers to open the app, at the link that brought the user. */
    public static Snackbar showConnectionEstablishedSnackbar(Context context, View anchor, Uri referralUri) {
        Snackbar snackbar = Snackbar.make(anchor, context.getString(R.string.global_connection_recovered), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(context.getString(R.string.go_online), view -> {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                if (referralUri != null && !TextUtils.isEmpty(referralUri.toString())) {
                    intent.setData(referralUri);
                }
                context.startActivity(intent);
            }
        });
        snackbar.show();
        return snackbar;
    }

    public static void showNetworkError(Activity activity) {
        showSnackbar(activity, activity.findViewById(android.R.id.content), activity.getString(R.string.global_no_internet_connection));
    }

    // ---- views ----

    /** The preview pager's autoplay setting ("setting" int 1 on / 0 off; on when never set). */
    public static boolean isContentPreviewAutoPlay(Context context) {
        return prefs(context, context.getString(R.string.setting)).getInt("content_preview_auto_play_status", 1) == 1;
    }

    public static void putContentPreviewAutoPlay(Context context, int status) {
        prefs(context, context.getString(R.string.setting)).edit().putInt("content_preview_auto_play_status", status).apply();
    }

    /** Fades the view in (to VISIBLE) or out (then sets the given visibility) over the duration in ms. */
    public static void fadeView(final View view, final int visibility, long duration) {
        if (view == null) return;
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(duration).setListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    view.setVisibility(visibility);
                    view.setAlpha(1f);
                }
            });
        }
    }

    /** Third-party (YouTube) episodes can't be sent to a cast device. */
    public static void showYoutubeError(Context context) {
        showToast(context, context.getString(R.string.youtube_cast_error), Toast.LENGTH_SHORT);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Slides a message bar down into view from above its place. */
    public static void slideViewIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(-view.getHeight());
        view.animate().translationY(0).setDuration(300).setListener(null);
    }

    /** Slides a message bar up out of view, then hides it. */
    public static void slideViewOut(View view) {
        view.animate().translationY(-view.getHeight()).setDuration(300)
                .withEndAction(() -> view.setVisibility(View.GONE));
    }

    /** A date given in milliseconds, as the subscription screen shows it: "5 Mar 2021". */
    public static String formatDate(long millis) {
        return new java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.getDefault()).format(new java.util.Date(millis));
    }

    /** A date given in milliseconds with an ordinal day: "5th March 2021". */
    public static String formatOrdinalDate(long millis) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        String suffix = day % 100 >= 11 && day % 100 <= 13 ? "th"
                : day % 10 == 1 ? "st" : day % 10 == 2 ? "nd" : day % 10 == 3 ? "rd" : "th";
        return day + suffix + new java.text.SimpleDateFormat(" MMMM yyyy", java.util.Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * A notification's time, as the server sends it (epoch seconds or milliseconds, as text), in
     * epoch milliseconds; 0 when it is not a number.
     */
    private static long notificationMillis(String time) {
        try {
            long value = Long.parseLong(time.trim());
            return value < 100000000000L ? value * 1000L : value;
        } catch (Exception e) {
            return 0L;
        }
    }

    /** The day of a notification's time: "Today", "Yesterday", else "5 Mar 2021"; "" without a time. */
    public static String formatDayLabel(Context context, String time) {
        long millis = notificationMillis(time == null ? "" : time);
        if (millis <= 0) {
            return "";
        }
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        if (millis >= day.getTimeInMillis()) {
            return "Today";
        }
        day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        return millis >= day.getTimeInMillis() ? "Yesterday" : formatDate(millis);
    }

    /** How long ago a notification's time was ("5m ago"), and whether that is within a day. */
    public static TimeAgoResult getTimeAgo(String time, Context context) {
        long millis = notificationMillis(time == null ? "" : time);
        if (millis <= 0) {
            return new TimeAgoResult("", false);
        }
        long minutes = Math.max(0L, (System.currentTimeMillis() - millis) / 60000L);
        String text = minutes < 1 ? "Just now" : minutes < 60 ? minutes + "m ago"
                : minutes < 1440 ? (minutes / 60) + "h ago" : minutes < 10080 ? (minutes / 1440) + "d ago" : formatDate(millis);
        return new TimeAgoResult(text, minutes < 1440);
    }

    /** What {@link #getTimeAgo} tells: the text shown and whether the time is recent (under a day). */
    public static class TimeAgoResult {
        private final String text;
        private final boolean recent;

        public TimeAgoResult(String text, boolean recent) {
            this.text = text;
            this.recent = recent;
        }

        public String getText() {
            return text;
        }

        public boolean isRecent() {
            return recent;
        }
    }

    /** A byte count for display: "512 B", "1.5 KB", "45.2 MB", "1.1 GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(java.util.Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The renditions in an episode's encrypted video files (a JSON array of objects with height,
     * size in bytes, src and optional captions). Entries parsed before a malformed one are kept.
     */
    public static java.util.ArrayList<unnamed.VideoSource> parseVideoSources(String videoFilesJson) {
        java.util.ArrayList<unnamed.VideoSource> sources = new java.util.ArrayList<>();
        if (TextUtils.isEmpty(videoFilesJson)) return sources;
        try {
            org.json.JSONArray array = new org.json.JSONArray(videoFilesJson);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject file = array.getJSONObject(i);
                String captions = file.has("captions") ? String.valueOf(file.optJSONArray("captions")) : "";
                sources.add(new unnamed.VideoSource(file.getInt("height"),
                        formatFileSize(Long.parseLong(file.getString("size"))),
                        file.getString("src"), captions));
            }
        } catch (org.json.JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return sources;
    }

    private static final java.util.concurrent.atomic.AtomicInteger requestCode = new java.util.concurrent.atomic.AtomicInteger(1);

    /** A number not handed out before in this process (request codes, ids of views made in code). */
    public static int nextRequestCode() {
        return requestCode.getAndIncrement();
    }

    /** The size of the screen in pixels, or null without a window manager. */
    public static android.graphics.Point getScreenSize(Context context) {
        android.view.WindowManager windowManager = context == null ? null : (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return null;
        android.graphics.Point size = new android.graphics.Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /** Keeps the screen's analytics parameters (e.g. search_version) as keys of the crash reports. */
    public static void storeAnalyticsParams(Map<String, String> params) {
        if (params == null) return;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** The text cut to at most maxLength characters, with "..." when it was longer; null gives "". */
    public static String truncateText(String text, int maxLength) {
        if (text == null) return "";
        if (text.length() <= maxLength) return text;
        return text.substring(0, maxLength).trim() + "...";
    }

    /** Seconds in a duration written "HH:MM:SS", "MM:SS" or "SS"; 0 when it does not parse. */
    public static long parseTimeToSeconds(String time) {
        if (TextUtils.isEmpty(time)) return 0;
        long seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim().split("\\.")[0]);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /** The API path of one episode (appended to the API base ending in "/v2"), as stored with a download. */
    public static String buildEpisodeApiPath(String categoryId, String seriesId, String seasonId, String episodeId) {
        return "/api/v2/episode/" + categoryId + "/" + seriesId + "/" + seasonId + "/" + episodeId;
    }

    /**
     * {path, form body} of the report that a comment on the episode was added (status "1") or
     * removed ("0") by the given commenter profile; the path is appended to the API base ending in
     * "/v2".
     */
    public static String[] getCommentRequest(String categoryId, String seriesId, String seasonId, String episodeId, String status, String profileId) {
        String body = "category_id=" + Uri.encode(categoryId) + "&series_id=" + Uri.encode(seriesId)
                + "&season_id=" + Uri.encode(seasonId) + "&episode_id=" + Uri.encode(episodeId)
                + "&status=" + Uri.encode(status) + "&profile_id=" + Uri.encode(profileId);
        return new String[]{"/api/comment/episode/season", body};
    }

    /** "Liked" with a Share action that runs onShare. */
    public static Snackbar showLikedSnackbar(Context context, View anchor, View.OnClickListener onShare) {
        if (anchor == null) return null;
        Snackbar snackbar = Snackbar.make(anchor, context.getString(R.string.global_liked), Snackbar.LENGTH_LONG);
        snackbar.setAction(context.getString(R.string.global_share), onShare);
        snackbar.show();
        return snackbar;
    }

    /**
     * Opens the share chooser for the text (with the image when imageUri is given) and logs the
     * share of the content id/name to Analytics.
     */
    public static void shareWithAnalytics(Context context, String subject, String text, Uri imageUri, String contentId, String contentName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        if (imageUri != null) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            share.setType("text/plain");
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, contentName);
        logAnalyticsEvent(context, "share", params);
        Intent chooser = Intent.createChooser(share, subject);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** The one temporary image shared with the share text; replaced by each share, removed by deleteShareImage. */
    private static java.io.File shareImageFile;

    /** Saves the bitmap as the temporary share image and returns its URI as text ("" when it cannot be written). */
    public static String saveShareImage(Context context, android.graphics.Bitmap bitmap) {
        java.io.File file = new java.io.File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "share_image.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        shareImageFile = file;
        return getFileUri(context, file).toString();
    }

    /**
     * After a downloaded episode played from its decrypted copy (files/temp.mp4), playback goes back
     * to streaming: the decrypted copy is removed.
     */
    public static void restorePlaybackSettings(Context context) {
        new java.io.File(context.getFilesDir(), "temp.mp4").delete();
    }

    public static void deleteShareImage() {
        if (shareImageFile != null) {
            shareImageFile.delete();
            shareImageFile = null;
        }
    }

    /** The user's feed autoplay setting (Settings › autoplay); on until the user turns it off. */
    public static boolean isAutoPlayEnabled(Context context) {
        return getBoolPref(context, context.getString(R.string.setting), "play_feed_auto_play_status", true);
    }

    /**
     * Whether the feed's banners play their previews inline: the server's settings allow home
     * banner autoplay ("autoplay_home_banner" is not "0") and the user's feed autoplay is on.
     */
    public static boolean isPreviewEnabled(Context context) {
        return !"0".equals(getStringPref(context, context.getString(R.string.setting),
                context.getString(R.string.autoplay_home_banner), "1")) && isAutoPlayEnabled(context);
    }

    /** Whether feed previews play with sound; they start muted. */
    public static boolean isVolumeOn(Context context) {
        return getBoolPref(context, context.getString(R.string.setting), "play_feed_volume_on", false);
    }

    public static void setVolumeOn(Context context, boolean volumeOn) {
        putBoolPref(context, context.getString(R.string.setting), "play_feed_volume_on", volumeOn);
    }

    /** Whether an app on the device handles the action (camera, gallery picker, ...). */
    public static boolean canHandleIntent(Context context, String action) {
        return new Intent(action).resolveActivity(context.getPackageManager()) != null;
    }

    /** The app's own file for a picture of that name (e.g. the camera's profile photo). */
    public static String getLocalPhotoPath(Context context, String name) {
        java.io.File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        return new java.io.File(dir != null ? dir : context.getFilesDir(), name + ".jpg").getAbsolutePath();
    }

    /** A content URI another app (the camera) may write the file through: the app's FileProvider. */
    public static Uri getFileUri(Context context, java.io.File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /** Uploads the photo the camera saved (getLocalPhotoPath "temp_user_picture") as the profile picture. */
    public static void uploadProfilePicture(Activity activity) {
        uploadPicture(activity, Uri.fromFile(new java.io.File(getLocalPhotoPath(activity, "temp_user_picture"))));
    }

    /** Uploads the picture picked in the gallery (the result's data) as the profile picture. */
    public static void uploadPictureFromIntent(Activity activity, Intent data) {
        if (data != null && data.getData() != null) {
            uploadPicture(activity, data.getData());
        }
    }

    /**
     * Hands the picture, as JPEG, to ImageUploadIntentService, which posts it to the profile API
     * and broadcasts "user_image_updated" with status "success" or "error". A picture that cannot
     * be read goes without its bytes, which the service reports as an error.
     */
    private static void uploadPicture(Activity activity, Uri picture) {
        Intent work = new Intent();
        android.graphics.Bitmap bitmap = getBitmapFromIntent(activity, new Intent().setData(picture));
        if (bitmap != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 45, jpeg);
            work.putExtra("image_bit_array", jpeg.toByteArray());
        }
        androidx.core.app.JobIntentService.enqueueWork(activity, utilities.ApiFetcher.ImageUploadIntentService.class, 12144, work);
    }

    /** Opens the gallery to pick a picture; the pick comes back with request code 2. */
    public static void pickImage(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    /** The picture a pick result points at (its data URI), or null when it cannot be read. */
    public static android.graphics.Bitmap getBitmapFromIntent(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return android.graphics.BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The e-mail of the cached profile response ("profile_api": {"profile": {"email"}}), or "". */
    public static String getEmailFromProfile(String profileResponse) {
        try {
            return new JSONObject(profileResponse).getJSONObject("profile").optString("email", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The series of the media on the current cast session (the "SERIES_ID" the cast screen puts in
     * its metadata); "" without a session or media.
     */
    public static String getCurrentSeriesId(Context context) {
        com.google.android.gms.cast.framework.media.RemoteMediaClient client = currentRemoteMediaClient(context);
        if (client == null || client.getMediaInfo() == null || client.getMediaInfo().getMetadata() == null) {
            return "";
        }
        String seriesId = client.getMediaInfo().getMetadata().getString("SERIES_ID");
        return seriesId == null ? "" : seriesId;
    }

    /** True unless the cast device is playing (or buffering) media now. */
    public static boolean isCastNotPlaying(Context context) {
        com.google.android.gms.cast.framework.media.RemoteMediaClient client = currentRemoteMediaClient(context);
        return client == null || !(client.isPlaying() || client.isBuffering());
    }

    private static com.google.android.gms.cast.framework.media.RemoteMediaClient currentRemoteMediaClient(Context context) {
        com.google.android.gms.cast.framework.CastSession session = com.google.android.gms.cast.framework.CastContext
                .getSharedInstance(context).getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    /**
     * A link tapped in a comments page loads in its WebView when it belongs to the comments
     * widget's site (its login and close-popup pages) or to the page's own site; any other link
     * opens outside the app, away from the page's JavaScript bridge.
     */
    public static void openCommentsPageLink(WebView view, String url, String pageUrl) {
        String host = Uri.parse(url).getHost();
        String widgetHost = Uri.parse("https://www.facebook.com/plugins/close_popup.php").getHost();
        String domain = widgetHost.substring(widgetHost.indexOf('.') + 1);
        if (host != null && (host.equals(domain) || host.endsWith("." + domain) || host.equals(Uri.parse(pageUrl).getHost()))) {
            view.loadUrl(url);
        } else {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ignored) {
            }
        }
    }
}
