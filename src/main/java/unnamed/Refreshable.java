package unnamed;

import android.view.View;

/**
 * Listener of an episode/series list: a tap on an item, and a tap on its action (more) button.
 */
public interface Refreshable {
    void onItemClick(Object item, View sharedView, int position);

    void onActionClick(Object item, int position, String parentPage);
}
