/*
 * Checks Google and Facebook sign-in from the hub, and the hub's terms and privacy links, with
 * Robolectric against the stub backend. signInWith stands in for the provider's own screen: it
 * hands the hub's started intent back as an OK result, and the hub then signs in with the server
 * and opens the next screen. The tests check routing to the payment screen, the account and
 * session on the server, and the profile e-mail and login state the app keeps locally.
 */
package com.mellenex.tvfplay.account;

import static com.mellenex.tvfplay.account.Screens.start;
import static com.mellenex.tvfplay.account.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.UserConnectActivity;
import com.mellenex.tvfplay.WebViewActivity;
import com.mellenex.tvfplay.payment.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.BackendServer;
import stubs.server.User;
import utilities.AppUtils;
import utilities.UserPreferences;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        // Every test begins from the TestBackend visitor state, so neither provider finds an
        // earlier session in the app.
        TestBackend.newVisitor(app);
    }

    /** Taps the button, lets the sign-in screen it opens answer with the account it offers, and returns the next screen. */
    private Intent signInWith(int button) {
        UserConnectActivity hub = start(UserConnectActivity.class, new Intent(app, UserConnectActivity.class));
        tap(hub, button);
        // First started intent: the provider's sign-in screen launched by the tapped button.
        Intent signInScreen = Screens.next(hub);
        // The same intent is delivered back as the result data with RESULT_OK, standing in for the
        // provider screen finishing; no provider activity ever runs.
        Shadows.shadowOf(hub).receiveResult(signInScreen, Activity.RESULT_OK, signInScreen);
        // Second started intent: the screen the hub opens after it handles that result.
        return Screens.next(hub);
    }

    @Test
    public void googleSignsInAndTheSubscriptionCheckRoutesToThePlans() {
        Intent next = signInWith(R.id.btn_gmail);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        // The Google account is found by e-mail: the sign-in must have put it on the server, made
        // it the user of the app's session and saved its e-mail as the profile e-mail.
        User user = server.users().byEmail("google.tester@example.com");
        assertNotNull(user);
        assertSame(user, Screens.appSession(server).user());
        assertEquals("google.tester@example.com", UserPreferences.getInstance(app).getProfileEmail());
    }

    @Test
    public void facebookSignsInAndTheSubscriptionCheckRoutesToThePlans() {
        Intent next = signInWith(R.id.btn_facebook);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        // The Facebook account is found through the session instead, then checked by the id stored
        // on it and by the app's local logged-in state.
        User user = Screens.appSession(server).user();
        assertEquals("1000000000000001", user.facebookId());
        assertEquals("facebook.tester@example.com", UserPreferences.getInstance(app).getProfileEmail());
        assertTrue(AppUtils.isLoggedIn(app));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        UserConnectActivity hub = start(UserConnectActivity.class, new Intent(app, UserConnectActivity.class));
        TextView gdpr = hub.findViewById(R.id.txt_gdpr);
        // The GDPR text carries clickable spans; the test takes the first as terms and the second
        // as privacy, so changing their order in that text breaks it.
        ClickableSpan[] links = ((Spanned) gdpr.getText()).getSpans(0, gdpr.length(), ClickableSpan.class);
        // Calling onClick directly skips touch handling; Screens.next then reads the
        // WebViewActivity intent that each span starts.
        links[0].onClick(gdpr);
        Intent terms = Screens.next(hub);
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getStringExtra("website_url").endsWith("mobile-terms-conditions"));
        links[1].onClick(gdpr);
        assertTrue(Screens.next(hub).getStringExtra("website_url").endsWith("mobile-privacy-policy"));
    }
}
