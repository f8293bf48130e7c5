/*
 * Tests the settings screen, opened either from the host menu or directly. Playback and feed
 * choices must survive finishing and reopening the screen. A new language must reach the backend,
 * restart the screen and reload the tab data. A subscriber must see the plan on the subscription
 * screen, and recreating the activity during a language save must leave no loading dialog behind.
 * open treats a non-empty video quality label as the sign that the screen has loaded.
 */
package com.mellenex.tvfplay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.SettingsActivity;
import com.mellenex.tvfplay.SubscriptionActivity;
import com.mellenex.tvfplay.TestBackend;

import customobjects.responces.svod.SVODData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubs.server.User;
import unnamed.HangOnDialog;
import unnamed.LanguageSelectionDialogFragment;
import unnamed.QualityDialog;
import unnamed.StorageDialog;
import utilities.AppStateManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String text(SettingsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static SettingsActivity open(Intent intent) {
        SettingsActivity screen = Account.open(SettingsActivity.class, intent);
        // The quality label is the readiness signal: other labels read before it has text may
        // still be empty.
        TestBackend.until(() -> text(screen, R.id.video_playing_quality).length() > 0);
        return screen;
    }

    @Test
    public void choicesMadeFromTheHostMenuPersistAcrossARestart() throws Exception {
        Account.signIn();
        Intent intent = Account.menu(Account.home(), R.id.mSettingsContainer);
        SettingsActivity settings = open(intent);
        settings.findViewById(R.id.video_settings_container).performClick();
        TestBackend.settle(200);
        // The quality dialog is found by its class-name tag. Clicking list position 2 picks the
        // entry that the reopened screen must show as 720p.
        DialogFragment qualities = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(QualityDialog.class.getName());
        ((AlertDialog) qualities.getDialog()).getListView().performItemClick(null, 2, 2);
        // Each of these two taps flips a switch that the reopened screen must show as off, with
        // the autoplay status reading the off string.
        settings.findViewById(R.id.enable_subtitle_settings_container).performClick();
        settings.findViewById(R.id.enable_play_feed_auto_play).performClick();
        // Finishing, then building a new screen from the same intent, shows that the choices were
        // stored and not just kept in the first activity's views.
        settings.finish();

        SettingsActivity again = open(intent);
        assertEquals("720p", text(again, R.id.video_playing_quality));
        assertFalse(((Switch) again.findViewById(R.id.enable_subtitle_switch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.enable_autoplay_feed_switch)).isChecked());
        assertEquals(again.getString(R.string.settings_off), text(again, R.id.autoplay_status));
    }

    @Test
    public void aNewLanguageGoesToTheServerAndTheScreenReopensInIt() throws Exception {
        User user = Account.signIn();
        // Tab bar data is cleared so that the final wait can show the language change loaded it
        // again.
        AppStateManager.getInstance().setTabBarData(null);
        SettingsActivity settings = open(new Intent());
        assertEquals(settings.getString(R.string.not_set), text(settings, R.id.selected_language));
        settings.findViewById(R.id.language_selection_container).performClick();
        TestBackend.settle(200);
        // the screen shows the language dialog under the storage dialog's tag
        DialogFragment languages = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(StorageDialog.class.getName());
        assertEquals(LanguageSelectionDialogFragment.class, languages.getClass());
        android.widget.ListView list = languages.requireView().findViewById(R.id.listview);
        // Picks list position 1. The test then requires the backend's preferred language to become
        // "hi" and the reopened screen to show the Hindi label.
        list.performItemClick(null, 1, 1);
        languages.requireView().findViewById(R.id.btn_update).performClick();
        TestBackend.until(() -> "hi".equals(user.prefLangCode()));
        // The screen reloads itself by starting a new activity, and that recorded intent is used
        // to build the reopened screen.
        TestBackend.until(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);

        SettingsActivity reopened = open(Shadows.shadowOf(settings).getNextStartedActivity());
        assertEquals(reopened.getString(R.string.hindi), text(reopened, R.id.selected_language));
        TestBackend.until(() -> AppStateManager.getInstance().getTabBarData() != null);
    }

    @Test
    public void theHostMenuOpensManageSubscriptionForASubscriber() throws Exception {
        // The plan is set on the backend's user before the host is built, and an empty SVODData is
        // put into the app state. The subscription screen must then label the purchase Monthly.
        Account.signIn().setSubscriptionPlan("plan_monthly");
        AppStateManager.getInstance().setSvodData(new SVODData());
        Intent intent = Account.menu(Account.home(), R.id.subscriptionContainer);
        SubscriptionActivity subscription = Account.open(SubscriptionActivity.class, intent);
        TestBackend.until(() -> ((TextView) subscription.findViewById(R.id.txtPurchaseType)).getText().length() > 0);
        assertEquals("Monthly", ((TextView) subscription.findViewById(R.id.txtPurchaseType)).getText().toString());
    }

    @Test
    public void turningThePhoneWhileANewLanguageIsSavedLeavesNoLoadingDialog() throws Exception {
        Account.signIn();
        // The controller is kept so the activity can be recreated mid-save. Afterwards
        // controller.get() returns the new instance, which is the one searched for a leftover
        // HangOnDialog.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup();
        SettingsActivity settings = controller.get();
        TestBackend.until(() -> text(settings, R.id.video_playing_quality).length() > 0);
        settings.findViewById(R.id.language_selection_container).performClick();
        TestBackend.settle(200);
        DialogFragment languages = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(StorageDialog.class.getName());
        ((android.widget.ListView) languages.requireView().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        languages.requireView().findViewById(R.id.btn_update).performClick();
        // Recreating straight after the update tap, with no wait, puts the rotation in the middle
        // of the save. Two seconds later the new activity must hold no HangOnDialog under that
        // dialog's tag.
        controller.recreate();
        TestBackend.settle(2000);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(HangOnDialog.class.getName()));
    }
}
