/*
 * Turns a broadcast carrying a push payload in its extras into a system notification, or into a
 * local "refresh_api" broadcast when the payload's type is "api_refresh". Custom notifications
 * pass three gates in order (the notification preference and login rules in onReceive and
 * routePayload, then the build-number filter in filterByVersion) before sendNotification picks a
 * tap target from "to_screen" and wraps it in a PendingIntent. The home, series, season and splash
 * targets get a plain big-text notification at once. The episode target hands off to a worker
 * thread that downloads up to two images and builds a layout chosen by "pn_type", using
 * Notification.Builder on API 24+ and NotificationCompat below. Every path ends in
 * postNotification under the payload's "notification_id_key", so a later payload with the same id
 * replaces the earlier notification.
 */
package utilities.notification_receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.SplashActivity;
import com.mellenex.tvfplay.UserConnectActivity;

import gcm.TVFFCMListenerService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ColorResolver;
import unnamed.GalleryItem;
import unnamed.LocalBroadcaster;

import utilities.AppUtils;

/**
 * Holds no fields; every method works only on the Context and Bundle passed in, so nothing carries
 * over from one broadcast to the next.
 */
public class AppAlarmReceiver extends BroadcastReceiver {
    /**
     * Builds the plain notification used by the home, series, season and splash targets: launcher
     * icon as large icon, title and text, the default notification sound, and pendingIntent fired
     * on tap.
     */
    private void showSimpleNotification(Context context, PendingIntent pendingIntent, String title, String text, int notificationId) {
        Uri defaultNotifyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // The channel id matters from API 26 on, where a notification posted without an existing
        // channel is not shown; the builder is bound to the application context, not the
        // receiver's.
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "tvf_release_notification");
        notifyBuilder.setSmallIcon(R.drawable.ic_stat_mono_notification);
        notifyBuilder.setLargeIcon(largeIcon);
        notifyBuilder.setContentTitle(title);
        notifyBuilder.setContentText(text);
        // Auto-cancel removes the notification from the shade once the user taps it.
        notifyBuilder.setAutoCancel(true);
        // Repeating the text in a BigTextStyle lets the expanded notification show the whole
        // message, where the collapsed line is cut to one row.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        notifyBuilder.setStyle(bigTextStyle);
        notifyBuilder.setSound(defaultNotifyUri);
        notifyBuilder.setContentIntent(pendingIntent);
        // Posting goes through postNotification, so on pre-N devices the same icon adjustment is
        // applied as for the rich notifications.
        postNotification(context, notifyBuilder.build(), notificationId);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the receiver's own action is handled, compared case-insensitively; broadcasts with
        // any other action fall through and do nothing.
        if (intent.getAction().equalsIgnoreCase("utilities.notification_receiver.APP_ALARM_RECEIVER")) {
            // The extras Bundle is the whole payload; every later step reads its keys from this
            // one object.
            Bundle data = intent.getExtras();
            // Anything thrown below, including number parsing in filterByVersion or a missing
            // string key, is caught here and only printed, so a bad payload never crashes the
            // receiver.
            try {
                Log.i("x0x0x0123", "onMessageReceived1=======" + data.toString());
                //check whether push notification is enable or not
                if (AppUtils.getBoolPref(context.getApplicationContext(),
                        context.getString(R.string.setting),
                        "enable_notification",
                        true)) {
                    // The default of "" means a payload without the key is treated as not
                    // requiring login.
                    String loginRequired = data.getString("login_required", "");
                    // With "1", a user who is not logged in gets nothing, silently; a logged-in
                    // user gets the payload routed.
                    if (loginRequired.equals("1")) {
                        boolean isLoggedIn = AppUtils.isLoggedIn(context.getApplicationContext());
                        if (isLoggedIn) {
                            Log.i("x0x0x0123", "onMessageReceived2=======");
                            routePayload(context, data);
                        }
                    } else {
                        // Any value other than "1", including the empty default, routes the
                        // payload without a login check.
                        routePayload(context, data);
                    }
                }
                // Runs whether or not notifications are enabled and after any routing above has
                // finished. The key is read without a default, so when it is absent the equals
                // call on null throws and the catch block below absorbs it.
                String authenticateNotificationSend = data.getString("authenticate_notification_send");
                if (authenticateNotificationSend.equals("1")) {
                    skipNotification(context, data.getString("campaign_id"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Picks the handling from the payload's "type". The empty default and any unknown type match
     * no case and are ignored. Exceptions are declared rather than caught, so they surface in
     * onReceive's catch block.
     */
    private void routePayload(Context context, Bundle data) throws Exception {
        String id = data.getString("type", "");
        switch (id) {
            case "custom_notification": {
                // Defaults to "0", so a payload without this key goes to every user.
                String notYetLoggedIn = data.getString("not_yet_logged_in", "0");
                // With "1", the notification targets only users who have never logged in. The
                // logged_in_once preference defaults to false, so a fresh install counts as never
                // logged in.
                if (notYetLoggedIn.equals("1")) {
                    boolean isAlreadyLoggedIn = AppUtils.getBoolPref(context.getApplicationContext(),
                            context.getString(R.string.setting),
                            context.getString(R.string.logged_in_once),
                            false);
                    // A user who has logged in at least once gets nothing for such a payload.
                    if (!isAlreadyLoggedIn) {
                        // Each field is read without a default; a missing key arrives in
                        // filterByVersion as null.
                        filterByVersion(context, data.getString("title"), data.getString("message"),
                                data.getString("category_id"),
                                data.getString("series_id"),
                                data.getString("season_id"),
                                data.getString("episode_id"),
                                data.getString("third_party"),
                                data.getString("to_screen"),
                                data.getString("show_notifications_for_versions"),
                                data.getString("show_notifications_for_builds"),
                                data.getString("show_notifications_for_builds_in_and_above"),
                                data.getString("campaign_id"),
                                data
                        );
                    }
                } else {
                    // The same call as above, made for payloads that are not limited to users who
                    // never logged in.
                    filterByVersion(context, data.getString("title"), data.getString("message"),
                            data.getString("category_id"),
                            data.getString("series_id"),
                            data.getString("season_id"),
                            data.getString("episode_id"),
                            data.getString("third_party"),
                            data.getString("to_screen"),
                            data.getString("show_notifications_for_versions"),
                            data.getString("show_notifications_for_builds"),
                            data.getString("show_notifications_for_builds_in_and_above"),
                            data.getString("campaign_id"),
                            data
                    );
                }
                break;
            }
            // Only a local refresh broadcast with no extras is sent; no notification is shown. The
            // episode route sends the same action but adds a notification_count flag.
            case "api_refresh": {
                Intent intentPost = new Intent("refresh_api");
                LocalBroadcaster.getInstance(context.getApplicationContext()).sendBroadcast(intentPost);
                break;
            }
        }
    }

    /**
     * Gates the notification on a fixed build number, 147, held in versionNameCode. versionId
     * "particular" shows only when buildId parses to exactly 147. "above" shows when 147 is at
     * least aboveBuildId. Any other non-null value, including "", shows unconditionally. A null
     * versionId makes the string switch throw a NullPointerException, which reaches onReceive's
     * catch, so nothing is shown.
     */
    private void filterByVersion(Context context, String title, String message, String category_id, String series_id,
                                 String season_id, String episode_id, String third_party, String to_screen, String versionId,
                                 String buildId, String aboveBuildId, String campaignId, Bundle data) throws Exception {
        int versionNameCode = 147;
        Log.i("x0x0x0123", "sendNotification============================0");
        switch (versionId) {
            case "particular": {
                // parseInt throws NumberFormatException for a null or non-numeric buildId; it
                // propagates out of this method, so a malformed "particular" payload shows
                // nothing.
                if (versionNameCode == (Integer.parseInt(buildId))) {
                    sendNotification(context, title, message, category_id, series_id, season_id, episode_id, third_party, to_screen, campaignId, data);
                }
                break;
            }
            case "above":
                // Example: aboveBuildId "140" gives 147 >= 140, so the notification is sent; "150"
                // gives 147 >= 150, false, so it is dropped.
                if (versionNameCode >= (Integer.parseInt(aboveBuildId))) {
                    sendNotification(context, title, message, category_id, series_id, season_id, episode_id, third_party, to_screen, campaignId, data);
                }
                break;
            // Any version mode not named above means no build filtering at all.
            default:
                Log.i("x0x0x0123", "sendNotification============================1");
                sendNotification(context, title, message, category_id, series_id, season_id, episode_id, third_party, to_screen, campaignId, data);
                break;
        }
    }

    /**
     * Builds the tap target for a custom notification from to_screen and posts it. The steps are:
     * map pn_type to the notification_type extra, choose an activity by to_screen and login state,
     * fill its extras, wrap it in a TaskStackBuilder PendingIntent keyed by the notification id,
     * then show it. A to_screen matching no branch posts nothing. A null to_screen throws on the
     * first equals call and ends in onReceive's catch.
     */
    private void sendNotification(Context context, String title, String message,
                                  String category_id, String series_id, String season_id,
                                  String episode_id, String third_party, String to_screen,
                                  String campaignId, Bundle bundleData) throws Exception {
        // Stays empty, so every target except episode passes "" as notification_title; the episode
        // branch passes the real title.
        CharSequence context_title = "";
        // getInt returns 0 when the key is absent, so all payloads without an id share id 0. Each
        // such notification replaces the previous one, and because the id is also the request
        // code, FLAG_UPDATE_CURRENT overwrites the earlier PendingIntent's extras.
        int notificationId = bundleData.getInt("notification_id_key");
        Log.i("x0x0x0123", "sendNotification============================2" + notificationId);
        // Maps the payload's type names to the names the opened activity receives. A missing or
        // unknown pn_type leaves "", which is still put into the extras.
        String notificationTypeName = bundleData.getString("pn_type");
        String notification_type = "";
        if (notificationTypeName != null) {
            if (notificationTypeName.equalsIgnoreCase("normal")) {
                notification_type = "simple";
            } else if (notificationTypeName.equalsIgnoreCase("single_item_thumb")) {
                notification_type = "small_thumb";
            } else if (notificationTypeName.equalsIgnoreCase("single_item_large")) {
                notification_type = "big_picture";
            } else if (notificationTypeName.equalsIgnoreCase("multi_item")) {
                notification_type = "multi_item";
            }
        }
        // The home target opens the main screen for a logged-in user and the sign-in screen
        // otherwise, with only tracking extras.
        if (to_screen.equals("home")) {
            Intent intent;
            if (AppUtils.isLoggedIn(context.getApplicationContext())) {
                intent = new Intent(context.getApplicationContext(), MainActivity.class);
            } else {
                intent = new Intent(context.getApplicationContext(), UserConnectActivity.class);
            }
            // CLEAR_TOP makes an existing instance of the target activity in the task come to the
            // front, with the activities above it closed, in place of a new copy stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("notification_title", context_title + "");
            bundle.putString(TVFFCMListenerService.campaignIdKey, campaignId);
            bundle.putInt("notification_id_key", notificationId);
            bundle.putString("notification_type", notification_type);
            // choice is copied only when present and non-empty, so the receiving activity can
            // treat its absence as no choice.
            if (!TextUtils.isEmpty(bundleData.getString("choice")))
                bundle.putString("choice", bundleData.getString("choice"));
            intent.putExtras(bundle);
            // Launching through TaskStackBuilder starts the activity as the root of a fresh task,
            // with this intent as its only entry.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
            stackBuilder.addNextIntent(intent);
            // The notification id doubles as the request code, keeping one PendingIntent per
            // notification. FLAG_UPDATE_CURRENT swaps in the new extras when the id repeats. The
            // immutability flag is required when targeting API 31 and above.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            showSimpleNotification(context, resultPendingIntent, title, message, notificationId);
        } else if (to_screen.equals("series")) {
            if (AppUtils.isLoggedIn(context.getApplicationContext())) {
                Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("category_id", category_id);
                bundle.putString("series_id", series_id);
                bundle.putInt("position", 0);
                bundle.putString("notification_title", context_title + "");
                bundle.putString(TVFFCMListenerService.campaignIdKey, campaignId);
                bundle.putInt("notification_id_key", notificationId);
                bundle.putString("notification_type", notification_type);
                if (!TextUtils.isEmpty(bundleData.getString("choice")))
                    bundle.putString("choice", bundleData.getString("choice"));
                intent.putExtras(bundle);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
                stackBuilder.addNextIntent(intent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                showSimpleNotification(context, resultPendingIntent, title, message, notificationId);
            } else {
                Intent intent = new Intent(context.getApplicationContext(), UserConnectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // Example: category_id "5" and series_id "12" give the base address followed by
                // "category/5/series/12".
                bundle.putString("launch_target_activity", "https://api-services.example/" +
                        "category/" + category_id + "/series/" + series_id);
                bundle.putString("notification_title", context_title + "");
                bundle.putString(TVFFCMListenerService.campaignIdKey, campaignId);
                bundle.putInt("notification_id_key", notificationId);
                bundle.putString("notification_type", notification_type);
                if (!TextUtils.isEmpty(bundleData.getString("choice")))
                    bundle.putString("choice", bundleData.getString("choice"));
                intent.putExtras(bundle);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
                stackBuilder.addNextIntent(intent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                showSimpleNotification(context, resultPendingIntent, title, message, notificationId);
            }
        } else if (to_screen.equals("season")) {
            if (AppUtils.isLoggedIn(context.getApplicationContext())) {
                Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("category_id", category_id);
                bundle.putString("series_id", series_id);
                bundle.putString("notification_title", context_title + "");
                bundle.putString(TVFFCMListenerService.campaignIdKey, campaignId);
                bundle.putInt("notification_id_key", notificationId);
                bundle.putString("notification_type", notification_type);
                if (!TextUtils.isEmpty(bundleData.getString("choice")))
                    bundle.putString("choice", bundleData.getString("choice"));
                intent.putExtras(bundle);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
                stackBuilder.addNextIntent(intent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                showSimpleNotification(context, resultPendingIntent, title, message, notificationId);
            } else {
                Intent intent = new Intent(context.getApplicationContext(), UserConnectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // Example: category_id "5" and series_id "12" give the base address followed by
                // "season/5/12".
                bundle.putString("launch_target_activity", "https://api-services.example/" +
                        "season/" + category_id + "/" + series_id);
                bundle.putString("notification_title", context_title + "");
                bundle.putString(TVFFCMListenerService.campaignIdKey, campaignId);
                bundle.putInt("notification_id_key", notificationId);
                bundle.putString("notification_type", notification_type);
                if (!TextUtils.isEmpty(bundleData.getString("choice")))
                    bundle.putString("choice", bundleData.getString("choice"));
                intent.putExtras(bundle);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
                stackBuilder.addNextIntent(intent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                showSimpleNotification(context, resultPendingIntent, title, message, notificationId);
            }
        } else if (to_screen.equals("episode")) {
            // The stored counter grows only for payloads without a campaign id (null or empty).
            // Example: a stored count of 3 becomes 4.
            if (TextUtils.isEmpty(campaignId)) {
                int notification_num = AppUtils.getIntPref(context.getApplicationContext(),
                        context.getString(R.string.setting),
                        "notification_count", 0);
                notification_num = notification_num + 1;
                AppUtils.putIntPref(context.getApplicationContext(),
                        context.getString(R.string.setting),
                        "notification_count", notification_num);
            }
            Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            // Tells the opened screen that it was reached from a push notification.
            bundle.putString("PARENT_PAGE", "PUSH_NOTIFICATION");
            bundle.putString("category_id", category_id);
            // This target and createGalleryIntent use the key "serie_id"; the series and season
            // targets use "series_id".
            bundle.putString("serie_id", series_id);
            bundle.putString("season_id", season_id);
            bundle.putString("episode_id", episode_id);
            // Unlike the other targets, the real notification title is passed here.
            bundle.putString("notification_title", title);
            bundle.putInt("notification_id_key", notificationId);
            bundle.putString("notification_type", notification_type);
            bundle.putString(TVFFCMListenerService.campaignIdKey, campaignId);
            if (!TextUtils.isEmpty(bundleData.getString("choice")))
                bundle.putString("choice", bundleData.getString("choice"));
            intent.putExtras(bundle);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
            // Adds the parent activities that the manifest declares for MainActivity below the
            // target, so back navigation passes through them and does not leave the app at once.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The images are downloaded off the main thread; the broadcast is kept alive until the
            // notification is posted.
            final PendingResult pendingResult = goAsync();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The parameters are captured by the anonymous Runnable, which Java allows
                        // only because none of them is reassigned in this method.
                        loadImagesAndNotify(context, resultPendingIntent, title, message, bundleData, notificationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on success and on failure alike; without it the system would keep
                        // the broadcast open until it times out.
                        pendingResult.finish();
                    }
                }
            }).start();
            // Sent at once on the receiver's thread, without waiting for the worker, so listeners
            // may be refreshed before the notification appears.
            Intent intentPost = new Intent("refresh_api");
            intentPost.putExtra("notification_count", true);
            LocalBroadcaster.getInstance(context.getApplicationContext()).sendBroadcast(intentPost);
        } else if (to_screen.equals("splash")) {
            Intent intent = new Intent(context.getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("notification_title", context_title + "");
            bundle.putString(TVFFCMListenerService.campaignIdKey, campaignId);
            bundle.putInt("notification_id_key", notificationId);
            bundle.putString("notification_type", notification_type);
            if (!TextUtils.isEmpty(bundleData.getString("choice")))
                bundle.putString("choice", bundleData.getString("choice"));
            intent.putExtras(bundle);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            showSimpleNotification(context, resultPendingIntent, title, message, notificationId);
        }
    }

    /**
     * Runs on the worker thread started by the episode target. Reads "image_urls" as a JSON array
     * of strings. Exactly one URL downloads one bitmap, exactly two download two, and any other
     * count (none, three or more, or a parse failure) uses no images. The result is handed to the
     * builder that matches the device's API level; a failed download only leaves its bitmap null.
     */
    private void loadImagesAndNotify(Context context, PendingIntent pendingIntent, String title,
                                     String message, Bundle bundle, int notificationId) {
        URL imageUrl;
        URL imageUrl2;
        Bitmap bmpImage = null;
        Bitmap bmpImage2 = null;
        ArrayList<String> imageUrls = new ArrayList<>();
        try {
            String img_url_string = bundle.getString("image_urls");
            // A JSONException leaves the list empty, which selects the no-image branch below.
            JSONArray imageUrlArray = new JSONArray(img_url_string);
            for (int i = 0; i < imageUrlArray.length(); i++) {
                String url = imageUrlArray.optString(i);
                imageUrls.add(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("x0x0x0123", "imageUrls=======" + imageUrls);
        if (imageUrls.size() == 1) {
            try {
                imageUrl = new URL(imageUrls.get(0));
                // Relaxes StrictMode for the current thread only, so the blocking network read
                // below is not flagged by a stricter policy set elsewhere.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // try-with-resources closes the stream even when decoding fails; decodeStream
                // returns null for data it cannot decode.
                try (InputStream in = imageUrl.openStream()) {
                    bmpImage = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Notification.Builder with custom views and DecoratedCustomViewStyle needs API 24
            // (N); older devices take the NotificationCompat path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                buildExpandedNotification(context, title, message, bundle, pendingIntent, notificationId, bmpImage, null);
            } else {
                buildCompatNotification(context, title, message, bundle, pendingIntent, notificationId, bmpImage, null);
            }
        } else if (imageUrls.size() == 2) {
            // Both downloads share one try block, so a failure on the first URL skips the second,
            // while a failure on the second keeps the first bitmap.
            try {
                imageUrl = new URL(imageUrls.get(0));
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
                try (InputStream in = imageUrl.openStream()) {
                    bmpImage = BitmapFactory.decodeStream(in);
                }
                imageUrl2 = new URL(imageUrls.get(1));
                StrictMode.setThreadPolicy(policy);
                try (InputStream in = imageUrl2.openStream()) {
                    bmpImage2 = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                buildExpandedNotification(context, title, message, bundle, pendingIntent, notificationId, bmpImage, bmpImage2);
            } else {
                buildCompatNotification(context, title, message, bundle, pendingIntent, notificationId, bmpImage, bmpImage2);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                buildExpandedNotification(context, title, message, bundle, pendingIntent, notificationId, null, null);
            } else {
                buildCompatNotification(context, title, message, bundle, pendingIntent, notificationId, null, null);
            }
        }
    }

    /**
     * Below API 24, hides the platform layout view named "right_icon" in both the collapsed and
     * the big content views before posting. getIdentifier returns 0 when no such id exists, and
     * the guards then skip the change. The notification is posted under notificationId, so an
     * equal id replaces an existing notification.
     */
    private void postNotification(Context context, Notification notification, int notificationId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            final int leftIconId = context.getResources()
                    .getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (leftIconId != 0 && notification.contentView != null) {
                notification.contentView.setViewVisibility(leftIconId, View.INVISIBLE);
            }
            if (leftIconId != 0 && notification.bigContentView != null) {
                notification.bigContentView.setViewVisibility(leftIconId, View.INVISIBLE);
            }
        }
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already showing updates that notification in place rather than adding
        // a second one.
        mNotifyMgr.notify(notificationId, notification);
    }

    /**
     * The layout passed in must contain text_title and text_message; both the collapsed and the
     * expanded layouts rely on these ids.
     */
    private RemoteViews createCollapsedRemoteViews(Context context, int resId, String title, String message) {
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), resId);
        collapsedView.setTextViewText(R.id.text_title, title);
        collapsedView.setTextViewText(R.id.text_message, message);
        return collapsedView;
    }

    /**
     * Fills the large-picture layout. A null or empty duration hides both the duration text and
     * the play icon; a non-empty one shows the text together with the icon.
     */
    private RemoteViews createBigPictureViews(Context context, int resId, String title, String message, Bitmap bitmap, String duration) {
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), resId);
        expandedView.setTextViewText(R.id.text_title, title);
        expandedView.setTextViewText(R.id.text_message, message);
        expandedView.setImageViewBitmap(R.id.image_end, bitmap);
        if (TextUtils.isEmpty(duration)) {
            expandedView.setViewVisibility(R.id.txt_duration, View.GONE);
            expandedView.setViewVisibility(R.id.image_play, View.GONE);
        } else {
            expandedView.setViewVisibility(R.id.txt_duration, View.VISIBLE);
            expandedView.setTextViewText(R.id.txt_duration, duration);
            expandedView.setViewVisibility(R.id.image_play, View.VISIBLE);
        }
        return expandedView;
    }

    /**
     * Same filling as createBigPictureViews for the thumbnail layout, except that only the
     * duration text is toggled; the layout has no play icon to hide.
     */
    private RemoteViews createThumbViews(Context context, int resId, String title, String message, Bitmap bitmap, String duration) {
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), resId);
        expandedView.setTextViewText(R.id.text_title, title);
        expandedView.setTextViewText(R.id.text_message, message);
        expandedView.setImageViewBitmap(R.id.image_end, bitmap);
        if (TextUtils.isEmpty(duration)) {
            expandedView.setViewVisibility(R.id.txt_duration, View.GONE);
        } else {
            expandedView.setViewVisibility(R.id.txt_duration, View.VISIBLE);
            expandedView.setTextViewText(R.id.txt_duration, duration);
        }
        return expandedView;
    }

    /**
     * Fills the two-item gallery layout. The durations are set as given, with no visibility
     * change, so an empty duration shows as empty text.
     */
    private RemoteViews createGalleryViews(Context context, int resId, String title, String message, Bitmap leftImage, Bitmap rightImage,
                                           String leftDuration, String rightDuration) {
        RemoteViews galleryView = new RemoteViews(context.getPackageName(), resId);
        galleryView.setTextViewText(R.id.text_title, title);
        galleryView.setTextViewText(R.id.text_message, message);
        galleryView.setImageViewBitmap(R.id.left_image, leftImage);
        galleryView.setImageViewBitmap(R.id.right_image, rightImage);
        galleryView.setTextViewText(R.id.txt_left_duration, leftDuration);
        galleryView.setTextViewText(R.id.txt_right_duration, rightDuration);
        return galleryView;
    }

    /**
     * Same as createGalleryViews, with the app icon bitmap also drawn into ic_app_icon, because
     * the compat path uses this layout as the whole content view with no system header.
     */
    private RemoteViews createGalleryViewsWithIcon(Context context, int resId, Bitmap appIcon, String title, String message, Bitmap leftImage, Bitmap rightImage,
                                                   String leftDuration, String rightDuration) {
        RemoteViews galleryView = new RemoteViews(context.getPackageName(), resId);
        galleryView.setImageViewBitmap(R.id.ic_app_icon, appIcon);
        galleryView.setTextViewText(R.id.text_title, title);
        galleryView.setTextViewText(R.id.text_message, message);
        galleryView.setImageViewBitmap(R.id.left_image, leftImage);
        galleryView.setImageViewBitmap(R.id.right_image, rightImage);
        galleryView.setTextViewText(R.id.txt_left_duration, leftDuration);
        galleryView.setTextViewText(R.id.txt_right_duration, rightDuration);
        return galleryView;
    }

    /**
     * Builds the explicit broadcast sent by the share button. The id is put first and the whole
     * payload copied over it; when the payload holds notification_id_key as an int, that is the
     * value notificationId was read from, so the id is unchanged.
     */
    private Intent createShareIntent(Context context, int notificationId, Bundle bundle) {
        Intent intent = new Intent(context, ShareReceiver.class);
        intent.putExtra("notification_id_key", notificationId);
        intent.putExtras(bundle);
        // An explicit action lets the share receiver tell this broadcast apart. It also makes the
        // share and snooze PendingIntents distinct even though both use the same request code.
        intent.setAction("utilities.notification_receiver.SHARE_RECEIVER");
        return intent;
    }

    /**
     * Builds the broadcast for the remind-me button, carrying the payload's r_duration under
     * snooze_key beside the notification id and the full payload.
     */
    private Intent createSnoozeIntent(Context context, int notificationId, String value, Bundle bundle) {
        Intent intent = new Intent(context, SnoozeReceiver.class);
        intent.putExtra("notification_id_key", notificationId);
        intent.putExtra("snooze_key", value);
        intent.putExtras(bundle);
        intent.setAction("utilities.notification_receiver.SNOOZE_RECEIVER");
        return intent;
    }

    /**
     * Builds the main-screen intent for one gallery item, using that item's own category, series,
     * season and episode ids. The campaign, title and choice come from the shared payload. pn_type
     * is mapped as in sendNotification, but with an empty default an unknown type adds no
     * notification_type extra at all.
     */
    private Intent createGalleryIntent(Context context, int notificationId, GalleryItem galleryBean, Bundle data) {
        // galleryBean must not be null; its episode id is read here before anything else.
        Log.i("x0x0x0123",
                "GalleryBean : " + galleryBean.getEpisodeId());
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("PARENT_PAGE", "PUSH_NOTIFICATION");
        bundle.putString("category_id", galleryBean.getCategoryId());
        bundle.putString("serie_id", galleryBean.getSeriesId());
        bundle.putString("season_id", galleryBean.getSeasonId());
        bundle.putString("episode_id", galleryBean.getEpisodeId());

        bundle.putString("notification_title", data.getString("title"));
        bundle.putInt("notification_id_key", notificationId);
        String notificationTypeName = data.getString("pn_type", "");
        if (notificationTypeName.equalsIgnoreCase("normal")) {
            bundle.putString("notification_type", "simple");
        } else if (notificationTypeName.equalsIgnoreCase("single_item_thumb")) {
            bundle.putString("notification_type", "small_thumb");
        } else if (notificationTypeName.equalsIgnoreCase("single_item_large")) {
            bundle.putString("notification_type", "big_picture");
        } else if (notificationTypeName.equalsIgnoreCase("multi_item")) {
            bundle.putString("notification_type", "multi_item");
        }
        bundle.putString(TVFFCMListenerService.campaignIdKey, data.getString("campaign_id"));
        if (!TextUtils.isEmpty(data.getString("choice")))
            bundle.putString("choice", data.getString("choice"));
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Builds and posts the rich notification on API 24 and above; on older levels it does nothing.
     * A null or empty pn_type also posts nothing. Otherwise the steps are: start from big-text
     * styles, shape the body by pn_type, add share and remind-me buttons from btn_actions, apply
     * the common look, then post. A non-empty pn_type matching no case is still posted, with big
     * text and no content intent.
     */
    private void buildExpandedNotification(Context context, String title, String message, Bundle data, PendingIntent pendingIntent,
                                           int notificationId, Bitmap firstImage, Bitmap secondImage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri defaultNotifyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String notificationTypeName = data.getString("pn_type");
            Log.i("x0x0x0123", "pushType=======" + notificationTypeName);
            if (!TextUtils.isEmpty(notificationTypeName)) {
                Context applicationContext = context.getApplicationContext();
                // The release channel (API 26+), without which the notification is not shown.
                Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new Notification.Builder(applicationContext, "tvf_release_notification")
                        : new Notification.Builder(applicationContext))
                        .setStyle(new Notification.BigTextStyle().bigText(title))
                        .setStyle(new Notification.BigTextStyle().bigText(message));
                // Duration text for the single-item layouts; null or empty hides the duration
                // views.
                String videoDuration = data.getString("v_duration");
                // The one collapsed layout shared by the three custom-view types.
                RemoteViews collapsedView = createCollapsedRemoteViews(context.getApplicationContext(),
                        R.layout.custom_notification_collapse_content_view,
                        title, message);
                ArrayList<GalleryItem> galleryItems;
                galleryItems = new ArrayList<>();
                switch (notificationTypeName) {
                    // Uses the first two entries of the "gallery" JSON array as the left and right
                    // tiles. With fewer than two entries, get(1) throws IndexOutOfBoundsException,
                    // which the JSONException handler does not catch; it ends in the worker
                    // thread's catch and nothing is posted. A JSONException leaves the builder
                    // with no custom views and no content intent, and the notification is still
                    // posted.
                    case "multi_item":
                        PendingIntent pendingIntentA, pendingIntentB;
                        RemoteViews galleryView;
                        TaskStackBuilder stackBuilderLeft = TaskStackBuilder.create(context.getApplicationContext());
                        TaskStackBuilder stackBuilderRight = TaskStackBuilder.create(context.getApplicationContext());
                        try {
                            String gallery = data.getString("gallery");
                            JSONArray galleryArray = new JSONArray(gallery);
                            for (int i = 0; i < galleryArray.length(); i++) {
                                GalleryItem galleryBean = new GalleryItem(
                                        galleryArray.getJSONObject(i).optString("season_id"),
                                        galleryArray.getJSONObject(i).optString("to_screen"),
                                        galleryArray.getJSONObject(i).optString("category_id"),
                                        galleryArray.getJSONObject(i).optString("episode_id"),
                                        galleryArray.getJSONObject(i).optString("series_id"),
                                        galleryArray.getJSONObject(i).optString("v_duration"),
                                        galleryArray.getJSONObject(i).optString("third_party")
                                );
                                galleryItems.add(galleryBean);
                            }
                            // Only the right-hand tap has MainActivity's manifest parents added
                            // beneath it; the left tap opens MainActivity alone.
                            stackBuilderRight.addParentStack(MainActivity.class);
                            stackBuilderLeft.addNextIntent(createGalleryIntent(context, notificationId, galleryItems.get(0), data));
                            stackBuilderRight.addNextIntent(createGalleryIntent(context, notificationId, galleryItems.get(1), data));
                            // The request codes 101 and 102 are fixed rather than tied to the
                            // notification id, so a newer multi-item notification updates the
                            // extras behind the tiles of any older one still showing.
                            pendingIntentA = stackBuilderLeft.getPendingIntent(101, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            pendingIntentB = stackBuilderRight.getPendingIntent(102, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            galleryView = createGalleryViews(context.getApplicationContext(),
                                    R.layout.custom_notification_gallery_view_a23,
                                    title, message, firstImage, secondImage,
                                    galleryItems.get(0).getDuration(), galleryItems.get(1).getDuration());
                            galleryView.setOnClickPendingIntent(R.id.left_image, pendingIntentA);
                            galleryView.setOnClickPendingIntent(R.id.right_image, pendingIntentB);
                            // Tapping the notification body opens the same item as the left tile.
                            builder.setContentIntent(pendingIntentA);
                            // DecoratedCustomViewStyle wraps the custom views in the system
                            // header, icon and action row, in place of filling the whole
                            // notification with the layout.
                            builder.setCustomContentView(collapsedView)
                                    .setCustomBigContentView(galleryView)
                                    .setStyle(
                                            new Notification.DecoratedCustomViewStyle()
                                    );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Large picture: the collapsed layout, then an expanded layout with the first
                    // image and an optional duration and play icon.
                    case "single_item_large": {
                        RemoteViews expandedView = createBigPictureViews(context.getApplicationContext(),
                                R.layout.custom_notification_big_picture_view,
                                title, message, firstImage, videoDuration);
                        // Tapping the image and tapping the body open the same episode target.
                        expandedView.setOnClickPendingIntent(R.id.image_end, pendingIntent);
                        builder.setCustomContentView(collapsedView)
                                .setCustomBigContentView(expandedView)
                                .setContentIntent(pendingIntent)
                                .setStyle(
                                        new Notification.DecoratedCustomViewStyle()
                                );
                        break;
                    }
                    // Thumbnail: like the large picture, but with the thumbnail layout, where only
                    // the duration text is toggled.
                    case "single_item_thumb": {
                        RemoteViews thumbnailView = createThumbViews(context.getApplicationContext(),
                                R.layout.custom_notification_thumb_view,
                                title, message, firstImage, videoDuration);
                        thumbnailView.setOnClickPendingIntent(R.id.image_end, pendingIntent);
                        builder.setCustomContentView(collapsedView)
                                .setCustomBigContentView(thumbnailView)
                                .setContentIntent(pendingIntent)
                                .setStyle(
                                        new Notification.DecoratedCustomViewStyle()
                                );
                        break;
                    }
                    // A standard notification with title and text; no custom layout, and the
                    // downloaded images go unused.
                    case "normal":
                        builder
                                .setContentTitle(title)
                                .setContentText(message)
                                .setContentIntent(pendingIntent);
                        break;
                }
                // "btn_actions" is a JSON array of button labels; a missing or malformed value
                // leaves the list empty and no buttons are added.
                String btnActionString;
                ArrayList<String> btnActions = new ArrayList<>();
                try {
                    btnActionString = data.getString("btn_actions");
                    JSONArray snoozeTimeArray = new JSONArray(btnActionString);
                    for (int i = 0; i < snoozeTimeArray.length(); i++) {
                        String timeS = snoozeTimeArray.optString(i);
                        btnActions.add(timeS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!btnActions.isEmpty()) {
                    for (String action : btnActions) {
                        // Labels match case-insensitively, and the button shows the label exactly
                        // as sent. Each button gets a broadcast PendingIntent with the
                        // notification id as request code.
                        if (action.equalsIgnoreCase("share")) {
                            PendingIntent shareIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                                    notificationId, createShareIntent(context.getApplicationContext(), notificationId, data), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            Icon shareIcon = Icon.createWithResource(context.getApplicationContext(), R.drawable.ic_share_black_vec);
                            Notification.Action shareAction = new Notification.Action.Builder(shareIcon, action, shareIntent).build();
                            builder.addAction(shareAction);
                        } else if (action.equalsIgnoreCase("remind me")) {
                            // The remind duration travels to the snooze receiver as the snooze_key
                            // extra; other labels add no button.
                            String snoozeTime = data.getString("r_duration");
                            PendingIntent snoozeIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                                    notificationId, createSnoozeIntent(context.getApplicationContext(), notificationId, snoozeTime, data), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            Icon snoozeIcon = Icon.createWithResource(context.getApplicationContext(), R.drawable.ic_schedule_black_vec);
                            Notification.Action action1 = new Notification.Action.Builder(snoozeIcon, action, snoozeIntent).build();
                            builder.addAction(action1);
                        }
                    }
                }
                // Applied after the type-specific setup, so it holds for every pn_type.
                // Auto-cancel removes the notification on tap, and the colour comes from the app's
                // notification colour resource.
                builder.setSound(defaultNotifyUri)
                        .setSmallIcon(R.drawable.ic_stat_mono_notification)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setShowWhen(true)
                        .setColor(ColorResolver.getColor(context.getApplicationContext(), R.color.notification_color))
                        .setAutoCancel(true);
                postNotification(context, builder.build(), notificationId);
            }
        }
    }

    /**
     * NotificationCompat version of buildExpandedNotification for devices below API 24; a null or
     * empty pn_type posts nothing. Multi-item uses the gallery layout with its own app icon as the
     * content view. Large picture uses BigPictureStyle with the first image. Thumbnail and normal
     * only set the tap target. Title, text and large icon are set for every type after the switch.
     */
    private void buildCompatNotification(Context context, String title, String message, Bundle data, PendingIntent pendingIntent,
                                         int notificationId, Bitmap firstImage, Bitmap secondImage) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Uri defaultNotifyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String notificationTypeName = data.getString("pn_type");
        Log.i("x0x0x0123", "pushType=======" + notificationTypeName
                + "-->Image : " + (firstImage == null));
        if (!TextUtils.isEmpty(notificationTypeName)) {
            Context applicationContext = context.getApplicationContext();
            // On API levels below 26, NotificationCompat ignores the channel id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "tvf_release_notification");
            NotificationCompat.BigTextStyle styleBigText = new NotificationCompat.BigTextStyle();
            styleBigText.bigText(title);
            builder.setStyle(styleBigText);
            NotificationCompat.BigTextStyle styleBigText1 = new NotificationCompat.BigTextStyle();
            styleBigText1.bigText(message);
            builder.setStyle(styleBigText1);
            ArrayList<GalleryItem> galleryItems;
            galleryItems = new ArrayList<>();
            // An unknown non-empty pn_type matches no case: the notification is posted with big
            // text but no content intent.
            switch (notificationTypeName) {
                // Follows the gallery parsing of buildExpandedNotification, including the fixed
                // request codes 101 and 102, the parent stack added only on the right tile, and
                // the throw when fewer than two items are present.
                case "multi_item": {
                    TaskStackBuilder stackBuilderLeft = TaskStackBuilder.create(context.getApplicationContext());
                    TaskStackBuilder stackBuilderRight = TaskStackBuilder.create(context.getApplicationContext());
                    try {
                        String gallery = data.getString("gallery");
                        JSONArray galleryArray = new JSONArray(gallery);
                        for (int i = 0; i < galleryArray.length(); i++) {
                            GalleryItem galleryBean = new GalleryItem(
                                    galleryArray.getJSONObject(i).optString("season_id"),
                                    galleryArray.getJSONObject(i).optString("to_screen"),
                                    galleryArray.getJSONObject(i).optString("category_id"),
                                    galleryArray.getJSONObject(i).optString("episode_id"),
                                    galleryArray.getJSONObject(i).optString("series_id"),
                                    galleryArray.getJSONObject(i).optString("v_duration"),
                                    galleryArray.getJSONObject(i).optString("third_party")
                            );
                            galleryItems.add(galleryBean);
                        }
                        PendingIntent pendingIntentA, pendingIntentB;
                        RemoteViews galleryViews;
                        stackBuilderRight.addParentStack(MainActivity.class);
                        stackBuilderLeft.addNextIntent(createGalleryIntent(context.getApplicationContext(), notificationId, galleryItems.get(0), data));
                        stackBuilderRight.addNextIntent(createGalleryIntent(context.getApplicationContext(), notificationId, galleryItems.get(1), data));
                        // The three-argument getPendingIntent also passes the payload bundle as
                        // its options argument.
                        pendingIntentA = stackBuilderLeft.getPendingIntent(101, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, data);
                        pendingIntentB = stackBuilderRight.getPendingIntent(102, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, data);
                        galleryViews = createGalleryViewsWithIcon(context.getApplicationContext(),
                                R.layout.custom_notification_gallery_view_b23,
                                largeIcon, title, message,
                                firstImage, secondImage,
                                galleryItems.get(0).getDuration(), galleryItems.get(1).getDuration());
                        galleryViews.setOnClickPendingIntent(R.id.left_image, pendingIntentA);
                        galleryViews.setOnClickPendingIntent(R.id.right_image, pendingIntentB);
                        builder.setContentIntent(pendingIntentA);
                        // The gallery fills the collapsed content view itself; the BigPictureStyle
                        // set next has no picture of its own.
                        builder.setCustomContentView(galleryViews);
                        builder.setStyle(new NotificationCompat.BigPictureStyle());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "single_item_large":
                    builder.setContentIntent(pendingIntent);
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    // A failed or skipped download passes null as the picture; the summary line
                    // shows the message.
                    bigPictureStyle.bigPicture(firstImage);
                    bigPictureStyle.setSummaryText(message);
                    builder.setStyle(bigPictureStyle);
                    break;
                case "single_item_thumb":
                    // No thumbnail is shown on this path: the thumbnail type differs from normal
                    // only in the shared setup below.
                    builder.setContentIntent(pendingIntent);
                    break;
                case "normal":
                    builder.setContentIntent(pendingIntent);
                    break;
            }
            // Parses the button labels as in buildExpandedNotification; a parse failure adds no
            // buttons.
            String btnActionString;
            ArrayList<String> btnActions = new ArrayList<>();
            try {
                btnActionString = data.getString("btn_actions");
                JSONArray snoozeTimeArray = new JSONArray(btnActionString);
                for (int i = 0; i < snoozeTimeArray.length(); i++) {
                    String timeS = snoozeTimeArray.optString(i);
                    btnActions.add(timeS);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("x0x0x0123", "btnActionString=======" + btnActions);
            if (!btnActions.isEmpty()) {
                for (String action : btnActions) {
                    if (action.equalsIgnoreCase("share")) {
                        PendingIntent shareIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                                notificationId, createShareIntent(context.getApplicationContext(), notificationId, data), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // KitKat gets the white icon variants for the action buttons; every other
                        // level below N gets the black ones.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            builder.addAction(R.drawable.ic_share_white_vec, action, shareIntent);
                        } else {
                            builder.addAction(R.drawable.ic_share_black_vec, action, shareIntent);
                        }
                    } else if (action.equalsIgnoreCase("remind me")) {
                        String snoozeTime = data.getString("r_duration");
                        PendingIntent snoozeIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                                notificationId, createSnoozeIntent(context.getApplicationContext(), notificationId, snoozeTime, data), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            builder.addAction(R.drawable.ic_schedule_white_vec, action, snoozeIntent);
                        } else {
                            builder.addAction(R.drawable.ic_schedule_black_vec, action, snoozeIntent);
                        }
                    }
                }
            }
            // Set after the switch, so title, text, large icon, colour and auto-cancel hold for
            // every pn_type, the multi-item gallery included.
            builder.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_stat_mono_notification)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(defaultNotifyUri)
                    .setLargeIcon(largeIcon)
                    .setColor(ColorResolver.getColor(context.getApplicationContext(), R.color.notification_color))
                    .setShowWhen(true)
                    .setAutoCancel(true);
            postNotification(context, builder.build(), notificationId);
        }
    }

    private void skipNotification(Context context, String string) {
    }
}
