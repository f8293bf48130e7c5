/*
 * Reconnect listener for MqttConnection.reconnect; results go through the same onConnectSuccess
 * and onConnectFailure paths as the first connect.
 */
package telemetry.service;

import android.os.Bundle;

import org.eclipse.paho.client.mqttv3.IMqttToken;

class ReconnectCallback extends MqttConnection.PublishListener {
    final MqttConnection connection;

    ReconnectCallback(MqttConnection connection, Bundle bundle) {
        // Needs the enclosing connection because PublishListener is an inner class.
        connection.super(bundle);
        this.connection = connection;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        connection.onConnectSuccess(null);
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        connection.onConnectFailure(exception);
    }
}
