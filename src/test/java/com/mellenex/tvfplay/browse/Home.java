/*
 * Builds a home MainActivity for the browse tests, signed in either as a fresh user or as a guest,
 * and hands it over once its bottom tab bar has items. The controller is kept so rotated can
 * recreate the activity in place, and the user is kept so tests can read server state such as
 * followed channels or viewed campaigns. shown and visible search the activity's fragment manager
 * for a visible screen of a class; shown polls until one appears.
 */
package com.mellenex.tvfplay.browse;

import android.content.Intent;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.User;
import java.util.HashMap;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.rest.RxApiClient;

/** The home host for a new signed-in user, started behind the subscription check. */
final class Home {
    /**
     * After rotated, the returned Home holds the recreated activity, and the old Home still holds
     * the destroyed one.
     */
    final MainActivity activity;
    /**
     * Null for a guest host.
     */
    final User user;
    private final ActivityController<MainActivity> controller;

    private Home(ActivityController<MainActivity> controller, User user) {
        this.controller = controller;
        this.activity = controller.get();
        this.user = user;
    }

    static Home start() throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static Home start(Intent intent) throws Exception {
        // nanoTime makes each e-mail unique, so every start signs in a new account.
        return start(intent, TestBackend.signIn(RuntimeEnvironment.getApplication(), "browse" + System.nanoTime() + "@example.com"));
    }

    /** The host for a guest, signed in as the skip screen's "continue as guest" does. */
    static Home guest(Intent intent) throws Exception {
        TestBackend.newVisitor(RuntimeEnvironment.getApplication());
        // blockingFirst finishes the guest sign-in before the cookies are shared with the app.
        RxApiClient.instance.getRxUrlHost().signInAsGuest("", "SKIP_SIGNIN", new HashMap<>()).blockingFirst();
        AppUtils.setGuest(true);
        TestBackend.shareCookies(RuntimeEnvironment.getApplication());
        return start(intent, null);
    }

    private static Home start(Intent intent, User user) throws Exception {
        // Clears tab bar data held by the AppStateManager singleton, which outlives each activity,
        // before the host is built.
        AppStateManager.getInstance().setTabBarData(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Menu tabs = ((BottomNavigationView) controller.get().findViewById(ViewIds.bnvMainActivity)).getMenu();
        // The tab menu fills asynchronously; once it has items, the host is treated as ready.
        TestBackend.until(() -> tabs.size() > 0);
        return new Home(controller, user);
    }

    /** The host recreated as on a rotation, its view models kept. */
    Home rotated() {
        // recreate keeps the same controller, so controller.get() in the new Home returns the
        // recreated activity.
        controller.recreate();
        return new Home(controller, user);
    }

    /** The visible screen of that class, once it shows. */
    <T extends Fragment> T shown(Class<T> type) {
        TestBackend.until(() -> visible(type) != null);
        return visible(type);
    }

    <T extends Fragment> T visible(Class<T> type) {
        // If several visible fragments match, the last one in getFragments order is returned.
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    void tab(int index) {
        ((BottomNavigationView) activity.findViewById(ViewIds.bnvMainActivity)).setSelectedItemId(index);
        // The settle lets the tab's screen change run before the caller looks for it.
        TestBackend.settle(300);
    }
}
