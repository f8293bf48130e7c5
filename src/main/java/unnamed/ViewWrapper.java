/*
 * Pairs a View with a mutable selected flag; view has no setter and is read only through getView.
 */
package unnamed;

import android.view.View;

public class ViewWrapper {
    View view;
    boolean selected;

    public View getView() {
        return view;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
