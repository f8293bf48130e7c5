/*
 * Robolectric tests of the login popup that a gated action opens, started here as for adding a
 * season to the watchlist. The popup swaps its email, password and create-password steps as
 * fragments in fragmentFrame. shown waits for the expected step, and banner waits for a step's
 * notification text. The tests cover email sign-in that finishes the popup, a guest sign-up routed
 * through languages and name to the plans, and Google sign-in given a faked result. They also
 * cover skip, and removing the password step while a reset mail is pending.
 */
package com.mellenex.tvfplay.account;

import static com.mellenex.tvfplay.account.Screens.follow;
import static com.mellenex.tvfplay.account.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellenex.tvfplay.ContentLanguageCollectionActivity;
import com.mellenex.tvfplay.EnterNameActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.StartWatchingActivity;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;
import com.mellenex.tvfplay.payment.PaymentActivity;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.BackendServer;
import stubs.server.User;
import unnamed.CreatePasswordFragment;
import unnamed.EmailFragment;
import unnamed.EnterPasswordFragment;
import utilities.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginPopupTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        TestBackend.newVisitor(app);
    }

    /** The popup as a gated action opens it (adding a season to the watchlist). */
    private LoginPopupActivity popup() {
        return start(LoginPopupActivity.class, LoginPopupActivity.Companion.createIntent(app, "SERIES_LANDING_PAGE", "WATCHLIST"));
    }

    /**
     * Fragment swaps and server answers land later, so this polls until fragmentFrame holds the
     * wanted class and only then casts; a single lookup could still return the previous step.
     */
    private static <T extends Fragment> T shown(LoginPopupActivity popup, Class<T> type) {
        TestBackend.until(() -> type.isInstance(popup.getSupportFragmentManager().findFragmentById(R.id.fragmentFrame)));
        return type.cast(popup.getSupportFragmentManager().findFragmentById(R.id.fragmentFrame));
    }

    /**
     * Waits until the step's notificationMessage view has any text, so an empty banner never
     * passes, then returns it as a String.
     */
    private static String banner(Fragment step) {
        TextView banner = step.requireView().findViewById(ViewIds.notificationMessage);
        TestBackend.until(() -> banner.getText().length() > 0);
        return banner.getText().toString();
    }

    @Test
    public void subscriberSignsInWithEmailAndTheActionGoesOn() {
        User user = server.users().add("popup@example.com", "popuppass1", "Pop", "Up");
        // The plan makes this user a subscriber, and this test expects the popup to finish with a
        // result rather than go on to the plans as in the sign-up and Google tests.
        user.setSubscriptionPlan("plan_monthly");
        LoginPopupActivity popup = popup();
        assertEquals(popup.getString(R.string.hello_there) + "\n" + popup.getString(R.string.season_add_to_watchlist_message),
                ((TextView) popup.findViewById(R.id.txtHelloThere)).getText().toString());

        popup.findViewById(R.id.btnEmail).performClick();
        EmailFragment email = shown(popup, EmailFragment.class);
        ((EditText) email.requireView().findViewById(ViewIds.edtEmail)).setText("popup@example.com");
        email.requireView().findViewById(ViewIds.btnNext).performClick();

        EnterPasswordFragment password = shown(popup, EnterPasswordFragment.class);
        EditText field = password.requireView().findViewById(ViewIds.edtPassword);
        field.setText("wrongpass1");
        password.requireView().findViewById(ViewIds.btnSignInContainer).performClick();
        assertEquals("The password is incorrect. Try again or reset it.", banner(password));

        field.setText("popuppass1");
        password.requireView().findViewById(ViewIds.btnSignInContainer).performClick();
        ShadowActivity shadow = Shadows.shadowOf(popup);
        // Sign-in completes asynchronously, so the result code, STATUS extra and session are read
        // only once the popup is finishing.
        TestBackend.until(popup::isFinishing);
        assertEquals(11228, shadow.getResultCode());
        assertEquals("success", shadow.getResultIntent().getStringExtra("STATUS"));
        assertSame(user, Screens.appSession(server).user());
    }

    @Test
    public void guestSignsUpFromThePopupAndTheSubscriptionCheckRoutesToThePlans() {
        AppUtils.setGuest(true); // the popup serves guests' gated actions
        // The recaptcha client key is copied from the catalogue's settings into the app's setting
        // preferences with commit, which writes synchronously, so the key is stored before the
        // popup starts.
        app.getSharedPreferences(app.getString(R.string.setting), 0).edit()
                .putString(app.getString(R.string.google_invisible_recaptcha_client_key),
                        server.catalogue().object("settings").get("google_android_recaptcha_client_key").getAsString())
                .commit();
        LoginPopupActivity popup = popup();
        popup.findViewById(R.id.btnEmail).performClick();
        EmailFragment email = shown(popup, EmailFragment.class);
        ((EditText) email.requireView().findViewById(ViewIds.edtEmail)).setText("popup.new@example.com");
        email.requireView().findViewById(ViewIds.btnNext).performClick();

        // An address the server does not know leads to the create-password step instead of the
        // password step.
        CreatePasswordFragment create = shown(popup, CreatePasswordFragment.class);
        ((EditText) create.requireView().findViewById(ViewIds.edtPassword)).setText("popupnew1");
        create.requireView().findViewById(ViewIds.btnNext).performClick();

        ContentLanguageCollectionActivity languages = follow(popup, ContentLanguageCollectionActivity.class);
        // The language screen gets from_activity set to 11228, the same code the popup returns
        // after an email sign-in.
        assertEquals(11228, languages.getIntent().getIntExtra("from_activity", 0));
        LinearLayout grid = languages.findViewById(R.id.linLanuguageRoot);
        TestBackend.until(() -> grid.getChildCount() > 0);
        grid.findViewById(R.id.ivLanguage).performClick();
        languages.findViewById(R.id.tvNext).performClick();

        EnterNameActivity name = follow(languages, EnterNameActivity.class);
        Screens.type(name, R.id.first_name_edittext, "Popup");
        Screens.type(name, R.id.last_name_edittext, "New");
        Screens.tap(name, R.id.btn_next_name_container);
        StartWatchingActivity watch = follow(name, StartWatchingActivity.class);
        // Looked up after sign-up so byEmail finds the account the flow created, letting the last
        // check compare the session's user with that same object.
        User user = server.users().byEmail("popup.new@example.com");
        Screens.tap(watch, R.id.btn_start_watching);
        assertEquals(PaymentActivity.class.getName(), Screens.next(watch).getComponent().getClassName());
        assertSame(user, Screens.appSession(server).user());
    }

    @Test
    public void googleFromThePopupSignsInAndTheSubscriptionCheckRoutesToThePlans() {
        // The shared server may already hold this account from another test, so it is added only
        // when missing, with a null password.
        if (server.users().byEmail("google.tester@example.com") == null) {
            server.users().add("google.tester@example.com", null, "Google", "Tester");
        }
        LoginPopupActivity popup = popup();
        popup.findViewById(R.id.btnGamil).performClick();
        Intent signInScreen = Screens.next(popup);
        // The Google sign-in screen is never run; its own Intent is fed back as an OK result, and
        // the popup must then start the plans screen.
        Shadows.shadowOf(popup).receiveResult(signInScreen, Activity.RESULT_OK, signInScreen);
        Intent next = Screens.next(popup);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertSame(server.users().byEmail("google.tester@example.com"), Screens.appSession(server).user());
    }

    @Test
    public void skipClosesThePopup() {
        LoginPopupActivity popup = popup();
        popup.findViewById(R.id.txtSkipLogin).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(popup).getResultCode());
    }

    @Test
    public void leavingThePasswordStepWhileTheResetMailIsOnItsWayKeepsTheAppUp() {
        // Same guard as the Google test, so the account is created only once if the server keeps
        // it between tests.
        if (server.users().byEmail("reset.pending@example.com") == null) {
            server.users().add("reset.pending@example.com", "popuppass1", "Lea", "Ving");
        }
        LoginPopupActivity popup = popup();
        popup.findViewById(R.id.btnEmail).performClick();
        EmailFragment email = shown(popup, EmailFragment.class);
        ((EditText) email.requireView().findViewById(ViewIds.edtEmail)).setText("reset.pending@example.com");
        email.requireView().findViewById(ViewIds.btnNext).performClick();
        EnterPasswordFragment password = shown(popup, EnterPasswordFragment.class);
        password.requireView().findViewById(ViewIds.txtForgotPassword).performClick();
        // the step goes away (as back removes it) before the server's answer arrives
        popup.getSupportFragmentManager().beginTransaction().remove(password).commitNow();
        // The test has no assertion; it passes if waiting for the token and a further second of
        // work after the removal raise nothing.
        TestBackend.until(() -> server.lastResetToken("reset.pending@example.com") != null);
        TestBackend.settle(1000);
    }
}
