/*
 * Keeps one long-lived MqttConnection as a started, non-bindable service. A start intent carrying
 * a message is published at once when connected; otherwise it is buffered through MqttConnection
 * and TelemetryReporter.fetchSenseConfig is called. connect creates and connects the client, at
 * most twice between start intents and debounced to one per 1.5 s. A connectivity receiver
 * reconnects or marks the client offline as the network changes, and a handler timer stops the
 * service half a keep-alive interval after the last publish or connect call.
 */
package telemetry.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.mellenex.tvfplay.R;

import customobjects.responces.SenseBean;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import unnamed.DeviceInfo;

import utilities.TaskCompleted;
import utilities.AppUtils;

/**
 * A service that interacts with a MQTT server via a {@link MqttConnection}.
 */
@SuppressLint("Registered")
public class MqttService extends Service {

    String clientIdPrefix = "";
    String clientType = "android";
    /**
     * Wall-clock millis of the last client created by connect, used for the 1500 ms debounce.
     */
    long lastConnectTime = 0;
    final Handler handler = new Handler();
    int keepAliveInterval;
    /**
     * Counts connect attempts since the last start intent; connect creates no client once it
     * reaches 2.
     */
    int retryCount = 0;
    MqttConnection client = null;
    /**
     * Posted by scheduleReconnect; despite the name it calls shutdown(null), which disconnects and
     * stops the service 3 s later.
     */
    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            MqttService.this.shutdown(null);
        }
    };

    private ConnectivityReceiver connectivityReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    /**
     * Lets the connection know that the network went away.
     */
    private void handleNetworkLost() {
        if (client != null) {
            client.checkOffline();
        }

    }

    private void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @SuppressLint("Wakelock")
        @Override
        public void onReceive(Context context, Intent intent) {
            // A partial wake lock keeps the CPU running while the network change is handled and is
            // released right after.
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tvf:wakelogtag");
            wakeLock.acquire();

            if (isNetworkAvailable()) {
                handleNetworkAvailable();
            } else {
                handleNetworkLost();
            }

            wakeLock.release();
        }
    }

    private void scheduleReconnect() {
        // Ensure only one scheduled shutdown is pending
        handler.removeCallbacks(reconnectTask);
        // The delay is half the keep-alive in milliseconds: the default 900 s gives 450000 ms, 7.5
        // minutes. A keepAliveInterval above 2147483 overflows the int product.
        handler.postDelayed(reconnectTask, (keepAliveInterval * 1000) / 2);
    }

    /**
     * Detect whether the network is available. Note that when this method
     * returns true it does *not guarantee* that a connection will be established.
     *
     * @return true if the network is available
     */
    public boolean isNetworkAvailable() {
        boolean isAvailable;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        isAvailable = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();

        return isAvailable;
    }

    void handleNetworkAvailable() {
        // Checks the network again before asking the existing client to reconnect; with no client
        // nothing happens.
        if (this.isNetworkAvailable()) {
            if (this.client != null) {
                this.client.reconnect();
            }
        }
    }

    public void stopServiceSafely() {
        try {
            stopSelf();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        clientIdPrefix = DeviceInfo.getClientIdPrefix(this);
        // Seeds the keep-alive from settings so scheduleReconnect has a value before connect
        // overwrites it from a SenseBean.
        keepAliveInterval = Integer.parseInt(AppUtils.getStringPref(MqttService.this, getString(R.string.setting),
                getString(R.string.stargate_keep_alive), "900"));
        registerConnectivityReceiver();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending shutdown first so it cannot fire after the service is destroyed.
        handler.removeCallbacks(reconnectTask);
        if (this.client != null) {
            this.client.disconnect(null);
        }

        MqttConnection.noOp();
        unregisterConnectivityReceiver();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        android.content.SharedPreferences preferences = getSharedPreferences(getString(R.string.setting),
                MODE_PRIVATE);
        String ip_address = preferences.getString(getString(R.string.ip_address), "");
        if (!ip_address.equals("")) {
            TelemetryReporter.setIpAddress(ip_address);
        }

        if (intent != null) {
            // Each non-null intent resets the field, letting connect try again; a START_STICKY
            // restart delivers a null intent and skips this.
            retryCount = 0;
            String message = intent.getStringExtra("message");
            if (message != null) {
                // This local shadows the retryCount field; it defaults to 1 and goes into
                // RetryRequest with the completion listener.
                int retryCount = intent.getIntExtra("retry_count", 1);
                TaskCompleted listener = (TaskCompleted) intent.getSerializableExtra("complete_listener");
                RetryRequest retryRequest = new RetryRequest(retryCount, listener);
                BufferedMessage bufferedMessage = new BufferedMessage(message, retryRequest);
                if (isConnected()) {
                    if (client != null) {
                        client.startBufferDrain();
                    }
                    publishMessage(bufferedMessage.getTopic(), bufferedMessage);

                    this.scheduleReconnect();
                } else {
                    MqttConnection.bufferMessage(this, bufferedMessage);
                    TelemetryReporter.fetchSenseConfig(this, true);
                }
            }
        }

        return START_STICKY;
    }

    synchronized public void connect(SenseBean senseBean) {
        // Throws NumberFormatException if the bean's keep-alive is not a whole number.
        keepAliveInterval = Integer.parseInt(senseBean.getStargateKeepAlive());
        // Example: calls at t=0 and t=1000 ms create one client, since the second falls within
        // 1500 ms, yet both raise retryCount, so a third call creates nothing until the next start
        // intent resets it.
        if (retryCount < 2) {
            // simple debounce
            long now = System.currentTimeMillis();
            long diff = now - lastConnectTime;
            if (client == null || diff > 1500) {
                lastConnectTime = now;
                client = MqttConnection.create(
                        this,
                        "tcp://" + senseBean.getStargateEndpoint(),
                        clientIdPrefix + "/" + DeviceInfo.getClientIdSuffix(MqttService.this),
                        this.clientType
                );

                String[] credentials = TelemetryReporter.parseCredentials(senseBean.getStargateAuth());
                // Without parseable credentials the new client is created but never connected.
                if (credentials != null) {
                    MqttConnectOptions connectOptions = new MqttConnectOptions();
                    connectOptions.setUserName(credentials[0]);
                    connectOptions.setPassword(credentials[1].toCharArray());

                    connectOptions.setKeepAliveInterval(keepAliveInterval);
                    connectOptions.setAutomaticReconnect(false);
                    connectOptions.setCleanSession(false);
                    connectOptions.setMaxInflight(60);
                    connectClient(connectOptions, null);
                }
            }

            retryCount += 1;
        }
        // Runs even when the retry limit blocks the attempt, so every connect call rearms the
        // shutdown timer.
        this.scheduleReconnect();
    }

    public void connectClient(MqttConnectOptions options, String token) {
        if (client != null) {
            client.connect(options, token);
        }

    }

    public void shutdown(String status) {
        if (this.client != null) {
            this.client.disconnect(status);
        }

        // new Handler() binds to the calling thread's Looper, so shutdown must run on a thread
        // that has one; the service stops 3000 ms after disconnect is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopServiceSafely();
            }
        }, 3000);
    }

    public boolean isConnected() {
        boolean connected = false;
        if (this.client != null) {
            connected = this.client.isConnected();
        }

        return connected;
    }

    public void publishMessage(String topic, BufferedMessage bufferedMessage) {
        if (this.client != null) {
            this.client.publish(topic, bufferedMessage);
        }
    }
}
