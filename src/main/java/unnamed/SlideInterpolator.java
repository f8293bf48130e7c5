package unnamed;

import android.view.animation.Interpolator;

/**
 * Ease-out curve for sliding the saved-video rows open and shut: fast at first, slow at the end,
 * 1 + (t - 1)^5.
 */
public class SlideInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }
}
