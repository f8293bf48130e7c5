/*
 * Robolectric tests of the splash screen's routing. setUp makes each test a new visitor, and
 * tearDown resets the access_lock setting on the shared server. Each test starts the splash from
 * the launcher intent or a link, and nextScreen waits for the activity it starts.
 */
package com.mellenex.tvfplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.mellenex.tvfplay.offline.GoOfflineActivity;
import com.mellenex.tvfplay.payment.PaymentActivity;
import com.mellenex.tvfplay.ui.activities.accesslock.AccessLockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.BackendServer;
import unnamed.LoginDialog;
import unnamed.SlidersPagerAdapter;
import utilities.rest.RxApiClient;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        // newVisitor also starts the shared server on first use and clears cookies and profile
        // left by an earlier test.
        TestBackend.newVisitor(app);
    }

    @After
    public void tearDown() {
        // Resets the lock that one test sets, so it does not carry into later tests that share the
        // server.
        JsonObject open = new JsonObject();
        open.addProperty("title", "");
        open.addProperty("body", "");
        server.setSetting("access_lock", open);
    }

    private SplashActivity start(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The screen the splash opens, once it opens one. */
    private Intent nextScreen(SplashActivity splash) {
        ShadowActivity shadow = Shadows.shadowOf(splash);
        // peek leaves the intent queued while waiting; the get on the next line then consumes it.
        TestBackend.until(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void newUserSeesTheServersSlidesAndWatchNowOffersSignIn() {
        SplashActivity splash = start(launcher());
        ViewPager pager = splash.findViewById(R.id.pager);
        // The adapter is set only once the slides have loaded, so its presence marks that load.
        TestBackend.until(() -> pager.getAdapter() != null);
        SlidersPagerAdapter slides = (SlidersPagerAdapter) pager.getAdapter();
        // Three slides, and the first slide's name must equal the first onboarding entry in the
        // server's catalogue.
        assertEquals(3, slides.getCount());
        assertEquals(server.catalogue().array("onboarding").get(0).getAsJsonObject().get("name").getAsString(),
                slides.getSlider(0).getName());

        // the install referrer was read from the store's service
        TestBackend.until(() -> app.getSharedPreferences(app.getString(R.string.setting), 0).getInt("play_referrer_status", 0) > 0);

        splash.findViewById(R.id.btn_watch_now).performClick();
        // The settle lets the dialog's fragment transaction commit; the dialog is looked up by its
        // class name as the tag.
        TestBackend.settle(300);
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(LoginDialog.class.getName()));
    }

    @Test
    public void signedInUnpaidUserIsRoutedToThePlans() throws Exception {
        TestBackend.signIn(app, "unpaid@example.com");
        Intent next = nextScreen(start(launcher()));
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void subscribedUserGoesHome() throws Exception {
        // The same sign-in as the unpaid case, plus a plan on the server's user, which changes the
        // route from the plans to home.
        TestBackend.signIn(app, "paid@example.com").setSubscriptionPlan("plan_monthly");
        Intent next = nextScreen(start(launcher()));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineSignedInUserGoesToTheDownloads() throws Exception {
        TestBackend.signIn(app, "offline@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the splash.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent next = nextScreen(start(launcher()));
        assertEquals(GoOfflineActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void accessLockFromTheSettingsOpensTheLockScreen() {
        JsonObject lock = new JsonObject();
        lock.addProperty("title", "We'll be back soon");
        lock.addProperty("body", "The service is closed for maintenance.");
        server.setSetting("access_lock", lock);

        Intent next = nextScreen(start(launcher()));
        assertEquals(AccessLockActivity.class.getName(), next.getComponent().getClassName());
        // The title reaches the lock screen through the API_LOCK_TITLE extra.
        assertEquals("We'll be back soon", next.getStringExtra("API_LOCK_TITLE"));
    }

    @Test
    public void resetLinkOpensTheResetScreen() throws Exception {
        server.users().add("forgetful@example.com", "oldsecret1", "For", "Getful");
        // The app's own client makes a synchronous forgot-password call, so the server has issued
        // a token before the link is built.
        RxApiClient.instance.getUrlHost().forgotPassword("forgetful@example.com").execute();
        String token = server.lastResetToken("forgetful@example.com");

        // The token goes at the end of the reset path in a VIEW intent, as a link opened from the
        // mail would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/reset/" + token));
        Intent next = nextScreen(start(link));
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
    }
}
