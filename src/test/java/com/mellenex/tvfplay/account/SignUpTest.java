/*
 * Drives the e-mail sign-up and e-mail verification flows through Robolectric activities against
 * the stub backend, using the Screens helpers to start, type, tap and follow each screen the app
 * opens. Each test starts from the visitor state that setUp asks TestBackend for, then checks both
 * what the screens show and what the server recorded: the created user, its verification token,
 * its validated flag and the session used by the app's last API call. Steps run in the order the
 * app opens screens, because each follow waits for the previous screen to start the next one and
 * asserts its class.
 */
package com.mellenex.tvfplay.account;

import static com.mellenex.tvfplay.account.Screens.banner;
import static com.mellenex.tvfplay.account.Screens.follow;
import static com.mellenex.tvfplay.account.Screens.hubFromTheStart;
import static com.mellenex.tvfplay.account.Screens.start;
import static com.mellenex.tvfplay.account.Screens.tap;
import static com.mellenex.tvfplay.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.mellenex.tvfplay.ContentLanguageCollectionActivity;
import com.mellenex.tvfplay.CreatePasswordActivity;
import com.mellenex.tvfplay.EmailActivity;
import com.mellenex.tvfplay.EnterNameActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.SplashActivity;
import com.mellenex.tvfplay.StartWatchingActivity;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.UserConnectActivity;
import com.mellenex.tvfplay.payment.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import stubs.server.User;
import unnamed.LoginDialog;
import unnamed.MessageDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Shared stub backend; the assertions read its users, catalogue, verification tokens and
     * sessions rather than only the screens.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each flow begins from the visitor state
        // TestBackend.newVisitor sets up, not from an earlier test's sign-in.
        TestBackend.newVisitor(app);
    }

    @Test
    public void newEmailSignsUpThroughTheFourScreensAndLandsOnThePlans() {
        // The hub is reached by the real start path, so the onboarding pager and the sign-in
        // dialog run too; follow asserts that the next started activity is EmailActivity before
        // starting it.
        EmailActivity email = follow(hubFromTheStart(app), EmailActivity.class);
        type(email, R.id.email_edittext, "newcomer@example.com");
        tap(email, R.id.btn_next);

        CreatePasswordActivity create = follow(email, CreatePasswordActivity.class);
        // The five-letter password must be refused with the signin_password_must_be banner before
        // the ten-character one moves the flow on.
        type(create, R.id.password_edittext_create_password_container, "short");
        tap(create, R.id.btn_next_create_password_container);
        assertEquals(create.getString(R.string.signin_password_must_be), banner(create));
        type(create, R.id.password_edittext_create_password_container, "newsecret1");
        tap(create, R.id.btn_next_create_password_container);

        ContentLanguageCollectionActivity languages = follow(create, ContentLanguageCollectionActivity.class);
        LinearLayout grid = languages.findViewById(R.id.linLanuguageRoot);
        // The language grid fills asynchronously from the server, so the test waits for at least
        // one row before counting tiles.
        TestBackend.until(() -> grid.getChildCount() > 0);
        // The grid holds rows of tiles, so languageCount sums the tiles in every row, and that
        // total must equal the length of the catalogue's content_languages array.
        assertEquals(server.catalogue().array("content_languages").size(), languageCount(grid));
        // findViewById returns the first ivLanguage in the grid, so the first tile is selected and
        // its id must be the first catalogue entry's id saved under "preference languages".
        grid.findViewById(R.id.ivLanguage).performClick();
        tap(languages, R.id.tvNext);
        assertEquals(server.catalogue().array("content_languages").get(0).getAsJsonObject().get("id").getAsString(),
                app.getSharedPreferences("shared preferences content fileter", 0)
                .getString("preference languages", ""));

        EnterNameActivity name = follow(languages, EnterNameActivity.class);
        type(name, R.id.first_name_edittext, "New");
        type(name, R.id.last_name_edittext, "Comer");
        tap(name, R.id.btn_next_name_container);

        StartWatchingActivity watch = follow(name, StartWatchingActivity.class);
        // By the time the name screen has moved on, the server holds the account with the typed
        // first name, an unvalidated e-mail and a pending verification token.
        User user = server.users().byEmail("newcomer@example.com");
        assertEquals("New", user.firstName());
        assertFalse(user.emailValidated());
        assertNotNull(server.lastVerificationToken("newcomer@example.com"));

        tap(watch, R.id.btn_start_watching);
        // Screens.next only waits for and reads the started intent, so the payment screen itself
        // is never run; assertSame checks that the app's latest /v2/ call ran in the new account's
        // session.
        Intent next = Screens.next(watch);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertSame(user, Screens.appSession(server).user());
    }

    /**
     * Sums the tiles across rows, e.g. rows of 3, 3 and 1 give 7; every child of the grid is cast
     * to LinearLayout.
     */
    private static int languageCount(LinearLayout grid) {
        int count = 0;
        for (int row = 0; row < grid.getChildCount(); row++) {
            count += ((LinearLayout) grid.getChildAt(row)).getChildCount();
        }
        return count;
    }

    @Test
    public void emailTakenMeanwhileShowsTheServersMessage() {
        // The account exists on the server before the name screen submits, so the sign-up made
        // from that screen meets an e-mail that is already taken.
        server.users().add("taken@example.com", "othersecret", "Other", "Person");
        // the reCAPTCHA site key as the splash saves it from the server's settings
        app.getSharedPreferences(app.getString(R.string.setting), 0).edit()
                .putString(app.getString(R.string.google_invisible_recaptcha_client_key),
                        server.catalogue().object("settings").get("google_android_recaptcha_client_key").getAsString())
                .commit();
        // Starts the name screen directly with the extras it reads for e-mail, password and
        // remember state, so the earlier screens are skipped.
        Intent intent = new Intent(app, EnterNameActivity.class)
                .putExtra("EMAIL", "taken@example.com").putExtra("PASSWORD", "newsecret1")
                .putExtra("IS_REMEMBERED", "unselected");
        EnterNameActivity name = start(EnterNameActivity.class, intent);
        // The skip link submits without a name; the banner must show the server's message word for
        // word.
        tap(name, R.id.skip_link);
        assertEquals("An account with this e-mail already exists. Sign in instead.", banner(name));
    }

    /**
     * A view intent for an e-mail verification link, with the token as the last path segment.
     */
    private Intent verificationLink(String token) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user/emailverification/" + token));
    }

    @Test
    public void verificationLinkVerifiesTheEmailThenOffersSignIn() {
        User user = server.users().add("verify@example.com", "verifypass1", "Veri", "Fy");
        String token = server.users().issueVerificationToken(user);

        // Launched by the link, the splash leads through the hub to the start-watching screen; the
        // test waits until the server marks the user as validated and the app's session belongs to
        // that user.
        SplashActivity splash = start(SplashActivity.class, verificationLink(token));
        UserConnectActivity hub = follow(splash, UserConnectActivity.class);
        StartWatchingActivity watch = follow(hub, StartWatchingActivity.class);
        TestBackend.until(user::emailValidated);
        assertSame(user, Screens.appSession(server).user());
        // After verification, the start-watching screen opens the hub again, and from there the
        // e-mail sign-in screen opens.
        UserConnectActivity signIn = follow(watch, UserConnectActivity.class);
        follow(signIn, EmailActivity.class);
    }

    @Test
    public void usedVerificationLinkShowsTheServersMessage() {
        // Starts the hub directly with the two extras that mark a tapped verification link;
        // "no-such-token" is never issued by the server.
        Intent hubIntent = new Intent(app, UserConnectActivity.class)
                .putExtra("IS_VERIFICATION_EMAIL_CLICKED", true)
                .putExtra("launch_target_activity", verificationLink("no-such-token").getDataString());
        UserConnectActivity hub = start(UserConnectActivity.class, hubIntent);
        StartWatchingActivity watch = follow(hub, StartWatchingActivity.class);
        // The server's refusal must show as a MessageDialog on the start-watching screen, and the
        // session of the last API call must have no user.
        TestBackend.until(() -> watch.getSupportFragmentManager().findFragmentByTag(MessageDialog.class.getName()) != null);
        assertNull(Screens.appSession(server).user());
    }
}
