package customview;

import android.content.Context;

/**
 * The preview pages' touch listener: besides taps, a downward swipe is the dismiss gesture and an
 * upward swipe the secondary one, unless a subclass takes the swipes itself.
 */
public class GestureTouchListener extends SwipeGestureListener {

    public GestureTouchListener(Context context) {
        super(context);
    }

    @Override
    public void onSwipeDown() {
        onDismissGesture();
    }

    @Override
    public void onSwipeUp() {
        onSecondaryGesture();
    }

    public void onDismissGesture() {
    }

    public void onSecondaryGesture() {
    }
}
