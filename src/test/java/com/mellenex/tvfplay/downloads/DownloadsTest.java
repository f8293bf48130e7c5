/*
 * Robolectric tests of episode downloads from start to finish: a signed-in user starts
 * MainActivity, opens an episode in the player, taps its download button and confirms the quality
 * dialog. The tests then wait on the status DownloadPreferences keeps per episode id and inspect
 * the file path DownloadDatabase records. Other cases list and remove the download in the Saved
 * tab, play it offline through the splash, go-offline and saved-videos screens, see it fail after
 * the account is swapped for a visitor, and fall back to the first external storage. Each test
 * first clears the static instance fields of DownloadActions and DownloadPreferences; host is set
 * by startHost and searched by the fragment helpers.
 */
package com.mellenex.tvfplay.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mellenex.tvfplay.LocalPlayerEpisodeActivity;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.EpisodeScreens;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.SplashActivity;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;
import com.mellenex.tvfplay.offline.GoOfflineActivity;
import com.mellenex.tvfplay.offline.OfflineSavedVideosActivity;
import com.mellenex.tvfplay.ui.fragments.player.VideoPlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import fragments.screens.MyDownloadsEpisodeFragment;
import fragments.screens.SavedMainFragments;
import unnamed.DownloadDatabase;
import unnamed.DownloadQualityDialog2;
import unnamed.MoreOptionsDialogFragment2;
import unnamed.RemoveVideoDialogFragment;
import utilities.AppStateManager;
import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startHost; player, myDownloads and find all search its fragment manager, so startHost
     * must run first.
     */
    private MainActivity host;

    /** The download store is kept per process; each test's application starts without downloads. */
    @Before
    public void freshDownloadStore() throws Exception {
        // Each class's private static field named instance is cleared by reflection;
        // getDeclaredField throws if the field is missing, which fails setup instead of skipping
        // that class.
        for (Class<?> type : new Class<?>[]{DownloadActions.class, DownloadPreferences.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // The first null is the target object, allowed because the field is static.
            instance.set(null, null);
        }
    }

    private void startHost() throws Exception {
        AppStateManager.getInstance().setTabBarData(null);
        host = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Menu tabs = ((BottomNavigationView) host.findViewById(ViewIds.bnvMainActivity)).getMenu();
        // The bottom navigation menu is empty until the tabs load; the fixed settle then gives the
        // screen further time.
        TestBackend.until(() -> tabs.size() > 0);
        TestBackend.settle(300);
    }

    /** Opens the player on the episode and picks the default quality (720p) in its download dialog. */
    private void downloadFromPlayer(String category, String series, String season, String episode) {
        // An empty runnable: nothing happens between the dialog appearing and the OK tap.
        downloadFromPlayer(category, series, season, episode, () -> { });
    }

    private void downloadFromPlayer(String category, String series, String season, String episode, Runnable beforeOk) {
        EpisodeScreens.play(host, category, series, season, episode);
        // A non-empty episode title shows the player has the episode's details; the download
        // button is tapped only after that and a short settle.
        TestBackend.until(() -> player() != null && player().getView() != null
                && !((TextView) player().getView().findViewById(R.id.tvPlayerEpisodeTitle)).getText().toString().isEmpty());
        TestBackend.settle(300);
        player().getPlayerView().onTapFromAd();
        player().getPlayerView().findViewById(R.id.btnDownload).performClick();
        // The quality dialog is tagged with its class name, which both the wait and the lookup
        // rely on.
        TestBackend.until(() -> host.getSupportFragmentManager().findFragmentByTag(DownloadQualityDialog2.class.getName()) != null);
        Fragment dialog = host.getSupportFragmentManager().findFragmentByTag(DownloadQualityDialog2.class.getName());
        // beforeOk runs with the dialog open and before OK, so a test can change state between
        // choosing the download and its start.
        beforeOk.run();
        dialog.getView().findViewById(R.id.btn_ok).performClick();
    }

    private VideoPlayerFragment player() {
        // Returns the first visible VideoPlayerFragment or null; null keeps the callers' waits
        // polling.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoPlayerFragment && f.isVisible()) return (VideoPlayerFragment) f;
        }
        return null;
    }

    private int status(String episode) {
        // Keyed by the episode id as a long; Long.parseLong throws NumberFormatException for a
        // non-numeric id.
        return DownloadPreferences.getInstance(app).getStatus(Long.parseLong(episode));
    }

    private File savedVideo(String episode) {
        DownloadDatabase db = new DownloadDatabase(app).open();
        String path = db.getDownloadDetails(null, episode).get("file_path");
        db.close();
        // A missing or empty file_path gives null, so a failed download can be asserted as null.
        return path == null || path.isEmpty() ? null : new File(path);
    }

    /** The Saved tab's My downloads row, once shown. */
    private MyDownloadsEpisodeFragment myDownloads() {
        ((BottomNavigationView) host.findViewById(ViewIds.bnvMainActivity)).setSelectedItemId(4);
        // The My downloads row is a child fragment of the Saved tab's fragment, so it is waited
        // for until found with a view.
        TestBackend.until(() -> find() != null && find().getView() != null);
        return find();
    }

    private MyDownloadsEpisodeFragment find() {
        // Searches visible SavedMainFragments and returns the first MyDownloadsEpisodeFragment
        // among their children, or null.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof SavedMainFragments && f.isVisible()) {
                for (Fragment row : f.getChildFragmentManager().getFragments()) {
                    if (row instanceof MyDownloadsEpisodeFragment) return (MyDownloadsEpisodeFragment) row;
                }
            }
        }
        return null;
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.serie_episode_list);
    }

    @Test
    public void anEpisodeDownloadedInThePlayerIsSavedAndListedInMyDownloads() throws Exception {
        TestBackend.signIn(app, "download" + System.nanoTime() + "@example.com");
        startHost();
        downloadFromPlayer("1", "101", "1011", "10111");
        // Waits until the stored status reads 903; only then are the file and the list checked.
        TestBackend.until(() -> status("10111") == 903);
        // the 720p rendition the server generated: 184320 bytes, kept encrypted
        File video = savedVideo("10111");
        assertEquals(720 * 256, video.length());
        // ISO-8859-1 maps each byte to one char, so the ASCII box type ftyp an MP4 carries near
        // its start would appear in the string; its absence shows the file is not stored as plain
        // MP4.
        assertFalse(new String(Files.readAllBytes(video.toPath()), "ISO-8859-1").contains("ftyp"));
        assertTrue(new File(video.getParentFile(), "b0" + video.getName()).exists()); // its captions

        MyDownloadsEpisodeFragment downloads = myDownloads();
        // Exactly one row: the episode just downloaded.
        TestBackend.until(() -> list(downloads).getAdapter() != null && list(downloads).getAdapter().getItemCount() == 1);
        TestBackend.until(() -> list(downloads).findViewHolderForAdapterPosition(0) != null);
        View row = list(downloads).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Move-in Day", ((TextView) row.findViewById(R.id.txt_episode_title)).getText().toString());
        assertEquals("25:20", ((TextView) row.findViewById(R.id.txt_episode_duration)).getText().toString());
        // The status container is hidden for this finished download.
        assertEquals(View.GONE, row.findViewById(R.id.ll_download_status_container).getVisibility());
    }

    @Test
    public void removingADownloadFromMyDownloadsDeletesItsFileAndRow() throws Exception {
        TestBackend.signIn(app, "remove" + System.nanoTime() + "@example.com");
        startHost();
        downloadFromPlayer("1", "101", "1011", "10112");
        TestBackend.until(() -> status("10112") == 903);
        File video = savedVideo("10112");
        assertTrue(video.exists());

        MyDownloadsEpisodeFragment downloads = myDownloads();
        TestBackend.until(() -> list(downloads).findViewHolderForAdapterPosition(0) != null);
        // The row's more icon opens the options dialog, whose download entry leads to the remove
        // dialog; each is found by its class-name tag on the fragment's parent manager.
        list(downloads).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_episode_more).performClick();
        TestBackend.until(() -> downloads.getParentFragmentManager().findFragmentByTag(MoreOptionsDialogFragment2.class.getName()) != null);
        downloads.getParentFragmentManager().findFragmentByTag(MoreOptionsDialogFragment2.class.getName())
                .getView().findViewById(R.id.txt_download).performClick();
        TestBackend.until(() -> downloads.getParentFragmentManager().findFragmentByTag(RemoveVideoDialogFragment.class.getName()) != null);
        downloads.getParentFragmentManager().findFragmentByTag(RemoveVideoDialogFragment.class.getName())
                .getView().findViewById(R.id.btn_ok).performClick();

        // the emptied row has the Saved tab reload its rows
        TestBackend.until(() -> find() != null && find().getView() != null && list(find()).getAdapter() != null
                && list(find()).getAdapter().getItemCount() == 0);
        // The file's deletion is waited for separately; status -900 and an empty database are then
        // required.
        TestBackend.until(() -> !video.exists());
        assertEquals(-900, status("10112"));
        DownloadDatabase db = new DownloadDatabase(app).open();
        assertTrue(db.getDownloadedEpisodes(null, null).isEmpty());
        db.close();
    }

    @Test
    public void offlineTheAppListsTheSavedVideosAndPlaysOneDecrypted() throws Exception {
        TestBackend.signIn(app, "offline" + System.nanoTime() + "@example.com");
        startHost();
        downloadFromPlayer("1", "101", "1012", "10121");
        TestBackend.until(() -> status("10121") == 903);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline to the splash screen.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // peek leaves the intent queued so the next line can take it.
        TestBackend.until(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(GoOfflineActivity.class.getName(), next.getComponent().getClassName());
        GoOfflineActivity offline = Robolectric.buildActivity(GoOfflineActivity.class, next).setup().get();
        offline.findViewById(R.id.txt_go_offline).performClick();
        // The go-offline tap starts the saved-videos screen, built from its intent since
        // Robolectric launches nothing itself.
        Intent saved = Shadows.shadowOf(offline).getNextStartedActivity();
        OfflineSavedVideosActivity videos = Robolectric.buildActivity(OfflineSavedVideosActivity.class, saved).setup().get();

        RecyclerView list = videos.findViewById(R.id.rv_saved_videos_list);
        TestBackend.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // 184320 bytes / 1024 = 180.0, so the size is shown in KB with one decimal.
        assertEquals("180.0KB", ((TextView) row.findViewById(R.id.txt_video_size)).getText().toString());
        row.findViewById(R.id.rl_root_saved_video).performClick();
        // Each poll takes one started intent off the queue; the wait ends at the
        // LocalPlayerEpisodeActivity start with request code 1213.
        TestBackend.until(() -> {
            ShadowActivity.IntentForResult started = Shadows.shadowOf(videos).getNextStartedActivityForResult();
            return started != null && started.requestCode == 1213
                    && started.intent.getComponent().getClassName().equals(LocalPlayerEpisodeActivity.class.getName());
        });
        // A decrypted copy is expected at temp.mp4 in the app's files directory once the local
        // player is started.
        byte[] decrypted = Files.readAllBytes(new File(app.getFilesDir(), "temp.mp4").toPath());
        assertEquals(720 * 256, decrypted.length);
        // Same 184320 bytes, with ftyp at bytes 4 to 7, where the ISO base media file format puts
        // the first box's type after its 4-byte size.
        assertEquals("ftyp", new String(decrypted, 4, 4, "US-ASCII"));
    }

    @Test
    public void aDownloadTheServerRefusesFailsAndShowsAsAnError() throws Exception {
        TestBackend.signIn(app, "refused" + System.nanoTime() + "@example.com");
        startHost();
        // the session ends before the download starts: the server serves files to accounts only
        downloadFromPlayer("1", "102", "1021", "10211", () -> TestBackend.newVisitor(app));
        // 904 instead of 903, and no file path is recorded for the episode.
        TestBackend.until(() -> status("10211") == 904);
        assertEquals(null, savedVideo("10211"));
    }

    @Test
    public void aStorageChoiceNoLongerThereFallsBackToTheFirstStorage() throws Exception {
        TestBackend.signIn(app, "storage" + System.nanoTime() + "@example.com");
        // an SD card chosen in the settings and since taken out
        app.getSharedPreferences(app.getString(R.string.setting), Context.MODE_PRIVATE).edit().putInt("storage_location", 1).commit();
        startHost();
        downloadFromPlayer("2", "201", "2011", "20111");
        TestBackend.until(() -> status("20111") == 903);
        // Index 0 of getExternalFilesDirs(null) is the first external storage; the file is
        // expected in its offline folder even though index 1 was chosen.
        File first = app.getExternalFilesDirs(null)[0];
        assertEquals(new File(first, "offline"), savedVideo("20111").getParentFile());
    }
}
