/*
 * Starts the shared backend replacement, then tries to start a local MQTT broker on a free port
 * using credentials from the server's telemetry, with a subscriber that records topics. It then
 * builds the launch activity under Robolectric, or the one named by -Dstart.activity, and follows
 * up to five screens that each one starts. Finally it prints the visible view tree, saves a
 * fixed-size screenshot and prints the telemetry counts. runStartedServices runs inside the wait
 * loop and keeps the MqttService controller and its start id in static fields.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.BackendServer;
import telemetry.service.LocalBroker;
import telemetry.service.MqttService;

/**
 * The start command (README): the backend replacement on 127.0.0.1, then the app under
 * Robolectric as the manifest names it (Application, then the launcher activity); prints the
 * resumed screen's views with their ids and texts and saves target/screenshots/start.png. The app's
 * telemetry goes to the server and, through a local mosquitto, to an MQTT subscriber; the counts are
 * printed at the end.
 * Not a test: its name keeps it out of Surefire's runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        BackendServer server = TestBackend.get();
        System.out.println("Backend replacement: " + server.origin());
        LocalBroker broker = null;
        MqttClient subscriber = null;
        // A copy-on-write list, because the MQTT callback adds topics from the client's own thread
        // while the main thread reads the size at the end.
        List<String> published = new CopyOnWriteArrayList<>();
        try {
            int port = LocalBroker.freePort();
            // The server's telemetry is told the broker's endpoint before the broker starts, so
            // the port it names is the one bound next.
            server.telemetry.setBrokerEndpoint("127.0.0.1:" + port);
            broker = LocalBroker.start(port, server.telemetry.brokerUsername(), server.telemetry.brokerPassword());
            subscriber = new MqttClient(broker.uri(), "start-subscriber", new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(server.telemetry.brokerUsername());
            options.setPassword(server.telemetry.brokerPassword().toCharArray());
            subscriber.connect(options);
            // The filter android/# matches every topic under android/ at QoS 2; only the topic is
            // stored, and the count and sorted set are printed at the end.
            subscriber.subscribe("android/#", 2, (topic, message) -> published.add(topic));
            System.out.println("MQTT broker (mosquitto): " + broker.uri());
        } catch (Throwable e) {
            // Any failure from the port lookup to the subscribe is only printed, so the app still
            // starts; the close steps at the end check for null.
            System.out.println("No MQTT broker: " + e.getMessage());
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application created: " + app.getClass().getName());

        // The empty default skips sign-in; with a value, TestBackend.signIn registers that e-mail
        // with the server and signs the app in before any activity is built.
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            TestBackend.signIn(app, user);
            System.out.println("Signed in as " + user);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // -Dstart.activity=CLASS starts that screen instead (e.g. the home host, behind the
        // subscription check, for a signed-in user).
        String screen = System.getProperty("start.activity", "");
        if (!screen.isEmpty()) {
            launch = new Intent().setClassName(app, screen);
        }
        String launcher = launch.getComponent().getClassName();
        // The class is resolved by name from the intent's component, and setup() takes the
        // activity through create, start and resume.
        Class<? extends Activity> type = Class.forName(launcher).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("Resumed: " + activity.getClass().getName());
        // As a person would: wait for the screen to settle, and follow the screens it opens.
        for (int hop = 0; hop < 5; hop++) {
            for (int t = 0; t < 6000; t += 500) {
                TestBackend.settle(500);
                // Runs services after each step so telemetry started during the wait reaches the
                // broker within the same hop.
                runStartedServices(app);
            }
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // The loop ends when the current activity started nothing or started an intent without
            // a component; after five hops it stops whatever is pending.
            if (next == null || next.getComponent() == null) {
                break;
            }
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The next screen is built on its own; the previous activity is left as it is.
            activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Opened: " + activity.getClass().getName());
        }
        View root = activity.getWindow().getDecorView();
        // Prints from the decor view, so window chrome around the content is listed too.
        print(root, "");

        // Measure and layout are done by hand at 480×854 so the bitmap size and the view size
        // match; the NATIVE graphics mode gives real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved from the JVM's working directory; mkdirs creates the folder on
        // the first run.
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        // Two more seconds of looper clock so telemetry still in flight is counted.
        TestBackend.settle(2000);
        System.out.println("Telemetry: " + server.telemetry.events().size() + " logs at the server, "
                + published.size() + " messages at the MQTT subscriber " + new TreeSet<>(published));
        if (subscriber != null) {
            subscriber.disconnect();
        }
        if (broker != null) {
            broker.close();
        }
        server.stop();
    }

    /** Runs the telemetry services the app started, as Android would (Robolectric only records them). */
    private static void runStartedServices(Application app) {
        // Takes every queued start; intents for other services are consumed here and never run.
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (MqttService.class.getName().equals(intent.getComponent().getClassName())) {
                // One controller for the whole run: the first start creates the service and later
                // starts deliver their intent to the same instance, as one running service on a
                // device.
                if (mqttService == null) {
                    mqttService = Robolectric.buildService(MqttService.class, intent).create();
                } else {
                    mqttService.withIntent(intent);
                }
                // startId counts 1, 2, 3 … across all calls, with flags 0.
                mqttService.startCommand(0, ++startId);
            }
        }
    }

    private static ServiceController<MqttService> mqttService;
    private static int startId;

    private static void print(View view, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // Ids with no resource entry, such as generated ones, make the lookup throw, so
                // the raw number is printed.
                id = " #" + view.getId();
            }
        }
        // Any TextView subclass, buttons and edit fields included, prints its current text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
