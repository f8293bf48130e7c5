/*
 * Holds one pending publish: the string the drain passes to publish as payload, and its
 * RetryRequest callback.
 */
package telemetry.service;

public class BufferedMessage {

    String topic;
    RetryRequest callback;

    public BufferedMessage(String topic, RetryRequest callback) {
        this.topic = topic;
        this.callback = callback;
    }

    public RetryRequest getCallback() { return callback; }
    public String getTopic() {
        return this.topic;
    }
}
