package unnamed;

import android.content.Context;

import utilities.UserPreferences;

/**
 * The signed-in user's cached data: the profile response stored at sign-in ("profile_api") and
 * the profile name and email. Cleared when the user signs out.
 */
public class UserDataCache {
    static final String PROFILE_KEY = "profile_api";

    private static UserDataCache instance;
    private final Context context;

    private UserDataCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserDataCache getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataCache(context);
        }
        return instance;
    }

    public void clear() {
        DownloadDatabase database = new DownloadDatabase(context);
        database.open();
        // getApiCache reads a missing key as "", so an empty value is the same as none
        database.cacheApiResponse(PROFILE_KEY, "");
        database.close();
        UserPreferences preferences = UserPreferences.getInstance(context);
        preferences.removePreference("profile_name");
        preferences.removePreference("profile_email");
    }
}
