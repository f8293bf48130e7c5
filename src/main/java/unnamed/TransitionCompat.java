/*
 * Adds and removes a ghost of a view over a scene root. It uses GhostViewApi21 on API 21 and up
 * and GhostViewLegacy below that, and the legacy path does not receive the matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

class TransitionCompat {
    static GhostView createGhostView(View view, ViewGroup sceneRoot, Matrix matrix) {
        if (Build.VERSION.SDK_INT >= 21) {
            return GhostViewApi21.addGhost(view, sceneRoot, matrix);
        }
        return GhostViewLegacy.addGhost(view, sceneRoot);
    }

    static void removeGhostView(View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            GhostViewApi21.removeGhost(view);
        } else {
            GhostViewLegacy.removeGhost(view);
        }
    }
}
