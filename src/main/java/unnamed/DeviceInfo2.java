package unnamed;

import android.content.Context;

import com.mellenex.tvfplay.R;

/**
 * The user's app language, as the code the backend takes in the "lang-code" header.
 */
public class DeviceInfo2 {
    static final String LANGUAGE_CODE = "pref_lang_code";

    /** What to do once the user has signed in (e.g. the action a guest was stopped at), or null. */
    private static Runnable pendingAction;

    public static String getLanguageCode(Context context) {
        return context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE)
                .getString(LANGUAGE_CODE, "en");
    }

    public static String getLanguage(Context context) {
        return getLanguageCode(context);
    }

    public static String getLangCode(Context context) {
        return getLanguageCode(context);
    }

    /** The language code recorded with a download request (the slot other callers fill with the language). */
    public static String getDeviceInfo(Context context) {
        return getLanguageCode(context);
    }

    /** Saves the user's language (as the server names it, e.g. "en", "hi"). */
    public static void saveLanguage(Context context, String languageCode) {
        context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE)
                .edit().putString(LANGUAGE_CODE, languageCode).apply();
    }

    public static void saveLanguageCode(Context context, String languageCode) {
        saveLanguage(context, languageCode);
    }

    public static void setPreferredLanguage(Context context, String languageCode) {
        saveLanguage(context, languageCode);
    }

    public static void setPendingAction(Runnable action) {
        pendingAction = action;
    }
}
