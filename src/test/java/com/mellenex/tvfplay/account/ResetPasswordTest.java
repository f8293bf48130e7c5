/*
 * Robolectric tests of the password reset link. A mailed token is opened as a VIEW Intent on the
 * splash, which leads to the reset screen, and that screen shows a form, success or error step in
 * pwd_reset_layer. The full test requests a reset from the password screen, sets a new password
 * through the link and signs in with it. The other tests cover a phone that has seen onboarding,
 * an unknown token and a token redeemed before the form is sent.
 */
package com.mellenex.tvfplay.account;

import static com.mellenex.tvfplay.account.Screens.follow;
import static com.mellenex.tvfplay.account.Screens.start;
import static com.mellenex.tvfplay.account.Screens.tap;
import static com.mellenex.tvfplay.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.mellenex.tvfplay.EmailActivity;
import com.mellenex.tvfplay.EnterPasswordActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.ResetPasswordActivity;
import com.mellenex.tvfplay.SplashActivity;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.UserConnectActivity;
import com.mellenex.tvfplay.payment.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import utilities.AppUtils;
import stubs.server.User;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        TestBackend.newVisitor(app);
    }

    /** The e-mailed reset link, opened from the splash as the app's link handler. */
    private ResetPasswordActivity openResetLink(String token) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/reset/" + token));
        SplashActivity splash = start(SplashActivity.class, link);
        return follow(splash, ResetPasswordActivity.class);
    }

    /**
     * Waits a fixed 300 ms, then returns whatever fragment sits in pwd_reset_layer, which may
     * still be about to be replaced, so callers check its class or poll with until.
     */
    private Fragment shown(ResetPasswordActivity reset) {
        TestBackend.settle(300);
        return reset.getSupportFragmentManager().findFragmentById(R.id.pwd_reset_layer);
    }

    @Test
    public void resetLinkSetsANewPasswordThatThenSignsIn() {
        User user = server.users().add("reset@example.com", "oldsecret1", "Re", "Set");
        EnterPasswordActivity forgot = start(EnterPasswordActivity.class, new Intent(app, EnterPasswordActivity.class)
                .putExtra("EMAIL", "reset@example.com").putExtra("FIRST_NAME", "Re").putExtra("IS_REMEMBERED", "unselected"));
        tap(forgot, R.id.forgot_password_link);
        // The forgot link answers asynchronously, so the token is read only after the server has
        // recorded one.
        TestBackend.until(() -> server.lastResetToken("reset@example.com") != null);

        ResetPasswordActivity reset = openResetLink(server.lastResetToken("reset@example.com"));
        Fragment form = shown(reset);
        assertTrue(form instanceof ResetPasswordActivity.ResetPasswordFormFragment);
        ((android.widget.EditText) form.getView().findViewById(R.id.edt_new_password)).setText("newsecret1");
        form.getView().findViewById(R.id.btn_update).performClick();
        TestBackend.until(() -> shown(reset) instanceof ResetPasswordActivity.VerificationSuccessFragment);
        // Checks the server's copy of the password directly, not only that the success step
        // appeared.
        assertTrue(user.checkPassword("newsecret1"));

        shown(reset).getView().findViewById(R.id.proceed_to_login).performClick();
        UserConnectActivity hub = follow(reset, UserConnectActivity.class);
        tap(hub, R.id.continue_with_email_container);
        EmailActivity email = follow(hub, EmailActivity.class);
        type(email, R.id.email_edittext, "reset@example.com");
        tap(email, R.id.btn_next);
        EnterPasswordActivity password = follow(email, EnterPasswordActivity.class);
        type(password, R.id.password_edittext_sign_in_container, "newsecret1");
        tap(password, R.id.btn_sign_in_sign_in_container);
        assertEquals(PaymentActivity.class.getName(), Screens.next(password).getComponent().getClassName());
        assertSame(user, Screens.appSession(server).user());
    }

    @Test
    public void resetLinkOnAPhoneThatHasSeenOnboardingShowsTheForm() {
        User user = server.users().add("seen@example.com", "oldsecret1", "Se", "En");
        // Marks onboarding as already shown in the setting preferences; the link must still reach
        // the form in that state.
        AppUtils.savePreference(app, app.getString(R.string.setting), "is_on_board_shown", true);
        // issueResetToken takes the token straight from the server, without going through the
        // app's forgot flow.
        ResetPasswordActivity reset = openResetLink(server.users().issueResetToken(user));
        assertTrue(shown(reset) instanceof ResetPasswordActivity.ResetPasswordFormFragment);
    }

    @Test
    public void badResetLinkShowsTheErrorScreen() {
        // A token the server never issued leads to the error step, and its proceed button leads
        // back to the hub.
        ResetPasswordActivity reset = openResetLink("no-such-token");
        assertTrue(shown(reset) instanceof ResetPasswordActivity.VerificationErrorFragment);
        shown(reset).getView().findViewById(R.id.proceed_to_login).performClick();
        follow(reset, UserConnectActivity.class);
    }

    @Test
    public void resetWithAnAlreadyUsedTokenShowsTheErrorScreen() {
        User user = server.users().add("twice@example.com", "oldsecret1", "Twi", "Ce");
        String token = server.users().issueResetToken(user);
        ResetPasswordActivity reset = openResetLink(token);
        Fragment form = shown(reset);
        // Redeeming the token between showing the form and submitting it makes the update fail;
        // the error step must appear and the old password must stay.
        server.users().redeemResetToken(token); // the link was used meanwhile, e.g. on another device
        ((android.widget.EditText) form.getView().findViewById(R.id.edt_new_password)).setText("newsecret1");
        form.getView().findViewById(R.id.btn_update).performClick();
        TestBackend.until(() -> shown(reset) instanceof ResetPasswordActivity.VerificationErrorFragment);
        assertFalse(user.checkPassword("newsecret1"));
    }
}
