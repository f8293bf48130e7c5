/*
 * Robolectric tests of notifications: stored ones listed under a bottom-bar tab with an unread
 * badge, a list request refused by an ended session, and push messages that go through the FCM
 * service into the notification shade. payload builds a full push message as a string Bundle, push
 * hands it to the service and waits until it stops itself, shade reads what was posted from the
 * shadow NotificationManager, and shown polls for a visible fragment of a given type. Further
 * tests cover the remind-me snooze through AlarmManager, the share chooser, a gallery handed back
 * by the alarm receiver, and recovery after a malformed message. A fresh user is signed in before
 * each test and the cached tab bar is cleared so MainActivity rebuilds its tabs.
 */
package com.mellenex.tvfplay.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

import fragments.screens.NotificationFragment;
import gcm.TVFFCMListenerService;
import stubs.server.Session;
import stubs.server.User;
import utilities.AppStateManager;
import utilities.notification_receiver.AppAlarmReceiver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The application shared by every helper for system services and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The account signed in for the current test; tests add stored notifications to it or end its
     * sessions.
     */
    private User user;

    @Before
    public void signIn() throws Exception {
        user = TestBackend.signIn(app, "notify" + System.nanoTime() + "@example.com");
        // Clears the cached tabs so every MainActivity built in a test fetches them again, badges
        // included.
        AppStateManager.getInstance().setTabBarData(null);
    }

    /** A push payload whose notification opens series 101 of channel 1. */
    private static Bundle payload() {
        Bundle data = new Bundle();
        // Each row is a key and its value, all strings as in a push data message, with JSON arrays
        // sent as text; empty values such as "choice" are kept because their keys must be present.
        String[][] fields = {{"type", "custom_notification"}, {"title", "Hostel Nights is back"}, {"message", "Season 2 is out"},
                {"to_screen", "series"}, {"category_id", "1"}, {"series_id", "101"}, {"pn_type", "normal"},
                {"campaign_id", "c7"}, {"choice", ""}, {"image_urls", "[]"}, {"btn_actions", "[]"}, {"heads_up", "0"},
                {"v_duration", ""}, {"show_notifications_for_versions", "all"}};
        // Later keys would overwrite earlier ones, so tests change a field by calling putString on
        // the returned Bundle.
        for (String[] f : fields) data.putString(f[0], f[1]);
        return data;
    }

    private List<Notification> shade() {
        // Every notification currently posted, read through Robolectric's shadow of the
        // NotificationManager; dismissed ones no longer appear.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Hands the message to the push service as the platform does, and waits till it is handled. */
    private void push(Bundle data) {
        // Uses the messaging event action the Firebase service listens for, so the service's own
        // dispatch reads the Bundle as a message.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(data);
        ServiceController<TVFFCMListenerService> service = Robolectric.buildService(TVFFCMListenerService.class, intent);
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with no flags and
        // start id 1; the wait below relies on the service calling stopSelf once the message is
        // handled.
        service.create().startCommand(0, 1);
        TestBackend.until(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    private <T extends Fragment> T shown(MainActivity host, Class<T> type) {
        // Polls until some fragment of the type is attached and visible, then searches again to
        // return it; the first match in the manager's list wins.
        TestBackend.until(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isVisible()) return true;
            return false;
        });
        for (Fragment f : host.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        return null;
    }

    @Test
    public void storedNotificationShowsInTheListAndOnceOpenedStopsCountingAsUnread() {
        JsonObject series = new JsonObject();
        series.addProperty("name", "Hostel Nights is back");
        series.addProperty("to_screen", "series");
        series.addProperty("category_id", "1");
        series.addProperty("series_id", "101");
        user.addNotification(series);

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = host.findViewById(ViewIds.bnvMainActivity);
        // The menu must have more than three items before its item id 3 and that item's badge can
        // be read.
        TestBackend.until(() -> bar.getMenu().size() > 3 && bar.getBadge(3) != null);
        // One stored notification counts as one unread.
        assertEquals(1, bar.getBadge(3).getNumber());
        bar.setSelectedItemId(3);
        RecyclerView list = shown(host, NotificationFragment.class).getView().findViewById(R.id.notification_list);
        // Position 1 is polled because the list puts a header row at position 0.
        TestBackend.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1); // under the header row
        assertEquals("Hostel Nights is back", ((android.widget.TextView) row.itemView.findViewById(R.id.tvTitleNotificationContentNormal)).getText().toString());

        row.itemView.performClick();
        // Opening the row routes to the season landing of the series named in the stored
        // notification.
        assertEquals("101", shown(host, SeasonLandingFragment.class).getArguments().getString("series_id"));
        // Both the server's unread count and the badge must clear; a null badge shows the app
        // refetched the count after the row was opened.
        TestBackend.until(() -> user.unreadNotificationCount() == 0 && bar.getBadge(3) == null);
    }

    @Test
    public void aRefusedListShowsTheTimeoutMessageInsteadOfTheSkeleton() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bar = host.findViewById(ViewIds.bnvMainActivity);
        TestBackend.until(() -> bar.getMenu().size() > 3);
        for (String id : TestBackend.get().sessions().issuedIds()) { // the session ended elsewhere: the list answers 401
            Session session = TestBackend.get().sessions().get(id);
            // Compared by identity, so only sessions of this test's User object are ended.
            if (session.user() == user) session.signOut();
        }
        bar.setSelectedItemId(3);
        View page = shown(host, NotificationFragment.class).getView();
        TestBackend.until(() -> page.findViewById(R.id.no_network_msg).getVisibility() == View.VISIBLE);
        // The skeleton must be hidden once the timeout message shows, not left beside it.
        assertEquals(View.GONE, page.findViewById(R.id.notification_skeleton).getVisibility());
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapOpensItsSeries() {
        push(payload());
        // Exactly one notification: the service posts once per message.
        assertEquals(1, shade().size());
        Notification shown = shade().get(0);
        assertEquals("Hostel Nights is back", shown.extras.getString(Notification.EXTRA_TITLE));

        // The last saved Intent is the one the tap delivers to its final screen, so MainActivity
        // is built from it.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        MainActivity host = Robolectric.buildActivity(MainActivity.class, tap[tap.length - 1]).setup().get();
        assertEquals("101", shown(host, SeasonLandingFragment.class).getArguments().getString("series_id"));
    }

    @Test
    public void remindMeHidesTheNotificationAndPostsItAgainAfterTheSnooze() throws Exception {
        Bundle data = payload();
        data.putString("btn_actions", "[\"remind me\"]");
        data.putString("r_duration", "60");
        push(data);
        // Taken after the push and before the remind-me tap, so it is a lower bound for the time
        // the snooze starts.
        long snoozedAt = System.currentTimeMillis();
        // actions[0] is the remind-me button, the only action listed in btn_actions.
        shade().get(0).actions[0].actionIntent.send();
        // Gives the broadcast from the action time to hide the notification before the shade is
        // checked.
        TestBackend.settle(300);
        assertTrue(shade().isEmpty());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // r_duration "60" is read as seconds: the trigger must fall between snoozedAt + 59000 ms
        // and now + 61000 ms, one second of slack each side; with snoozedAt = 1000000 the lower
        // bound is 1059000.
        assertTrue(alarm.getTriggerAtMs() >= snoozedAt + 59000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 61000);
        // Fires the alarm's PendingIntent by hand instead of moving the clock forward.
        alarm.operation.send();
        TestBackend.until(() -> shade().size() == 1);
        assertEquals("Hostel Nights is back", shade().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aSnoozedGalleryWhoseImagesAreGoneIsPostedAndItsTapIsMarkedAsFromAPush() throws Exception {
        Bundle data = payload();
        // An image path on the plain origin that the test expects to fail to load.
        String gone = TestBackend.get().origin() + "/images/gone.jpg";
        data.putString("to_screen", "episode");
        data.putString("pn_type", "multi_item");
        data.putString("image_urls", "[\"" + gone + "\", \"" + gone + "\"]");
        data.putString("gallery", "[{\"category_id\": \"1\", \"series_id\": \"101\", \"season_id\": \"1011\", \"episode_id\": \"10111\"},"
                + " {\"category_id\": \"1\", \"series_id\": \"101\", \"season_id\": \"1011\", \"episode_id\": \"10112\"}]");
        // as the snooze alarm hands the payload back
        app.sendBroadcast(new Intent("utilities.notification_receiver.APP_ALARM_RECEIVER").setClass(app, AppAlarmReceiver.class).putExtras(data));
        // A single notification must still be posted even though its images cannot load.
        TestBackend.until(() -> shade().size() == 1);
        Intent[] tap = shadowOf(shade().get(0).contentIntent).getSavedIntents();
        // PARENT_PAGE on the last saved Intent marks the tap as coming from a push.
        assertEquals("PUSH_NOTIFICATION", tap[tap.length - 1].getStringExtra("PARENT_PAGE"));
    }

    @Test
    public void shareActionOffersTheShortLinkToOtherApps() throws Exception {
        Bundle data = payload();
        data.putString("btn_actions", "[\"share\"]");
        data.putString("s_token", "hn101");
        push(data);
        // actions[0] is the share button, the only action listed in btn_actions.
        shade().get(0).actions[0].actionIntent.send();
        TestBackend.settle(300);

        // The chooser is started from the application context, so it is read from the
        // application's shadow, not an activity's.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // endsWith with the s_token value leaves the link's host unpinned.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/hn101"));
    }

    @Test
    public void malformedMessageShowsNothingAndTheNextOneStillShows() {
        Bundle data = payload();
        data.remove("choice"); // a screen route needs the key, even empty
        push(data);
        // Nothing may be posted for the message missing its key.
        assertTrue(shade().isEmpty());
        // A complete message pushed right after shows that the failure did not stop the service
        // from handling the next one.
        push(payload());
        assertEquals(1, shade().size());
    }
}
