/*
 * Robolectric tests of casting an episode: with a session started through the shared CastContext's
 * SessionManager, tapping the series' first episode must open CommentsActivity and load that
 * episode on the RemoteMediaClient, and without a session it must show the in-app player.
 * tapFirstEpisode signs in a fresh account and launches MainActivity on a series deep link, then
 * castScreen builds the activity MainActivity started and waits for the receiver to hold media.
 * Tests then assert on the receiver, the screens' views and the intents they start. endSession
 * runs after every test to close whatever session is left open.
 */
package com.mellenex.tvfplay.cast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.EpisodeScreens;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ui.fragments.player.VideoPlayerFragment;
import com.mellenex.tvfplay.upnextdrag.UpNextFragment;

import chromecast.ExpandedControlsActivityUpgraded;
import chromecast.activities.CommentsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import utilities.AppStateManager;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * Set by tapFirstEpisode; castScreen and the player test read it only after that call.
     */
    private MainActivity host;

    private static SessionManager sessions() {
        // The shared CastContext gives every test and the app one SessionManager, so a session
        // left open would carry into the next test.
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

    @After
    public void endSession() {
        // The true argument asks the receiver to stop casting as well as ending the session.
        sessions().endCurrentSession(true);
    }

    /** A new user's host on Hostel Nights' landing page, its first episode tapped. */
    private void tapFirstEpisode() throws Exception {
        // nanoTime makes the address unique, so each test signs in a fresh account.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "cast" + System.nanoTime() + "@example.com");
        AppStateManager.getInstance().setTabBarData(null);
        // setup() takes the activity through create, start and resume before the wait below.
        host = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/category/1/series/101")).setup().get();
        // Waits for the season episode list and its first row's holder, which is null until laid
        // out.
        TestBackend.until(() -> EpisodeScreens.seasonEpisodes(host) != null && EpisodeScreens.seasonEpisodes(host).findViewHolderForAdapterPosition(0) != null);
        EpisodeScreens.seasonEpisodes(host).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** With a session to the receiver, the first episode tapped: the cast screen it opens, once the media is loaded. */
    private CommentsActivity castScreen(RemoteMediaClient receiver) throws Exception {
        tapFirstEpisode();
        // With a session the tap is expected to start the cast screen for a result; Robolectric
        // records that intent without launching it, so the screen is built from it by hand.
        Intent opened = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CommentsActivity.class.getName(), opened.getComponent().getClassName());
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class, opened).setup().get();
        // Media info on the receiver shows the episode's load request reached it.
        TestBackend.until(() -> receiver.getMediaInfo() != null);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anEpisodeTappedDuringASessionOpensTheCastScreenAndCastsItsPlaybackUrl() throws Exception {
        RemoteMediaClient receiver = sessions().startSession("Living Room TV").getRemoteMediaClient();
        CommentsActivity screen = castScreen(receiver);
        // The cast content id is the backend's HLS master playlist for episode 10111, the first
        // episode tapped.
        assertEquals(TestBackend.get().origin() + "/media/10111/master.m3u8", receiver.getMediaInfo().getContentId());
        assertTrue(receiver.isPlaying());
        // the screen's mini controller shows the cast item: the series, then the episode
        TestBackend.until(() -> text(screen, R.id.tvSubHeadMiniControllerUpgraded).equals("Move-in Day"));
        assertEquals("Hostel Nights", text(screen, R.id.tvHeadMiniControllerUpgraded));
    }

    @Test
    public void theCastEpisodeCarriesItsEnglishSubtitlesTurnedOn() throws Exception {
        RemoteMediaClient receiver = sessions().startSession("Living Room TV").getRemoteMediaClient();
        castScreen(receiver);
        // The first media track is English and the active track ids are exactly {1}, so subtitles
        // are on from the start.
        assertEquals("en", receiver.getMediaInfo().getMediaTracks().get(0).getLanguage());
        assertArrayEquals(new long[]{1}, receiver.getActiveTrackIds());
    }

    @Test
    public void aLinkInTheCommentsToAnotherSiteOpensOutsideTheAppWhileTheLoginStaysIn() throws Exception {
        RemoteMediaClient receiver = sessions().startSession("Living Room TV").getRemoteMediaClient();
        CommentsActivity screen = castScreen(receiver);
        WebView comments = screen.findViewById(R.id.web_view);
        // The shadow exposes the WebViewClient the screen installed, so URLs can be offered to
        // shouldOverrideUrlLoading directly without loading a page.
        WebViewClient client = Shadows.shadowOf(comments).getWebViewClient();
        client.shouldOverrideUrlLoading(comments, "https://news.example.org/story");
        Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
        // Other activities may have been started earlier; only an ACTION_VIEW intent counts, and
        // running out leaves opened null so the assertion below fails.
        while (opened != null && !Intent.ACTION_VIEW.equals(opened.getAction())) {
            opened = Shadows.shadowOf(screen).getNextStartedActivity();
        }
        assertEquals("https://news.example.org/story", opened == null ? null : opened.getDataString());
        // The login URL must instead load inside the same WebView, which the shadow records as its
        // last loaded URL.
        client.shouldOverrideUrlLoading(comments, "https://m.facebook.com/login.php");
        assertEquals("https://m.facebook.com/login.php", Shadows.shadowOf(comments).getLastLoadedUrl());
    }

    @Test
    public void theMiniControllerOpensTheExpandedControllerOnTheCastItem() throws Exception {
        RemoteMediaClient receiver = sessions().startSession("Living Room TV").getRemoteMediaClient();
        CommentsActivity screen = castScreen(receiver);
        // The mini controller starts the expanded controller, built from the recorded intent as
        // the cast screen was.
        screen.findViewById(R.id.cast_mini_controller).performClick();
        Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ExpandedControlsActivityUpgraded.class.getName(), opened.getComponent().getClassName());
        Activity expanded = Robolectric.buildActivity(ExpandedControlsActivityUpgraded.class, opened).setup().get();
        assertEquals("Move-in Day", text(expanded, R.id.tvSubHeadExpControllerUpgraded));
        assertEquals("Casting to Living Room TV", text(expanded, R.id.tvCastingOn));
        // play/pause and mute reach the receiver; the mute button shows the state it switches to
        expanded.findViewById(R.id.ivPausePlayExpUpgraded).performClick();
        // The receiver was playing after the load, so one tap on play/pause must leave it paused.
        assertTrue(!receiver.isPlaying());
        ImageView mute = expanded.findViewById(R.id.ivMuteUnmute);
        mute.performClick();
        // The icon is checked at once, while the session's mute flag is waited for.
        assertEquals(R.drawable.ic_cast_muted, Shadows.shadowOf(mute.getDrawable()).getCreatedFromResId());
        TestBackend.until(() -> sessions().getCurrentCastSession().isMute());
    }

    @Test
    public void withoutASessionTheTapOpensThePlayer() throws Exception {
        tapFirstEpisode();
        // Without a session the tap must show a visible VideoPlayerFragment in the host.
        TestBackend.until(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof VideoPlayerFragment && f.isVisible()) return true;
            }
            return false;
        });
        // Drains every intent the host started; none may be the cast screen.
        for (Intent next; (next = Shadows.shadowOf(host).getNextStartedActivity()) != null; ) {
            assertNotEquals(CommentsActivity.class.getName(), next.getComponent().getClassName()); // the campaign may show
        }
    }

    @Test
    public void theEndOfTheCastEpisodeCastsTheNextOneInUpNext() throws Exception {
        RemoteMediaClient receiver = sessions().startSession("Living Room TV").getRemoteMediaClient();
        CommentsActivity screen = castScreen(receiver);
        // Up next must have rows before playback ends, since the next episode is taken from that
        // list.
        TestBackend.until(() -> upNextRows(screen) > 0);
        receiver.finishPlayback();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), next.getComponent().getClassName());
        // Episode 10112 is the one after 10111 in up next.
        assertEquals("10112", next.getStringExtra("episode_id"));
        // The current cast screen finishes, leaving the newly started one to cast the next
        // episode.
        assertTrue(screen.isFinishing());
    }

    private static int upNextRows(CommentsActivity screen) {
        // Returns the item count of the first UpNextFragment that has a view, or 0 while none has,
        // which keeps the wait above polling.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof UpNextFragment && f.getView() != null) {
                return ((RecyclerView) f.getView().findViewById(R.id.rvUpNext)).getAdapter().getItemCount();
            }
        }
        return 0;
    }

    @Test
    public void theCastScreenClosesWhenTheSessionEnds() throws Exception {
        RemoteMediaClient receiver = sessions().startSession("Living Room TV").getRemoteMediaClient();
        CommentsActivity screen = castScreen(receiver);
        sessions().endCurrentSession(true);
        // Checked straight after ending the session, with no wait.
        assertTrue(screen.isFinishing());
    }
}
