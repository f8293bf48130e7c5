/*
 * Reports a request's outcome: the parsed response, or the failed call with a message.
 */
package unnamed;

public interface ApiCallback {
    void onSuccess(Object jsonResponse);

    void onFailure(retrofit2.Call<?> call, String errorMessage);
}
