package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Over-scroll bounce on a scrolling view. When the view is at its start and the finger drags on
 * toward the start (or at its end, dragging on toward the end), the view itself follows the
 * finger, slowed by the touch-drag ratios; on release it slows down and springs back to where it
 * was. Subclasses give the axis: how a drag is read ({@link SwipeMoveDetector}), which property
 * moves ({@link SwipeStartState}) and how the view is moved.
 */
public abstract class SwipeBehavior implements View.OnTouchListener, DownloadItem {

    /** The longest spring-back (ms), for an over-scroll of the view's whole size. */
    protected static final int MAX_BOUNCE_BACK_DURATION_MS = 800;
    protected static final int MIN_BOUNCE_BACK_DURATION_MS = 200;

    protected final Expandable scrollable;
    /** Slows the fling that is left at release (negative: a deceleration, px/ms²). */
    protected final float decelerateFactor;
    /** Finger px per view px while dragging away from the edge (forward) and back (backward). */
    protected final float touchDragRatioForward;
    protected final float touchDragRatioBackward;

    protected final SwipeMoveDetector moveDetector;
    protected final SwipeStartState animState;

    /** Where the over-scroll began: the pointer, the view's offset and the drag direction. */
    private int startPointerId;
    private float startOffset;
    private boolean startPositiveDirection;
    /** The view's speed at the last move (px/ms), for the slow-down after release. */
    protected float velocity;

    private static final int IDLE = 0, OVER_SCROLLING = 1, BOUNCING_BACK = 2;
    private int state = IDLE;
    private Animator bounceBack;

    public SwipeBehavior(Expandable scrollable, float decelerateFactor, float touchDragRatioForward,
                         float touchDragRatioBackward) {
        this.scrollable = scrollable;
        this.decelerateFactor = decelerateFactor;
        this.touchDragRatioForward = touchDragRatioForward;
        this.touchDragRatioBackward = touchDragRatioBackward;
        this.moveDetector = createMoveDetector();
        this.animState = createStartState();
        attach();
    }

    protected void attach() {
        getView().setOnTouchListener(this);
        getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void detach() {
        if (bounceBack != null) {
            bounceBack.cancel();
        }
        state = IDLE;
        getView().setOnTouchListener(null);
        getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    @Override
    public View getView() {
        return scrollable.getView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onUpOrCancel();
            default:
                return false;
        }
    }

    private boolean onMove(MotionEvent event) {
        if (state == BOUNCING_BACK) {
            // The spring-back runs to its end; touches meanwhile are swallowed.
            return true;
        }
        View view = getView();
        if (state == IDLE) {
            if (!moveDetector.detect(view, event)) {
                return false;
            }
            // Over-scroll starts only at an edge, dragging on past it.
            if ((scrollable.isExpanded() && moveDetector.positiveDirection)
                    || (scrollable.isSelected() && !moveDetector.positiveDirection)) {
                startPointerId = event.getPointerId(0);
                startOffset = moveDetector.offset;
                startPositiveDirection = moveDetector.positiveDirection;
                state = OVER_SCROLLING;
            } else {
                return false;
            }
        } else if (startPointerId != event.getPointerId(0)) {
            // Another finger took over: spring back.
            startBounceBack();
            return true;
        } else if (!moveDetector.detect(view, event)) {
            return true;
        }

        float delta = moveDetector.delta / (moveDetector.positiveDirection == startPositiveDirection
                ? touchDragRatioForward : touchDragRatioBackward);
        float newOffset = moveDetector.offset + delta;

        // Dragged back past where it started: the view is home again and the list scrolls on.
        if ((startPositiveDirection && !moveDetector.positiveDirection && newOffset <= startOffset)
                || (!startPositiveDirection && moveDetector.positiveDirection && newOffset >= startOffset)) {
            translateViewAndEvent(view, startOffset, event);
            state = IDLE;
            return true;
        }

        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        long dt = event.getEventTime() - event.getHistoricalEventTime(0);
        if (dt > 0) {
            velocity = delta / dt;
        }
        translateView(view, newOffset);
        return true;
    }

    private boolean onUpOrCancel() {
        if (state == OVER_SCROLLING) {
            startBounceBack();
        }
        return false;
    }

    private void startBounceBack() {
        state = BOUNCING_BACK;
        View view = getView();
        animState.readFrom(view);

        Animator back = createBounceBackAnimator(animState.offset);
        // Still moving away from the edge at release: first slow down, then spring back.
        boolean movingAway = velocity != 0f && (velocity > 0) == startPositiveDirection;
        if (movingAway && decelerateFactor != 0f) {
            float slowdownMs = Math.abs(velocity / decelerateFactor);
            float slowdownEnd = animState.offset + velocity * slowdownMs / 2f;
            ObjectAnimator slowdown = ObjectAnimator.ofFloat(view, animState.property, slowdownEnd);
            slowdown.setDuration(Math.max((long) slowdownMs, 1L));
            slowdown.setInterpolator(new DecelerateInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(slowdown, createBounceBackAnimator(slowdownEnd));
            back = set;
        }
        back.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = IDLE;
                velocity = 0f;
            }
        });
        bounceBack = back;
        back.start();
    }

    private Animator createBounceBackAnimator(float fromOffset) {
        View view = getView();
        float size = animState.viewSize > 0 ? animState.viewSize : 1f;
        long duration = Math.max((long) (Math.abs(fromOffset - startOffset) / size * MAX_BOUNCE_BACK_DURATION_MS),
                MIN_BOUNCE_BACK_DURATION_MS);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, animState.property, startOffset);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        return animator;
    }

    /** The moving property of this axis and the view's offset and size along it. */
    protected abstract SwipeStartState createStartState();

    /** Reads a drag along this axis. */
    protected abstract SwipeMoveDetector createMoveDetector();

    /** Moves the view to the offset and the event with it, so the list sees no jump. */
    protected abstract void translateViewAndEvent(View view, float translation, MotionEvent event);

    /** Moves the view to the offset. */
    protected abstract void translateView(View view, float offset);

    /** The property that moves along the axis, and the view's current offset and size on it. */
    protected abstract static class SwipeStartState {
        protected Property<View, Float> property;
        protected float offset;
        protected float viewSize;

        protected abstract void readFrom(View view);
    }

    /** One drag along the axis: the view's offset, the finger's move and its direction. */
    protected abstract static class SwipeMoveDetector {
        public float offset;
        public float delta;
        public boolean positiveDirection;

        /** False when the event is no drag along this axis. */
        public abstract boolean detect(View view, MotionEvent event);
    }
}
