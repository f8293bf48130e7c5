/*
 * Tests the up-next list and the like and watchlist actions under the player: paging of the list,
 * liking and saving from the player and from a row's more sheet, a like failing after the user
 * left, tapping a row, and an episode ending. openPlayer signs in a fresh user, whom it keeps so
 * tests can read that user's saved lists on the backend. It then builds the home host and routes
 * to the first episode of series 101. The helpers find the visible player by its title and the
 * up-next RecyclerView inside its child fragments, waiting until enough rows have loaded.
 */
package com.mellenex.tvfplay.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.EpisodeScreens;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;
import com.mellenex.tvfplay.ui.fragments.player.VideoPlayerFragment;
import com.mellenex.tvfplay.upnextdrag.UpNextFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.RequestRecord;
import stubs.server.User;
import unnamed.EpisodeAdapter2;
import unnamed.MoreSessionDialogFragment;
import utilities.AppStateManager;
import utilities.rest.ApiClient;
import utilities.rest.RxApiClient;

@RunWith(RobolectricTestRunner.class)
public class UpNextTest {

    private MainActivity host;
    /**
     * The backend's record of the signed-in user; likedEpisodes and watchlist read the server's
     * state, not the screen's.
     */
    private User user;

    /** The home host for a new signed-in user, with Hostel Nights S1E1 opened as an episode tap routes it. */
    private VideoPlayerFragment openPlayer() throws Exception {
        user = TestBackend.signIn(RuntimeEnvironment.getApplication(), "upnext" + System.nanoTime() + "@example.com");
        AppStateManager.getInstance().setTabBarData(null);
        host = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Menu tabs = ((BottomNavigationView) host.findViewById(ViewIds.bnvMainActivity)).getMenu();
        TestBackend.until(() -> tabs.size() > 0); // the home feed shows before an episode is tapped
        EpisodeScreens.play(host, "1", "101", "1011", "10111");
        return player("Move-in Day");
    }

    /** The open player once it shows that episode. */
    private VideoPlayerFragment player(String title) {
        TestBackend.until(() -> {
            VideoPlayerFragment p = visiblePlayer();
            // Matching on the title waits past a player still showing the previous episode, as
            // happens after a row tap.
            return p != null && ((TextView) p.getView().findViewById(R.id.tvPlayerEpisodeTitle)).getText().toString().equals(title);
        });
        return visiblePlayer();
    }

    private VideoPlayerFragment visiblePlayer() {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoPlayerFragment && f.isVisible()) return (VideoPlayerFragment) f;
        }
        return null;
    }

    /** The up-next list under the player, once it has at least that many rows. */
    private static RecyclerView upNext(VideoPlayerFragment player, int rows) {
        // The list fills as pages arrive, so callers wait only for the rows they use.
        TestBackend.until(() -> list(player) != null && list(player).getAdapter().getItemCount() >= rows);
        return list(player);
    }

    private static RecyclerView list(VideoPlayerFragment player) {
        for (Fragment f : player.getChildFragmentManager().getFragments()) {
            if (f instanceof UpNextFragment && f.getView() != null) return f.getView().findViewById(R.id.rvUpNext);
        }
        return null;
    }

    private static String name(RecyclerView list, int position) {
        // Reads the adapter's data rather than a rendered row, so positions that are off-screen
        // still work.
        return ((EpisodeAdapter2) list.getAdapter()).getEpisode(position).getmName();
    }

    private static View row(RecyclerView list, int position, int id) {
        // A RecyclerView binds holders only near visible positions; without the scroll, the holder
        // lookup could stay null.
        list.scrollToPosition(position);
        TestBackend.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int upNextRequests() {
        int n = 0;
        for (RequestRecord r : TestBackend.get().requests()) {
            // Exact path of the up-next request for episode 10111; each page fetched adds one
            // record.
            if (r.path.equals("/v2/api/v2/episode/next/1/101/1011/10111")) n++;
        }
        return n;
    }

    @Test
    public void upNextListsTheRestOfTheSeriesThenOtherShowsAndLoadsItsLastPageOnce() throws Exception {
        int before = upNextRequests();
        RecyclerView list = upNext(openPlayer(), 4);
        assertEquals("The Curfew", name(list, 0));
        assertEquals("Second Year", name(list, 1));
        assertEquals("Platform Four", name(list, 2));
        list.scrollToPosition(3);
        // Scrolling to row 3 of the first 4 loads the next page, bringing the count to 6 with
        // another show's episode last.
        TestBackend.until(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Grandmother's Dal", name(list, 5));
        list.scrollToPosition(5);
        // After scrolling to the end and settling, the count stays at 6 and exactly two requests
        // were made: the first page and the last, which is never fetched again.
        TestBackend.settle(500);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(2, upNextRequests() - before);
    }

    @Test
    public void likeAndWatchlistUnderThePlayerChangeTheUsersSavedLists() throws Exception {
        VideoPlayerFragment player = openPlayer();
        player.getView().findViewById(R.id.tvPlayerLike).performClick();
        // Each action is confirmed on the server before the next tap, so the two requests cannot
        // overlap.
        TestBackend.until(() -> user.likedEpisodes().contains("10111"));
        player.getView().findViewById(R.id.tvPlayerWatchlist).performClick();
        // Watchlist entries carry a type prefix, here "episode:".
        TestBackend.until(() -> user.watchlist().contains("episode:10111"));
        TestBackend.until(() -> player.getView().findViewById(R.id.tvPlayerLike).isSelected()
                && player.getView().findViewById(R.id.tvPlayerWatchlist).isSelected());
        // the Saved tab's liked list, as the app fetches it
        assertEquals("10111", RxApiClient.instance.getUrlHost().getMyLikes(1).execute().body()
                .getMyLikesData().getEpisodes().getMyLikesLists().get(0).getId());
    }

    @Test
    public void theMoreSheetOfAnUpNextRowLikesAndSavesThatEpisode() throws Exception {
        VideoPlayerFragment player = openPlayer();
        RecyclerView list = upNext(player, 1);
        more(list);
        sheet(player).getDialog().findViewById(R.id.txt_like).performClick();
        TestBackend.until(() -> user.likedEpisodes().contains("10112"));
        // Row 0 is episode 10112; its adapter copy reads isLiked "1" once the like succeeds, so
        // the list reflects the change without a reload.
        TestBackend.until(() -> "1".equals(((EpisodeAdapter2) list.getAdapter()).getEpisode(0).getIsLiked()));
        more(list);
        sheet(player).getDialog().findViewById(R.id.txt_add_to_watchlist).performClick();
        TestBackend.until(() -> user.watchlist().contains("episode:10112"));
    }

    @Test
    public void aLikeThatFailsAfterTheUserLeftThePlayerDoesNotCrash() throws Exception {
        VideoPlayerFragment player = openPlayer();
        upNext(player, 1);
        UpNextFragment rows = null;
        for (Fragment f : player.getChildFragmentManager().getFragments()) {
            // Keeps the last UpNextFragment among the player's children; rows stays null if none
            // is found.
            if (f instanceof UpNextFragment) rows = (UpNextFragment) f;
        }
        // the server cannot answer before the user goes back; the request then fails
        synchronized (TestBackend.get().router()) {
            rows.toggleLike(1011, 10112, true, 0, 1, 101, "The Curfew");
            host.onBackPressed();
            host.getSupportFragmentManager().executePendingTransactions();
            ((okhttp3.OkHttpClient) ApiClient.getApiRetrofit(host).callFactory()).dispatcher().cancelAll();
        }
        TestBackend.settle(500);
        // rows is no longer added, so back did remove it; reaching this line means the late
        // failure did not crash.
        assertFalse(rows.isAdded());
    }

    /** Taps the first row's more button; it ignores taps within 500 ms (real time) of its last one. */
    private static void more(RecyclerView list) throws InterruptedException {
        // Sleeping 600 ms of real time clears the row's 500 ms guard, so consecutive calls to more
        // register.
        Thread.sleep(600);
        row(list, 0, R.id.iv_episode_more).performClick();
    }

    private static DialogFragment sheet(VideoPlayerFragment player) {
        TestBackend.until(() -> sheetIn(player) != null && sheetIn(player).getDialog() != null);
        return sheetIn(player);
    }

    private static DialogFragment sheetIn(VideoPlayerFragment player) {
        // The sheet lives in the player's child fragment manager, tagged with its class name.
        return (DialogFragment) player.getChildFragmentManager().findFragmentByTag(MoreSessionDialogFragment.class.getName());
    }

    @Test
    public void tappingAnUpNextRowPlaysThatEpisodeWithItsOwnUpNext() throws Exception {
        RecyclerView list = upNext(openPlayer(), 1);
        // Tapping row 0 opens "The Curfew" in a player whose own up-next starts with the following
        // episode, "Second Year".
        row(list, 0, R.id.episode_container).performClick();
        VideoPlayerFragment next = player("The Curfew");
        assertEquals("Second Year", name(upNext(next, 1), 0));
    }

    @Test
    public void theEndOfAnEpisodePlaysTheFirstEpisodeOfItsUpNext() throws Exception {
        VideoPlayerFragment player = openPlayer();
        upNext(player, 1);
        // ExoPlayer decodes nothing under Robolectric: the end is reported as the player's own listener hears it.
        player.getPlayerView().new PlayerStateListener().onPlayerStateChanged(false, Player.STATE_ENDED);
        player("The Curfew");
    }
}
