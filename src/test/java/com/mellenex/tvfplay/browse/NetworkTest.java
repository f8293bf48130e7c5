/*
 * Checks how the app behaves when the network is lost and comes back, by swapping the active
 * network info that Robolectric's ConnectivityManager shadow reports. One test keeps the home feed
 * at its first five items while offline and sees more arrive once it is back online. The other
 * opens the profile screen offline, waits for the no-internet snackbar, then waits for it to go
 * after the network returns and the screen is paused and resumed.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.UpdateProfileActivity;

import fragments.screens.PlayFeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Losing the network and getting it back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private static void network(boolean connected) {
        // Replaces what the app's ConnectivityManager reports as the active network: a Wi-Fi
        // network that is either connected or disconnected. Code that reads the state afterwards
        // sees the change.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The text of the snackbar showing on the screen, or null. */
    private static String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when the window has no snackbar text view or that view is not on screen, so
        // a wait can tell a hidden snackbar from a shown one.
        return text != null && text.isShown() ? ((TextView) text).getText().toString() : null;
    }

    @Test
    public void offlineTheHomeFeedLoadsNoMorePagesAndBackOnlineItDoes() throws Exception {
        Home home = Home.start();
        RecyclerView list = home.shown(PlayFeedFragment.class).getView().findViewById(R.id.play_feed_list);
        // Five items is the first page, loaded while still online.
        TestBackend.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        network(false);
        // Three long scrolls with short settles give the feed several chances to ask for another
        // page; offline none may arrive, so the count stays at 5.
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, 2000);
            TestBackend.settle(200);
        }
        assertEquals(5, list.getAdapter().getItemCount());

        network(true);
        list.scrollBy(0, -300); // the next scroll asks again
        list.scrollBy(0, 2000);
        // The wait ends at 9 items, four more than the first page.
        TestBackend.until(() -> list.getAdapter().getItemCount() == 9);
    }

    @Test
    public void theProfileScreenSaysItIsOfflineUntilTheNetworkIsBack() throws Exception {
        Home.start();
        network(false);
        // Built after the network is cut, so the profile screen starts offline and must show the
        // no-internet text.
        ActivityController<UpdateProfileActivity> profile = Robolectric.buildActivity(UpdateProfileActivity.class).setup();
        String offline = profile.get().getString(R.string.global_no_internet_connection);
        TestBackend.until(() -> offline.equals(snackbar(profile.get())));

        network(true);
        // The snackbar is expected to go only after this pause and resume, now that the network is
        // back.
        profile.pause().resume();
        TestBackend.until(() -> snackbar(profile.get()) == null);
    }
}
