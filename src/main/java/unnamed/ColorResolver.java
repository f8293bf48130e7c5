package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Resource and storage look-ups that work across platform versions; delegates to ContextCompat.
 */
public class ColorResolver {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int resolveColor(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    /** The app's external files dirs, one per storage volume; an entry is null when its volume is absent. */
    public static File[] getExternalFilesDirs(Context context, String type) {
        return ContextCompat.getExternalFilesDirs(context, type);
    }

    public static File[] getStorageDirs(Context context, String type) {
        return getExternalFilesDirs(context, type);
    }
}
