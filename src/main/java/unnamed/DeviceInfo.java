package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.UTMData;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device's telemetry session: its id and start time, and the telemetry host that the
 * settings name. Also the device's id, the order of the events sent in the session, and the
 * referral (link or campaign) that brought the user in, all of which go out with each event.
 */
public class DeviceInfo {
    private static String sessionId;
    private static long sessionStartTime;
    private static String telemetryDomain;
    private static final AtomicInteger eventOrder = new AtomicInteger();
    static final String DEVICE_ID = "device_id";

    /** The link (with its utm_ query) that brought the user in, or null; its query goes out with events. */
    public static String referrerUri;
    private static String campaignId;

    /** Called once by the Application: starts the first session. */
    public static void initialize(Context context) {
        refresh(context);
    }

    /** Starts a new session, as after the app was left inactive. */
    public static void refresh(Context context) {
        sessionId = UUID.randomUUID().toString();
        sessionStartTime = System.currentTimeMillis();
        eventOrder.set(0);
    }

    /** Starts a new session for a visit that a link opened. */
    public static void init(Context context) {
        refresh(context);
    }

    public static String getSessionId(Context context) {
        if (sessionId == null) {
            refresh(context);
        }
        return sessionId;
    }

    /** "host[:port]" of the telemetry server: as last set from the settings, else as saved with them. */
    public static String getHost(Context context) {
        if (!TextUtils.isEmpty(telemetryDomain)) {
            return telemetryDomain;
        }
        return context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.telemetry_domain), "");
    }

    public static void setTelemetryDomain(String domain) {
        telemetryDomain = domain;
    }

    public static void setSessionStartTime(long startTime) {
        sessionStartTime = startTime;
    }

    /** When the session started (ms), as the splash screen set it: the initial-load time counts from it. */
    public static long getStartTime() {
        return sessionStartTime;
    }

    /** The order of the next event in this session: 1, 2, 3, ... */
    public static int nextEventOrder() {
        return eventOrder.incrementAndGet();
    }

    public static int getEventOrder() {
        return nextEventOrder();
    }

    /**
     * This installation's id, made once and kept in the settings. It is the "session-id" the
     * sign-in requests send.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public static String getDeviceDetails(Context context) {
        return getDeviceId(context);
    }

    public static String getSession(Context context) {
        return getDeviceId(context);
    }

    /** The product the events belong to: the manifest's meta-data com.telemetry.sdk.ProductCode. */
    public static String getProductCode(Context context) {
        return Telemetry.getProductCode(context);
    }

    /** MQTT client ids are prefix + "/" + suffix: the product and platform, then this device. */
    public static String getClientIdPrefix(Context context) {
        return getProductCode(context) + "/android";
    }

    public static String getClientIdSuffix(Context context) {
        return getDeviceId(context);
    }

    /** The "platform_app" block of each event: the app, the device and the session. */
    public static Map<String, Object> getPlatformApp(Context context) {
        Map<String, Object> platformApp = new LinkedHashMap<>();
        platformApp.put("platform", "android");
        platformApp.put("app_version", appVersion(context));
        platformApp.put("os_version", Build.VERSION.RELEASE);
        platformApp.put("device_model", Build.MODEL);
        platformApp.put("device_manufacturer", Build.MANUFACTURER);
        platformApp.put("device_id", getDeviceId(context));
        platformApp.put("session_id", getSessionId(context));
        platformApp.put("session_start_time", sessionStartTime);
        platformApp.put("language", DeviceInfo2.getLanguageCode(context));
        if (!TextUtils.isEmpty(campaignId)) {
            platformApp.put("campaign_id", campaignId);
        }
        return platformApp;
    }

    public static JSONObject getPlatformAppJson(Context context) {
        return new JSONObject(getPlatformApp(context));
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setReferralUrl(String url) {
        referrerUri = url;
    }

    public static void setCampaignId(String id) {
        campaignId = id;
    }

    /** Forgets the referral link and the campaign, before a new one is recorded. */
    public static void clearReferral(Context context) {
        referrerUri = null;
        campaignId = null;
    }

    /**
     * After an in-app campaign was seen: the events that follow are no longer attributed to the
     * referral or campaign that brought the user.
     */
    public static void update() {
        referrerUri = null;
        campaignId = null;
    }

    public static void resetCampaign(Context context) {
        clearReferral(context);
    }

    /** Records the install referrer's utm_ values as the referral, as if a link had carried them. */
    public static void updateUtmData(UTMData utmData) {
        Uri.Builder builder = new Uri.Builder();
        appendIfSet(builder, "utm_source", utmData.getUtmSource());
        appendIfSet(builder, "utm_medium", utmData.getUtmMedium());
        appendIfSet(builder, "utm_name", utmData.getUtmName());
        appendIfSet(builder, "utm_term", utmData.getUtmTerm());
        appendIfSet(builder, "utm_campaign", utmData.getUtmCampaign());
        appendIfSet(builder, "utm_content", utmData.getUtmContent());
        referrerUri = builder.build().toString();
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
