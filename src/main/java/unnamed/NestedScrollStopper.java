package unnamed;

/**
 * Adds a stop call that takes a type argument to NestedScrollingChild.
 */
public interface NestedScrollStopper extends androidx.core.view.NestedScrollingChild {
        void stopNestedScroll(int type);
    }
