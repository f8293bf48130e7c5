/*
 * Checks the app's telemetry path end to end. Telemetry and HeartbeatReporter calls start
 * MqttService or enqueue work for MqttJobIntentService. deliverStarts hands those start intents to
 * a Robolectric service as the system would, and a Paho subscriber on a LocalBroker records each
 * published topic and JSON payload. When no broker listens, the tests read the failure reports the
 * backend collected, through brokerReports, and the count of kept events, through buffered().
 * setUp points the app at the test backend and empties the shared buffer, the job work list and
 * the started-service queue.
 */
package telemetry.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.SplashActivity;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ui.fragments.player.HeartbeatReporter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import stubs.server.BackendServer;
import unnamed.DeviceInfo;
import unnamed.Telemetry;
import utilities.AppStateManager;
import utilities.AppUtils;

/**
 * The app's telemetry against the backend replacement and a real mosquitto broker: events go to
 * the broker through MqttService (or MqttJobIntentService), failures to the server's
 * telemetry/events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelemetryTest.WorkKeepingJobScheduler.class)
public class TelemetryTest {
    private BackendServer server;
    private Application app;
    private LocalBroker broker;
    private MqttClient subscriber;
    /**
     * Copy-on-write lists, because the subscriber's callback adds to them on Paho's thread while
     * the test thread reads them.
     */
    private final List<String> topics = new CopyOnWriteArrayList<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /**
     * Created on the first MqttService start intent and reused for later ones, so every start in a
     * test reaches one service instance.
     */
    private ServiceController<MqttService> service;
    /**
     * Goes up by one per delivered start, giving each start its own id as the system does.
     */
    private int startId;
    /**
     * Size of the server's event log at setUp. brokerReports reads only entries from this index
     * on, which ignores those from earlier tests.
     */
    private int logsBefore;

    @Before
    public void setUp() {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        TestBackend.newVisitor(app);
        // the settings name the telemetry host: the server's own host:port
        AppStateManager.getInstance().fetchSettings(app);
        // Waiting until DeviceInfo reports the server's host makes the settings fetch's result
        // visible before any test sends an event.
        TestBackend.until(() -> server.host().equals(DeviceInfo.getHost(app)));
        // Drops the starts triggered during setUp, so deliverStarts sees only those caused by the
        // test itself.
        Shadows.shadowOf(app).clearStartedServices();
        logsBefore = server.telemetry.events().size();
        WorkKeepingJobScheduler.work.clear();
        // The event buffer is read through a throwaway connection here, as buffered() does, so it
        // is not tied to a single connection. It is emptied from index 0 until nothing is left, so
        // events from an earlier test don't count.
        MqttConnection buffer = MqttConnection.create(null, "", "", "");
        while (buffer.bufferSize() > 0) {
            buffer.removeBuffered(0);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Each resource is null when the test never created it.
        if (service != null) {
            service.destroy();
        }
        if (subscriber != null) {
            // The subscriber disconnects while its broker is still running, since the broker is
            // closed only afterwards.
            subscriber.disconnect();
            subscriber.close();
        }
        if (broker != null) {
            broker.close();
        }
    }

    /** Starts mosquitto on the port with the server's credentials, and subscribes to the app's topics. */
    private void startBroker(int port) throws Exception {
        // The server hands out this endpoint, so the app connects to the broker started next. The
        // subscriber uses the same credentials because the broker refuses anonymous clients.
        server.telemetry.setBrokerEndpoint("127.0.0.1:" + port);
        broker = LocalBroker.start(port, server.telemetry.brokerUsername(), server.telemetry.brokerPassword());
        subscriber = new MqttClient(broker.uri(), "telemetry-test-subscriber", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(server.telemetry.brokerUsername());
        options.setPassword(server.telemetry.brokerPassword().toCharArray());
        subscriber.connect(options);
        // Subscribing at QoS 2 to android/# receives every topic under android/, where the
        // assertions expect the app's events.
        subscriber.subscribe("android/#", 2, (topic, message) -> {
            topics.add(topic);
            received.add(new JSONObject(new String(message.getPayload(), UTF_8)));
        });
    }

    /** Hands the app's MqttService start intents to the service, as Android would. */
    private void deliverStarts() {
        // Drains every recorded started service. Intents for other services are taken off the
        // queue and dropped.
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (MqttService.class.getName().equals(intent.getComponent().getClassName())) {
                // withIntent swaps the intent on the existing controller, so a repeat start
                // reaches the same running service.
                service = service == null ? Robolectric.buildService(MqttService.class, intent).create() : service.withIntent(intent);
                service.startCommand(0, ++startId);
            }
        }
    }

    /** The BROKER failure logs with this event name that the server got during this test. */
    private List<JsonObject> brokerReports(String eventName) {
        List<JsonObject> reports = new ArrayList<>();
        List<JsonObject> logs = server.telemetry.events();
        // Looks only at events logged since setUp, the sublist from logsBefore. Each must carry an
        // event object with event_label and event_name, and a BROKER-labelled one is kept when its
        // name matches.
        for (JsonObject log : logs.subList(logsBefore, logs.size())) {
            JsonObject event = log.getAsJsonObject("event");
            if ("BROKER".equals(event.get("event_label").getAsString()) && eventName.equals(event.get("event_name").getAsString())) {
                reports.add(log);
            }
        }
        return reports;
    }

    private static int buffered() {
        return MqttConnection.create(null, "", "", "").bufferSize();
    }

    @Test
    public void theSplashScreensEventsReachABrokerSubscriberAndTheServiceStopsAfterHalfTheKeepAlive() throws Exception {
        startBroker(LocalBroker.freePort());
        // The launcher intent builds the splash screen the way a real launch would.
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        TestBackend.until(() -> {
            deliverStarts();
            return !received.isEmpty();
        });

        JSONObject event = received.get(0);
        assertEquals("android/" + event.getJSONObject("event").getString("event_label"), topics.get(0));
        assertTrue(event.getJSONObject("event").getInt("event_order") > 0);
        assertEquals(DeviceInfo.getSessionId(app), event.getJSONObject("platform_app").getString("session_id"));
        assertEquals("com.mellenex.tvfplay", event.getString("product_code"));
        // the address api/sense saw
        assertEquals("127.0.0.1", event.getJSONObject("user").getString("ip_address"));

        // api/sense keeps the connection 900 s: after 450 idle seconds the service disconnects and stops
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(450));
        // isStoppedBySelf needs the service's own stopSelf call; the destroy in tearDown comes
        // later and cannot satisfy it.
        TestBackend.until(() -> Shadows.shadowOf(service.get()).isStoppedBySelf());
        assertFalse(service.get().isConnected());
    }

    @Test
    public void anEventWhileTheBrokerIsDownIsKeptAndTheFailureIsReportedToTheServer() throws Exception {
        // A free port with no broker bound to it, so the app's connect attempt fails.
        server.telemetry.setBrokerEndpoint("127.0.0.1:" + LocalBroker.freePort());
        Telemetry.sendEvent(app, "LOGIN_VIEW", "UI_RENDERED", "", "", 0, "success", "");
        TestBackend.until(() -> {
            deliverStarts();
            return !brokerReports("REASON_CODE_SERVER_CONNECT_ERROR").isEmpty();
        });

        JsonObject report = brokerReports("REASON_CODE_SERVER_CONNECT_ERROR").get(0);
        assertEquals("failure", report.get("status").getAsString());
        assertEquals(DeviceInfo.getSessionId(app), report.getAsJsonObject("platform_app").get("session_id").getAsString());
        assertEquals("com.mellenex.tvfplay", report.get("product_code").getAsString());
        assertTrue(report.getAsJsonObject("event").get("event_order").getAsInt() > 0);
        // The single event stays in the buffer after the failed connect.
        assertEquals(1, buffered());
    }

    @Test
    public void whileTheBrokerIsDownTheNewest50EventsWaitAndGoOutWhenALaterEventFindsItUp() throws Exception {
        int port = LocalBroker.freePort();
        server.telemetry.setBrokerEndpoint("127.0.0.1:" + port);
        // 55 events with no broker. The BUFFER_FULL report and a buffer of 50 show that the oldest
        // five, EVENT_1 to EVENT_5, were dropped, leaving EVENT_6 to EVENT_55.
        for (int i = 1; i <= 55; i++) {
            Telemetry.sendEvent(app, "BUFFER", "EVENT_" + i, "", "", 0, "success", "");
        }
        // All 55 start intents are delivered in one pass.
        deliverStarts();
        TestBackend.until(() -> !brokerReports("REASON_CODE_BUFFER_FULL").isEmpty());
        assertEquals(50, buffered());

        startBroker(port);
        // the service makes a new client at most once in 1.5 s
        Thread.sleep(1600);
        Telemetry.sendEvent(app, "BUFFER", "EVENT_56", "", "", 0, "success", "");
        TestBackend.until(() -> {
            deliverStarts();
            return received.size() == 50;
        });
        // When EVENT_56 joins the full buffer, the oldest entry, EVENT_6, is dropped. The 50
        // delivered events therefore run in order from EVENT_7 to EVENT_56, and the buffer ends
        // empty.
        assertEquals("EVENT_7", received.get(0).getJSONObject("event").getString("event_name"));
        assertEquals("EVENT_56", received.get(49).getJSONObject("event").getString("event_name"));
        assertEquals("android/BUFFER", topics.get(49));
        assertEquals(0, buffered());
    }

    @Test
    public void eventsWaitingWhenTheLinkDropsBeforeTheirTurnStayBuffered() throws Exception {
        int port = LocalBroker.freePort();
        server.telemetry.setBrokerEndpoint("127.0.0.1:" + port);
        Telemetry.sendEvent(app, "BUFFER", "EVENT_1", "", "", 0, "success", "");
        deliverStarts();
        TestBackend.until(() -> !brokerReports("REASON_CODE_SERVER_CONNECT_ERROR").isEmpty());

        // Started directly rather than through startBroker, so there is no subscriber and the
        // broker field stays null. The test closes this broker itself.
        LocalBroker up = LocalBroker.start(port, server.telemetry.brokerUsername(), server.telemetry.brokerPassword());
        Thread.sleep(1600);
        Telemetry.sendEvent(app, "BUFFER", "EVENT_2", "", "", 0, "success", "");
        deliverStarts();
        // once connected, the buffer is sent 2 s later on the main looper
        while (!service.get().isConnected()) {
            // Advancing the main looper and real time together, 10 ms at a time, lets both looper
            // tasks and background connection work progress until the service reports a
            // connection.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        up.close(); // the link drops before then
        while (service.get().isConnected()) {
            Thread.sleep(10);
        }
        // The 2 s delay runs out only after the drop, so the scheduled send finds no link. EVENT_1
        // and EVENT_2 must both still be buffered.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        assertEquals(2, buffered());
    }

    @Test
    public void anEventTheClientRefusesWhileTooManyAreInFlightStillReachesTheBroker() throws Exception {
        startBroker(LocalBroker.freePort());
        Telemetry.sendEvent(app, "BUFFER", "EVENT_0", "", "", 0, "success", "");
        TestBackend.until(() -> {
            deliverStarts();
            return !received.isEmpty();
        });
        // Half a second lets the first exchange finish before the broker's process is frozen with
        // SIGSTOP.
        Thread.sleep(500);
        signalBroker("STOP"); // the broker stalls: the client has at most 60 messages awaiting its answer
        // 61 events go out while the broker is frozen: 60 fill the client's in-flight limit and
        // the client refuses EVENT_61. The pause after EVENT_60 gives that event time to be handed
        // over before EVENT_61 is sent.
        for (int i = 1; i <= 61; i++) {
            Telemetry.sendEvent(app, "BUFFER", "EVENT_" + i, "", "", 0, "success", "");
            deliverStarts();
            Thread.sleep(i == 60 ? 500 : 0);
        }
        signalBroker("CONT");
        // After SIGCONT the broker answers the in-flight messages. EVENT_62 is sent afterwards so
        // its start also flushes EVENT_61, and both must arrive.
        TestBackend.until(() -> got("EVENT_60")); // those in flight go through
        Thread.sleep(500);
        Telemetry.sendEvent(app, "BUFFER", "EVENT_62", "", "", 0, "success", "");
        TestBackend.until(() -> {
            deliverStarts();
            return got("EVENT_61") && got("EVENT_62");
        });
    }

    private boolean got(String eventName) {
        // Matches event.event_name against every payload received so far.
        return received.stream().anyMatch(e -> eventName.equals(e.optJSONObject("event").optString("event_name")));
    }

    /** Sends the broker's process a signal: STOP stalls it, CONT lets it go on. */
    private void signalBroker(String signal) throws Exception {
        // Runs the system kill command on the broker's pid, so it needs a Unix-like host. waitFor
        // ensures the signal is sent before the test goes on.
        new ProcessBuilder("kill", "-" + signal, String.valueOf(broker.pid())).start().waitFor();
    }

    @Test
    public void onAndroid8AndLaterAPushReceiptGoesOutThroughTheJobService() throws Exception {
        startBroker(LocalBroker.freePort());
        // the broker's configuration from api/sense, kept in the settings
        TelemetryReporter.fetchSenseConfig(app, false);
        TestBackend.until(() -> ("127.0.0.1:" + broker.port).equals(AppUtils.getStringPref(app, app.getString(R.string.setting),
                app.getString(R.string.stargate_endpoint), "")));

        // as PushNotificationHelper.trackPushReceived logs it
        Telemetry.logEventWithCustom(app, "CAMPAIGN", "PUSH_RECEIVED", "", "", 0L, "success", "",
                new JSONObject().put("utm_campaign", "spring"), 0);
        // The event must have scheduled job 12147 with MqttJobIntentService as its service. The
        // work recorded by WorkKeepingJobScheduler is then run on a new service instance, as the
        // system would run it.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(12147);
        assertEquals(MqttJobIntentService.class.getName(), job.getService().getClassName());
        MqttJobIntentService jobService = Robolectric.buildService(MqttJobIntentService.class).create().get();
        jobService.onHandleWork(WorkKeepingJobScheduler.work.get(0).getIntent());

        TestBackend.until(() -> !received.isEmpty());
        assertEquals("android/CAMPAIGN", topics.get(0));
        assertEquals("spring", received.get(0).getJSONObject("custom_params").getString("utm_campaign"));
        assertEquals("127.0.0.1", received.get(0).getJSONObject("user").getString("ip_address"));
    }

    @Test
    public void thePlayersHeartbeatReachesABrokerSubscriber() throws Exception {
        startBroker(LocalBroker.freePort());
        HeartbeatReporter.INSTANCE.setSessionId("playback-1");
        // Sent as HEARTBEAT, but it must arrive on android/MEDIA_HEARTBEAT, carrying the playback
        // session id set just above next to the app's session id.
        HeartbeatReporter.INSTANCE.sendEvent(app, "HEARTBEAT", "episode-1", "EPISODE", 0L, "success", null, null, null);
        TestBackend.until(() -> {
            deliverStarts();
            return !received.isEmpty();
        });

        assertEquals("android/MEDIA_HEARTBEAT", topics.get(0));
        assertEquals("playback-1", received.get(0).getJSONObject("playback").getString("session_id"));
        assertEquals(DeviceInfo.getSessionId(app), received.get(0).getJSONObject("platform_app").getString("session_id"));
    }

    /**
     * Robolectric's JobScheduler keeps enqueued jobs but drops their work; this one also keeps the
     * work, so the test can hand it to the job service as the system would.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and shared by every test that installs this shadow, in this class and in the
         * settings tests, so each test clears it before use. Copy-on-write keeps reads consistent
         * while items are being added.
         */
        public static final List<JobWorkItem> work = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The item is recorded before the default handling runs, so it is kept whatever super
            // returns.
            work.add(item);
            return super.enqueue(job, item);
        }
    }
}
