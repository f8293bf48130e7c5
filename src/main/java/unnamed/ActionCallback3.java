/*
 * Callback with a completion hook and an error hook, neither carrying data.
 */
package unnamed;

public interface ActionCallback3 {
    void onComplete();

    void onError();
}
