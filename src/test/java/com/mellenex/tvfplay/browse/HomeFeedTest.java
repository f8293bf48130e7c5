/*
 * Tests the home play feed: page-by-page loading, its state after rotation and back navigation,
 * and taps that open a series or the player. feed waits until the list has more than its header;
 * rows reads the adapter's items after the header by name; scrollToEnd scrolls again and again so
 * the feed asks for its next page. Request counts come from the server's request log after a mark
 * taken before the host starts.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import customobjects.responces.playfeed.PlayFeedResult;
import fragments.screens.PlayFeedFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.server.BackendServer;
import unnamed.PlayFeedAdapter;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private static RecyclerView feed(Home home) {
        RecyclerView list = home.shown(PlayFeedFragment.class).getView().findViewById(R.id.play_feed_list);
        // Item 0 is the header, so more than one item means at least one row has arrived.
        TestBackend.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** The feed's rows after its header, by name. */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        List<PlayFeedResult> items = ((PlayFeedAdapter) list.getAdapter()).items;
        // Skips index 0, the header; an adapter holding only the header gives an empty list.
        for (PlayFeedResult item : items.subList(1, items.size())) {
            names.add(item.getName());
        }
        return names;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Ten scrolls of 2000 pixels, each followed by a 100 ms settle, keep reaching the end even
        // after a new page makes the list longer.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 2000);
            TestBackend.settle(100);
        }
    }

    @Test
    public void theHomeTabShowsTheCataloguesRowsPageByPageUntilTheLast() throws Exception {
        BackendServer server = TestBackend.get();
        int before = server.requestLog().size();
        RecyclerView list = feed(Home.start());
        // Four rows per page: the first page fills rows 0 to 3 and the second fills rows 4 to 7.
        assertEquals(Arrays.asList("Second Year", "Northbound Studio", "Hostel Nights", "The Commute"), rows(list));

        scrollToEnd(list);
        TestBackend.until(() -> rows(list).size() == 8);
        assertEquals(Arrays.asList("Grandmother's Dal", "Paper Lantern Films", "Small Town Radio", "Kitchen Table"),
                rows(list).subList(4, 8));
        scrollToEnd(list);
        long feedRequests = server.requestLogSince(before).stream().filter(l -> l.contains("/home/feeds")).count();
        // After end_of_page, more scrolling must send no request, so exactly two /home/feeds
        // requests are logged.
        assertEquals("end_of_page stops the paging", 2, feedRequests);
    }

    @Test
    public void afterARotationTheFeedPagesOnWithoutRepeats() throws Exception {
        Home home = Home.start();
        feed(home);
        RecyclerView list = feed(home.rotated());
        scrollToEnd(list);
        // Waits for at least eight rows, then settles so a late duplicate page would show up
        // before the test asserts eight distinct names.
        TestBackend.until(() -> rows(list).size() >= 8);
        TestBackend.settle(300);
        assertEquals(8, rows(list).size());
        assertEquals(8, new java.util.HashSet<>(rows(list)).size());
    }

    @Test
    public void aPosterOpensItsSeriesAndTheVideoTileReachesTheHostWithThePlayerRoute() throws Exception {
        Home home = Home.start();
        RecyclerView list = feed(home);
        // Scrolling first makes sure the view holder for position 3 is bound, because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        list.scrollToPosition(3);
        TestBackend.settle(200);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        SeasonLandingFragment landing = home.shown(SeasonLandingFragment.class);
        assertEquals("101", landing.getArguments().getString("series_id"));

        home.activity.onBackPressed();
        // Back navigation returns to the feed, which must not repeat rows.
        RecyclerView again = feed(home);
        assertEquals("the feed comes back without repeats", new java.util.HashSet<>(rows(again)).size(), rows(again).size());
        again.scrollToPosition(0);
        TestBackend.settle(200);
        again.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestBackend.until(() -> home.activity.getTargetFragmentRoute() != null);
        // Position 1, the first row, is the video tile; tapping it sets a route on the host with
        // target_fragment 1 and episode_id 10121.
        assertEquals(1, home.activity.getTargetFragmentRoute().getInt("target_fragment"));
        assertEquals("10121", home.activity.getTargetFragmentRoute().getString("episode_id"));
    }
}
