package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;

import fragments.screens.MyFeedFragment;
import fragments.screens.MyFeedVideosFragment;
import fragments.screens.PlayFeedFragment;
import unnamed.PlayFeedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFeedTest {

    /** The episodes My feed's Videos page lists (the empty state lists none). */
    private static int episodes(Home home) {
        MyFeedFragment feed = home.shown(MyFeedFragment.class);
        for (Fragment page : feed.getChildFragmentManager().getFragments()) {
            if (page instanceof MyFeedVideosFragment && page.getView() != null) {
                RecyclerView list = page.getView().findViewById(R.id.rv_videos_series_list);
                return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            }
        }
        return 0;
    }

    @Test
    public void followingAChannelFillsMyFeedWithItsEpisodes() throws Exception {
        Home home = Home.start();
        home.tab(1);
        TestBackend.settle(1500);
        assertEquals(0, episodes(home));

        home.tab(0);
        RecyclerView list = home.shown(PlayFeedFragment.class).getView().findViewById(R.id.play_feed_list);
        TestBackend.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        list.scrollToPosition(2);
        TestBackend.settle(200);
        ((PlayFeedAdapter.CollectionViewHolder) list.findViewHolderForAdapterPosition(2)).container.performClick();
        ChannelTest.channel(home).getView().findViewById(R.id.rl_follow_btn).performClick();
        TestBackend.until(() -> home.user.followedChannels().contains("1"));
        home.activity.onBackPressed();
        home.shown(PlayFeedFragment.class);

        home.tab(1);
        TestBackend.until(() -> episodes(home) == 4);
    }
}
