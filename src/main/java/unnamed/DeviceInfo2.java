package unnamed;

import android.content.Context;

import com.mellenex.tvfplay.R;

/**
 * The user's app language, as the code the backend takes in the "lang-code" header.
 */
public class DeviceInfo2 {
    static final String LANGUAGE_CODE = "pref_lang_code";

    public static String getLanguageCode(Context context) {
        return context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE)
                .getString(LANGUAGE_CODE, "en");
    }
}
