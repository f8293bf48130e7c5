/*
 * Checks two profile edits end to end against the test backend. A name typed in the name editor
 * must reach the backend's user and then appear on the profile screen that is still open. A
 * picture picked from the gallery through the feed's image chooser must be uploaded by the queued
 * ImageUploadIntentService work. The name shown at first comes from the profile that
 * Account.signIn cached.
 */
package com.mellenex.tvfplay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.UpdateProfileActivity;
import com.mellenex.tvfplay.UpdateUserNameActivity;

import fragments.screens.PlayFeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import stubs.server.User;
import telemetry.service.TelemetryTest;
import unnamed.ChangeImageDialog;
import utilities.ApiFetcher.ImageUploadIntentService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelemetryTest.WorkKeepingJobScheduler.class)
public class ProfileTest {

    @Test
    public void aNewNameShowsOnTheProfileAndInTheServer() throws Exception {
        User user = Account.signIn();
        UpdateProfileActivity profile = Account.open(UpdateProfileActivity.class, new Intent());
        TextView name = profile.findViewById(R.id.txt_username);
        assertEquals("Test Viewer", name.getText().toString());

        profile.findViewById(R.id.ll_user_name).performClick();
        // The editor is built from the intent recorded by the name row's tap, and its first-name
        // field starts with "Test" from that cached profile.
        UpdateUserNameActivity editor = Account.open(UpdateUserNameActivity.class, Shadows.shadowOf(profile).getNextStartedActivity());
        assertEquals("Test", ((EditText) editor.findViewById(R.id.edt_first_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.edt_first_name)).setText("Asha");
        ((EditText) editor.findViewById(R.id.edt_last_name)).setText("Rao");
        editor.findViewById(R.id.btn_update).performClick();
        TestBackend.until(editor::isFinishing);
        assertEquals("Asha", user.firstName());
        assertEquals("Rao", user.lastName());
        // The profile screen opened before the edit is the one checked, so the new name has to
        // reach it without the screen being reopened.
        TestBackend.until(() -> name.getText().toString().equals("Asha Rao"));
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheProfilePicture() throws Exception {
        User user = Account.signIn();
        // Cleared here because this class has no setUp, and the upload is later expected to be the
        // only queued item.
        TelemetryTest.WorkKeepingJobScheduler.work.clear();
        Account.installGallery();
        com.mellenex.tvfplay.MainActivity home = Account.home();
        // The feed fragment is looked up among the host's fragments once it exists. The chooser is
        // attached as its child, so the pick intent is recorded as started by the host activity.
        TestBackend.until(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PlayFeedFragment));
        PlayFeedFragment feed = (PlayFeedFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlayFeedFragment).findFirst().get();

        // the feed's profile picture chooser: the gallery
        ChangeImageDialog chooser = ChangeImageDialog.newInstance();
        chooser.show(feed.getChildFragmentManager(), "change_image");
        // Gives the dialog time to show before requireView(), which throws while the fragment has
        // no view.
        TestBackend.settle(200);
        chooser.requireView().findViewById(R.id.photo_gallery_container).performClick();
        Intent gallery = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        // Delivering the picture to the host must queue exactly one job. Running that job must
        // store a non-empty picture on the backend's user.
        Shadows.shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, Account.picture());
        assertEquals(1, TelemetryTest.WorkKeepingJobScheduler.work.size());
        Account.runQueuedWork(ImageUploadIntentService.class);
        assertNotNull(user.picture());
        assertTrue(user.picture().length > 0);
    }
}
