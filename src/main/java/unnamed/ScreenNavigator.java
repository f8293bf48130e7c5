package unnamed;

/**
 * A host that can leave the screen on top of its back stack.
 */
public interface ScreenNavigator {
    void navigateUp();
}
