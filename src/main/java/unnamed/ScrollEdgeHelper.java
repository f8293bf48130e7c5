/*
 * Reports whether a RecyclerView sits at the start or at the end of its scroll axis. The
 * constructor reads the orientation from a LinearLayoutManager or StaggeredGridLayoutManager and
 * picks a horizontal or vertical checker. Any other layout manager, or none at all, throws
 * IllegalArgumentException, so the manager must be set before construction. isExpanded and
 * isSelected query the view on every call and so follow the current scroll position; both return
 * false while disabled is set.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Reports whether a {@link RecyclerView} is scrolled to the start or the end of the
 * axis given by its layout manager's orientation.
 * <p>
 * The RecyclerView is "expanded" when at the start of that axis, and "selected"
 * when at the end.
 */
public class ScrollEdgeHelper implements Expandable {

    protected final RecyclerView recyclerView;
    protected final EdgeChecker edgeChecker;
    protected boolean disabled = false;

    public ScrollEdgeHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // A null layout manager fails both instanceof checks and so ends in the exception.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean isLinear = layoutManager instanceof LinearLayoutManager;
        boolean isStaggered = layoutManager instanceof StaggeredGridLayoutManager;
        if (!(isLinear || isStaggered)) {
            throw new IllegalArgumentException("Recycler views with custom layout managers are not" +
                    " supported by this adapter out of the box." +
                    "Try implementing and providing an explicit 'impl' parameter to the other c'tors, " +
                    "or otherwise create a custom adapter subclass of your own.");
        }
        // The orientation is read only once, so the checker stays fixed even if the orientation
        // changes later.
        int orientation = isLinear ? ((LinearLayoutManager) layoutManager).getOrientation()
                : ((StaggeredGridLayoutManager) layoutManager).getOrientation();

        // Both managers use RecyclerView's HORIZONTAL value, so the check works for either; any
        // other orientation gets the vertical checker.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            edgeChecker = new HorizontalEdgeChecker();
        } else {
            edgeChecker = new VerticalEdgeChecker();
        }
    }

    @Override
    public boolean isSelected() {
        return !disabled && edgeChecker.isAtEnd();
    }


    @Override
    public boolean isExpanded() {
        return !disabled && edgeChecker.isAtStart();
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    protected interface EdgeChecker {
        boolean isAtEnd();
        boolean isAtStart();
    }

    protected class HorizontalEdgeChecker implements EdgeChecker {

        @Override
        public boolean isAtEnd() {
            // A direction of 1 asks about scrolling toward the end; content that fits entirely
            // reports both start and end.
            return !recyclerView.canScrollHorizontally(1);
        }

        @Override
        public boolean isAtStart() {
            return !recyclerView.canScrollHorizontally(-1);
        }
    }

    protected class VerticalEdgeChecker implements EdgeChecker {

        @Override
        public boolean isAtEnd() {
            return !recyclerView.canScrollVertically(1);
        }

        @Override
        public boolean isAtStart() {
            return !recyclerView.canScrollVertically(-1);
        }
    }

}
