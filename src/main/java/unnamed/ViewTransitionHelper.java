package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Shared-element transition names on views, through ViewCompat so that it is safe on every API
 * level (before Lollipop names are ignored and read as null).
 */
public class ViewTransitionHelper {

    private ViewTransitionHelper() {
    }

    public static void setTransitionName(View view, String transitionName) {
        ViewCompat.setTransitionName(view, transitionName);
    }

    public static String getTransitionName(View view) {
        return ViewCompat.getTransitionName(view);
    }
}
