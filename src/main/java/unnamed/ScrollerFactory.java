/*
 * Builds a swipe handler for a RecyclerView by orientation, each over a new ScrollEdgeHelper for
 * that view. Any other orientation throws IllegalArgumentException.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollerFactory {
    @NonNull
    public static DownloadItem create(RecyclerView recyclerView, int orientation) {
        switch (orientation) {
            case RecyclerView.HORIZONTAL:
                return new TranslateSwipeListener(new ScrollEdgeHelper(recyclerView));
            case RecyclerView.VERTICAL:
                return new VerticalSwipeBehavior(new ScrollEdgeHelper(recyclerView));
            default:
                throw new IllegalArgumentException("orientation");
        }
    }
}
