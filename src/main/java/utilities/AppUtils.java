package utilities;

import android.content.Context;

import java.net.HttpCookie;
import java.net.URI;

import utilities.CookieManager.PersistentCookieStore;

/**
 * Static helpers shared by the screens.
 */
public class AppUtils {

    /** Drops the stored cookies whose value is empty (the server's way of clearing one). */
    public static void removeEmptyCookies(Context context) {
        PersistentCookieStore store = new PersistentCookieStore(context);
        for (URI uri : store.getURIs()) {
            for (HttpCookie cookie : store.get(uri)) {
                if (cookie.getValue() == null || cookie.getValue().isEmpty()) {
                    store.remove(uri, cookie);
                }
            }
        }
    }
}
