/*
 * Drives the home screen under Robolectric to check the My feed tab. One test follows two channels
 * from the Play feed and waits for their episodes to page into My feed's Videos list. The other
 * seeds a followed channel and fires the same refresh event twice, then checks that the shows page
 * keeps its count. My feed's pages are child fragments that may exist before they have views, so
 * lookups skip viewless pages and waits on app state go through TestBackend.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.utils.RxEventBus;

import fragments.screens.MyFeedFragment;
import fragments.screens.MyFeedFragment2;
import fragments.screens.MyFeedVideosFragment;
import fragments.screens.PlayFeedFragment;
import unnamed.PlayFeedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFeedTest {

    /** My feed's Videos list, once its page has a view. */
    private static RecyclerView videos(Home home) {
        // Looks among My feed's child fragments, so My feed must be shown first. A page with no
        // view yet is skipped, and then null comes back, which episodes reads as zero rows.
        MyFeedFragment feed = home.shown(MyFeedFragment.class);
        for (Fragment page : feed.getChildFragmentManager().getFragments()) {
            if (page instanceof MyFeedVideosFragment && page.getView() != null) {
                return page.getView().findViewById(R.id.rv_videos_series_list);
            }
        }
        return null;
    }

    /** The rows My feed's Videos page lists (the empty state lists none). */
    private static int episodes(Home home) {
        RecyclerView list = videos(home);
        // A list that is not found yet, or has no adapter yet, reads as 0, the same as the empty
        // state, so waits compare against a number instead of failing on null.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void followingChannelsFromAnEmptyFeedFillsMyFeedPageByPage() throws Exception {
        Home home = Home.start();
        // Tab 1 is My feed; with nothing followed, the Videos page must list no rows once the 1500
        // ms settle is over.
        home.tab(1);
        TestBackend.settle(1500);
        assertEquals(0, episodes(home));

        home.tab(0);
        // each channel's collection tile: channel 1 on the feed's first page, channel 2 on its second
        for (int tile : new int[] {2, 6}) {
            RecyclerView list = home.shown(PlayFeedFragment.class).getView().findViewById(R.id.play_feed_list);
            // Scrolls 500 px per pass until the tile's holder is bound as a collection row;
            // position 6 only exists after scrolling has brought in the feed's second page.
            TestBackend.until(() -> {
                list.scrollBy(0, 500);
                return list.findViewHolderForAdapterPosition(tile) instanceof PlayFeedAdapter.CollectionViewHolder;
            });
            ((PlayFeedAdapter.CollectionViewHolder) list.findViewHolderForAdapterPosition(tile)).container.performClick();
            View follow = ChannelTest.channel(home).getView().findViewById(R.id.rl_follow_btn);
            follow.performClick();
            // The expected count follows the tile: tile 2 gives one followed channel and tile 6
            // gives two.
            TestBackend.until(() -> home.user.followedChannels().size() == (tile == 2 ? 1 : 2));
            // the app has taken the reply (and told My feed) once the button goes
            TestBackend.until(() -> follow.getVisibility() == View.GONE);
            // Goes back to the Play feed; shown is called to wait for it, so the next pass can
            // read its list again.
            home.activity.onBackPressed();
            home.shown(PlayFeedFragment.class);
        }

        home.tab(1);
        // The first page alone gives five adapter items before any scroll.
        TestBackend.until(() -> episodes(home) == 5);
        // seven episodes: the first page's four and the row that asks for more, then the second page
        TestBackend.until(() -> {
            // Each pass scrolls 2000 px toward the end of the list; the wait ends at 7 items, two
            // more than the first page's five.
            videos(home).scrollBy(0, 2000);
            return episodes(home) == 7;
        });
    }

    @Test
    public void aRefreshAfterAnEmptyFirstPageShowsMyFeedsShowsOnce() throws Exception {
        Home home = Home.start();
        home.tab(1);
        ViewPager pager = home.shown(MyFeedFragment.class).getView().findViewById(R.id.my_feed_view_pager);
        // The pager needs its adapter with both pages before page 1, the shows page, can be
        // selected.
        TestBackend.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        MyFeedFragment2[] shows = new MyFeedFragment2[1];
        // Scans again on each pass, because the shows page and its view appear only after the
        // pager moves; the one-slot array lets the lambda hand the page out. The wait ends only
        // when the no-feed layout shows, which is the empty first page.
        TestBackend.until(() -> {
            for (Fragment page : home.visible(MyFeedFragment.class).getChildFragmentManager().getFragments()) {
                if (page instanceof MyFeedFragment2 && page.getView() != null) {
                    shows[0] = (MyFeedFragment2) page;
                }
            }
            return shows[0] != null && shows[0].getView().findViewById(R.id.rl_no_feed_layout).getVisibility() == View.VISIBLE;
        });
        RecyclerView list = shows[0].getView().findViewById(R.id.rv_videos_series_list);

        // channel 1's two series, then a login result's refresh, twice
        synchronized (home.user.followedChannels()) {
            home.user.followedChannels().add("1");
        }
        // A RefreshStackPages(true) on the event bus reloads the page; after it, the list must
        // hold 2 rows and be visible.
        RxEventBus.instance.publish(new RefreshStackPages(true));
        TestBackend.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A second identical refresh must leave the count at 2; the 1000 ms settle gives any extra
        // load time to land before the check.
        RxEventBus.instance.publish(new RefreshStackPages(true));
        TestBackend.settle(1000);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
