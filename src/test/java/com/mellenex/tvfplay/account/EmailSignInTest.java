/*
 * Robolectric tests that walk the app's email sign-in screens against the in-process backend
 * server. The hub leads to the email screen, and a known address leads to the password screen. A
 * correct password ends on the payment screen, with the server session, the stored profile email
 * and the logged-in flag all tied to the user. Screens helpers do the typing and tapping and fetch
 * each next screen.
 */
package com.mellenex.tvfplay.account;

import static com.mellenex.tvfplay.account.Screens.banner;
import static com.mellenex.tvfplay.account.Screens.follow;
import static com.mellenex.tvfplay.account.Screens.start;
import static com.mellenex.tvfplay.account.Screens.tap;
import static com.mellenex.tvfplay.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import com.mellenex.tvfplay.EmailActivity;
import com.mellenex.tvfplay.EnterPasswordActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.UserConnectActivity;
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

@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {
    private BackendServer server;
    private Application app;

    /**
     * Runs before every test so each one starts as a new visitor on the shared server, not in
     * whatever sign-in state an earlier test left.
     */
    @Before
    public void setUp() {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        TestBackend.newVisitor(app);
    }

    /**
     * Reaches the email screen the way a person would, by tapping the hub's continue-with-email
     * row, so each test also covers that the hub leads to EmailActivity.
     */
    private EmailActivity emailScreen() {
        UserConnectActivity hub = start(UserConnectActivity.class, new Intent(app, UserConnectActivity.class));
        tap(hub, R.id.continue_with_email_container);
        return follow(hub, EmailActivity.class);
    }

    @Test
    public void knownEmailSignsInWithItsPasswordAfterAWrongOne() {
        User user = server.users().add("known@example.com", "rightpass1", "Known", "Viewer");
        EmailActivity email = emailScreen();
        type(email, R.id.email_edittext, "known@example.com");
        tap(email, R.id.btn_next);

        EnterPasswordActivity password = follow(email, EnterPasswordActivity.class);
        assertEquals("known@example.com", password.getIntent().getStringExtra("EMAIL"));
        assertEquals("Known", password.getIntent().getStringExtra("FIRST_NAME"));

        type(password, R.id.password_edittext_sign_in_container, "wrongpass1");
        tap(password, R.id.btn_sign_in_sign_in_container);
        assertEquals("The password is incorrect. Try again or reset it.", banner(password));
        // The wrong password must leave the server session without a user; the same password
        // screen is then reused for the right one.
        assertNull(Screens.appSession(server).user());

        type(password, R.id.password_edittext_sign_in_container, "rightpass1");
        tap(password, R.id.btn_sign_in_sign_in_container);
        Intent next = Screens.next(password);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertSame(user, Screens.appSession(server).user());
        assertEquals("known@example.com", utilities.UserPreferences.getInstance(app).getProfileEmail());
        assertEquals(true, AppUtils.isLoggedIn(app));
    }

    @Test
    public void emptyOrMalformedEmailSendsNothing() {
        EmailActivity email = emailScreen();
        // The log size is taken first so that requestLogSince(before) returns only the lines this
        // test causes.
        int before = server.requestLog().size();
        // Both blank (spaces only) and malformed input are tried; the banner checked below is the
        // one left after the second tap, and neither tap may start a screen or call the
        // availability endpoint.
        type(email, R.id.email_edittext, "   ");
        tap(email, R.id.btn_next);
        type(email, R.id.email_edittext, "not-an-email");
        tap(email, R.id.btn_next);
        assertEquals(email.getString(R.string.signin_enter_valid_email), banner(email));
        TestBackend.settle(300);
        assertNull(Shadows.shadowOf(email).peekNextStartedActivity());
        assertEquals(0, server.requestLogSince(before).stream()
                .filter(line -> line.contains("email/availability")).count());
    }

    @Test
    public void forgotPasswordOnThePasswordScreenMailsAResetLink() {
        server.users().add("forgot@example.com", "rightpass1", "Forgot", "Viewer");
        Intent intent = new Intent(app, EnterPasswordActivity.class)
                .putExtra("EMAIL", "forgot@example.com").putExtra("FIRST_NAME", "Forgot")
                .putExtra("IS_REMEMBERED", "unselected");
        EnterPasswordActivity password = start(EnterPasswordActivity.class, intent);
        tap(password, R.id.forgot_password_link);
        assertEquals("We've sent a link to reset your password to forgot@example.com.", banner(password));
        // The server records the reset token it mailed, so a non-null token shows the request
        // reached it, not just that the banner appeared.
        assertNotNull(server.lastResetToken("forgot@example.com"));
    }
}
