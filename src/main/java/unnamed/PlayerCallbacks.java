package unnamed;

/**
 * Marks the host activity of a player fragment: the fragment takes its host as its callbacks when
 * it is attached, so only a host that implements this can hold one.
 */
public interface PlayerCallbacks {
}
