package unnamed;

public interface ToggleListenable extends LifecycleObserver {

    interface ToggleCallback {
        /**
         * Receives the new play-when-ready value after a toggle.
         */
        void onToggled(boolean playWhenReady);
    }
}
