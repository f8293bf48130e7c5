/*
 * Builds a context whose resources use a chosen locale, picking the API by platform level. On
 * Android N and later it sets a one-item locale list and derives a new configuration context. On
 * levels 17 to 23 it derives a context and also rewrites the base resources in place. Below that
 * it only updates the base resources and wraps the original context. Any exception is printed, and
 * the unchanged context is wrapped instead.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    public static LocaleContextWrapper wrap(Context context, Locale locale) {
        try {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            Context localeContext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale);
                LocaleList localeList = new LocaleList(locale);
                // This changes the default locale list for the whole process, not only for the
                // returned context.
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
                localeContext = context.createConfigurationContext(config);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
                localeContext = context.createConfigurationContext(config);
                config.locale = locale;
                res.updateConfiguration(config, res.getDisplayMetrics());
            } else {
                config.locale = locale;
                res.updateConfiguration(config, res.getDisplayMetrics());
                localeContext = context;
            }
            return new LocaleContextWrapper(localeContext);
        } catch (Exception e) {
            e.printStackTrace();
            return new LocaleContextWrapper(context);
        }
    }
}
