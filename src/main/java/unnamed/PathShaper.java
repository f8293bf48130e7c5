/*
 * Abstract base whose subclasses build an android.graphics.Path from a width, height, offset and
 * position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

public abstract class PathShaper {

    public PathShaper() {

    }

    public PathShaper(final Context context, final AttributeSet attrs) {
    }

    public abstract Path createPath(final float width, final float height, float offset,float position);
}
