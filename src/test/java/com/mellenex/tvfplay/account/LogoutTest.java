/*
 * Signs a user in, opens the plans screen, and signs out through the more menu and the logout
 * confirmation. It then signs back in by email. It checks that sign-out clears the server
 * session's user, the app's logged-in flag and the Facebook access token. It also checks that a
 * new session replaces the old one and that only the right password signs in again.
 */
package com.mellenex.tvfplay.account;

import static com.mellenex.tvfplay.account.Screens.banner;
import static com.mellenex.tvfplay.account.Screens.follow;
import static com.mellenex.tvfplay.account.Screens.start;
import static com.mellenex.tvfplay.account.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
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

import stubs.server.BackendServer;
import stubs.server.Session;
import stubs.server.User;
import unnamed.LogoutDialogFragment;
import unnamed.PaymentMenuDialog;
import utilities.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        TestBackend.newVisitor(app);
    }

    /**
     * Dialogs appear as DialogFragments tagged with their class name; this waits until one with
     * that tag is attached and returns its Dialog so buttons inside it can be clicked.
     */
    private static Dialog dialog(FragmentActivity screen, Class<? extends DialogFragment> type) {
        TestBackend.until(() -> screen.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(type.getName())).getDialog();
    }

    @Test
    public void signOutFromThePlansThenAWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        User user = TestBackend.signIn(app, "leaving@example.com");
        // A Facebook token is planted so the test can see sign-out clear it.
        AccessToken.setCurrentAccessToken(new AccessToken("local-facebook:1", "1"));
        PaymentActivity plans = start(PaymentActivity.class, new Intent(app, PaymentActivity.class));
        // Kept so the test can later check that this same session object loses its user and that
        // the new sign-in runs under a different one.
        Session session = Screens.appSession(server);
        assertSame(user, session.user());

        tap(plans, R.id.ivMoreBtn);
        // Sign-out takes two steps: the menu's sign-out entry opens the logout confirmation, whose
        // OK button signs out.
        dialog(plans, PaymentMenuDialog.class).findViewById(R.id.txtSignOut).performClick();
        dialog(plans, LogoutDialogFragment.class).findViewById(R.id.btn_ok).performClick();

        UserConnectActivity hub = follow(plans, UserConnectActivity.class);
        assertNull(session.user());
        assertFalse(AppUtils.isLoggedIn(app));
        assertNull(AccessToken.getCurrentAccessToken());

        tap(hub, R.id.continue_with_email_container);
        EmailActivity email = follow(hub, EmailActivity.class);
        Screens.type(email, R.id.email_edittext, "leaving@example.com");
        tap(email, R.id.btn_next);
        EnterPasswordActivity password = follow(email, EnterPasswordActivity.class);
        assertNotSame(session, Screens.appSession(server)); // the old session cookie is gone
        Screens.type(password, R.id.password_edittext_sign_in_container, "notmypass");
        tap(password, R.id.btn_sign_in_sign_in_container);
        assertEquals("The password is incorrect. Try again or reset it.", banner(password));
        // secret123 is the password the account got from TestBackend.signIn; it must go to the
        // plans with the original user back in the session.
        Screens.type(password, R.id.password_edittext_sign_in_container, "secret123");
        tap(password, R.id.btn_sign_in_sign_in_container);
        assertEquals(PaymentActivity.class.getName(), Screens.next(password).getComponent().getClassName());
        assertSame(user, Screens.appSession(server).user());
    }
}
