/*
 * Two-outcome callback: success carries an untyped result, and failure carries nothing.
 */
package unnamed;

public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure();
}
