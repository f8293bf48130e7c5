/*
 * Covers the Saved tab, opened as tab 4, and the lists it holds: watchlist, following, continue
 * watching and liked episodes. Each test changes the test user's state, either through the app's
 * screens or by editing the user's collections under their own locks, then opens Saved and waits
 * for the page's rows. The page and find helpers search child fragments for a page that has a
 * view. Menus and confirmations are dialog fragments found by their class name as tag, and their
 * buttons are clicked on the dialog's own view.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.mellenex.tvfplay.EpisodeScreens;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ui.fragments.player.VideoPlayerFragment;

import fragments.screens.ChannelDetailsFragment;
import fragments.screens.FollowingFragment;
import fragments.screens.MyFeedFragment;
import fragments.screens.MyFeedVideosFragment;
import fragments.screens.SavedMainFragments;
import fragments.screens.WatchlistEpisodeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ContinueWatchEpisodeListFragment;
import unnamed.EpisodeMenuSheet;
import unnamed.RemoveWatchlistDialogFragment;
import unnamed.MoreOptionsDialogFragment;
import unnamed.RemoveWatchlistDialog;
import unnamed.UnfollowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedTest {

    /** The Saved tab's page of that class. */
    private static <T extends Fragment> T page(Home home, Class<T> type) {
        // Waits until the Saved container holds a page of that type with a view, then looks it up
        // again; tests call this again after changes instead of keeping an old page.
        SavedMainFragments saved = home.shown(SavedMainFragments.class);
        TestBackend.until(() -> find(saved, type) != null);
        return find(saved, type);
    }

    private static <T extends Fragment> T find(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            // Returns the first child of that type that has a view; children without a view are
            // passed over, and null comes back when none fits.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.serie_episode_list);
    }

    private static int rows(Fragment page) {
        RecyclerView list = list(page);
        // A hidden list counts as zero rows even if its adapter still holds items, so an empty
        // state reads as 0.
        return list.getVisibility() != View.VISIBLE || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The page shows its empty state (its view may be a fresh one after a reload). */
    private static boolean empty(Fragment page) {
        // Reads the page's current view on every call, so the check still works after the view is
        // remade.
        return page.getView() != null && page.getView().findViewById(R.id.linEmptyHead).getVisibility() == View.VISIBLE;
    }

    private static DialogFragment dialog(Fragment owner, Class<?> type) {
        // Dialogs are looked up in the owner's parent fragment manager under their class name; the
        // wait covers the dialog being added after the click.
        TestBackend.until(() -> owner.getParentFragmentManager().findFragmentByTag(type.getName()) != null);
        return (DialogFragment) owner.getParentFragmentManager().findFragmentByTag(type.getName());
    }

    private static void follow(Home home, String channel) {
        // Adds the channel id while holding the followed set's lock.
        synchronized (home.user.followedChannels()) {
            home.user.followedChannels().add(channel);
        }
    }

    @Test
    public void anEpisodeAddedFromItsRowShowsInTheWatchlistAndGoesOnRemove() throws Exception {
        Home home = Home.start();
        follow(home, "1");
        home.tab(1);
        MyFeedFragment feed = home.shown(MyFeedFragment.class);
        // Uses the two-argument rows, which ignores the list's visibility, and finds the Videos
        // page again on each pass.
        TestBackend.until(() -> find(feed, MyFeedVideosFragment.class) != null && rows(find(feed, MyFeedVideosFragment.class), R.id.rv_videos_series_list) > 0);
        MyFeedVideosFragment videos = find(feed, MyFeedVideosFragment.class);
        RecyclerView episodes = videos.getView().findViewById(R.id.rv_videos_series_list);
        // Opens the first episode's more menu, then taps that menu's add-to-watchlist entry.
        episodes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_episode_more).performClick();
        dialog(videos, MoreOptionsDialogFragment.class).getDialog().findViewById(R.id.txt_add_to_watchlist).performClick();
        TestBackend.until(() -> home.user.watchlist().size() == 1);

        home.tab(4);
        WatchlistEpisodeFragment watchlist = page(home, WatchlistEpisodeFragment.class);
        TestBackend.until(() -> rows(watchlist) == 1);

        TestBackend.settle(600);
        list(watchlist).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_episode_more).performClick();
        // On the watchlist page the sheet's same add-to-watchlist entry leads to a
        // RemoveWatchlistDialog, whose OK empties the watchlist.
        dialog(watchlist, EpisodeMenuSheet.class).getDialog().findViewById(R.id.txt_add_to_watchlist).performClick();
        dialog(watchlist, RemoveWatchlistDialog.class).getDialog().findViewById(R.id.btn_ok).performClick();
        TestBackend.until(() -> home.user.watchlist().isEmpty());
        // Fetches the page again on each pass, because the page seen before the removal may have
        // been replaced.
        TestBackend.until(() -> empty(page(home, WatchlistEpisodeFragment.class)));
        assertEquals(0, rows(page(home, WatchlistEpisodeFragment.class)));
    }

    @Test
    public void aSeriesOnTheWatchlistShowsNoMoreButton() throws Exception {
        Home home = Home.start();
        synchronized (home.user.watchlist()) {
            // A series entry, not an episode; its row's more button must be INVISIBLE, so the
            // check fails if it is merely gone.
            home.user.watchlist().add("series:101");
        }
        home.tab(4);
        TestBackend.until(() -> rows(page(home, WatchlistEpisodeFragment.class)) == 1);
        TestBackend.settle(600);
        View row = list(page(home, WatchlistEpisodeFragment.class)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_episode_more).getVisibility());
    }

    private static int rows(Fragment page, int listId) {
        // Unlike rows(Fragment), this takes the list id and counts adapter items whatever the
        // list's visibility.
        RecyclerView list = page.getView().findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void aFollowedChannelShowsInFollowingAndCanBeUnfollowed() throws Exception {
        Home home = Home.start();
        follow(home, "1");
        home.tab(4);
        FollowingFragment following = page(home, FollowingFragment.class);
        TestBackend.until(() -> rows(following) == 1);

        // Tapping the channel row opens its details; the following container shows while the
        // channel is followed.
        list(following).findViewHolderForAdapterPosition(0).itemView.performClick();
        View channel = home.shown(ChannelDetailsFragment.class).getView();
        TestBackend.until(() -> channel.findViewById(R.id.flFollowingContainer).getVisibility() == View.VISIBLE);
        channel.findViewById(R.id.flFollowingContainer).performClick();
        TestBackend.settle(300);
        // The unfollow confirmation is in the details fragment's child manager, not where dialog()
        // looks, so it is read there directly after a 300 ms settle.
        DialogFragment confirm = (DialogFragment) home.visible(ChannelDetailsFragment.class).getChildFragmentManager()
                .findFragmentByTag(UnfollowDialog.class.getName());
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();
        TestBackend.until(() -> !home.user.followedChannels().contains("1"));
        // The follow button showing again marks the unfollow as applied on screen.
        TestBackend.until(() -> channel.findViewById(R.id.rl_follow_btn).getVisibility() == View.VISIBLE);

        // Going back, then to tab 0 and back to tab 4, makes Saved load again; the following page
        // must now show its empty state.
        home.activity.onBackPressed();
        home.tab(0);
        home.tab(4);
        TestBackend.until(() -> empty(page(home, FollowingFragment.class)));
        assertEquals(0, rows(page(home, FollowingFragment.class)));
    }

    @Test
    public void aPartlyWatchedEpisodeResumesFromContinueWatchingAndItsMenuChangesTheWatchlist() throws Exception {
        Home home = Home.start();
        synchronized (home.user.watchedPositions()) {
            // A saved position of 300 for episode 10111 gives Continue watching one row.
            home.user.watchedPositions().put("10111", 300L);
        }
        home.tab(4);
        TestBackend.until(() -> rows(page(home, ContinueWatchEpisodeListFragment.class)) == 1);
        TestBackend.settle(600);
        ContinueWatchEpisodeListFragment row = page(home, ContinueWatchEpisodeListFragment.class);
        list(row).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_episode_more).performClick();
        dialog(row, EpisodeMenuSheet.class).getDialog().findViewById(R.id.txt_add_to_watchlist).performClick();
        // Adding from this menu stores the episode under the key episode:10111.
        TestBackend.until(() -> home.user.watchlist().contains("episode:10111"));

        // Waits for the row again and finds the page again, since the list may be rebuilt after
        // the change.
        TestBackend.until(() -> rows(page(home, ContinueWatchEpisodeListFragment.class)) == 1);
        TestBackend.settle(600);
        ContinueWatchEpisodeListFragment again = page(home, ContinueWatchEpisodeListFragment.class);
        list(again).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_episode_more).performClick();
        dialog(again, EpisodeMenuSheet.class).getDialog().findViewById(R.id.txt_add_to_watchlist).performClick();
        // With the episode already on the watchlist, the same entry now asks for confirmation
        // through RemoveWatchlistDialogFragment.
        dialog(again, RemoveWatchlistDialogFragment.class).getDialog().findViewById(R.id.btn_ok).performClick();
        TestBackend.until(() -> home.user.watchlist().isEmpty());

        TestBackend.until(() -> rows(page(home, ContinueWatchEpisodeListFragment.class)) == 1);
        // Tapping the row sets the host's target route; the saved 300 comes back as seek_on_load.
        list(page(home, ContinueWatchEpisodeListFragment.class)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestBackend.until(() -> home.activity.getTargetFragmentRoute() != null);
        assertEquals("10111", home.activity.getTargetFragmentRoute().getString("episode_id"));
        assertEquals(300L, home.activity.getTargetFragmentRoute().getLong("seek_on_load"));
    }

    @Test
    public void aPositionLeftInThePlayerShowsInContinueWatchingAndResumesThere() throws Exception {
        Home home = Home.start();
        // Starts playback of the episode whose id, 10112, is later looked up among the watched
        // positions.
        EpisodeScreens.play(home.activity, "1", "101", "1011", "10112");
        VideoPlayerFragment player = home.shown(VideoPlayerFragment.class);
        TestBackend.until(() -> player.getPlayerView().getDuration() > 0); // the stream's playlist is in
        player.getPlayerView().onTapFromAd(); // a tap shows the controls
        player.getPlayerView().findViewById(R.id.btnForward).performClick(); // 10 s on
        home.activity.onBackPressed();
        // Leaving the player stores the position in seconds: one forward step of 10 s is saved as
        // 10 under the episode's id.
        TestBackend.until(() -> Long.valueOf(10).equals(home.user.watchedPositions().get("10112")));

        home.tab(4);
        TestBackend.until(() -> rows(page(home, ContinueWatchEpisodeListFragment.class)) == 1);
        list(page(home, ContinueWatchEpisodeListFragment.class)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row opens the player again; the wait is for a visible player whose duration is
        // known.
        TestBackend.until(() -> home.visible(VideoPlayerFragment.class) != null
                && home.visible(VideoPlayerFragment.class).getPlayerView().getDuration() > 0);
        VideoPlayerFragment resumed = home.visible(VideoPlayerFragment.class);
        // ExoPlayer decodes nothing under Robolectric: readiness is reported as the player's own listener hears it.
        resumed.getPlayerView().new PlayerStateListener().onPlayerStateChanged(true, Player.STATE_READY);
        // The 10 s that were saved come back as a 10000 ms playback position once the player
        // reports that it is ready.
        assertEquals(10000L, resumed.getPlayerView().getPlaybackPosition());
    }

    @Test
    public void aLikedEpisodeShowsInTheLikedList() throws Exception {
        Home home = Home.start();
        synchronized (home.user.likedEpisodes()) {
            home.user.likedEpisodes().add("10111");
        }
        home.tab(4);
        // The liked page is checked through the title text its rows show, not through a row count.
        TestBackend.until(() -> likedTitles(home).contains("Move-in Day"));
    }

    /** The titles the liked page's rows show. */
    private static java.util.List<String> likedTitles(Home home) {
        // Reads only the row views currently laid out as the list's children, so a title scrolled
        // off screen is not collected; every SavedEpisodeListFragment that has a view is read.
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (androidx.fragment.app.Fragment page : home.shown(fragments.screens.SavedMainFragments.class)
                .getChildFragmentManager().getFragments()) {
            if (page instanceof fragments.screens.SavedEpisodeListFragment && page.getView() != null) {
                androidx.recyclerview.widget.RecyclerView list = page.getView().findViewById(R.id.serie_episode_list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    android.widget.TextView title = list.getChildAt(i).findViewById(R.id.txt_episode_title);
                    if (title != null) {
                        titles.add(title.getText().toString());
                    }
                }
            }
        }
        return titles;
    }
}
