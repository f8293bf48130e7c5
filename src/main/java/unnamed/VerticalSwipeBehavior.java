/*
 * Vertical form of the swipe behavior. It supplies a start state that reads the view's Y
 * translation and height, and a move detector that only accepts moves that are mostly vertical. It
 * also moves the view along Y.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Implementation of {@link SwipeBehavior} that translates the view vertically.
 */
public class VerticalSwipeBehavior extends SwipeBehavior {

    public VerticalSwipeBehavior(Expandable scrollableView) {
        // Defaults are emerge 3, opacity 1 and shrink -2.
        this(scrollableView, 3.0f, 1.0f, -2.0f);
    }

    public VerticalSwipeBehavior(Expandable scrollableView, float emergeFactor, float opacityFactor, float shrinkFactor) {
        // The superclass takes shrinkFactor first, so the arguments are reordered here.
        super(scrollableView, shrinkFactor, emergeFactor, opacityFactor);
    }

    @Override
    protected SwipeBehavior.SwipeStartState createStartState() {
        return new VerticalSwipeBehavior.TranslationYState();
    }

    @Override
    protected SwipeBehavior.SwipeMoveDetector createMoveDetector() {
        return new VerticalSwipeBehavior.VerticalDragTracker();
    }

    @Override
    protected void translateViewAndEvent(View view, float translation, MotionEvent event) {
        view.setTranslationY(translation);
        // Shifts the event by translation minus its Y, so pointer 0 lands at the translation. For
        // example, Y 50 and translation 120 give an offset of 70.
        event.offsetLocation(0, translation - event.getY(0));
    }

    @Override
    protected void translateView(View view, float y) {
        view.setTranslationY(y);
    }

    protected static class TranslationYState extends SwipeBehavior.SwipeStartState {

        public TranslationYState() {
            property = View.TRANSLATION_Y;
        }

        @Override
        protected void readFrom(View view) {
            offset = view.getTranslationY();
            viewSize = view.getHeight();
        }
    }

    protected static class VerticalDragTracker extends SwipeBehavior.SwipeMoveDetector {

        @Override
        public boolean detect(View view, MotionEvent event) {
            final int historySize = event.getHistorySize();
            // Without history samples no delta can be measured, so this is not treated as a drag.
            if (historySize == 0) {
                return false;
            }

            // Compares pointer 0 now with its oldest historical sample. A tie counts as vertical,
            // so dx 5 and dy 5 is accepted.
            final float deltaY = event.getY(0) - event.getHistoricalY(0, 0);
            final float deltaX = event.getX(0) - event.getHistoricalX(0, 0);
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                return false;
            }
            offset = view.getTranslationY();
            delta = deltaY;
            // Positive means downward, since view Y grows down.
            positiveDirection = delta > 0;
            return true;
        }
    }
}
