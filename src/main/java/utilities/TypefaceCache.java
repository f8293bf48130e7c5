/*
 * Caches typefaces loaded from app assets, keyed by asset path, and returns the cached object on
 * later calls.
 */
package utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(final String name, Context context) {
        Typeface t = (Typeface) cache.get(name);

        if (t == null) {
            try {
                t = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            cache.put(name, t);
        }
        return t;
    }
}
