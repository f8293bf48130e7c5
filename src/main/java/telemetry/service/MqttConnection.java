/*
 * Wraps one Paho MqttAsyncClient for MqttService: connect builds the client on its first call,
 * reconnect retries a dropped session that is not clean, and publish sends JSON telemetry as
 * retained QoS 2 messages. Messages the client does not take wait in a static list of at most 50,
 * shared by every instance under one static lock, and BufferDrainer on a single-thread executor
 * resends them. Connect results come back through ConnectCallback or ReconnectCallback into
 * onConnectSuccess or onConnectFailure, which set the disconnected and connecting flags that gate
 * later attempts and take a partial wake lock, released after a drain is started or at once on
 * failure.
 */
package telemetry.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.mellenex.tvfplay.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import unnamed.DeviceInfo;

import utilities.TaskCompleted;

class MqttConnection implements MqttCallbackExtended {

    /**
     * A buffering wakelock
     */
    private PowerManager.WakeLock wakeLock = null;
    private String wakeLockTag = null;

    /**
     * Put messages onto async thread
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Handler to resend stored messages
     */
    final Handler handler = new Handler();

    /**
     * The Paho MQTT client.
     */
    private MqttAsyncClient client = null;

    /**
     * Keep-alive ping sender for the client
     */
    private KeepAliveSender sender = null;

    /**
     * Parent service
     */
    MqttService service = null;

    /**
     * Disconnected buffer options
     */
    private DisconnectedBufferOptions bufferOptions = null;

    /**
     * Connection Options
     */
    private MqttConnectOptions connectOptions;

    /**
     * Starts true so the first connect calls client.connect; only onConnectSuccess clears it,
     * while disconnect, connectionLost and onConnectFailure set it again.
     */
    private volatile boolean disconnected = true;
    /**
     * Copied from the options in connect; reconnect and checkOffline act only when it is false.
     * Null options keep the previous value.
     */
    private boolean cleanSession = true;
    /**
     * True while a connect or reconnect is pending; connect and reconnect do nothing while it is
     * set, and both connect outcomes clear it.
     */
    private volatile boolean connecting = false;

    /**
     * Static, so this lock, the buffer and lastSession are shared by every MqttConnection in the
     * process; the lock guards the buffer and lastSession.
     */
    private static Object lock = new Object();
    private static ArrayList<BufferedMessage> buffer = new ArrayList<>();
    /**
     * Session id recorded at the last buffer-full report, so the
     * NEW_SESSION_OPENED_WITH_BUFFER_FULL report goes out at most once per session.
     */
    private static String lastSession = "";

    private String clientId;
    private String serverUri;

    /**
     * Publishes buffered messages oldest first. Each is removed once the client takes it, before
     * delivery is known; one the client does not take (not connected) stays and ends the drain. A
     * failed delivery comes back into the buffer through PublishListener.onFailure. Stops at the
     * first exception.
     */
    private class BufferDrainer extends Thread {
        /**
         * The stored string goes in as publish's payload argument, so publish derives the topic
         * from it; publish leaves an entry that is still in the buffer alone when the client
         * refuses it.
         */
        public void run() {
            try {
                while (bufferSize() > 0) {
                    try {
                        BufferedMessage buffered = getBuffered(0);
                        // A null token means the client did not take the message; it stays at the
                        // head for the next drain.
                        if (publish(buffered.getTopic(), buffered) == null) {
                            break;
                        }
                        synchronized (lock) {
                            // Removed by reference rather than by index, so if a full-buffer
                            // bufferMessage dropped the front entry meanwhile, this cannot remove
                            // a different message.
                            buffer.remove(buffered);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Settings preferences, read by publish for the stored IP; null when the connection was
     * created without a service.
     */
    SharedPreferences prefs;

    private MqttConnection(MqttService service, String serverURI, String clientId, String persistence) {
        // Broker URL
        this.serverUri = serverURI;

        this.service = service;

        // MQTT client identifier
        this.clientId = clientId;

        if (service != null) {
            prefs = service.getSharedPreferences(service.getString(R.string.setting), Context.MODE_PRIVATE);
        }

        // Tag shape: the canonical class name, the client id, then "on host" and the server URI,
        // separated by spaces.
        wakeLockTag = new StringBuilder(MqttConnection.class.getCanonicalName())
            .append(" ").append(this.clientId).append(" ").append("on host ").append(this.serverUri).toString();
    }

    private void acquireWakeLock() {
        // The wake lock is created once per connection and reused on later acquires.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        }
        // Acquired without a timeout; releaseWakeLock or the delayed task in releaseWhenDrained
        // lets it go.
        wakeLock.acquire();
    }

    /**
     * With messages pending, waits 2000 ms on the handler, submits a drain and releases the lock
     * at once; the release does not wait for the drain, which runs on the executor. With none
     * pending it releases now. Errors inside the delayed task are swallowed.
     */
    private void releaseWhenDrained() {
        if (bufferSize() > 0) {
            try {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            startBufferDrain();
                            releaseWakeLock();
                        } catch (Exception e) {
                        }
                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            releaseWakeLock();
        }
    }

    private void releaseWakeLock() {
        // The isHeld check lets disconnect and connectionLost call this even when no acquire came
        // before.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Treats the device going offline as a lost link, but only for a session marked connected that
     * is not clean, which is the case reconnect later retries.
     */
    void checkOffline() {
        if (!disconnected && !cleanSession) {
            connectionLost(new Exception("Android offline"));
        }
    }

    /**
     * Client callback for a dropped link: marks the connection disconnected so reconnect can act,
     * reports code 32109, which reasonCodeName names REASON_CODE_CONNECTION_LOST, and releases the
     * wake lock. Reporting errors, such as a null cause, are swallowed so the release still runs.
     */
    @Override
    public void connectionLost(Throwable cause) {
        disconnected = true;
        try {
            TelemetryReporter.reportFailure(service, 32109, cause.getMessage(), cause.toString());
        } catch (Exception ex) {
        }
        releaseWakeLock();
    }

    public static void noOp() {

    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
    }

    /**
     * The single-thread executor runs drains one at a time in submit order, so two drains never
     * publish from the buffer together.
     */
    public void startBufferDrain() {
        if (bufferSize() > 0) {
            executor.submit(new BufferDrainer());
        }
    }

    synchronized void reconnect() {
        // Returns at once before the first connect has built a client, while an attempt is
        // pending, or when the service reports no network.
        if (client == null || connecting || !service.isNetworkAvailable()) {
            return;
        }
        // Only a disconnected session that is not clean is reconnected; a clean session waits for
        // the next connect call.
        if (disconnected && !cleanSession) {
            try {
                Bundle bundle = null;
                IMqttActionListener listener = new ReconnectCallback(this, bundle);
                // Refreshes the stored broker settings and IP in the background; with
                // connectService false this never starts another connect.
                TelemetryReporter.fetchSenseConfig(service, false);
                client.connect(connectOptions, null, listener);
                // The flag is set after the call; if connect throws, both catches clear it so a
                // later reconnect can try again.
                setConnecting(true);
            } catch (MqttException e) {
                setConnecting(false);
            } catch (Exception e) {
                setConnecting(false);
            }
        }
    }

    public boolean isConnected() {
        return (client != null && client.isConnected());
    }


    /**
     * Throws IndexOutOfBoundsException when index is past the end, for example on an empty buffer.
     */
    public BufferedMessage getBuffered(int index) {
        synchronized (lock) {
            return buffer.get(index);
        }
    }

    public static MqttConnection create(MqttService service, String serverURI, String clientId, String persistence) {
        return new MqttConnection(service, serverURI, clientId, persistence);
    }

    /**
     * With a client already built and no attempt pending, a live connection just reruns
     * onConnectSuccess to flush the buffer and a dropped one starts client.connect; while an
     * attempt is pending the call does nothing. The first call creates the client with a
     * KeepAliveSender for pings.
     */
    public void connect(MqttConnectOptions options, Object context) {
        connectOptions = options;
        if (options != null) {
            cleanSession = options.isCleanSession();
        }

        try {
            Bundle bundle = null;
            IMqttActionListener listener = new ConnectCallback(this, bundle);
            if (client != null) {
                if (!connecting) {
                    if (!disconnected){
                        onConnectSuccess(bundle);
                    } else {
                        setConnecting(true);
                        client.connect(connectOptions, context, listener);
                    }
                }
            } else {
                sender = new KeepAliveSender(service);

                client = new MqttAsyncClient(serverUri, clientId, null, sender);
                // Registering this instance is what routes connectionLost to this class.
                client.setCallback(this);

                setConnecting(true);
                client.connect(connectOptions, context, listener);
            }
        } catch (Exception ex) {
            // Code 40005 has no case in reasonCodeName, so the report's event_name is
            // REASON_CODE_INVALID.
            TelemetryReporter.reportFailure(service, 40005, "REASON_CODE_INVALID", ex.toString());
            setConnecting(false);
        }
    }

    /**
     * The wake lock is taken before the flags change so it covers the delayed drain that
     * releaseWhenDrained schedules.
     */
    void onConnectSuccess(Bundle bundle) {
        acquireWakeLock();
        setConnecting(false);
        disconnected = false;
        releaseWhenDrained();
    }

    /**
     * Holds the wake lock only while the failure report is built; an MqttException is reported
     * with its own reason code, anything else with code 0 and a ":connectFailed" suffix on its
     * text.
     */
    void onConnectFailure(Throwable exception) {
        acquireWakeLock();
        disconnected = true;
        setConnecting(false);
        if (exception != null) {
            if (exception instanceof MqttException) {
                MqttException mqo = (MqttException) exception;
                TelemetryReporter.reportFailure(service, mqo.getReasonCode(), mqo.getMessage(), mqo.toString());
            } else {
                TelemetryReporter.reportFailure(service, 0, exception.getMessage(), exception.toString() + ":connectFailed");
            }
        }
        releaseWakeLock();
    }

    /**
     * Marks the connection down first, then asks a connected client to disconnect;
     * DisconnectCallback stops the service on either outcome. With no live client the service is
     * not stopped here.
     */
    void disconnect(String quiesceTimeout) {
        disconnected = true;
        if (client != null && client.isConnected()) {
            Bundle bundle = null;
            IMqttActionListener listener = new DisconnectCallback(this, bundle);
            try {
                // A synchronous exception is dropped, and then no callback runs, so the service
                // keeps running.
                client.disconnect(quiesceTimeout, listener);
            } catch (Exception e) {
                // Ignore we don't care at this point
            }
        }
        releaseWakeLock();
    }

    /**
     * message is the JSON payload. The topic comes from its event label, and user.ip_address is
     * filled in before sending. Returns null when nothing was handed to the client; the message
     * then waits in the buffer. When offline, the message goes out only if disconnected buffering
     * is enabled.
     */
    public IMqttDeliveryToken publish(String message, BufferedMessage userContext) {
        // Example: a payload whose event.event_label is PLAY goes to topic android/PLAY; without a
        // label it goes to android.
        IMqttDeliveryToken token = null;

        String topic = TelemetryReporter.buildTopic(message);

        String ipAddress = "";
        if (prefs != null) {
            // The stored IP is only a fallback, since injectIpAddress prefers the IP cached in
            // TelemetryReporter.
            ipAddress = prefs.getString(service.getString(R.string.ip_address), "");
        }
        message = TelemetryReporter.injectIpAddress(message, ipAddress);

        // Initialize a new MqttMessage
        final MqttMessage mqttMessage = new MqttMessage();

        // QoS 2 asks for exactly-once delivery, and the retained flag has the broker keep this as
        // the topic's last message.
        mqttMessage.setQos(2);
        mqttMessage.setRetained(true);
        mqttMessage.setPayload(message.getBytes());

        // If we're already connected send
        if (client != null && client.isConnected()) {
            Bundle bundle = null;
            IMqttActionListener listener = new PublishListener(bundle);

            try {
                // userContext comes back through token.getUserContext in PublishListener, which is
                // how a success reaches the message's RetryRequest and a failure re-buffers it.
                token = client.publish(topic, mqttMessage, userContext, listener);
            } catch (Exception e) {
            }
        } else {
            // When not connected, the client takes the message only if disconnected buffering is
            // on; otherwise token stays null and the message is buffered below.
            if (client != null && (bufferOptions != null) && (bufferOptions.isBufferEnabled())) {
                Bundle bundle = null;
                IMqttActionListener listener = new PublishListener(bundle);
                try {
                    token = client.publish(topic, mqttMessage, userContext, listener);
                } catch (Exception e) {
                }
            }
        }
        // A message the client did not take (too many in flight, the link dropping) waits in the
        // buffer for the next drain; one the drain is sending is still there.
        synchronized (lock) {
            if (token == null && userContext != null && !buffer.contains(userContext)) {
                bufferMessage(service, userContext);
            }
        }
        return token;
    }

    /**
     * Synchronized on this instance, as reconnect is, so a flag write waits for a running
     * reconnect to finish.
     */
    private synchronized void setConnecting(boolean isConnecting) {
        connecting = isConnecting;
    }

    /**
     * Keeps at most 50 pending messages, dropping the oldest when full.
     */
    public static void bufferMessage(Context context, BufferedMessage bufferedMessage) {
        try {
            synchronized (lock) {
                // At 49 entries, before the 50th is added, a buffer-full report with empty text
                // goes out and the session is recorded. Trace: size 49 reports and grows to 50;
                // the next add drops index 0 and, in the same session, sends nothing more.
                if (buffer.size() == 49) {
                    String currentSession = DeviceInfo.getSessionId(context);
                    lastSession = currentSession;
                    TelemetryReporter.reportFailure(context, 40000, "", "");
                }

                if (buffer.size() < 50) {
                    buffer.add(bufferedMessage);
                } else {
                    buffer.remove(0);
                    buffer.add(bufferedMessage);

                    String currentSession = DeviceInfo.getSessionId(context);

                    // A full buffer in a new session reports once more, under
                    // NEW_SESSION_OPENED_WITH_BUFFER_FULL.
                    if (!lastSession.equals(currentSession)) {
                        lastSession = currentSession;

                        TelemetryReporter.reportFailure(context, 40000, "NEW_SESSION_OPENED_WITH_BUFFER_FULL", "");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes by position; an index past the end throws IndexOutOfBoundsException.
     */
    public void removeBuffered(int index) {
        synchronized (lock) {
            buffer.remove(index);
        }
    }

    public int bufferSize() {
        synchronized (lock) {
            return buffer.size();
        }
    }

    /**
     * Listener for publishes; the connect, reconnect and disconnect callbacks extend it but
     * override both methods. The bundle argument is ignored.
     */
    class PublishListener implements IMqttActionListener {
        PublishListener(Bundle bundle) {
        }

        @Override
        public void onSuccess(IMqttToken token) {
            // Only a BufferedMessage context gets a callback; publishes without one finish
            // silently.
            Object context = token.getUserContext();
            if (context != null
                    && context instanceof BufferedMessage) {
                BufferedMessage bt = (BufferedMessage) context;

                if (bt != null) {
                    // Tells the RetryRequest's TaskCompleted listener, if it has one, that the
                    // message was delivered.
                    TaskCompleted listener = bt.getCallback().getListener();

                    if (listener != null) {
                        listener.onTaskCompleted();
                    }
                }
            }
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            Object context = token.getUserContext();
            if (context != null
                    && context instanceof BufferedMessage) {
                BufferedMessage bt = (BufferedMessage) context;
                // The failed message goes back at the end of the buffer, so a later drain resends
                // it after the messages already waiting.
                bufferMessage(service, bt);
            }
            if (exception != null) {
                if (exception instanceof MqttException) {
                    MqttException mqo = (MqttException) exception;
                    // Reported with the client's reason code; any other exception is reported with
                    // code 0.
                    TelemetryReporter.reportFailure(service, mqo.getReasonCode(), mqo.getMessage(), mqo.toString());
                } else {
                    TelemetryReporter.reportFailure(service, 0, exception.getMessage(), exception.toString());
                }
            }
        }
    }
}
