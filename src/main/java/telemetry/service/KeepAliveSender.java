package telemetry.service;

import android.content.Context;
import android.os.PowerManager;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * Keep-alive pinger of the Paho client that MqttConnection creates. Paho asks it to schedule the
 * next check; each check runs on a timer thread and holds a partial wake lock of the service until
 * the ping it sends has completed or failed.
 */
class KeepAliveSender implements MqttPingSender {
    private final MqttService service;
    private ClientComms comms;
    private Timer timer;

    KeepAliveSender(MqttService service) {
        this.service = service;
    }

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
    }

    @Override
    public void start() {
        timer = new Timer("MQTT Ping: " + comms.getClient().getClientId());
        schedule(comms.getKeepAlive());
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        timer.schedule(new PingTask(), delayInMilliseconds);
    }

    private class PingTask extends TimerTask {
        @Override
        public void run() {
            PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tvf:mqttping");
            wakeLock.acquire();
            // No token means no ping was due; Paho has already scheduled the next check.
            MqttToken token = comms.checkForActivity(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    wakeLock.release();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    wakeLock.release();
                }
            });
            if (token == null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
