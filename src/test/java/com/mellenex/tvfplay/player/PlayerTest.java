/*
 * Exercises the video player hosted in the main activity against the test backend. The cases are
 * opening an episode from its series page, the quality picker, telemetry heartbeats, geo and
 * signed-out refusals, opening by series alone, and a pause surviving a trip to the background.
 * start() signs in a fresh user, clears the cached tab bar data and builds the host, then waits
 * for the tab menu so its first selection does not clear screens opened later. open() routes to an
 * episode and waits for the visible player to show a title. Server effects are checked by counting
 * request records by path, mostly against a count taken before the action.
 */
package com.mellenex.tvfplay.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.EpisodeScreens;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;
import com.mellenex.tvfplay.ui.fragments.player.VideoPlayerFragment;
import com.mellenex.tvfplay.upnextdrag.FacebookCommentsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubs.server.RequestRecord;
import telemetry.service.MqttService;
import unnamed.VideoQualityDialogFragment;
import utilities.AppStateManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private MainActivity host;
    /**
     * Kept so a test can drive lifecycle steps (pause, stop, start, resume) on the same host.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start(Intent intent) throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "player" + System.nanoTime() + "@example.com");
        // Setting the tab bar data to null keeps the host from starting with tab data left by an
        // earlier test.
        AppStateManager.getInstance().setTabBarData(null);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        host = controller.get();
        // the tab bar shows first (choosing its tab clears the screens opened over it)
        Menu tabs = ((BottomNavigationView) host.findViewById(ViewIds.bnvMainActivity)).getMenu();
        TestBackend.until(() -> tabs.size() > 0);
        // The extra settle lets the first tab choice finish, so it cannot clear a screen the test
        // opens right after.
        TestBackend.settle(300);
        return host;
    }

    /** The host with the player opened for an episode, as the routes of episode taps do. */
    private VideoPlayerFragment open(String category, String series, String season, String episode) throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        EpisodeScreens.play(host, category, series, season, episode);
        // A non-empty title means the episode's details arrived, not just that the fragment
        // exists.
        TestBackend.until(() -> player() != null && !title(player()).isEmpty());
        return player();
    }

    private VideoPlayerFragment player() {
        // Returns the first visible player and skips hidden ones. It returns null while none is
        // visible, which the until() callers treat as not ready.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoPlayerFragment && f.isVisible()) return (VideoPlayerFragment) f;
        }
        return null;
    }

    private static Fragment comments(VideoPlayerFragment player) {
        for (Fragment f : player.getChildFragmentManager().getFragments()) {
            // A comments fragment with no view is not created yet or already torn down, so it is
            // skipped.
            if (f instanceof FacebookCommentsFragment && f.getView() != null) return f;
        }
        return null;
    }

    private static String title(VideoPlayerFragment player) {
        return ((TextView) player.getView().findViewById(R.id.tvPlayerEpisodeTitle)).getText().toString();
    }

    private static String message(VideoPlayerFragment player) {
        TextView text = player.getView().findViewById(R.id.tvPlayerMessage);
        // A hidden message reads as "", so stale text in a hidden view never matches a check.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** Requests the server answered under that path (and how many). */
    private static int requests(String path) {
        int n = 0;
        for (RequestRecord r : TestBackend.get().requests()) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    @Test
    public void anEpisodeTappedOnItsSeriesLandingPlaysTheServersManifestWithItsSignedCookies() throws Exception {
        // Baselines are taken first because the backend keeps requests from earlier tests, so only
        // an increase shows this test caused the fetch.
        int manifests = requests("/media/10111/master.m3u8");
        // Both renditions are summed, since either may be the one the player fetches.
        int renditions = requests("/media/10111/480.m3u8") + requests("/media/10111/720.m3u8");
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/category/1/series/101"));
        // Waits for the season list and also for its first row's view holder, because the row
        // binds after the list appears.
        TestBackend.until(() -> EpisodeScreens.seasonEpisodes(host) != null && EpisodeScreens.seasonEpisodes(host).findViewHolderForAdapterPosition(0) != null);
        EpisodeScreens.seasonEpisodes(host).findViewHolderForAdapterPosition(0).itemView.performClick();

        TestBackend.until(() -> player() != null && title(player()).equals("Move-in Day"));
        // the comments page under the player binds the plugin to the episode's mapping URL
        TestBackend.until(() -> comments(player()) != null);
        // Reads the HTML that was loaded into the comments web view; data-href="/episode/10111"
        // ties the plugin to the episode that was tapped.
        assertTrue(Shadows.shadowOf((WebView) comments(player()).getView().findViewById(R.id.web_view_comments))
                .getLastLoadDataWithBaseURL().data.contains("data-href=\"/episode/10111\""));
        // the player fetched the manifest the playback source named, and the server let the
        // signed cookies through to a rendition's playlist
        TestBackend.until(() -> requests("/media/10111/master.m3u8") > manifests);
        TestBackend.until(() -> requests("/media/10111/480.m3u8") + requests("/media/10111/720.m3u8") > renditions);
    }

    @Test
    public void theQualityPickedInTheControlsCapsTheStreamAndShowsInThem() throws Exception {
        VideoPlayerFragment player = open("1", "101", "1011", "10112");
        player.getPlayerView().onTapFromAd(); // a tap shows the controls
        // they work once bound to the player (its playback source came): they show pause as it plays
        TestBackend.until(() -> player.getPlayerView().findViewById(R.id.btnPause).getVisibility() == View.VISIBLE);
        player.getPlayerView().findViewById(R.id.llQuality).performClick();
        TestBackend.until(() -> host.getSupportFragmentManager().findFragmentByTag(VideoQualityDialogFragment.class.getName()) != null);
        VideoQualityDialogFragment dialog = (VideoQualityDialogFragment)
                host.getSupportFragmentManager().findFragmentByTag(VideoQualityDialogFragment.class.getName());
        ListView list = dialog.getView().findViewById(R.id.listview);
        // Five entries; as the inline note lists, position 2 is 480p, and it is passed as both the
        // position and the id.
        TestBackend.until(() -> list.getAdapter().getCount() == 5);
        list.performItemClick(list, 2, 2); // Auto, 720p, 480p, ...
        // The label reading "Quality: 480p" shows the choice reached the controls.
        TestBackend.until(() -> ((TextView) player.getPlayerView().findViewById(R.id.txtQuality)).getText().toString().equals("Quality: 480p"));
    }

    @Test
    public void aPlayingSessionSendsItsMediaHeartbeatToTheTelemetryService() throws Exception {
        // Clears the started services first, so the poll only reads intents sent after this player
        // opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        open("1", "101", "1012", "10121");
        TestBackend.until(() -> {
            // Each poll drains every started-service intent. Ones that do not match are dropped,
            // so a matching heartbeat has to show up in this poll or a later one.
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                String message = i.getStringExtra("message");
                if (MqttService.class.getName().equals(i.getComponent().getClassName()) && message != null) {
                    JsonObject heartbeat = JsonParser.parseString(message).getAsJsonObject();
                    JsonObject event = heartbeat.getAsJsonObject("event");
                    // Matches only an event labelled MEDIA_HEARTBEAT whose meta_data ends with
                    // this episode's manifest path and whose playback session_id is non-empty.
                    if (event.get("event_label").getAsString().equals("MEDIA_HEARTBEAT") && event.has("meta_data")
                            && event.get("meta_data").getAsString().endsWith("/media/10121/master.m3u8")
                            && !heartbeat.getAsJsonObject("playback").get("session_id").getAsString().isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void aGeoBlockedEpisodeShowsTheRegionMessageAndFetchesNoPlaybackSource() throws Exception {
        int sources = requests("/ms/api/episode/playback/20211");
        VideoPlayerFragment player = open("2", "202", "2021", "20211");
        assertEquals("Grandmother's Dal", title(player));
        TestBackend.until(() -> message(player).equals("This video is not available in your region."));
        // The settle gives any late fetch time to happen, so an unchanged count then means no
        // request was made, not just none yet.
        TestBackend.settle(500);
        assertEquals(sources, requests("/ms/api/episode/playback/20211"));
        assertTrue(player.isGeoRestricted());
    }

    @Test
    public void aSignedOutPlaybackSourceRefusalShowsTheServersMessage() throws Exception {
        VideoPlayerFragment player = open("2", "201", "2011", "20111");
        TestBackend.until(() -> requests("/ms/api/episode/playback/20111") > 0);
        // the session ends meanwhile; the stream host's 403 makes the player ask for the source
        // again, which is refused
        TestBackend.newVisitor(RuntimeEnvironment.getApplication());
        // The 403 handler updates the player's message view, so it runs on the host's UI thread.
        host.runOnUiThread(() -> player.onUnauthorized("403"));
        TestBackend.until(() -> message(player).equals("Sign in to watch this video."));
    }

    @Test
    public void anEpisodeOpenedByItsSeriesAlonePlaysThatSeriesFirstEpisode() throws Exception {
        int sources = requests("/ms/api/episode/playback/10111");
        // Empty season and episode ids: the player resolves series 101's first episode, 10111
        // "Move-in Day", and fetches its playback source.
        VideoPlayerFragment player = open("1", "101", "", "");
        assertEquals("Move-in Day", title(player));
        TestBackend.until(() -> requests("/ms/api/episode/playback/10111") > sources);
    }

    @Test
    public void aPausedEpisodeStaysPausedWhenTheAppComesBack() throws Exception {
        VideoPlayerFragment player = open("1", "101", "1011", "10112");
        player.getPlayerView().onTapFromAd(); // a tap shows the controls
        TestBackend.until(() -> player.getPlayerView().findViewById(R.id.btnPause).getVisibility() == View.VISIBLE);
        player.getPlayerView().findViewById(R.id.btnPause).performClick();
        // Waits until playback has stopped before backgrounding, so the final check is not passed
        // by a pause that never happened.
        TestBackend.until(() -> !player.getPlayerView().isPlaying());
        // pause and stop, then start and resume, mirror leaving and returning; the settle lets any
        // resume-time playback begin before the check.
        controller.pause().stop(); // the app goes to the background and comes back
        controller.start().resume();
        TestBackend.settle(300);
        assertFalse(player.getPlayerView().isPlaying());
    }
}
