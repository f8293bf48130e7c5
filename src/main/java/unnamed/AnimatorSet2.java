package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs a group of ViewPropertyAnimatorCompat together. The listener hears start once, and end
 * once after every animator has ended.
 */
public class AnimatorSet2 {

    private long startDelay = -1;
    private Interpolator interpolator;
    private boolean started;
    ViewStateListener animatorListener;

    final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<>();
    // The offset playSequentially gives an animator, kept over a start delay of the set.
    private final HashMap<ViewPropertyAnimatorCompat, Long> offsets = new HashMap<>();

    private final ViewPropertyAnimatorListenerAdapter listenerAdapter = new ViewPropertyAnimatorListenerAdapter() {

        private boolean started = false;
        private int finishedCount = 0;

        void reset() {
            finishedCount = 0;
            started = false;
            resetState();
        }

        @Override
        public void onAnimationStart(final View target) {
            // Only the first animator to start triggers onViewRecycled.
            if (started) return;

            started = true;

            // notify the listener only for the first started animator
            if (null != animatorListener) {
                animatorListener.onViewRecycled(null);
            }
        }

        @Override
        public void onAnimationEnd(View target) {
            // increment count
            ++finishedCount;

            // once every animator has ended, notify the listener and reset
            if (finishedCount == animators.size()) {
                if (null != animatorListener) {
                    animatorListener.onViewHidden(null);
                }

                reset();
            }
        }

    };

    /**
     * Ignored while the set is running.
     */
    public AnimatorSet2 addAnimator(final ViewPropertyAnimatorCompat animator) {
        if (!started) {
            animators.add(animator);
        }

        return this;
    }

    void resetState() {
        started = false;
    }

    public void start() {
        if (started)
            return;

        for (ViewPropertyAnimatorCompat animator : animators) {
            // The default of -1 keeps each animator's own delay. Zero or more overrides it, plus
            // the animator's offset from playSequentially.
            if (startDelay >= 0)
                animator.setStartDelay(startDelay + (offsets.containsKey(animator) ? offsets.get(animator) : 0));

            if (null != interpolator)
                animator.setInterpolator(interpolator);

            // Without a listener, the adapter isn't attached and ends aren't counted, so started
            // stays true until cancel.
            if (null != animatorListener)
                animator.setListener(listenerAdapter);

            animator.start();
        }

        started = true;
    }

    /**
     * Adds both animators, offsetting nextAnimator by the duration of animator.
     */
    public AnimatorSet2 playSequentially(ViewPropertyAnimatorCompat animator, final ViewPropertyAnimatorCompat nextAnimator) {
        animators.add(animator);

        // The offset equals the first animator's duration: a duration of 300 starts the next one
        // at offset 300.
        long delay = animator.getDuration();

        nextAnimator.setStartDelay(delay);
        offsets.put(nextAnimator, delay);
        animators.add(nextAnimator);

        return this;
    }

    public void cancel() {
        if (!started)
            return;

        for (ViewPropertyAnimatorCompat animator : animators) {
            animator.cancel();
        }

        // Allows start to run again after cancelling.
        started = false;
    }

    public AnimatorSet2 setStartDelay(long startDelay) {
        if (!started)
            this.startDelay = startDelay;

        return this;
    }

    public AnimatorSet2 setInterpolator(Interpolator interpolator) {
        if (!started)
            this.interpolator = interpolator;

        return this;
    }

    public AnimatorSet2 setListener(ViewStateListener listener) {
        if (!started) {
            animatorListener = listener;
        }

        return this;
    }

}
