/*
 * Robolectric tests of the guest path: skip at the hub, a confirmation screen listing shows from
 * the server catalogue, continue as a guest, pick a content language and land on the home screen.
 * Whether the hub offers skip depends on the server guest rule svod_applicable. The first test
 * sets that rule to false, and tearDown clears it.
 */
package com.mellenex.tvfplay.account;

import static com.mellenex.tvfplay.account.Screens.follow;
import static com.mellenex.tvfplay.account.Screens.hubFromTheStart;
import static com.mellenex.tvfplay.account.Screens.start;
import static com.mellenex.tvfplay.account.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonPrimitive;
import com.mellenex.tvfplay.ContentLanguageCollectionActivity;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.SplashActivity;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.UserConnectActivity;
import com.mellenex.tvfplay.ViewIds;
import com.mellenex.tvfplay.ui.activities.signin.SkipSignInConfirmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import unnamed.LoginDialog;
import utilities.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class GuestTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        TestBackend.newVisitor(app);
    }

    /**
     * Guest rules live on the shared server, so without this the false rule would carry into later
     * tests, including the one that expects skip hidden.
     */
    @After
    public void tearDown() {
        server.clearGuestRules();
    }

    @Test
    public void skipSignsInAsAGuestAndGoesHomeAfterTheLanguages() {
        server.setGuestRule("svod_applicable", new JsonPrimitive(false));
        UserConnectActivity hub = hubFromTheStart(app);
        Screens.next(hub); // the e-mail screen the dialog asked for; the person goes back to the hub
        TextView skip = hub.findViewById(R.id.txtSkipLogin);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();

        SkipSignInConfirmActivity confirm = follow(hub, SkipSignInConfirmActivity.class);
        RecyclerView shows = confirm.findViewById(ViewIds.rvGridList);
        // The show list fills in only after the catalogue answers, so the test waits for an
        // adapter before comparing the header with the catalogue's skip_signin title and counting
        // four items.
        TestBackend.until(() -> shows.getAdapter() != null);
        assertEquals(server.catalogue().object("skip_signin").get("title").getAsString(),
                ((TextView) confirm.findViewById(ViewIds.txtHeader)).getText().toString());
        assertEquals(4, shows.getAdapter().getItemCount());
        tap(confirm, ViewIds.txtContinueGuest);

        ContentLanguageCollectionActivity languages = follow(confirm, ContentLanguageCollectionActivity.class);
        // Continuing as a guest must mark both the server session and the app's own flag as guest,
        // while the logged-in check stays false.
        assertTrue(Screens.appSession(server).isGuest());
        assertTrue(AppUtils.isGuest());
        assertFalse(AppUtils.isLoggedIn(app));
        LinearLayout grid = languages.findViewById(R.id.linLanuguageRoot);
        // Language tiles are added after loading, so the test waits for at least one before
        // clicking the first ivLanguage found and then tvNext.
        TestBackend.until(() -> grid.getChildCount() > 0);
        grid.findViewById(R.id.ivLanguage).performClick();
        tap(languages, R.id.tvNext);
        follow(languages, MainActivity.class);
    }

    @Test
    public void skipIsHiddenWhenTheSubscriptionAppliesToGuests() {
        // No guest rule is set here, so the hub follows the server's default and the skip label
        // must be INVISIBLE, not GONE.
        UserConnectActivity hub = hubFromTheStart(app);
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.txtSkipLogin).getVisibility());
    }
}
