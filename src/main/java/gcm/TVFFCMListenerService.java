package gcm;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mellenex.tvfplay.R;

import java.util.Map;

import org.json.JSONObject;

import unnamed.LocalBroadcaster;

import utilities.AppUtils;
import utilities.notification_receiver.PushNotificationHelper;

/**
 * The app's push-message receiver. A message's data is the push payload the notification code
 * reads (title, message, to_screen and the ids it opens, pn_type, image_urls, btn_actions, ...):
 * it is shown through PushNotificationHelper, unless the user turned notifications off or it asks
 * for a signed-in user and there is none. Type "api_refresh" only tells the screens to reload. A
 * new push token is kept by RegistrationIntentService for sign-in and logout.
 */
public class TVFFCMListenerService extends FirebaseMessagingService {
    public static final String CAMPAIGN_ID_KEY = "campaign_id";
    public static final String KEY_CAMPAIGN_ID = CAMPAIGN_ID_KEY;
    public static final String campaignIdKey = CAMPAIGN_ID_KEY;
    public static final String TITLE_KEY = "notification_title";
    public static final String KEY_TITLE = TITLE_KEY;

    private static final String TAG = "TVFFCMListenerService";

    @Override
    public void onNewToken(String token) {
        Intent intent = new Intent();
        intent.putExtra("new_token_key", token);
        // The same job id as AppStateManager.registerFcmToken uses for this service.
        JobIntentService.enqueueWork(this, RegistrationIntentService.class, 12143, intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.isEmpty()) {
            return;
        }
        if (!AppUtils.getBoolPref(getApplicationContext(), getString(R.string.setting), "enable_notification", true)) {
            return;
        }
        if ("1".equals(data.get("login_required")) && !AppUtils.isLoggedIn(getApplicationContext())) {
            return;
        }
        if ("api_refresh".equals(data.get("type"))) {
            LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(new Intent("refresh_api"));
            return;
        }
        PushNotificationHelper helper = new PushNotificationHelper(getApplicationContext());
        helper.trackPushReceived(data.get(CAMPAIGN_ID_KEY), "push", data.get("utm_source"));
        try {
            helper.notifyIfEligible(data.get("title"), data.get("message"), data.get("category_id"),
                    data.get("series_id"), data.get("season_id"), data.get("episode_id"), data.get("v_duration"),
                    data.get("to_screen"), data.get("show_notifications_for_versions"),
                    data.get("show_notifications_for_builds"), data.get("show_notifications_for_builds_in_and_above"),
                    data.get(CAMPAIGN_ID_KEY), new JSONObject(data));
        } catch (Exception e) {
            // A payload without the keys the notification needs is not shown.
            Log.w(TAG, "push message not shown: " + e);
        }
    }
}
