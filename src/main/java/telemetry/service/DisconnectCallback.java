/*
 * Disconnect listener that stops the parent service once client.disconnect finishes, whatever the
 * outcome.
 */
package telemetry.service;

import android.os.Bundle;

import org.eclipse.paho.client.mqttv3.IMqttToken;

class DisconnectCallback extends MqttConnection.PublishListener {
    final MqttConnection connection;

    DisconnectCallback(MqttConnection connection, Bundle bundle) {
        connection.super(bundle);
        this.connection = connection;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        connection.service.stopServiceSafely();
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // A failed disconnect still stops the service, so shutdown does not depend on the broker
        // answering.
        connection.service.stopServiceSafely();
    }
}
