/*
 * Callbacks SavedMainFragments implements: it reloads rows on onRefresh and onItemDeleted, and
 * keeps paging state from onItemRemoved and onItemSelected.
 */
package unnamed;

import android.content.Intent;

public interface ActivityCallbacks {
    void onRefresh();

    void onPageChanged(int visibility, int rowCode);

    void onActivityResult2(int requestCode, int resultCode, Intent data);

    void onItemRemoved(int itemPosition);

    void onItemSelected(int position);

    void onPageSelected(int rowCode);

    void onItemDeleted(int itemPosition);
}
