/*
 * Checks the series landing opened from a deep link: the season tabs and their episode lists, a
 * shortened description, the follow, watchlist and play actions, a guest's watchlist tap, and a
 * landing for a series that does not load surviving a recreate. landing() starts the host with the
 * link as an extra and waits for both season tabs. seasonList finds a season's page among the
 * landing's child fragments by the season in its arguments, and episodesShown waits for that list
 * to hold items. Results are checked on the test user's state and on the host's target route.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;
import com.mellenex.tvfplay.model.TelemetryData;
import com.mellenex.tvfplay.model.series.Season;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.ui.fragments.season.SeasonFragment;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;
import com.mellenex.tvfplay.utils.ContentTitleDesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import utilities.AppStateManager;

@RunWith(RobolectricTestRunner.class)
public class SeriesLandingTest {

    /** The landing of series 101 (two seasons, of two and one episodes), opened by its link. */
    private static Home landing() throws Exception {
        // The launch_target_activity extra holds the link to category 1, series 101 that the host
        // opens on start.
        return landing(Home.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/category/1/series/101")));
    }

    private static Home landing(Home home) {
        SeasonLandingFragment landing = home.shown(SeasonLandingFragment.class);
        TabLayout seasons = landing.getView().findViewById(R.id.tabSeasonLayout);
        // Two tabs show that the series' seasons have loaded.
        TestBackend.until(() -> seasons.getTabCount() == 2);
        return home;
    }

    /** The number of episodes the season's page lists, once it lists any. */
    private static int episodesShown(Home home, String seasonId) {
        // Waits until the season's page exists and has a view, an adapter and at least one item,
        // so a season with no episodes would never end this wait.
        TestBackend.until(() -> seasonList(home, seasonId) != null && seasonList(home, seasonId).getAdapter() != null
                && seasonList(home, seasonId).getAdapter().getItemCount() > 0);
        return seasonList(home, seasonId).getAdapter().getItemCount();
    }

    private static RecyclerView seasonList(Home home, String seasonId) {
        for (Fragment page : home.visible(SeasonLandingFragment.class).getChildFragmentManager().getFragments()) {
            // Matches a page by the id of the Season parcelable in its arguments, not by its
            // position among the tabs.
            if (page instanceof SeasonFragment && page.getView() != null
                    && seasonId.equals(((Season) page.getArguments().getParcelable("season")).getId())) {
                return page.getView().findViewById(R.id.rvSeasonEpisodes);
            }
        }
        return null;
    }

    @Test
    public void aSeriesShowsItsSeasonsAsTabsEachWithItsEpisodes() throws Exception {
        Home home = landing();
        TabLayout seasons = home.visible(SeasonLandingFragment.class).getView().findViewById(R.id.tabSeasonLayout);
        // Tab text is compared in lower case, so its case is not checked.
        assertEquals("season 1", seasons.getTabAt(0).getText().toString().toLowerCase());
        assertEquals("season 2", seasons.getTabAt(1).getText().toString().toLowerCase());
        assertEquals(2, episodesShown(home, "1011"));
        TestBackend.until(() -> seasonList(home, "1011").findViewHolderForAdapterPosition(1) != null);
        // The second episode of season 1011 must show its duration as 24:35.
        assertEquals("24:35", ((TextView) seasonList(home, "1011").findViewHolderForAdapterPosition(1).itemView
                .findViewById(ViewIds.txtEpisodeDuration)).getText().toString());
        // Selecting the second tab makes season 1012's page, which lists one episode.
        seasons.getTabAt(1).select();
        assertEquals(1, episodesShown(home, "1012"));
    }

    @Test
    public void aLongDescriptionIsShortenedWithItsLineBreaksKept() throws Exception {
        Home home = landing();
        ContentTitleDesView details = home.visible(SeasonLandingFragment.class).getView().findViewById(ViewIds.contentTitleDescView);
        TestBackend.until(() -> ((TextView) details.findViewById(ViewIds.txtSeasonTitle)).length() > 0); // the season is bound
        // Binds a four-line description directly; the shown text must end in ...more and still
        // keep the line break after its first line.
        details.bind("", false, "Season 1", "Four roommates.\nOne curfew.\nNo plan.\nA hostel in the hills.", "SERIES_LANDING_PAGE", "1",
                new TelemetryData("1", "", "", ""));
        TextView shortened = details.findViewById(ViewIds.txtFormattedDescription);
        TestBackend.until(() -> shortened.getText().toString().endsWith("...more"));
        assertTrue(shortened.getText().toString().startsWith("Four roommates.\nOne "));
    }

    @Test
    public void followAndWatchlistReachTheServerAndPlayReachesTheHost() throws Exception {
        Home home = landing();
        SeasonLandingFragment landing = home.visible(SeasonLandingFragment.class);
        landing.getView().findViewById(R.id.rlFollowBtn).performClick();
        // Following from the landing adds channel 1 to the user's followed channels.
        TestBackend.until(() -> home.user.followedChannels().contains("1"));
        TestBackend.settle(1500); // the follow animation ends

        android.view.View watchlist = landing.getView().findViewById(R.id.llWatchList);
        TestBackend.until(watchlist::hasOnClickListeners); // the season is bound
        watchlist.performClick();
        // The watchlist button adds the current season, stored as season:1011.
        TestBackend.until(() -> home.user.watchlist().contains("season:1011"));

        landing.getView().findViewById(R.id.txtCtaAction).performClick();
        TestBackend.until(() -> home.activity.getTargetFragmentRoute() != null);
        assertEquals("10111", home.activity.getTargetFragmentRoute().getString("episode_id"));
        // The play button sets a route for episode 10111 with target_fragment 1.
        assertTrue(home.activity.getTargetFragmentRoute().getInt("target_fragment") == 1);
    }

    @Test
    public void aGuestsWatchlistTapOpensTheLoginPopup() throws Exception {
        // The same link opened through Home.guest; the watchlist tap must start LoginPopupActivity
        // instead of changing a watchlist.
        Home home = landing(Home.guest(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/category/1/series/101")));
        android.view.View watchlist = home.visible(SeasonLandingFragment.class).getView().findViewById(R.id.llWatchList);
        TestBackend.until(watchlist::hasOnClickListeners); // the season is bound
        watchlist.performClick();
        Intent next = org.robolectric.Shadows.shadowOf(home.activity).getNextStartedActivity();
        assertEquals(LoginPopupActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLandingWhoseDetailsDidNotLoadSurvivesBeingRecreated() throws Exception {
        // Signs in an account made unique per run with nanoTime and clears AppStateManager's tab
        // bar data before building the host directly.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "landing" + System.nanoTime() + "@example.com");
        AppStateManager.getInstance().setTabBarData(null);
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("launch_target_activity", "https://app.example/category/1/series/999")).setup(); // a series the server has not
        // Series 999 gives no details, so the no-season view shows; after the recreate, the new
        // activity's landing must show it again.
        TestBackend.until(() -> noSeason(host.get()));
        host.recreate(); // e.g. the screen is rotated
        TestBackend.until(() -> noSeason(host.get()));
    }

    /** The landing shows its "no season" view. */
    private static boolean noSeason(MainActivity activity) {
        // Checks only the fragments held by the activity's own fragment manager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SeasonLandingFragment && f.getView() != null
                    && f.getView().findViewById(ViewIds.rlNoSeasonAvailable).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }
}
