/*
 * Robolectric tests of MainActivity, the signed-in host: its bottom bar must show the server's
 * catalogue tabs, switch screens per tab, and route deep links given in the launch_target_activity
 * extra to the series landing, the player or the pairing screen, even across a recreate. The home
 * helper signs in a fresh user, clears the app-wide tab data and waits until tabs appear. The
 * front helper settles the looper and returns the last visible fragment, which the tests check by
 * type.
 */
package com.mellenex.tvfplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.mellenex.tvfplay.ui.activities.pairing.PairingActivity;
import com.mellenex.tvfplay.ui.fragments.player.VideoPlayerFragment;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import fragments.screens.MyFeedFragment;
import fragments.screens.PlayFeedFragment;
import fragments.screens.SearchFragment;
import utilities.AppStateManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsTheServersTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, "home@example.com");
        // Clears the tab bar held in the app-wide state so the check below is against tabs loaded
        // in this test.
        AppStateManager.getInstance().setTabBarData(null);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu tabs = ((BottomNavigationView) home.findViewById(ViewIds.bnvMainActivity)).getMenu();
        JsonArray expected = TestBackend.get().catalogue().array("tabs");
        // Waits, up to 20 s of real time, until the menu has as many items as the catalogue's tabs
        // array; the titles are then compared in order by index.
        TestBackend.until(() -> tabs.size() == expected.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getAsJsonObject().get("name").getAsString(), tabs.getItem(i).getTitle().toString());
        }
    }

    @Test
    public void aLinkStillOpensWhenTheHostIsRotatedBeforeTheTabsArrive() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "rotate@example.com");
        AppStateManager.getInstance().setTabBarData(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/category/1/series/101");
        ActivityController<MainActivity> controller;
        // While this monitor is held, the setup and the recreate both run before the server can
        // answer, so the recreated host gets the link with the tab bar still pending.
        synchronized (TestBackend.get().sessions()) { // the server answers once the host is rotated
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            controller.recreate();
        }
        Menu tabs = ((BottomNavigationView) controller.get().findViewById(ViewIds.bnvMainActivity)).getMenu();
        // Leaving the block lets the tabs arrive; the landing must then show from the link the
        // recreated host kept.
        TestBackend.until(() -> tabs.size() > 0);
        assertTrue(front(controller.get()) instanceof SeasonLandingFragment);
    }

    /** The host, signed in, behind the subscription check, with the server's tab bar shown. */
    private static MainActivity home(Intent intent) throws Exception {
        // nanoTime keeps each e-mail new, since every test adds its user to the same shared
        // server.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "host" + System.nanoTime() + "@example.com");
        AppStateManager.getInstance().setTabBarData(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Menu tabs = ((BottomNavigationView) home.findViewById(ViewIds.bnvMainActivity)).getMenu();
        TestBackend.until(() -> tabs.size() > 0);
        return home;
    }

    private static Fragment front(MainActivity home) {
        // The 300 ms settle lets pending fragment transactions commit before visibility is read.
        TestBackend.settle(300);
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown.add(f);
            }
        }
        // Null when nothing is visible, so the callers' instanceof checks fail; otherwise the
        // later fragment in the manager's list.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void eachTabShowsItsScreen() throws Exception {
        MainActivity home = home(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        BottomNavigationView bar = home.findViewById(ViewIds.bnvMainActivity);
        assertTrue(front(home) instanceof PlayFeedFragment);
        // The item ids 0, 1 and 2 select the tabs; each selection is followed by front's settle
        // before the check.
        bar.setSelectedItemId(1);
        assertTrue(front(home) instanceof MyFeedFragment);
        bar.setSelectedItemId(2);
        assertTrue(front(home) instanceof SearchFragment);
        bar.setSelectedItemId(0);
        assertTrue(front(home) instanceof PlayFeedFragment);
    }

    @Test
    public void aSeriesLinkOpensItsLandingAndBackReturnsHome() throws Exception {
        MainActivity home = home(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/category/1/series/101"));
        assertTrue(front(home) instanceof SeasonLandingFragment);
        // Back from the landing must return to the play feed, not close the host.
        home.onBackPressed();
        assertTrue(front(home) instanceof PlayFeedFragment);
    }

    @Test
    public void anEpisodeLinkOpensThePlayerWithThatEpisode() throws Exception {
        MainActivity home = home(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/episode/1/101/1011/10111"));
        // The link's segments are category 1, series 101, season 1011 and episode 10111; the wait
        // ends only when the player is in front and its title has loaded.
        TestBackend.until(() -> front(home) instanceof VideoPlayerFragment && front(home).getView()
                .<TextView>findViewById(R.id.tvPlayerEpisodeTitle).getText().toString().equals("Move-in Day"));
        assertEquals("10111", home.getTargetFragmentRoute().getString("episode_id"));
        TestBackend.settle(1000); // the player's up next and heartbeat answers arrive within this test
    }

    @Test
    public void theTvLinkOpensWatchOnTv() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "tv@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/device");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The list's text is the failure message, showing every screen that did start.
        java.util.List<String> started = new java.util.ArrayList<>(); // the in-app campaign may come first
        for (Intent next; (next = Shadows.shadowOf(home).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(PairingActivity.class.getName()));
    }
}
