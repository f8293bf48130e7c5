/*
 * Returns one shared instance per Context, created on first request under a lock and kept in a
 * weakly keyed map, so the entry can go once the context is no longer referenced.
 */
package unnamed;

import android.content.Context;

import java.util.WeakHashMap;

public final class PerContextSingleton {
    private static final WeakHashMap<Context, PerContextSingleton> instances = new WeakHashMap<>();

    public static PerContextSingleton getInstance(Context context) {
        synchronized (instances) {
            PerContextSingleton perContextSingleton = instances.get(context);
            if (perContextSingleton == null) {
                perContextSingleton = new PerContextSingleton(context);
                instances.put(context, perContextSingleton);
            }
            return perContextSingleton;
        }
    }

    private PerContextSingleton(Context context) {
    }
}
