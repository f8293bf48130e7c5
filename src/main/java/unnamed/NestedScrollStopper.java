package unnamed;

/**
 * Adds a stop call that takes a type argument to NestedScrollingBase.
 */
public interface NestedScrollStopper extends NestedScrollingBase {
        void stopNestedScroll(int type);
    }
