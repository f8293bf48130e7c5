/*
 * Single-method callback through which a ready View is passed to its receiver.
 */
package unnamed;

import android.view.View;

public interface ViewCallback {
    void onViewReady(View view);
}
