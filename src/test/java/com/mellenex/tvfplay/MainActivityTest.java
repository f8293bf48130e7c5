package com.mellenex.tvfplay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.mellenex.tvfplay.ui.activities.pairing.PairingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import utilities.AppStateManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsTheServersTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signIn(app, "home@example.com");
        AppStateManager.getInstance().setTabBarData(null);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu tabs = ((BottomNavigationView) home.findViewById(ViewIds.bnvMainActivity)).getMenu();
        JsonArray expected = TestBackend.get().catalogue().array("tabs");
        TestBackend.until(() -> tabs.size() == expected.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getAsJsonObject().get("name").getAsString(), tabs.getItem(i).getTitle().toString());
        }
    }

    @Test
    public void theTvLinkOpensWatchOnTv() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "tv@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/device");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(PairingActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
