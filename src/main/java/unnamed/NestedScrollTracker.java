/*
 * Records the nested scroll axes for touch and non-touch scrolls in separate fields, so stopping
 * one kind leaves the other kind's axes in place. getAxes combines both. The views passed to the
 * constructor and to the methods are ignored.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * Tracks the nested scroll axes separately for touch and non-touch scrolls.
 */
public class NestedScrollTracker {

    private int touchAxes;
    private int nonTouchAxes;

    public NestedScrollTracker(ViewGroup parent) {
    }

    public void startNestedScroll(View parent, View directChild, int axes) {
        startNestedScroll(parent, directChild, axes, ViewCompat.TYPE_TOUCH);
    }

    public void startNestedScroll(View parent, View directChild, int axes, int type) {
        // Any type other than TYPE_NON_TOUCH is treated as touch.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchAxes = axes;
        } else {
            touchAxes = axes;
        }
    }

    public int getAxes() {
        // For example, touch vertical plus non-touch horizontal yields both axis bits.
        return touchAxes | nonTouchAxes;
    }

    public void stopNestedScroll(View child, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchAxes = 0;
        } else {
            touchAxes = 0;
        }
    }
}
