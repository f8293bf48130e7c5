/*
 * Publishes one message per queued work intent over a short-lived MQTT connection that is opened,
 * used and closed within onHandleWork. onCreate loads the preferences, client id prefix and
 * keep-alive seconds that onHandleWork reads, so it must run first. The broker endpoint and
 * credentials come from stored settings through loadSenseBean, and TelemetryReporter builds the
 * topic and the payload, into which the stored IP address is injected.
 */
package telemetry.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import com.mellenex.tvfplay.R;

import customobjects.responces.SenseBean;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import unnamed.DeviceInfo;

import utilities.AppUtils;

public class MqttJobIntentService extends JobIntentService {

    /**
     * Empty until onCreate sets it; joined with the device suffix as prefix/suffix to form the
     * client id.
     */
    String clientIdPrefix = "";

    int keepAliveInterval;

    SharedPreferences preferences;

    @Override
    protected void onHandleWork(Intent intent) {
        // Keeps in-flight state in memory only, so nothing survives once this work item ends.
        MemoryPersistence persistence = new MemoryPersistence();

        String message = intent.getStringExtra("message");

        // An intent without a message extra, or settings lacking endpoint or auth, ends the work
        // without connecting.
        if (message != null) {
            SenseBean senseBean = loadSenseBean(this);

            if (senseBean != null) {
                MqttClient client = null;
                try {
                    client = new MqttClient("tcp://" + senseBean.getStargateEndpoint(),
                            clientIdPrefix + "/" + DeviceInfo.getClientIdSuffix(this), persistence);

                    MqttConnectOptions connectOptions = new MqttConnectOptions();
                    // Stays in effect only when credentials cannot be parsed; the block below
                    // switches to a persistent session with the stored keep-alive, no automatic
                    // reconnect and at most 60 unacknowledged messages.
                    connectOptions.setCleanSession(true);

                    String[] credentials = TelemetryReporter.parseCredentials(senseBean.getStargateAuth());
                    if (credentials != null) {
                        connectOptions.setUserName(credentials[0]);
                        connectOptions.setPassword(credentials[1].toCharArray());

                        connectOptions.setKeepAliveInterval(keepAliveInterval);
                        connectOptions.setAutomaticReconnect(false);
                        connectOptions.setCleanSession(false);
                        connectOptions.setMaxInflight(60);
                    }

                    client.connect(connectOptions);

                    String topic = TelemetryReporter.buildTopic(message);
                    String payload = TelemetryReporter.injectIpAddress(message, preferences != null ? preferences
                            .getString(getString(R.string.ip_address), "") : "");

                    // getBytes encodes with the platform default charset.
                    MqttMessage payloadMessage = new MqttMessage(payload.getBytes());
                    // QoS 2 asks the broker for exactly-once delivery.
                    payloadMessage.setQos(2);
                    client.publish(topic, payloadMessage);
                    client.disconnect();

                } catch (MqttException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a failed connect or publish: forces a disconnect if the link
                    // is still up, then closes the client, each in its own try so a failing
                    // disconnect does not skip close.
                    if (client != null) {
                        try {
                            if (client.isConnected()) {
                                client.disconnectForcibly();
                            }
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                        try {
                            client.close();
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = getSharedPreferences(getString(R.string.setting), MODE_PRIVATE);
        clientIdPrefix = DeviceInfo.getClientIdPrefix(this);

        // A stored value that is not a whole number makes parseInt throw NumberFormatException.
        keepAliveInterval = Integer.parseInt(AppUtils.getStringPref(this, getString(R.string.setting),
                getString(R.string.stargate_keep_alive), "900"));
    }

    /**
     * Returns null unless both endpoint and auth are stored. The keep-alive string defaults to
     * "900" and goes into the bean, though onHandleWork uses the field set in onCreate.
     */
    private SenseBean loadSenseBean(Context mContext) {
        String stargateKeepAlive = AppUtils.getStringPref(mContext, mContext.getString(R.string.setting),
                mContext.getString(R.string.stargate_keep_alive), "900");
        String stargateEndPoint = AppUtils.getStringPref(mContext, mContext.getString(R.string.setting),
                mContext.getString(R.string.stargate_endpoint), (String) null);
        String stargateAuth = AppUtils.getStringPref(mContext, mContext.getString(R.string.setting),
                mContext.getString(R.string.stargate_auth), (String) null);

        if (stargateEndPoint != null && stargateAuth != null) {
            return new SenseBean(stargateKeepAlive, stargateEndPoint, stargateAuth,
                    "undefined");
        }

        return null;

    }

}
