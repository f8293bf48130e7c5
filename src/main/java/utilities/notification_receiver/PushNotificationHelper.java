/*
 * Turns one received push payload into a posted Android notification. notifyIfEligible records
 * live campaign ids and filters by app build, then dispatchByScreen maps the screen type and login
 * state to a PendingIntent that opens MainActivity, SplashActivity or UserConnectActivity.
 * loadImagesAndNotify downloads zero to two images and calls buildExpandedNotification on Android
 * N and later, or buildLegacyNotification before N. Both builders read pn_type, btn_actions and
 * heads_up from the same JSON object, and both finish in postNotification. A single time-derived
 * notification id is reused as the notify id and as the main request code, while trackPushReceived
 * only logs a telemetry event.
 */
package utilities.notification_receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ColorCompat;
import unnamed.GalleryItem;
import unnamed.Telemetry;

import utilities.AppUtils;

public class PushNotificationHelper {
    /**
     * Bundle key for the campaign id in every intent built here except createEpisodeIntent, which
     * uses the listener service's own key. The field is public and non-final, so reassigning it
     * elsewhere changes the key in every bundle built afterwards.
     */
    public static String campaignIdKey = "campaign_id";
    /**
     * Used for resources, preferences, the notification service and every Intent and RemoteViews
     * built in this class.
     */
    Context context;

    public PushNotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Decides whether the campaign applies to this build and, if it does, passes everything on to
     * dispatchByScreen. Exceptions from number parsing or from JSON getString calls further down
     * propagate to the caller, and in that case no notification is posted.
     */
    public void notifyIfEligible(String title, String messageContent, String categoryId, String seriesId,
                                 String seasonId, String episodeId, String vDuration, String screenType, String screenValue,
                                 String currentAppBuild, String forAppBuild, String campaignId, JSONObject jsonObject) throws Exception {


        // Runs before the build check, so a live campaign id is saved under LAST_CAMPAIGN_ID in
        // the settings preferences even when the notification is later filtered out. Any other
        // publish_type, including a missing one, leaves the stored value unchanged.
        if (jsonObject.optString("publish_type").equalsIgnoreCase("live")) {
            AppUtils.putStringPref(context, context.getString(R.string.setting), "LAST_CAMPAIGN_ID", campaignId);
        }
        // A null or empty screenValue skips build filtering completely and always dispatches.
        if (!TextUtils.isEmpty(screenValue)) {
            // 147 is this app build, compared against the build the campaign targets
            switch (screenValue) {
                case "particular":
                    // "particular" shows the notification only when currentAppBuild parses to
                    // exactly 147. For example, "147" dispatches and "146" drops it silently. A
                    // null or non-numeric value throws NumberFormatException out of this method.
                    if (147 == Integer.parseInt(currentAppBuild))
                        dispatchByScreen(title, messageContent, categoryId, seriesId, seasonId, episodeId, vDuration, screenType, campaignId, jsonObject);

                    break;
                case "above":
                    // "above" compares forAppBuild, not currentAppBuild. For example, forAppBuild
                    // "140" passes because 147 >= 140, while "150" drops the notification without
                    // any log.
                    if (147 >= Integer.parseInt(forAppBuild))
                        dispatchByScreen(title, messageContent, categoryId, seriesId, seasonId, episodeId, vDuration, screenType, campaignId, jsonObject);
                    break;
                // Any other non-empty screenValue is treated as no restriction.
                default:
                    dispatchByScreen(title, messageContent, categoryId, seriesId, seasonId, episodeId, vDuration, screenType, campaignId, jsonObject);

            }
        } else {
            dispatchByScreen(title, messageContent, categoryId, seriesId, seasonId, episodeId, vDuration, screenType, campaignId, jsonObject);

        }
    }


    private void dispatchByScreen(String title, String messageContent, String categoryId, String seriesId,
                                  String seasonId, String episodeId, String vDuration, String screenType,
                                  String campaignId, JSONObject jsonObject) throws Exception {
        // Milliseconds since the epoch reduced modulo Integer.MAX_VALUE, so the id is non-negative
        // and fits an int. For example, a time of 2147483650 gives 3. Two pushes handled in the
        // same millisecond get the same id, so the second replaces the first.
        int mNotificationId = (int) (new Date().getTime() % Integer.MAX_VALUE);
        // Stays empty when pn_type is missing or matches none of the four names below. The empty
        // value is still written into the bundle.
        String notificationType = "";
        // Converts the payload's pn_type into the notification_type label carried to the opened
        // screen: normal→simple, single_item_thumb→small_thumb, single_item_large→big_picture,
        // multi_item→multi_item. createEpisodeIntent repeats the same mapping.
        String pnType = jsonObject.optString("pn_type");
        if (!TextUtils.isEmpty(pnType)) {
            if (pnType.equalsIgnoreCase("normal")) {
                notificationType = "simple";
            } else if (pnType.equalsIgnoreCase("single_item_thumb")) {
                notificationType = "small_thumb";
            } else if (pnType.equalsIgnoreCase("single_item_large")) {
                notificationType = "big_picture";
            } else if (pnType.equalsIgnoreCase("multi_item")) {
                notificationType = "multi_item";
            }
        }

        // Routes on the exact, case-sensitive screen type. series, season and channel depend on
        // login state; episode and splash do not; home and any unknown value both go through
        // launchMainOrConnect.
        if (screenType.equals("series")) {
            // A logged-in user gets MainActivity with the target path. Otherwise the tap opens
            // UserConnectActivity through createConnectPendingIntent, which carries the same path.
            if (AppUtils.isLoggedIn(context)) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("SOURCE", "PUSH_NOTIFICATION");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // Only the series branch sets position.
                bundle.putInt("position", 0);
                // The path ends in category/{categoryId}/series/{seriesId}. For example,
                // categoryId "7" and seriesId "42" give .../category/7/series/42.
                bundle.putString("launch_target_activity", "https://api-services.videoapp.example/category/" + categoryId
                        + "/series/" + seriesId);
                bundle.putString("utm_source", jsonObject.optString("utm_source",""));
                // The series, season, channel, splash and home paths pass an empty
                // notification_title; only the episode branch passes the real title.
                bundle.putString("notification_title", "");
                bundle.putString(campaignIdKey, campaignId);
                bundle.putInt("notification_id_key", mNotificationId);
                bundle.putString("notification_type", notificationType);
                // getString throws JSONException when "choice" is absent, and that ends dispatch
                // without a notification. launchMainOrConnect and createConnectPendingIntent use
                // optString and accept a missing key.
                if (!TextUtils.isEmpty(jsonObject.getString("choice"))) {
                    bundle.putString("choice", jsonObject.getString("choice"));
                }
                intent.putExtras(bundle);
                // The task stack holds only this intent. The request code is the per-notification
                // id, so each notification keeps its own PendingIntent. FLAG_UPDATE_CURRENT would
                // otherwise rewrite the extras of an earlier notification whose intent matches
                // this one, because extras are not part of intent matching.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(intent);
                PendingIntent detailPendingIntent = stackBuilder.getPendingIntent(mNotificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                loadImagesAndNotify(detailPendingIntent, title, messageContent, jsonObject, mNotificationId);
            } else {
                // Logged-out users are sent to the connect screen with the same series path in the
                // bundle.
                PendingIntent detailPendingIntent = createConnectPendingIntent(campaignId, notificationType, mNotificationId, "https://api-services.videoapp.example/category/" + categoryId
                                + "/series/" + seriesId, jsonObject);

                loadImagesAndNotify(detailPendingIntent, title, messageContent, jsonObject, mNotificationId);

            }
        } else if (screenType.equals("season")) {
            if (AppUtils.isLoggedIn(context)) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("SOURCE", "PUSH_NOTIFICATION");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // Season path form: season/{categoryId}/{seriesId}/{seasonId}. For example, 7, 42
                // and 3 give .../season/7/42/3.
                bundle.putString("launch_target_activity", "https://api-services.videoapp.example/season/" + categoryId
                        + "/" + seriesId + "/" + seasonId);
                bundle.putString("utm_source", jsonObject.optString("utm_source",""));
                bundle.putString("notification_title", "");
                bundle.putString(campaignIdKey, campaignId);
                bundle.putInt("notification_id_key", mNotificationId);
                bundle.putString("notification_type", notificationType);
                if (!TextUtils.isEmpty(jsonObject.getString("choice"))) {
                    bundle.putString("choice", jsonObject.getString("choice"));
                }
                intent.putExtras(bundle);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(intent);
                PendingIntent detailPendingIntent = stackBuilder.getPendingIntent(mNotificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                loadImagesAndNotify(detailPendingIntent, title, messageContent, jsonObject, mNotificationId);
            } else {
                PendingIntent detailPendingIntent = createConnectPendingIntent(campaignId, notificationType, mNotificationId, "https://api-services.videoapp.example/season/" + categoryId
                                + "/" + seriesId + "/" + seasonId, jsonObject);

                loadImagesAndNotify(detailPendingIntent, title, messageContent, jsonObject, mNotificationId);

            }

        } else if (screenType.equals("episode")) {
            // The episode target opens MainActivity whether or not the user is logged in. Unlike
            // the other branches, it also sets PARENT_PAGE and passes the real title.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("SOURCE", "PUSH_NOTIFICATION");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("PARENT_PAGE", "PUSH_NOTIFICATION");
            // Episode path form: episode/{categoryId}/{seriesId}/{seasonId}/{episodeId}.
            bundle.putString("launch_target_activity", "https://api-services.videoapp.example/episode/" + categoryId
                    + "/" + seriesId + "/" + seasonId + "/" + episodeId);
            bundle.putString("utm_source",jsonObject.optString("utm_source",""));
            bundle.putString("notification_title", title);
            bundle.putInt("notification_id_key", mNotificationId);
            bundle.putString("notification_type", notificationType);
            bundle.putString(campaignIdKey, campaignId);
            if (!TextUtils.isEmpty(jsonObject.getString("choice"))) {
                bundle.putString("choice", jsonObject.getString("choice"));
            }
            intent.putExtras(bundle);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            PendingIntent detailPendingIntent = stackBuilder.getPendingIntent(mNotificationId,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            loadImagesAndNotify(detailPendingIntent, title, messageContent, jsonObject, mNotificationId);

        } else if (screenType.equals("splash")) {
            // The splash target opens SplashActivity with no launch_target_activity, so only
            // campaign and tracking extras reach it.
            Intent intent = new Intent(context, SplashActivity.class);
            intent.putExtra("SOURCE", "PUSH_NOTIFICATION");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("notification_title", "");
            bundle.putString(campaignIdKey, campaignId);
            bundle.putString("utm_source",jsonObject.optString("utm_source",""));
            bundle.putInt("notification_id_key", mNotificationId);
            bundle.putString("notification_type", notificationType);
            if (!TextUtils.isEmpty(jsonObject.getString("choice"))) {
                bundle.putString("choice", jsonObject.getString("choice"));
            }
            intent.putExtras(bundle);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            PendingIntent detailPendingIntent = stackBuilder.getPendingIntent(mNotificationId,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            loadImagesAndNotify(detailPendingIntent, title, messageContent, jsonObject, mNotificationId);
        } else if (screenType.equals("channel")) {
            if (AppUtils.isLoggedIn(context)) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("SOURCE", "PUSH_NOTIFICATION");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();

                // Channel path form: c/{categoryId}. The series, season and episode ids are
                // ignored here.
                bundle.putString("launch_target_activity", "https://api-services.videoapp.example/c/" + categoryId);
                bundle.putString("utm_source",jsonObject.optString("utm_source",""));
                bundle.putString("notification_title", "");
                bundle.putString(campaignIdKey, campaignId);
                bundle.putInt("notification_id_key", mNotificationId);
                bundle.putString("notification_type", notificationType);
                if (!TextUtils.isEmpty(jsonObject.getString("choice"))) {
                    bundle.putString("choice", jsonObject.getString("choice"));
                }
                intent.putExtras(bundle);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(intent);
                PendingIntent detailPendingIntent = stackBuilder.getPendingIntent(mNotificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                loadImagesAndNotify(detailPendingIntent, title, messageContent, jsonObject, mNotificationId);
            } else {
                loadImagesAndNotify(createConnectPendingIntent(campaignId, notificationType, mNotificationId, "https://api-services.videoapp.example/c/" + categoryId, jsonObject), title, messageContent, jsonObject, mNotificationId);

            }
        } else if (screenType.equals("home")) {
            // home and every unrecognised screen type behave identically: MainActivity for a
            // logged-in user, UserConnectActivity otherwise, with no target path.
            launchMainOrConnect(campaignId, notificationType, mNotificationId, jsonObject, title, messageContent);
        } else {
            launchMainOrConnect(campaignId, notificationType, mNotificationId, jsonObject, title, messageContent);
        }
    }

    /**
     * Fills the thumbnail layout used for single_item_thumb on N and later. The duration label is
     * removed from the layout (GONE, not just hidden) when vDuration is null or empty, and shown
     * with the text otherwise.
     */
    private RemoteViews createThumbRemoteViews(Context context, int layout, String title, String messageContent, Bitmap imageEnd, String vDuration) {
        RemoteViews smallNotificationView = new RemoteViews(context.getPackageName(), layout);
        smallNotificationView.setTextViewText(R.id.text_title, title);
        smallNotificationView.setTextViewText(R.id.text_message, messageContent);
        smallNotificationView.setImageViewBitmap(R.id.image_end, imageEnd);
        if (TextUtils.isEmpty(vDuration)) {
            smallNotificationView.setViewVisibility(R.id.txt_duration, View.GONE);
        } else {
            smallNotificationView.setViewVisibility(R.id.txt_duration, View.VISIBLE);
            smallNotificationView.setTextViewText(R.id.txt_duration, vDuration);
        }
        return smallNotificationView;
    }

    /**
     * Chooses the activity from login state at build time, not at tap time. A user who logs in
     * after the notification is posted still opens UserConnectActivity.
     */
    private void launchMainOrConnect(String campaignId, String notificationType, int mNotificationId, JSONObject jsonObject, String title, String messageContent) throws Exception {
        Intent intent;
        if (AppUtils.isLoggedIn(context)) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, UserConnectActivity.class);
        }
        // CLEAR_TOP is added before extras; the flags and extras do not depend on each other's
        // order.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SOURCE", "PUSH_NOTIFICATION");
        Bundle bundle = new Bundle();
        bundle.putString("notification_title", "");
        bundle.putString(campaignIdKey, campaignId);
        bundle.putString("utm_source",jsonObject.optString("utm_source",""));
        bundle.putInt("notification_id_key", mNotificationId);
        bundle.putString("notification_type", notificationType);
        // optString with a default, so a payload without "choice" simply omits the extra instead
        // of throwing.
        if (!TextUtils.isEmpty(jsonObject.optString("choice", ""))) {
            bundle.putString("choice", jsonObject.optString("choice"));
        }

        intent.putExtras(bundle);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        loadImagesAndNotify(stackBuilder.getPendingIntent(mNotificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), title, messageContent, jsonObject, mNotificationId);
    }

    /**
     * Builds the logged-out tap target: UserConnectActivity with the intended destination in
     * launch_target_activity. It uses the same request code and flags as the logged-in branches,
     * so only one of the two intents ever exists per notification id.
     */
    private PendingIntent createConnectPendingIntent(String campaignId, String notificationType, int mNotificationId, String targetUrl, JSONObject jsonObject) {
        Intent intent;
        intent = new Intent(context, UserConnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SOURCE", "PUSH_NOTIFICATION");
        Bundle bundle = new Bundle();
        bundle.putString("launch_target_activity", targetUrl);
        bundle.putString("notification_title", "");
        bundle.putString(campaignIdKey, campaignId);
        bundle.putInt("notification_id_key", mNotificationId);
        bundle.putString("notification_type", notificationType);
        bundle.putString("utm_source",jsonObject.optString("utm_source",""));

        if (!TextUtils.isEmpty(jsonObject.optString("choice", ""))) {
            bundle.putString("choice", jsonObject.optString("choice"));
        }
        intent.putExtras(bundle);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent detailPendingIntent = stackBuilder.getPendingIntent(mNotificationId,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return detailPendingIntent;
    }

    /**
     * Logs a CAMPAIGN / PUSH_RECEIVED telemetry event. It is not called inside this class, so the
     * caller decides when it runs.
     */
    public void trackPushReceived(String utmCampaign, String source, String utmSource) {
        try {
            JSONObject object = new JSONObject();
            // A null or empty utmSource is reported as "marketing". For example, ("c1", "fcm", "")
            // logs utm_source "marketing" with utm_campaign "c1".
            if (!TextUtils.isEmpty(utmSource)) {
                object.put("utm_source",utmSource);
            } else {
                object.put("utm_source","marketing");
            }

            object.put("source", source);
            object.put("type", "android");
            object.put("utm_campaign", utmCampaign);

            Telemetry.logEventWithCustom(context, "CAMPAIGN", "PUSH_RECEIVED", "", "", 0L, "success", "", object, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves image URLs, downloads them on the calling thread, and then picks the builder by API
     * level. The number of URLs decides how many bitmaps are fetched: exactly one, exactly two, or
     * none for every other count.
     */
    private void loadImagesAndNotify(PendingIntent detailPendingIntent, String title,
                                     String messageContent, JSONObject jsonObject, int mNotificationId) throws Exception {
        List<String> imageUrls = new ArrayList<>();
        // FCM payloads carry image_urls as one comma-separated string; the regex trims spaces
        // around commas, so "a.jpg , b.jpg" becomes ["a.jpg", "b.jpg"]. getString throws if the
        // key is absent.
        if (jsonObject.optString("type").equals("fcm")) {
            if (!TextUtils.isEmpty(jsonObject.getString("image_urls")))
                imageUrls = Arrays.asList(jsonObject.getString("image_urls").split("\\s*,\\s*"));
        } else {
            // Non-FCM payloads carry a JSON array as text. A missing key or unparsable text is
            // caught here and leaves the list empty, which posts a notification with no image.
            JSONArray ob;
            try {
                ob = new JSONArray(jsonObject.getString("image_urls"));
                for (int i = 0; i < ob.length(); i++) {
                    imageUrls.add(ob.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A download or decode failure is printed and leaves bitmap null. The builders then fall
        // back to a plain text layout on N and later, while the legacy big picture receives null.
        if (imageUrls.size() == 1) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrls.get(0));
                // try-with-resources closes the stream even when decodeStream throws. decodeStream
                // returns null for data it cannot decode.
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                buildExpandedNotification(title, messageContent, jsonObject, detailPendingIntent, mNotificationId, bitmap, null);
            } else {
                buildLegacyNotification(title, messageContent, jsonObject, detailPendingIntent, mNotificationId, bitmap, null);
            }

        } else if (imageUrls.size() == 2) {
            Bitmap leftBitmap = null;
            Bitmap rightBitmap = null;
            try {
                try (InputStream leftIn = new URL(imageUrls.get(0)).openStream()) {
                    leftBitmap = BitmapFactory.decodeStream(leftIn);
                }
                try (InputStream rightIn = new URL(imageUrls.get(1)).openStream()) {
                    rightBitmap = BitmapFactory.decodeStream(rightIn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                buildExpandedNotification(title, messageContent, jsonObject, detailPendingIntent, mNotificationId, leftBitmap, rightBitmap);
            } else {
                buildLegacyNotification(title, messageContent, jsonObject, detailPendingIntent, mNotificationId, leftBitmap, rightBitmap);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                buildExpandedNotification(title, messageContent, jsonObject, detailPendingIntent, mNotificationId, null, null);
            } else {
                buildLegacyNotification(title, messageContent, jsonObject, detailPendingIntent, mNotificationId, null, null);
            }
        }
    }

    /**
     * Hides the platform right-side icon on pre-N devices and then posts under the given id.
     * Reusing an id replaces the notification already shown with that id.
     */
    private void postNotification(Notification notification, int mNotificationId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Looks up the framework's own "right_icon" view id inside the android package.
            // getIdentifier returns 0 when the platform has no such resource.
            int rightIconLayoutId = context.getResources().getIdentifier(
                    "right_icon", "id", android.R.class.getPackage().getName());
            // Do we have a real resource with this name?
            if (rightIconLayoutId != 0) {
                if (notification.contentView != null) {
                    notification.contentView.setViewVisibility(rightIconLayoutId, View.INVISIBLE);
                }
                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(rightIconLayoutId, View.INVISIBLE);
                }
                // headsUpContentView exists only from Lollipop on, hence the extra level check
                // inside the pre-N branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (notification.headsUpContentView != null) {
                        notification.headsUpContentView.setViewVisibility(rightIconLayoutId, View.INVISIBLE);
                    }
                }
            }
        }
        // getSystemService can return null; in that case nothing is posted and no error is raised.
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.notify(mNotificationId, notification);
        }
    }

    /**
     * Pre-N builder. Every pn_type gets the standard title, text and large icon set at the end,
     * and only multi_item uses a custom expanded view. A null or empty pn_type posts nothing.
     */
    private void buildLegacyNotification(String title, String messageContent, JSONObject jsonObject, PendingIntent detailPendingIntent, int mNotificationId, Bitmap leftImage, Bitmap rightImage) throws Exception {
        // The launcher icon bitmap is used both as the large icon and, for multi_item, drawn into
        // the gallery header.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getString throws when pn_type is missing, unlike the optString read in dispatchByScreen.
        String pnType = jsonObject.getString("pn_type");
        if (!TextUtils.isEmpty(pnType)) {
            // The channel id is ignored on pre-O systems, and this method only runs below N.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "tvf_release_notification");
            RemoteViews customContentView = null;
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            notificationStyle.bigText(title);
            notificationBuilder.setStyle(notificationStyle);

            NotificationCompat.BigTextStyle notificationStyle2 = new NotificationCompat.BigTextStyle();
            notificationStyle2.bigText(messageContent);
            notificationBuilder.setStyle(notificationStyle2);
            // Case-sensitive switch. A pn_type that passed the empty check but matches no case is
            // still posted, with text and actions but without a content intent.
            switch (pnType) {
                case "normal":
                    notificationBuilder.setContentIntent(detailPendingIntent);
                    break;
                case "single_item_thumb":
                    notificationBuilder.setContentIntent(detailPendingIntent);
                    break;
                // Expanded view shows the first downloaded image with the message as summary;
                // leftImage may be null when the download failed.
                case "single_item_large":
                    notificationBuilder.setContentIntent(detailPendingIntent);
                    NotificationCompat.BigPictureStyle bigPictureExpandedStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureExpandedStyle.bigPicture(leftImage);
                    bigPictureExpandedStyle.setSummaryText(messageContent);
                    notificationBuilder.setStyle(bigPictureExpandedStyle);
                    break;
                // Two tappable tiles, each opening its own episode through a separate task stack.
                // gallery.get(0) and get(1) require at least two entries; with fewer,
                // IndexOutOfBoundsException propagates and nothing is posted.
                case "multi_item":
                    TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(context);
                    TaskStackBuilder stackBuilder2 = TaskStackBuilder.create(context);

                    List<GalleryItem> gallery = new ArrayList<>();
                    // FCM payloads keep both items as flat keys, with the second item's keys
                    // ending in "_2".
                    if (jsonObject.optString("type").equals("fcm")) {
                        gallery.add(new GalleryItem(jsonObject.optString("season_id"), jsonObject.optString("to_screen"),
                                jsonObject.optString("category_id"), jsonObject.optString("episode_id"),
                                jsonObject.optString("series_id"), jsonObject.optString("v_duration"), jsonObject.optString("third_party")));
                        gallery.add(new GalleryItem(jsonObject.optString("season_id_2"), jsonObject.optString("to_screen_2"),
                                jsonObject.optString("category_id_2"), jsonObject.optString("episode_id_2"),
                                jsonObject.optString("series_id_2"), jsonObject.optString("v_duration_2"), jsonObject.optString("third_party_2")));
                    } else {
                        // Other payloads carry a "gallery" JSON array of objects. A parse error is
                        // printed and leaves the list empty.
                        JSONArray mJsonArray = null;
                        try {
                            mJsonArray = new JSONArray(jsonObject.getString("gallery"));
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                gallery.add(new GalleryItem(mJsonArray.getJSONObject(i).optString("season_id"), mJsonArray.getJSONObject(i).optString("to_screen"),
                                        mJsonArray.getJSONObject(i).optString("category_id"), mJsonArray.getJSONObject(i).optString("episode_id"),
                                        mJsonArray.getJSONObject(i).optString("series_id"), mJsonArray.getJSONObject(i).optString("v_duration"), mJsonArray.getJSONObject(i).optString("third_party")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // addParentStack inserts MainActivity's declared parent chain ahead of the
                    // tile intent, so Back from a tile follows that chain.
                    stackBuilder1.addParentStack(MainActivity.class);
                    stackBuilder2.addParentStack(MainActivity.class);

                    stackBuilder1.addNextIntent(createEpisodeIntent(context, mNotificationId, gallery.get(0), jsonObject));
                    stackBuilder2.addNextIntent(createEpisodeIntent(context, mNotificationId, gallery.get(1), jsonObject));
                    // Fixed request codes 101 and 102 keep the two tiles distinct from each other.
                    // Because they are fixed, a later multi_item notification updates the extras
                    // of any earlier one's tile intents. The payload bundle is passed as the
                    // options argument.
                    PendingIntent leftPendingIntent = stackBuilder1.getPendingIntent(101, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, jsonToBundle(jsonObject));
                    PendingIntent rightPendingIntent = stackBuilder2.getPendingIntent(102, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, jsonToBundle(jsonObject));

                    // The legacy gallery layout also receives the launcher icon for its
                    // ic_app_icon view. The N+ variant uses a different layout without it.
                    customContentView = createGalleryRemoteViewsWithIcon(context, R.layout.custom_notification_gallery_view_b23,
                            largeIcon, title, messageContent, leftImage, rightImage, gallery.get(0).getDuration(), gallery.get(1).getDuration());
                    customContentView.setOnClickPendingIntent(R.id.left_image, leftPendingIntent);
                    customContentView.setOnClickPendingIntent(R.id.right_image, rightPendingIntent);
                    // Tapping the notification body opens the first gallery item, the same target
                    // as the left tile.
                    notificationBuilder.setContentIntent(leftPendingIntent);
                    notificationBuilder.setCustomBigContentView(customContentView);
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle());
                    break;

            }
            // Button labels follow the same two formats as image_urls. In the FCM branch a missing
            // key throws; in the other branch it is caught and yields no buttons.
            List<String> actions = new ArrayList<>();
            if (jsonObject.optString("type").equals("fcm")) {
                if (!TextUtils.isEmpty(jsonObject.getString("btn_actions")))
                    actions = Arrays.asList(jsonObject.getString("btn_actions").split("\\s*,\\s*"));
            } else {
                JSONArray ob;
                try {
                    ob = new JSONArray(jsonObject.getString("btn_actions"));
                    for (int i = 0; i < ob.length(); i++) {
                        actions.add(ob.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!actions.isEmpty()) {
                // Labels match case-insensitively and the label text is reused as the button
                // title. Unknown labels are skipped, and a repeated label adds a second button.
                for (final String action : actions) {
                    if (action.equalsIgnoreCase("share")) {
                        // Share and snooze broadcasts share the notification id as request code
                        // but target different receivers and actions, so they remain separate
                        // PendingIntents.
                        PendingIntent sharePendingIntent = PendingIntent.getBroadcast(context, mNotificationId,
                                createShareIntent(context, mNotificationId, jsonToBundle(jsonObject)), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // KitKat alone gets the white icon variants; every other pre-N level gets
                        // the black ones.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            notificationBuilder.addAction(R.drawable.ic_share_white_vec, action, sharePendingIntent);
                        } else {
                            notificationBuilder.addAction(R.drawable.ic_share_black_vec, action, sharePendingIntent);
                        }

                    } else if (action.equalsIgnoreCase("remind me")) {
                        // getString("r_duration") throws when a "remind me" button is requested
                        // but the payload has no r_duration.
                        PendingIntent sharePendingIntent = PendingIntent.getBroadcast(context, mNotificationId,
                                createSnoozeIntent(context, mNotificationId, jsonObject.getString("r_duration"), jsonToBundle(jsonObject)),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            notificationBuilder.addAction(R.drawable.ic_schedule_white_vec, action, sharePendingIntent);
                        } else {
                            notificationBuilder.addAction(R.drawable.ic_schedule_black_vec, action, sharePendingIntent);
                        }
                    }

                }
            }
            // Only the exact string "1" raises priority. A missing heads_up key throws, and any
            // other value keeps the default priority.
            String headsup = jsonObject.getString("heads_up");
            if (!TextUtils.isEmpty(headsup)) {
                if (headsup.equals("1"))
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(messageContent);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_mono_notification);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            notificationBuilder.setSound(alarmSound);
            notificationBuilder.setLargeIcon(largeIcon);
            notificationBuilder.setColor(ColorCompat.getColor(context, R.color.notification_color));
            notificationBuilder.setShowWhen(true);
            notificationBuilder.setAutoCancel(true);
            // build() happens only after every setter; postNotification then applies the pre-N
            // right-icon hiding to the built views.
            Notification notification = notificationBuilder.build();
            postNotification(notification, mNotificationId);
        }
    }

    /**
     * N-and-later builder. Custom layouts wrapped in DecoratedCustomViewStyle carry the title and
     * text, and the standard title and text are set only for normal and for image-less fallbacks.
     * Below N it does nothing, even when called directly.
     */
    private void buildExpandedNotification(String title, String messageContent, JSONObject jsonObject,
                                           PendingIntent detailPendingIntent, int mNotificationId, Bitmap leftImage, Bitmap rightImage) throws Exception {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String pnType = jsonObject.getString("pn_type");
            if (!TextUtils.isEmpty(pnType)) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "tvf_release_notification");
                RemoteViews customContentView = null;
                RemoteViews smallContentView = null;
                NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();

                notificationStyle.bigText(title);
                notificationBuilder.setStyle(notificationStyle);

                NotificationCompat.BigTextStyle notificationStyle2 = new NotificationCompat.BigTextStyle();

                notificationStyle2.bigText(messageContent);
                notificationBuilder.setStyle(notificationStyle2);
                // getString throws when v_duration is missing, and this happens for every pn_type,
                // including normal.
                String vDuration = jsonObject.getString("v_duration");
                // Built for every type, but only used for the custom-view types and as the
                // heads-up view.
                smallContentView = createCollapsedRemoteViews(context, R.layout.custom_notification_collapse_content_view, title, messageContent);
                switch (pnType) {
                    case "normal":
                        notificationBuilder.setContentTitle(title);
                        notificationBuilder.setContentText(messageContent);
                        notificationBuilder.setContentIntent(detailPendingIntent);
                        break;
                    case "single_item_thumb":
                        // With no downloaded image, single_item_thumb is shown exactly like
                        // normal.
                        if (leftImage == null) {
                            notificationBuilder.setContentTitle(title);
                            notificationBuilder.setContentText(messageContent);
                            notificationBuilder.setContentIntent(detailPendingIntent);
                        } else {
                            customContentView = createThumbRemoteViews(context, R.layout.custom_notification_thumb_view, title, messageContent, leftImage, vDuration);
                            customContentView.setOnClickPendingIntent(R.id.image_end, detailPendingIntent);
                            notificationBuilder.setCustomContentView(smallContentView);
                            notificationBuilder.setCustomBigContentView(customContentView);
                            notificationBuilder.setContentIntent(detailPendingIntent);
                            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                        }
                        break;
                    case "single_item_large":
                        if (leftImage == null) {
                            notificationBuilder.setContentTitle(title);
                            notificationBuilder.setContentText(messageContent);
                            notificationBuilder.setContentIntent(detailPendingIntent);
                        } else {
                            // The big picture layout hides both the duration text and the play
                            // icon when v_duration is empty.
                            customContentView = createBigPictureRemoteViews(context, R.layout.custom_notification_big_picture_view, title,
                                    messageContent, leftImage, vDuration);
                            customContentView.setOnClickPendingIntent(R.id.image_end, detailPendingIntent);
                            notificationBuilder.setCustomContentView(smallContentView);
                            notificationBuilder.setCustomBigContentView(customContentView);
                            notificationBuilder.setContentIntent(detailPendingIntent);
                            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                        }
                        break;
                    // Same two-tile logic as the legacy builder, but without an options bundle on
                    // the PendingIntents, with a layout that has no app icon, and with the
                    // collapsed view as standard content.
                    case "multi_item":
                        TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(context);
                        TaskStackBuilder stackBuilder2 = TaskStackBuilder.create(context);

                        List<GalleryItem> gallery = new ArrayList<>();
                        if (jsonObject.optString("type").equals("fcm")) {
                            gallery.add(new GalleryItem(jsonObject.optString("season_id"), jsonObject.optString("to_screen"),
                                    jsonObject.optString("category_id"), jsonObject.optString("episode_id"),
                                    jsonObject.optString("series_id"), jsonObject.optString("v_duration"), jsonObject.optString("third_party")));
                            gallery.add(new GalleryItem(jsonObject.optString("season_id_2"), jsonObject.optString("to_screen_2"),
                                    jsonObject.optString("category_id_2"), jsonObject.optString("episode_id_2"),
                                    jsonObject.optString("series_id_2"), jsonObject.optString("v_duration_2"), jsonObject.optString("third_party_2")));
                        } else {
                            JSONArray mJsonArray = null;
                            try {
                                mJsonArray = new JSONArray(jsonObject.getString("gallery"));
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    gallery.add(new GalleryItem(mJsonArray.getJSONObject(i).optString("season_id"), mJsonArray.getJSONObject(i).optString("to_screen"),
                                            mJsonArray.getJSONObject(i).optString("category_id"), mJsonArray.getJSONObject(i).optString("episode_id"),
                                            mJsonArray.getJSONObject(i).optString("series_id"), mJsonArray.getJSONObject(i).optString("v_duration"), mJsonArray.getJSONObject(i).optString("third_party")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        stackBuilder1.addParentStack(MainActivity.class);
                        stackBuilder2.addParentStack(MainActivity.class);

                        stackBuilder1.addNextIntent(createEpisodeIntent(context, mNotificationId, gallery.get(0), jsonObject));
                        stackBuilder2.addNextIntent(createEpisodeIntent(context, mNotificationId, gallery.get(1), jsonObject));
                        PendingIntent leftPendingIntent = stackBuilder1.getPendingIntent(101, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        PendingIntent rightPendingIntent = stackBuilder2.getPendingIntent(102, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        customContentView = createGalleryRemoteViews(context, R.layout.custom_notification_gallery_view_a23,
                                title, messageContent, leftImage, rightImage, gallery.get(0).getDuration(), gallery.get(1).getDuration());
                        customContentView.setOnClickPendingIntent(R.id.left_image, leftPendingIntent);
                        customContentView.setOnClickPendingIntent(R.id.right_image, rightPendingIntent);
                        notificationBuilder.setContentIntent(leftPendingIntent);
                        notificationBuilder.setCustomContentView(smallContentView);
                        notificationBuilder.setCustomBigContentView(customContentView);
                        notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                        break;

                }
                List<String> actions = new ArrayList<>();

                if (jsonObject.optString("type").equals("fcm")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("btn_actions")))
                        actions = Arrays.asList(jsonObject.getString("btn_actions").split("\\s*,\\s*"));
                } else {
                    JSONArray ob;
                    try {
                        ob = new JSONArray(jsonObject.getString("btn_actions"));
                        for (int i = 0; i < ob.length(); i++) {
                            actions.add(ob.optString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!actions.isEmpty()) {
                    for (final String action : actions) {
                        if (action.equalsIgnoreCase("share")) {
                            PendingIntent sharePendingIntent = PendingIntent.getBroadcast(context, mNotificationId,
                                    createShareIntent(context, mNotificationId, jsonToBundle(jsonObject)), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            // No KitKat icon choice is needed here since this path only runs on N
                            // and later.
                            notificationBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_share_black_vec, action, sharePendingIntent).build());
                        } else if (action.equalsIgnoreCase("remind me")) {
                            PendingIntent sharePendingIntent = PendingIntent.getBroadcast(context, mNotificationId,
                                    createSnoozeIntent(context, mNotificationId, jsonObject.getString("r_duration"), jsonToBundle(jsonObject)),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            notificationBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_schedule_black_vec, action, sharePendingIntent).build());
                        }

                    }
                }
                String headsup = jsonObject.getString("heads_up");
                if (!TextUtils.isEmpty(headsup)) {
                    // A high-priority non-normal notification uses the collapsed custom view for
                    // its heads-up display; normal keeps the system heads-up layout.
                    if (headsup.equals("1")) {
                        if (!pnType.equalsIgnoreCase("normal"))
                            notificationBuilder.setCustomHeadsUpContentView(smallContentView);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    }
                }
                notificationBuilder.setSound(alarmSound);
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_mono_notification);
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                notificationBuilder.setShowWhen(true);
                notificationBuilder.setColor(ColorCompat.getColor(context, R.color.notification_color));
                notificationBuilder.setAutoCancel(true);
                Notification notification = notificationBuilder.build();
                postNotification(notification, mNotificationId);
            }
        }
    }

    /**
     * Explicit broadcast to SnoozeReceiver. The payload bundle is merged after the two id extras,
     * so a payload key named notification_id_key or snooze_key replaces those values, for example
     * a JSON string "5" would overwrite the int id.
     */
    private Intent createSnoozeIntent(Context context, int notificationId, String snoozeTime, Bundle bundleData) {
        Intent intent = new Intent(context, SnoozeReceiver.class);
        intent.putExtra("notification_id_key", notificationId);
        intent.putExtra("snooze_key", snoozeTime);
        intent.putExtras(bundleData);
        intent.setAction("utilities.notification_receiver.SNOOZE_RECEIVER");
        return intent;
    }

    /**
     * Explicit broadcast to ShareReceiver. The payload bundle is merged after the id extra, so the
     * same key-overwrite rule applies as for the snooze intent.
     */
    private Intent createShareIntent(Context context, int notificationId, Bundle bundleData) {
        Intent intent = new Intent(context, ShareReceiver.class);
        intent.putExtra("notification_id_key", notificationId);
        intent.putExtras(bundleData);
        intent.setAction("utilities.notification_receiver.SHARE_RECEIVER");
        return intent;
    }

    /**
     * Builds the MainActivity intent for one gallery tile from that item's ids. The title and
     * campaign are read from the payload itself, and both getString calls throw when the key is
     * missing.
     */
    private Intent createEpisodeIntent(Context context, int notificationId, GalleryItem galleryItem, JSONObject jsonObject) throws Exception {
        // Uses the application context. SOURCE and utm_source are not set, unlike the
        // single-target intents in dispatchByScreen.
        Intent mIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("PARENT_PAGE", "PUSH_NOTIFICATION");
        // Same episode path form as dispatchByScreen, filled from the GalleryItem instead of the
        // method arguments.
        bundle.putString("launch_target_activity", "https://api-services.videoapp.example/episode/" + galleryItem.getCategoryId()
                + "/" + galleryItem.getSeriesId() + "/" + galleryItem.getSeasonId() + "/" + galleryItem.getEpisodeId());
        bundle.putString("notification_title", jsonObject.getString("title"));

        bundle.putInt("notification_id_key", notificationId);
        // An unmatched pn_type leaves notification_type out of the bundle entirely, whereas
        // dispatchByScreen stores an empty string.
        String pn_type = jsonObject.getString("pn_type");
        if (pn_type.equalsIgnoreCase("normal")) {
            bundle.putString("notification_type", "simple");
        } else if (pn_type.equalsIgnoreCase("single_item_thumb")) {
            bundle.putString("notification_type", "small_thumb");
        } else if (pn_type.equalsIgnoreCase("single_item_large")) {
            bundle.putString("notification_type", "big_picture");
        } else if (pn_type.equalsIgnoreCase("multi_item")) {
            bundle.putString("notification_type", "multi_item");
        }
        bundle.putString(TVFFCMListenerService.campaignIdKey, jsonObject.getString("campaign_id"));

        if (!TextUtils.isEmpty(jsonObject.getString("choice"))) {
            bundle.putString("choice", jsonObject.getString("choice"));
        }
        mIntent.putExtras(bundle);
        return mIntent;
    }

    /**
     * Fills the two-tile layout: title, message, both images and both duration labels. Unlike the
     * single-item layouts, the duration labels stay visible even when empty.
     */
    private RemoteViews createGalleryRemoteViews(Context context, int layout, String title, String messageContent,
                                                 Bitmap leftImage, Bitmap rightImage,
                                                 String leftDuration, String rightDuration) {
        RemoteViews smallNotificationView = new RemoteViews(context.getPackageName(), layout);
        smallNotificationView.setTextViewText(R.id.text_title, title);
        smallNotificationView.setTextViewText(R.id.text_message, messageContent);
        smallNotificationView.setImageViewBitmap(R.id.left_image, leftImage);
        smallNotificationView.setImageViewBitmap(R.id.right_image, rightImage);
        smallNotificationView.setTextViewText(R.id.txt_left_duration, leftDuration);
        smallNotificationView.setTextViewText(R.id.txt_right_duration, rightDuration);
        return smallNotificationView;
    }

    /**
     * Same as createGalleryRemoteViews plus the app icon bitmap, for the legacy b23 layout.
     */
    private RemoteViews createGalleryRemoteViewsWithIcon(Context context, int layout, Bitmap largeIcon, String title, String messageContent,
                                                         Bitmap leftImage, Bitmap rightImage,
                                                         String leftDuration, String rightDuration) {
        RemoteViews smallNotificationView = new RemoteViews(context.getPackageName(), layout);

        smallNotificationView.setImageViewBitmap(R.id.ic_app_icon, largeIcon);
        smallNotificationView.setTextViewText(R.id.text_title, title);
        smallNotificationView.setTextViewText(R.id.text_message, messageContent);
        smallNotificationView.setImageViewBitmap(R.id.left_image, leftImage);
        smallNotificationView.setImageViewBitmap(R.id.right_image, rightImage);
        smallNotificationView.setTextViewText(R.id.txt_left_duration, leftDuration);
        smallNotificationView.setTextViewText(R.id.txt_right_duration, rightDuration);
        return smallNotificationView;
    }

    /**
     * Big picture layout for N and later. An empty vDuration removes both the duration label and
     * the play icon; a non-empty one shows both.
     */
    private RemoteViews createBigPictureRemoteViews(Context context, int layout, String title, String messageContent, Bitmap leftImage, String vDuration) {
        RemoteViews bigContentView = new RemoteViews(context.getPackageName(), layout);
        bigContentView.setTextViewText(R.id.text_title, title);
        bigContentView.setTextViewText(R.id.text_message, messageContent);
        bigContentView.setImageViewBitmap(R.id.image_end, leftImage);
        if (TextUtils.isEmpty(vDuration)) {
            bigContentView.setViewVisibility(R.id.txt_duration, View.GONE);
            bigContentView.setViewVisibility(R.id.image_play, View.GONE);
        } else {
            bigContentView.setViewVisibility(R.id.txt_duration, View.VISIBLE);
            bigContentView.setTextViewText(R.id.txt_duration, vDuration);
            bigContentView.setViewVisibility(R.id.image_play, View.VISIBLE);
        }
        return bigContentView;
    }

    /**
     * Title and message only; used as the collapsed view and heads-up view in
     * buildExpandedNotification.
     */
    private RemoteViews createCollapsedRemoteViews(Context context, int layout, String title, String messageContent) {
        RemoteViews smallNotificationView = new RemoteViews(context.getPackageName(), layout);
        smallNotificationView.setTextViewText(R.id.text_title, title);
        smallNotificationView.setTextViewText(R.id.text_message, messageContent);
        return smallNotificationView;
    }

    /**
     * Copies only top-level Integer, String and ArrayList values into a Bundle. For example,
     * {"a":1,"b":"x","c":true,"d":2.5} yields int a=1 and string b="x", while c and d are dropped.
     * JSONArray, nested objects, Long, Double, Boolean and JSON null are all skipped.
     */
    private Bundle jsonToBundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        Iterator iter = json.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object object = json.get(key);
            // The cast unboxes the Integer; values outside int range arrive as Long and fall
            // through to the skipped cases.
            if (object instanceof Integer) {
                bundle.putInt(key, (int) object);
            } else if (object instanceof String) {
                bundle.putString(key, (String) object);
            } else if (object instanceof ArrayList) {
                bundle.putStringArrayList(key, (ArrayList<String>) object);
            }

        }
        return bundle;
    }
}
