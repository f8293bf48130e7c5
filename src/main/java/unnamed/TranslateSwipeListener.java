/*
 * Horizontal variant of SwipeBehavior whose detector, start state and view-moving methods all act
 * on the view's X translation.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class TranslateSwipeListener
        extends SwipeBehavior
{
    protected static class TranslationMoveDetector
            extends SwipeBehavior.SwipeMoveDetector
    {
        public boolean detect(View view, MotionEvent event)
        {
            // With no historical samples there is no earlier point to measure a move from.
            if (event.getHistorySize() == 0) {
                return false;
            }
            // Measured from the oldest sample in this batch; moving 30 px right and 10 px down
            // gives deltaX 30, not less than 10, so the move is accepted with positiveDirection
            // true.
            float deltaY = event.getY(0) - event.getHistoricalY(0, 0);
            float deltaX = event.getX(0) - event.getHistoricalX(0, 0);
            if (Math.abs(deltaX) < Math.abs(deltaY)) {
                return false;
            }
            this.offset = view.getTranslationX();
            this.delta = deltaX;
            this.positiveDirection = this.delta > 0.0F;
            return true;
        }
    }

    protected static class TranslationStartState
            extends SwipeBehavior.SwipeStartState
    {
        public TranslationStartState()
        {
            this.property = View.TRANSLATION_X;
        }

        protected void readFrom(View view)
        {
            this.offset = view.getTranslationX();
            this.viewSize = view.getWidth();
        }
    }

    public TranslateSwipeListener(Expandable expandable)
    {
        // Defaults: forward ratio 3, backward ratio 1, decelerate factor -2.
        this(expandable, 3.0F, 1.0F, -2.0F);
    }

    public TranslateSwipeListener(Expandable expandable, float touchRatioForward, float touchRatioBackward, float decelerateFactor)
    {
        // The superclass takes the decelerate factor first, before the two ratios.
        super(expandable, decelerateFactor, touchRatioForward, touchRatioBackward);
    }

    protected void translateViewAndEvent(View view, float offset, MotionEvent event)
    {
        view.setTranslationX(offset);
        // Shifts the event so pointer 0's x equals offset: x 200 with offset 50 moves it by -150
        // to 50.
        event.offsetLocation(offset - event.getX(0), 0.0F);
    }

    protected SwipeBehavior.SwipeMoveDetector createMoveDetector()
    {
        return new TranslationMoveDetector();
    }

    protected SwipeBehavior.SwipeStartState createStartState()
    {
        return new TranslationStartState();
    }

    protected void translateView(View view, float offset)
    {
        view.setTranslationX(offset);
    }
}
