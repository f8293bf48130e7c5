/*
 * Sets up the state the settings tests share. signIn registers a fresh user with TestBackend and
 * seeds the local response cache with a matching profile. home builds the host activity and waits
 * for its tab menu, and menu and open turn a tapped item into a running screen. installGallery and
 * picture play the part of a device gallery that a pick intent can reach. runQueuedWork takes the
 * last item recorded by TelemetryTest's WorkKeepingJobScheduler and runs it on a newly created job
 * service, so callers must clear that list and install that shadow.
 */
package com.mellenex.tvfplay.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.core.app.JobIntentService;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.User;
import telemetry.service.TelemetryTest;
import unnamed.DownloadDatabase;
import utilities.AppStateManager;

/** A signed-in user with the profile the sign-in screens cache, and the home host's menu. */
final class Account {
    /**
     * The nanoTime suffix gives each call its own address, so users from different tests never
     * share one. The cached profile repeats that address with first name Test and last name
     * Viewer, which ProfileTest reads back as "Test Viewer".
     */
    static User signIn() throws Exception {
        String email = "me" + System.nanoTime() + "@example.com";
        User user = TestBackend.signIn(RuntimeEnvironment.getApplication(), email);
        DownloadDatabase cache = new DownloadDatabase(RuntimeEnvironment.getApplication()).open();
        cache.cacheApiResponse("profile_api", "{\"status\":\"success\",\"profile\":{\"first_name\":\"Test\","
                + "\"last_name\":\"Viewer\",\"email\":\"" + email + "\",\"social_login\":false}}");
        cache.close();
        return user;
    }

    /** The host (for the user signed in), its tabs shown. */
    static MainActivity home() {
        // Clears the tab bar data held by AppStateManager's shared instance, so the tabs seen by
        // the wait below come from this host and not from an earlier test.
        AppStateManager.getInstance().setTabBarData(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu tabs = ((BottomNavigationView) home.findViewById(ViewIds.bnvMainActivity)).getMenu();
        TestBackend.until(() -> tabs.size() > 0);
        return home;
    }

    /** Taps the host's menu item and returns the screen it starts. */
    static Intent menu(MainActivity home, int item) {
        // getNextStartedActivity also removes the intent from Robolectric's queue, so a second
        // call returns the next started activity, or null if there is none.
        Shadows.shadowOf(home).clickMenuItem(item);
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A gallery app on the device, and the permission to read pictures. */
    static void installGallery() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Registering an activity under ACTION_PICK in the default category lets an implicit pick
        // intent resolve, so the screens under test find a gallery to start.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        android.content.ComponentName gallery = new android.content.ComponentName("com.example.gallery", "com.example.gallery.Pick");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        android.content.IntentFilter pick = new android.content.IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, pick);
    }

    /** A picture the gallery hands back: a small JPEG file. */
    static Intent picture() throws Exception {
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // An 8 x 8 bitmap at JPEG quality 90 gives a small, non-empty file. Each call
            // overwrites the same photo.jpg in the cache directory and returns it as a file Uri in
            // the intent's data.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(android.net.Uri.fromFile(photo));
    }

    /** Runs the last work queued for the job service as the system would (its onHandleWork). */
    static void runQueuedWork(Class<? extends JobIntentService> service) throws Exception {
        // Takes the newest item only, so with two enqueued items the first is never run. An empty
        // list makes get(-1) throw.
        Intent work = TelemetryTest.WorkKeepingJobScheduler.work.get(TelemetryTest.WorkKeepingJobScheduler.work.size() - 1).getIntent();
        JobIntentService instance = Robolectric.buildService(service).create().get();
        // onHandleWork is protected in JobIntentService, so it is reached by reflection and called
        // directly on the test thread, without the system's work queue.
        java.lang.reflect.Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(instance, work);
    }

    private Account() {
    }
}
