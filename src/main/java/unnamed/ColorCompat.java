package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colour look-up that works across platform versions; delegates to ContextCompat.
 */
public class ColorCompat {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
