/*
 * A Glide lifecycle listener type with a nested callback that reports a playWhenReady flag.
 */
package unnamed;

public interface ToggleListenable extends com.bumptech.glide.manager.LifecycleListener {

    interface ToggleCallback {
        void onToggled(boolean playWhenReady);
    }
}
