package com.mellenex.tvfplay;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import stubs.server.BackendServer;
import stubs.server.User;
import utilities.CookieManager.PersistentCookieStore;
import utilities.AppUtils;
import utilities.UserPreferences;
import utilities.rest.ApiClient;
import utilities.rest.RetryCallback;
import utilities.rest.RxApiClient;

/**
 * One backend replacement per test JVM, with the app's "api.origin" setting pointed at it (the
 * app's clients are built once per process, so every test shares the same server).
 */
public final class TestBackend {
    private static BackendServer server;
    /** The context the app's HTTP clients were built with: their cookie store is its. */
    private static Context clientsContext;

    public static synchronized BackendServer get() {
        installPlayStore();
        if (server == null) {
            server = BackendServer.start(Integer.getInteger("server.port", 0));
            System.setProperty("api.origin", server.origin());
            pinClients();
        }
        return server;
    }

    /**
     * The app's HTTP clients and its utilities (AppUtils, UserPreferences) each keep the first
     * context they are given, as in one app process; under Robolectric every test has its own
     * Application, so the clients are built here once, with the context the utilities keep, and
     * they all share one cookie store (the one AppUtils.clearAllCookies clears) in every test.
     */
    private static void pinClients() {
        Context kept;
        try {
            java.lang.reflect.Field field = AppUtils.class.getDeclaredField("appContext");
            field.setAccessible(true);
            kept = (Context) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (kept == null) {
            kept = RuntimeEnvironment.getApplication();
        }
        clientsContext = kept;
        Context current = RxApiClient.instance.getContext();
        RxApiClient.instance.setContext(kept);
        RxApiClient.instance.getUrlHost();
        RxApiClient.instance.getRxUrlHost();
        RxApiClient.instance.getMsUrlHost();
        ApiClient.getApiRetrofit(kept);
        RxApiClient.instance.setContext(current);
    }

    /**
     * The device's Play Store, as far as the app uses it: the install-referrer service stand-in
     * (stubs/java), installed under the store's package for this test's application.
     */
    private static void installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            app.getPackageManager().getPackageInfo("com.android.vending", 0);
            return;
        } catch (PackageManager.NameNotFoundException notYet) {
            // installed below
        }
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        packages.installPackage(store);
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        GetInstallReferrerService referrer = Robolectric.setupService(GetInstallReferrerService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(service, referrer.onBind(null));
    }

    /**
     * A new visitor: the app forgets its cookies and signed-in profile (the app's clients keep the
     * context they were first built with, so the store is cleared through that one as well).
     */
    public static void newVisitor(Context app) {
        get();
        new PersistentCookieStore(app).removeAll();
        new PersistentCookieStore(RxApiClient.instance.getContext()).removeAll();
        AppUtils.clearAllCookies();
        AppUtils.logout(); // nor a guest
        UserPreferences.getInstance(app).setProfileEmail("");
    }

    /**
     * Signs the app in as a new user of the backend replacement, as the sign-in screen does: the
     * server's sign-in sets the session cookie, and the profile's e-mail marks the app signed in.
     */
    public static User signIn(Context app, String email) throws Exception {
        newVisitor(app);
        User user = get().users().add(email, "secret123", "Test", "Viewer");
        RetryCallback.signIn(email, "secret123", "EXAMPLESTUDIO", 0, "general", "device", "TEST",
                new HashMap<>(), "").execute();
        UserPreferences.getInstance(app).setProfileEmail(email);
        shareCookies(app);
        return user;
    }

    /**
     * One app process has one cookie store; here the clients keep the first test's context, so the
     * session cookies they stored are copied to this test's application, whose store AppUtils'
     * cookie header (unnamed.ApiClient's requests) reads.
     */
    public static void shareCookies(Context app) {
        PersistentCookieStore clients = new PersistentCookieStore(clientsContext.getApplicationContext());
        PersistentCookieStore current = new PersistentCookieStore(app);
        for (java.net.URI uri : clients.getURIs()) {
            for (java.net.HttpCookie cookie : clients.get(uri)) {
                current.add(uri, cookie);
            }
        }
    }

    /**
     * Runs the app's main looper in steps of 100 ms of its clock, letting real time pass for the
     * network, until the condition holds; fails after 20 s of real time.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            step();
        }
    }

    /** Runs the main looper for the given time on its clock (and about as long in real time). */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            step();
        }
    }

    private static void step() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private TestBackend() {
    }
}
