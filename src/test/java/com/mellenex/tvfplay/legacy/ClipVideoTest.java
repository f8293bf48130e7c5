/*
 * Robolectric tests that open the clip screen from an Intent holding a CLIP_ID and a PARENT_PAGE,
 * then poll the shared TestBackend until the Brightcove player holds a video. The first test
 * checks the episode title, the loaded video id and that playback reaches the clip's start. It
 * then taps the up-next card and reads the Intent Robolectric recorded, which must open the
 * Brightcove episode screen for the same episode. The second test stores a resolution preference
 * before launch and checks the rendition URL. Each test signs in a fresh, nanoTime-suffixed user
 * before building the activity.
 */
package com.mellenex.tvfplay.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.mellenex.tvfplay.BrightCoveEpisodeActivity;
import com.mellenex.tvfplay.ClipVideoActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import utilities.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ClipVideoTest {

    /** The clip screen (no caller in this version) opened by its intent for a clip of Move-in Day (60 s to 120 s). */
    @Test
    public void theClipScreenLoadsItsEpisodesVideoIntoTheBrightcovePlayerAtTheClipStart() throws Exception {
        // The user must be signed in before setup() runs the screen's first requests.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "clip" + System.nanoTime() + "@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class)
                .putExtra("CLIP_ID", "10111-60-120").putExtra("PARENT_PAGE", "HOME");
        ClipVideoActivity screen = Robolectric.buildActivity(ClipVideoActivity.class, intent).setup().get();
        TextView episodeTitle = screen.findViewById(R.id.txt_episode_title);
        BrightcoveExoPlayerVideoView player = screen.findViewById(R.id.brightcove_video_view);
        TestBackend.until(() -> player.getCurrentVideo() != null);
        // Asserted without polling, so the title must already be set by the time the video has
        // loaded.
        assertEquals("Move-in Day", episodeTitle.getText().toString());
        // The player's video id equals the episode id from the clip id, not the clip id itself.
        assertEquals("10111", player.getCurrentVideo().getId());
        // 60000 ms is the clip's 60 s start; waiting for at least that value lets playback be past
        // the seek point when checked.
        TestBackend.until(() -> player.getCurrentPosition() >= 60000);

        // the card plays the full episode, no third-party one: in the Brightcove screen
        screen.findViewById(R.id.up_next_image_container).performClick();
        // Robolectric records the started Intent instead of launching it; getNextStartedActivity
        // pops it from that record.
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(BrightCoveEpisodeActivity.class.getName(), next.getComponent().getClassName());
        // The card passes the episode id under the same extra key the Brightcove episode screen
        // reads in its own test.
        assertEquals("10111", next.getStringExtra("episode_id"));
    }

    /** A user who picked 480p before: the clip plays that rendition, named relative to its manifest. */
    @Test
    public void theQualityPickedBeforePlaysItsRenditionBesideTheManifest() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "clip" + System.nanoTime() + "@example.com");
        // Same index and preferences file as in the episode screen's test, written before the
        // activity is built.
        AppUtils.putIntPref(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.setting), "brightcove_resolution", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class)
                .putExtra("CLIP_ID", "10111-60-120").putExtra("PARENT_PAGE", "HOME");
        ClipVideoActivity screen = Robolectric.buildActivity(ClipVideoActivity.class, intent).setup().get();
        BrightcoveExoPlayerVideoView player = screen.findViewById(R.id.brightcove_video_view);
        TestBackend.until(() -> player.getCurrentVideo() != null);
        String url = player.getCurrentVideo().getSourceCollections().values().iterator().next().getSources().iterator().next().getUrl();
        // The clip uses the rendition file beside the episode's manifest on the TLS origin, just
        // as the full episode does.
        assertTrue(url, url.startsWith(TestBackend.get().tlsOrigin() + "/media/10111/480.m3u8"));
    }
}
