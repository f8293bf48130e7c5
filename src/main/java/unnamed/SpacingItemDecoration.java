package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a list: a fixed offset on each side of every item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    /**
     * horizontal goes to the left and right of each item, vertical above and below it (pixels).
     */
    public SpacingItemDecoration(int horizontal, int vertical) {
        this(horizontal, vertical, horizontal, vertical);
    }

    /**
     * The four offsets as dimension resources, in the order left, top, right, bottom.
     */
    public SpacingItemDecoration(Context context, int leftRes, int topRes, int rightRes, int bottomRes) {
        this(context.getResources().getDimensionPixelSize(leftRes),
                context.getResources().getDimensionPixelSize(topRes),
                context.getResources().getDimensionPixelSize(rightRes),
                context.getResources().getDimensionPixelSize(bottomRes));
    }

    private SpacingItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
