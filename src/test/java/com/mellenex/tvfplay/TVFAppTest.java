/*
 * Checks what the Application does at start: it creates three notification channels, with the
 * release channel at high importance; it sets a session id; and it removes empty-valued cookies
 * from the persistent store. A second test checks that returning after 4 s keeps the session id
 * and after 6 s renews it.
 */
package com.mellenex.tvfplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceInfo;
import utilities.CookieManager.PersistentCookieStore;

@RunWith(RobolectricTestRunner.class)
public class TVFAppTest {

    @Test
    public void startMakesChannelsStartsSessionAndDropsEmptyCookies() {
        TVFApp app = (TVFApp) RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(3, manager.getNotificationChannels().size());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel("tvf_release_notification").getImportance());
        assertTrue(DeviceInfo.getSessionId(app).length() > 0);

        URI uri = URI.create("https://api-services.video.example/v2");
        PersistentCookieStore store = new PersistentCookieStore(app);
        store.add(uri, new HttpCookie("sessionid", "abc"));
        store.add(uri, new HttpCookie("csrftoken", ""));
        // Calling onCreate again runs the start-up cleanup over the two cookies just stored.
        app.onCreate();
        // Only the sessionid cookie remains; the empty csrftoken is gone after the cleanup.
        assertEquals("[sessionid=\"abc\"]", new PersistentCookieStore(app).get(uri).toString());
    }

    @Test
    public void sessionIsRenewedOnlyAfterMoreThanFiveSecondsAway() {
        TVFApp app = (TVFApp) RuntimeEnvironment.getApplication();
        String first = DeviceInfo.getSessionId(app);
        // Moving lastActiveTime back fakes time away; 4000 ms must keep the id and 6000 ms must
        // renew it, so the threshold lies between them.
        app.lastActiveTime = System.currentTimeMillis() - 4000;
        app.activityLifecycleCallbacks.onActivityStarted(null);
        assertEquals(first, DeviceInfo.getSessionId(app));
        app.lastActiveTime = System.currentTimeMillis() - 6000;
        app.activityLifecycleCallbacks.onActivityStarted(null);
        assertNotEquals(first, DeviceInfo.getSessionId(app));
    }
}
