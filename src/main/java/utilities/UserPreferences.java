/*
 * Process-wide wrapper around one private SharedPreferences file. It offers profile name and email
 * getters and setters, raw string saves, removals, and Gson-based reads of JSON stored under a
 * key. The instance, preferences and editor are static and created on the first getInstance call;
 * later calls ignore their context. Each write calls apply on the one shared editor, which updates
 * memory at once and writes to disk in the background.
 */
package utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class UserPreferences{
    private static UserPreferences instance = null;
    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor editor = null;

    private UserPreferences(Context context){
        preferences = context.getSharedPreferences("tvf_user_preference", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static UserPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreferences(context);
        }
        return instance;
    }

    public void clearPreferenceAndHistory(String email) {
        // The email itself is used as a key here, alongside the two search history keys.
        editor.remove(email);
        editor.remove("search_recent_query_history");
        editor.remove("search_channel_query_history");
        editor.apply();
    }

    public void setProfileEmail(String email){
        editor.putString("profile_email", email);
        editor.apply();
    }

    public void setProfileName(String name){
        editor.putString("profile_name", name);
        editor.apply();
    }

    /**
     * Alias of setProfileEmail, as is setUserEmail.
     */
    public void setEmail(String email) {
        setProfileEmail(email);
    }

    public void setUserEmail(String email) {
        setProfileEmail(email);
    }

    public void setName(String name) {
        setProfileName(name);
    }

    public void setUserName(String name) {
        setProfileName(name);
    }

    /** "" when no profile is stored. */
    public String getProfileEmail() {
        return preferences.getString("profile_email", "");
    }

    public String getProfileName() {
        return preferences.getString("profile_name", "");
    }

    /**
     * Stores the string as is; getPreference expects it to be JSON for the requested class.
     */
    public void savePreference(String key, String object){
        editor.putString(key, object);
        editor.apply();
    }

    public <T> T getPreference(String key, Class<T> classObject){
        T preferenceObject = null;
        try{
            // A missing key gives "" here; Gson returns null for empty input, and parse errors are
            // caught, so callers must handle null.
            String jsonString = preferences.getString(key, "");
            Gson gson = new Gson();
            preferenceObject = gson.fromJson(jsonString, classObject);
        } catch (Exception e){
            e.printStackTrace();
        }
        return preferenceObject;
    }

    public void removePreference(String key){
        editor.remove(key);
        editor.apply();
    }

    public void remove(String key) {
        removePreference(key);
    }
}
