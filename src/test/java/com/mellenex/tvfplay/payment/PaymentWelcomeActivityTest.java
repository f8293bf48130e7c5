/*
 * Checks that the payment welcome screen loads the welcome URL it is given into its web view, and
 * that its continue button starts the plans screen with that same URL passed on. Each run signs in
 * a fresh user, and the URL is built from the backend's origin so the assertions can compare exact
 * strings.
 */
package com.mellenex.tvfplay.payment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.mellenex.tvfplay.PaymentWelcomeActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PaymentWelcomeActivityTest {

    @Test
    public void welcomePageContinuesToThePlans() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The nanosecond suffix gives each run its own email, so no user state from an earlier run
        // carries over.
        TestBackend.signIn(app, "welcome" + System.nanoTime() + "@example.com");
        String welcomeUrl = TestBackend.get().origin() + "/svod/welcome";
        // as Splash opens it for an unpaid user when the server names a welcome page
        Intent intent = new Intent(app, PaymentWelcomeActivity.class)
                .putExtra("welcomeURL", welcomeUrl).putExtra("sourcePage", "DIRECT");
        PaymentWelcomeActivity welcome = Robolectric.buildActivity(PaymentWelcomeActivity.class, intent).setup().get();
        WebView page = welcome.findViewById(R.id.webViewWelcomeActivity);
        assertEquals(welcomeUrl, Shadows.shadowOf(page).getLastLoadedUrl());

        welcome.findViewById(R.id.btnContinuePayment).performClick();
        // The click does not launch a screen; Robolectric records the intent, and this call reads
        // it back for checking.
        Intent plans = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals(welcomeUrl, plans.getStringExtra("welcomeURL"));
    }
}
