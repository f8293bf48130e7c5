/*
 * Shares a default duration of 600 and a quintic ease-out interpolator that starts fast and
 * settles smoothly at 1.
 */
package com.mellenex.tvfplay;

import android.view.animation.Interpolator;

public class AnimationConstants {

    public static int defaultDuration = 600;
    static Interpolator easeOutQuint = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Shifting t to t-1 makes (t-1)^5+1 map 0 to 0 and 1 to 1; for example, t=0.5 gives
            // 0.96875.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

}
