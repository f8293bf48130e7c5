/*
 * Robolectric tests that open the Brightcove episode screen straight from an Intent carrying
 * category, series, season and episode ids, then poll the shared TestBackend until the screen has
 * filled its views. The first test checks the episode title, that the first source URL lies under
 * the episode's media path, and that a playback request for that video was recorded. The second
 * stores a resolution preference before launch and checks which rendition URL the player is given.
 * Each test signs in a fresh user whose address embeds System.nanoTime(), so accounts on the
 * shared backend never clash between tests.
 */
package com.mellenex.tvfplay.legacy;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.mellenex.tvfplay.BrightCoveEpisodeActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.RequestRecord;
import utilities.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class BrightCoveEpisodeTest {

    /**
     * Scans every request the backend has recorded and returns true on the first whose path starts
     * with the prefix and ends with the suffix, so any segment between them, such as an account
     * id, matches; an empty log gives false.
     */
    private static boolean requested(String prefix, String suffix) {
        for (RequestRecord r : TestBackend.get().requests()) {
            if (r.path.startsWith(prefix) && r.path.endsWith(suffix)) return true;
        }
        return false;
    }

    /** Nothing routes to this screen in this version: it is started as its code reads its Intent. */
    @Test
    public void theScreenLoadsItsEpisodeAndItsVideoIntoTheBrightcovePlayer() throws Exception {
        // Sign-in must come before the activity is built, because setup() runs onCreate and the
        // screen's first requests need the signed-in session.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "bc" + System.nanoTime() + "@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrightCoveEpisodeActivity.class)
                .putExtra("category_id", "1").putExtra("serie_id", "101")
                .putExtra("season_id", "1011").putExtra("episode_id", "10111");
        BrightCoveEpisodeActivity screen = Robolectric.buildActivity(BrightCoveEpisodeActivity.class, intent).setup().get();

        TextView title = screen.findViewById(R.id.txt_episode_title);
        // Polled rather than asserted, because the title is filled only after the episode request
        // answers.
        TestBackend.until(() -> "Move-in Day".equals(title.getText().toString()));
        BrightcoveExoPlayerVideoView player = screen.findViewById(R.id.brightcove_video_view);
        // The wait must come before reading the URL below, or getCurrentVideo() could still be
        // null.
        TestBackend.until(() -> player.getCurrentVideo() != null); // after the renditions of its https manifest
        // Reads the URL of the first source in the first source collection the loaded video
        // reports.
        String url = player.getCurrentVideo().getSourceCollections().values().iterator().next().getSources().iterator().next().getUrl();
        assertTrue(url, url.contains("/media/10111/"));
        // Matches any account segment between the fixed prefix and the video's suffix.
        assertTrue(requested("/playback/v1/accounts/", "/videos/10111"));
    }

    /** A user who picked 480p before: the screen plays that rendition, named relative to its manifest. */
    @Test
    public void theQualityPickedBeforePlaysItsRenditionBesideTheManifest() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "bc" + System.nanoTime() + "@example.com");
        // Writes index 1 under "brightcove_resolution" in the preferences file named by
        // R.string.setting, before the activity exists so the screen reads it at startup; the test
        // expects this index to select the 480 rendition.
        AppUtils.putIntPref(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.setting), "brightcove_resolution", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrightCoveEpisodeActivity.class)
                .putExtra("category_id", "1").putExtra("serie_id", "101")
                .putExtra("season_id", "1011").putExtra("episode_id", "10111");
        BrightCoveEpisodeActivity screen = Robolectric.buildActivity(BrightCoveEpisodeActivity.class, intent).setup().get();

        BrightcoveExoPlayerVideoView player = screen.findViewById(R.id.brightcove_video_view);
        TestBackend.until(() -> player.getCurrentVideo() != null);
        String url = player.getCurrentVideo().getSourceCollections().values().iterator().next().getSources().iterator().next().getUrl();
        // startsWith allows anything after the file name, such as a query string, but pins the
        // rendition to the TLS origin and the episode's media folder.
        assertTrue(url, url.startsWith(TestBackend.get().tlsOrigin() + "/media/10111/480.m3u8"));
    }
}
