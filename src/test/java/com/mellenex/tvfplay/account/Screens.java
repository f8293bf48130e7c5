package com.mellenex.tvfplay.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.SplashActivity;
import com.mellenex.tvfplay.UserConnectActivity;
import com.mellenex.tvfplay.TestBackend;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.BackendServer;
import stubs.server.Session;
import stubs.server.RequestRecord;
import unnamed.LoginDialog;

/** Moving through the account screens as a person does: start, type, tap, follow. */
final class Screens {

    /** The sign-in hub as a new user reaches it: the start's onboarding, "watch now", then e-mail in the sign-in dialog. */
    static UserConnectActivity hubFromTheStart(Application app) {
        SplashActivity splash = start(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ViewPager pager = splash.findViewById(R.id.pager);
        TestBackend.until(() -> pager.getAdapter() != null);
        tap(splash, R.id.btn_watch_now);
        TestBackend.settle(300);
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(LoginDialog.class.getName());
        dialog.getDialog().findViewById(R.id.btn_email_login).performClick();
        return follow(splash, UserConnectActivity.class);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent of the next screen the activity opens, once it opens one. */
    static Intent next(Activity from) {
        ShadowActivity shadow = Shadows.shadowOf(from);
        TestBackend.until(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Waits for the activity to open the given screen and starts it with the intent it was given. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The text of the screen's message banner once it shows one. */
    static String banner(Activity screen) {
        TextView banner = screen.findViewById(R.id.notification_message);
        TestBackend.until(() -> banner.getText().length() > 0);
        return banner.getText().toString();
    }

    /** The server's session of the app's last API call (its "sessionid" cookie), or null before one. */
    static Session appSession(BackendServer server) {
        List<RequestRecord> requests = server.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.startsWith("/v2/")) {
                return server.sessions().get(requests.get(i).sessionId);
            }
        }
        return null;
    }

    private Screens() {
    }
}
