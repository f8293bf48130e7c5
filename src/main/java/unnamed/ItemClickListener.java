/*
 * Receives item clicks with model, view and position, optionally an id.
 */
package unnamed;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(Object showModel, View view, int position);

    void onItemClickWithId(Object showModel, View view, int position, long id);
}
