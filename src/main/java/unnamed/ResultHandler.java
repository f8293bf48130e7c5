/*
 * Declares a generic handler that delivers a result of type R to a holder with a settable
 * drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface ResultHandler<R> {

    interface DrawableHolder {
        Drawable getDrawable();

        void setDrawable(Drawable drawable);
    }

    boolean deliver(R r, DrawableHolder drawableHolder);
}
