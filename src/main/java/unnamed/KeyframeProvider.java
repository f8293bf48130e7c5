/*
 * Declares access to a list of keyframes, a BaseKeyframeAnimation, and whether the value is
 * static.
 */
package unnamed;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public interface KeyframeProvider<K, A> {
    List<Keyframe<K>> getKeyframes();

    BaseKeyframeAnimation<K, A> getValueCallback();

    boolean isStatic();
}
