package unnamed;

import java.util.List;

/**
 * Supplies keyframes, an optional value callback, and whether the value is static.
 */
public interface KeyframeProvider<K, A> {
    List<Keyframe<K>> getKeyframes();

    ValueCallbackHolder<K, A> getValueCallback();

    boolean isStatic();
}
