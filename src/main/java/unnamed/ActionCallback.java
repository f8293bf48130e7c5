package unnamed;

/**
 * A step to run once an asynchronous request chain has finished, whatever its outcome.
 */
public interface ActionCallback {
    void onComplete();
}
