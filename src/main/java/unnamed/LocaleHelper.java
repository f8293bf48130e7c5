package unnamed;

import android.content.Context;

import java.util.Locale;

/**
 * Changes the app language: saves the code the backend takes in "lang-code", applies it to the
 * application's resources and tells the listener, if one is set.
 */
public class LocaleHelper {

    /** Told about each language change. */
    public interface LocaleListener {
        void onLocaleChanged(String languageCode);
    }

    private static LocaleListener listener;

    public static void setListener(LocaleListener localeListener) {
        listener = localeListener;
    }

    public static void setLocale(Context context, String languageCode) {
        DeviceInfo2.saveLanguage(context, languageCode);
        LocaleContextWrapper.wrap(context, new Locale(languageCode));
        if (listener != null) {
            listener.onLocaleChanged(languageCode);
        }
    }
}
