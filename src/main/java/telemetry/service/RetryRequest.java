/*
 * Keeps only the completion listener; the retry count passed to the constructor is not stored.
 */
package telemetry.service;

import utilities.TaskCompleted;

public class RetryRequest {
    private TaskCompleted listener;

    public RetryRequest(int retryCount, TaskCompleted listener) {
        this.listener = listener;
    }

    public TaskCompleted getListener() {
        return listener;
    }
}
