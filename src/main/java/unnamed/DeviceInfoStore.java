package unnamed;

import android.content.Context;

import utilities.UserPreferences;

/**
 * The account this device is signed in with, as its email: a guest saves "". An empty email means
 * no user is signed in (see AppUtils.isLoggedIn).
 */
public class DeviceInfoStore {

    public static void save(Context context, String email) {
        UserPreferences.getInstance(context).setProfileEmail(email);
    }
}
