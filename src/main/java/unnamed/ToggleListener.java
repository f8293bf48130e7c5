package unnamed;

/**
 * A screen whose watchlist button toggles the episode's watchlist state: adding happens at once,
 * removing once the user has confirmed it.
 */
public interface ToggleListener {

    /** Adds the episode to the watchlist, or removes it when it is there. */
    void onWatchlistToggle();
}
