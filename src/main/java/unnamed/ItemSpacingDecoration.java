/*
 * RecyclerView decoration that adds right spacing after every item and left spacing only before
 * the first.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int leftSpacing;
    private int rightSpacing;

    public ItemSpacingDecoration(int leftSpacing, int rightSpacing){
        this.leftSpacing = leftSpacing;
        this.rightSpacing = rightSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Position 0 gets both insets; a view with NO_POSITION (-1), such as one being removed,
        // gets only the right one.
        if (pos == 0) {
            outRect.left=leftSpacing;
            outRect.right=rightSpacing;
        }
        else {
            outRect.right=rightSpacing;
        }

    }
}
