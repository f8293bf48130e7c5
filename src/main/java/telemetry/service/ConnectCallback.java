/*
 * Connect listener for MqttConnection.connect: success calls onConnectSuccess, failure hands the
 * exception to onConnectFailure, replacing PublishListener's own message handling.
 */
package telemetry.service;

import android.os.Bundle;

import org.eclipse.paho.client.mqttv3.IMqttToken;

class ConnectCallback extends MqttConnection.PublishListener {
    final MqttConnection connection;

    ConnectCallback(MqttConnection connection, Bundle bundle) {
        // PublishListener is an inner class, so its constructor needs this enclosing connection.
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
