/*
 * Reads and writes start and end margins, using the relative-margin methods on API 17 and above
 * and the left and right fields below it.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup;

public final class MarginCompat
{
    public static int getMarginEndCompat(ViewGroup.MarginLayoutParams marginParam)
    {
        if (Build.VERSION.SDK_INT >= 17) {
            return marginParam.getMarginEnd();
        }
        // Before API 17 end is always taken as right, whatever the layout direction.
        return marginParam.rightMargin;
    }

    public static int getMarginStartCompat(ViewGroup.MarginLayoutParams marginParam)
    {
        if (Build.VERSION.SDK_INT >= 17) {
            return marginParam.getMarginStart();
        }
        return marginParam.leftMargin;
    }

    public static void setMarginEndCompat(ViewGroup.MarginLayoutParams marginParam, int margin)
    {
        if (Build.VERSION.SDK_INT >= 17) {
            marginParam.setMarginEnd(margin);
        } else {
            marginParam.rightMargin = margin;
        }
    }
}
