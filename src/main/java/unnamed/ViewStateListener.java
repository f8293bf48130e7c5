/*
 * Declares callbacks for when a view is shown, hidden or recycled.
 */
package unnamed;

import android.view.View;

public interface ViewStateListener {
    void onViewHidden(View view);

    void onViewRecycled(View view);

    void onViewShown(View view);
}
