/*
 * Extends ViewCallback with notices for a view's start and end.
 */
package unnamed;

import android.view.View;

interface ViewStartEndListener extends ViewCallback {
    void onViewEnd(View view);

    void onViewStart(View view);
}
