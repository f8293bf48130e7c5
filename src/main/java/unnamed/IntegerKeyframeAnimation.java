/*
 * Produces integer values for a keyframed animation. getValue takes the current keyframe and its
 * eased progress. getIntValue then either asks the value callback or interpolates between the
 * keyframe's two ends.
 */
package unnamed;

import java.util.List;

public class IntegerKeyframeAnimation extends BaseKeyframeAnimation<Integer> {
    public IntegerKeyframeAnimation(List<Keyframe<Integer>> list) {
        super(list);
    }

    /**
     * Both ends must be set, or this throws. When the callback returns null, the code falls back
     * to the same MathUtils.lerp used when no callback is set.
     */
    int getIntValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        if (!(keyframe.startValue == null || keyframe.endValue == null)) {
            if (this.valueCallback == null) {
                return MathUtils.lerp(keyframe.getStartValueInt(), keyframe.getEndValueInt(), keyframeProgress);
            }
            Integer value = (Integer) this.valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame.floatValue(), keyframe.startValue, keyframe.endValue, keyframeProgress, getLinearCurrentKeyframeProgress(), getProgress());
            if (value != null) {
                return value.intValue();
            }
            return MathUtils.lerp(keyframe.getStartValueInt(), keyframe.getEndValueInt(), keyframeProgress);
        }
        throw new IllegalStateException("Missing values for keyframe.");
    }

    /**
     * Returns a primitive int, unlike the boxed override below.
     */
    public int getValue() {
        return getIntValue(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    @Override
    Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        return Integer.valueOf(getIntValue(keyframe, keyframeProgress));
    }
}
