// Stand-in for Fabric (Crashlytics/Answers; not served; reports to a remote service).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Holds the kits the app started; nothing is sent anywhere. */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;
    private final boolean debuggable;

    private Fabric(List<Kit> kits, boolean debuggable) {
        this.kits = Collections.unmodifiableList(kits);
        this.debuggable = debuggable;
    }

    /**
     * The first Fabric passed is kept, as in the library, but this stub never initialises its
     * kits; it only logs their count.
     */
    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
            Log.i("Fabric", "initialised with " + fabric.kits.size() + " kits");
        }
        return singleton;
    }

    public static class Builder {

        private final Context context;
        private final List<Kit> kits = new ArrayList<>();
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            Collections.addAll(this.kits, kits);
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(new ArrayList<>(kits), debuggable);
        }
    }
}
