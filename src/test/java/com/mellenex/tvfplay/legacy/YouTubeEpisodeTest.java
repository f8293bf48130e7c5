/*
 * Robolectric test that lands a new user on series 201 through MainActivity's
 * launch_target_activity link, taps the second episode row of season 2011 and follows the route it
 * starts. It pops any in-app notification activity started first, builds the YouTube episode
 * screen from the captured Intent, and checks its title, that the episode endpoint was requested
 * exactly once, and that the player logged loading the expected video. Each wait polls the shared
 * TestBackend until its condition holds.
 */
package com.mellenex.tvfplay.legacy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.EpisodeScreens;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;
import com.mellenex.tvfplay.YouTubeEpisodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import stubs.server.RequestRecord;
import utilities.AppStateManager;

@RunWith(RobolectricTestRunner.class)
public class YouTubeEpisodeTest {

    /** Series 201's landing for a new user; its season 2011 lists Dead Air and the third-party Call-in Hour. */
    private static MainActivity landing() throws Exception {
        // A nanoTime-suffixed address gives every call a new account, so no earlier test's state
        // carries over.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "yt" + System.nanoTime() + "@example.com");
        // Clearing the cached tab bar data makes MainActivity fetch its tabs again, so the wait on
        // the menu below reflects this launch.
        AppStateManager.getInstance().setTabBarData(null);
        MainActivity host = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/category/2/series/201")).setup().get();
        Menu tabs = ((BottomNavigationView) host.findViewById(ViewIds.bnvMainActivity)).getMenu();
        // A non-empty bottom menu is taken as the sign that the landing has loaded.
        TestBackend.until(() -> tabs.size() > 0);
        return host;
    }

    /**
     * Counts recorded requests whose path equals the argument exactly, so a repeated fetch shows
     * as a count above one; an empty log gives 0.
     */
    private static int requests(String path) {
        int n = 0;
        for (RequestRecord r : TestBackend.get().requests()) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    @Test
    public void aThirdPartyEpisodeTapOpensTheYouTubeScreenWhichLoadsItsVideo() throws Exception {
        MainActivity host = landing();
        // Waits for both episodes to be in the adapter and for row 1 to be bound, since
        // findViewHolderForAdapterPosition returns null for a row not yet laid out.
        TestBackend.until(() -> EpisodeScreens.seasonEpisodes(host) != null && EpisodeScreens.seasonEpisodes(host).getAdapter() != null
                && EpisodeScreens.seasonEpisodes(host).getAdapter().getItemCount() == 2 && EpisodeScreens.seasonEpisodes(host).findViewHolderForAdapterPosition(1) != null);
        EpisodeScreens.seasonEpisodes(host).findViewHolderForAdapterPosition(1).itemView.performClick();
        TestBackend.until(() -> host.getTargetFragmentRoute() != null);
        // The tap leaves a fragment route on the host; the test expects its target_fragment value
        // to be 2.
        assertEquals(2, host.getTargetFragmentRoute().getInt("target_fragment"));

        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        // Pops started Intents until one is not the in-app notification screen; if the queue runs
        // out the loop ends on null and the class check below fails.
        while (opened != null && opened.getComponent().getClassName().endsWith("InAppNotificationActivity")) {
            opened = Shadows.shadowOf(host).getNextStartedActivity(); // the campaign may show first
        }
        assertEquals(YouTubeEpisodeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("20112", opened.getStringExtra("episode_id"));
        // The YouTube screen is built by hand from the captured Intent, because Robolectric
        // records the start without launching it.
        YouTubeEpisodeActivity screen = Robolectric.buildActivity(YouTubeEpisodeActivity.class, opened).setup().get();
        TextView title = screen.findViewById(R.id.txt_episode_title);
        TestBackend.until(() -> "Call-in Hour".equals(title.getText().toString()));
        // Exactly one request guards against the screen fetching the episode twice.
        assertEquals(1, requests("/v2/api/v2/episode/2/201/2011/20112"));
        // The video load is observed through the player's log under the YouTubePlayer tag, so the
        // poll ends once that exact message appears.
        TestBackend.until(() -> ShadowLog.getLogsForTag("YouTubePlayer").stream()
                .anyMatch(l -> l.msg.equals("video kZq3CallInH loaded")));
    }
}
