/*
 * Builds analytics events as JSON and hands each finished payload to an MQTT service through an
 * Android Intent. Callers take one of two routes. The many static log and send methods each fill
 * an event object and pass it to one of several payload builders. Screen tracking instead keeps
 * the current and previous screen in the nested ScreenState, and postPendingEvent later turns the
 * current screen into an event with its time spent and the previous screen as referrer. Two static
 * flags let a post or a screen start be skipped once. Every payload builder writes the same header
 * fields, merges the stored referrer URI's query parameters into custom_params and sends only
 * while the network is connected.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.JobIntentService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import telemetry.service.MqttJobIntentService;
import telemetry.service.MqttService;

import utilities.AppUtils;
import utilities.Logger;
import utilities.TaskCompleted;

/**
 * Has no instance fields; all state is static. The instance methods near the end
 * (logChannelFailure, logApiError, logApiErrorWithObject and their aliases) are reached through
 * getInstance.
 */
public class Telemetry {
    /**
     * Created lazily by getInstance; the private constructor makes that the only way to obtain
     * one.
     */
    private static Telemetry instance;
    /**
     * Cleared by disableTracking. While false, screen starts record nothing and the next
     * postPendingEvent posts nothing; that skipped post is what sets it back to true.
     */
    private static boolean trackingStarted = true;
    /**
     * Cleared by disableScreenTracking. While false, every post is skipped. The next
     * startScreenTracking or startScreenTrackingWithObject records nothing but sets it back to
     * true. startScreenTrackingNoReset never re-arms it.
     */
    private static boolean trackingActive = true;

    private Telemetry() {
    }

    /**
     * Returns the same object on every call after the first, which creates it.
     */
    public static Telemetry getInstance() {
        if (instance == null) {
            instance = new Telemetry();
        }
        return instance;
    }



    /**
     * Overwrites the start time that buildEventJson subtracts from, so the next post measures from
     * time. For example, time 10000 and a post at 13500 give time_spent_by_user 3500. Label and
     * referrer are left untouched.
     */
    public static void setScreenTime(long time) {
        ScreenState.startTime = time;
    }

    /**
     * Records a new current screen the same way startScreenTracking does, and the replaced screen
     * moves into the referred fields. When either flag is off it only returns and leaves
     * trackingActive off, so a pause set by disableScreenTracking stays in force.
     */
    public static void startScreenTrackingNoReset(String eventLabel,
                                                  String eventName,
                                                  String metaData,
                                                  String metaKey
    ) {
        Logger.logDisabled("Tracking", "startScreenTrackingWithoutPostScreenValuesReset========================2 " + eventLabel + "/" + trackingStarted + "/" + trackingActive);
        // Both flags must be on. Recording moves the current values into the referred ones, sets
        // the start time to now and clears extraObject.
        if (trackingStarted && trackingActive) {
            ScreenState.setScreenValues(eventLabel, eventName, metaData, System.currentTimeMillis(), metaKey);
        }
    }


    /**
     * Records the screen that is now shown but does not post the one it replaces. That screen
     * survives only as the referrer of the new one, and its elapsed time is overwritten. If it
     * should be sent, postPendingEvent has to run first.
     */
    public static void startScreenTracking(String eventLabel,
                                           String eventName,
                                           String metaData,
                                           String metaKey
    ) {
        Logger.logDisabled("Tracking", "startScreenTracking========================2 " + eventLabel + "/" + trackingStarted + "/" + trackingActive);
        if (trackingStarted && trackingActive) {
            ScreenState.setScreenValues(eventLabel, eventName, metaData, System.currentTimeMillis(), metaKey);
        } else {
            trackingActive = true;
        }
    }

    /**
     * Same gate and re-arm as startScreenTracking, but extra is stored as ScreenState.extraObject.
     * postPendingEvent later sends that object as custom_params.
     */
    public static void startScreenTrackingWithObject(String eventLabel,
                                                     String eventName,
                                                     String metaData,
                                                     String metaKey, JSONObject extra
    ) {
        Logger.logDisabled("Tracking", "startScreenTracking========================2 " + eventLabel + "/" + trackingStarted + "/" + trackingActive);
        if (trackingStarted && trackingActive) {
            ScreenState.setScreenValuesWithExtra(eventLabel, eventName, metaData, System.currentTimeMillis(), metaKey, extra);
        } else {
            trackingActive = true;
        }
    }


    /**
     * Posts the recorded screen without a player object.
     */
    public static void postScreenEvent(Context context) {
        postPendingEvent(context, null);
    }

    /**
     * Skips the next post once, and blocks screen starts until that post has happened (see
     * trackingStarted).
     */
    public static void disableTracking() {
        trackingStarted = false;
    }


    /**
     * Skips the next screen start once, and skips every post until that start re-arms the flag.
     */
    public static void disableScreenTracking() {
        trackingActive = false;
    }


    /**
     * Reports only the screen flag. trackingStarted is not consulted, so true here does not
     * promise that the next post will be sent.
     */
    public static boolean isActive() {
        return trackingActive;
    }

    /**
     * Restarts the timer of the current screen without changing its label or referrer, so the next
     * post counts time from now. The log line prints that start on the 12-hour clock.
     */
    public static void updateScreenTime() {
        ScreenState.startTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ScreenState.startTime);
        Log.i("screentrackingset", "timeupdate => " + ScreenState.eventLabel + " --> " + calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));

    }

    /**
     * Renames the current screen in place, and only when label equals the stored label exactly.
     * Referrer values and the start time stay, so time already spent on the screen is kept in the
     * next post.
     */
    public static void updateCurrentScreen(String label,
                                           String name, String meta,
                                           String metaKey
    ) {
        if (ScreenState.getEventLabel().equals(label))
            ScreenState.setEventNames(name, meta, metaKey);
    }

    /**
     * Turns the recorded screen into an event and sends it with status success,
     * ScreenState.extraObject as custom data and playerObject under player. Every exception is
     * printed and swallowed, so the caller cannot tell whether anything was sent. The recorded
     * screen is not cleared afterwards; calling twice posts the same screen twice, the second time
     * with a larger time_spent_by_user.
     */
    public static void postPendingEvent(Context context, JSONObject playerObject) {
        try {
            // If either flag is off, the post is skipped and trackingStarted is set back to true.
            // trackingActive keeps its value, so posts remain blocked until a screen start re-arms
            // it.
            if (trackingStarted && trackingActive) {
                JSONObject pendingEvent = ScreenState.buildEventJson();
                // A null here means the current label is empty, either in the initial state or
                // after ScreenState.reset, so there is nothing to post.
                if (pendingEvent == null) return;
                Log.d("telemetryCheck", "posting " + pendingEvent.getString("event_label"));
                // Status success means no exception object is ever attached. The retry count is 0
                // and no experiment object is sent.
                sendPayloadNoPlayer(context, pendingEvent, "success", null, ScreenState.extraObject,
                        0, null, playerObject, DeviceInfo.getPlatformAppJson(context));
            } else {
                trackingStarted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shortcut to sendPayloadNoPlayer with retry 0, no experiment, no player and the current
     * platform_app object. The exception argument reaches the payload only when status is failure,
     * and extras becomes custom_params.
     */
    private static void sendWithDefaults(Context context,
                                         JSONObject eventJsonObject, String status,
                                         JSONObject exception, JSONObject extras
    ) throws Exception {
        sendPayloadNoPlayer(context,
                eventJsonObject, status,
                exception, extras,
                0, null, null, DeviceInfo.getPlatformAppJson(context));
    }

    /**
     * Like sendWithDefaults, but referral is passed on as the experiment object.
     */
    private static void sendWithReferral(Context context,
                                         JSONObject eventJsonObject, String status,
                                         JSONObject exception, JSONObject extras, JSONObject referral
    ) throws Exception {
        sendPayloadNoPlayer(context,
                eventJsonObject, status,
                exception, extras,
                0, referral, null, DeviceInfo.getPlatformAppJson(context));
    }


    /**
     * Packs four strings under component_name, component_version, message and log. Callers fill
     * the slots differently. Most pass crashLog as the message. logEventWithThreeExtras and
     * logEventWithAllExtras pass crashLog as component_name and part1 to part3 as version, message
     * and log.
     */
    private static JSONObject buildErrorObject(String name, String version, String message,
                                               String log) throws Exception {
        JSONObject errorJson = new JSONObject();
        errorJson.put("component_name", name);
        errorJson.put("component_version", version);
        errorJson.put("message", message);
        errorJson.put("log", log);
        return errorJson;
    }


    /**
     * Sends an event whose duration is supplied by the caller. load_duration is always 0, and
     * custom_params carries only referrer URI parameters. crashTitle becomes the payload status,
     * so crashLog is attached only when it is exactly failure.
     */
    public static void logTimeSpent(Context context, String eventLabel,
                                    String eventName, String meta,
                                    String metaKey, long timeSpent, String crashTitle, String crashLog) {
        // A null or empty label drops the event without any log; the loggers below with the same
        // guard behave alike.
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            // Optional fields are written only when non-empty, so an empty string and null both
            // leave the key out.
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            // The key is present with value 0 even though no load time was measured.
            eventData.put("load_duration", 0L);
            eventData.put("time_spent_by_user", timeSpent);
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            // buildErrorObject puts crashLog in the message slot and empty strings in the other
            // three.
            sendWithDefaults(context, eventData, crashTitle, buildErrorObject("", "", crashLog, ""), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same event as logTimeSpent, with customJson becoming custom_params. customJson is changed in
     * place, because addReferralParams writes the referrer query parameters into it.
     */
    public static void logTimeSpentWithCustom(Context context, String eventLabel,
                                              String eventName, String meta,
                                              String metaKey, long timeSpent, String title, String crashLog,
                                              JSONObject customJson) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            eventData.put("load_duration", 0L);
            eventData.put("time_spent_by_user", timeSpent);
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendWithDefaults(context, eventData, title, buildErrorObject("", "", crashLog, ""), customJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Same as logTimeSpentWithCustom but without any load_duration entry
    public static void logTimeSpentWithoutLoad(Context context, String eventLabel,
                                               String eventName, String meta,
                                               String metaKey, long timeSpent, String title, String crashLog,
                                               JSONObject customJson) {
        // Without a load_duration key, time_spent_by_user is the only duration this event carries.
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            eventData.put("time_spent_by_user", timeSpent);
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendWithDefaults(context, eventData, title, buildErrorObject("", "", crashLog, ""), customJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * General event logger. A loadDuration of 0 leaves load_duration out, title becomes the
     * payload status, and crashLog becomes the error message that travels only on failure.
     * Example: eventLabel HOME, eventName open, empty meta, null metaKey, loadDuration 0 and title
     * success send an event with only label, name and event_order.
     */
    public static void logEvent(Context context, String eventLabel,
                                String eventName, String meta,
                                String metaKey,
                                long loadDuration, String title, String crashLog) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !TextUtils.isEmpty(metaKey)) {
                eventData.put("meta_key", metaKey);
            }
            // Zero is read as no measurement and left out; any other value, negative included, is
            // sent.
            if (loadDuration != 0) {
                eventData.put("load_duration", loadDuration);
            }

            eventData.put("event_order", DeviceInfo.nextEventOrder());

            // No custom object is passed, so custom_params holds only the referrer URI parameters,
            // or is empty.
            sendWithDefaults(context, eventData, title, buildErrorObject("", "", crashLog, ""), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identical to logEvent except that load_duration is always written, so a zero duration is
     * sent as 0 rather than omitted.
     */
    public static void logEventWithDuration(Context context, String eventLabel,
                                            String eventName, String meta,
                                            String metaKey,
                                            long loadDuration, String title, String crashLog) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !TextUtils.isEmpty(metaKey)) {
                eventData.put("meta_key", metaKey);
            }
            eventData.put("load_duration", loadDuration);


            eventData.put("event_order", DeviceInfo.nextEventOrder());

            sendWithDefaults(context, eventData, title, buildErrorObject("", "", crashLog, ""), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The only logger that builds through buildPayload. Its payload therefore goes to
     * sendToService, which enqueues job work on newer Android versions, instead of sendToMqtt.
     * retry is passed on as the bundle's retry_count.
     */
    public static void logEventWithCustom(Context context, String eventLabel,
                                          String eventName, String meta,
                                          String metaKey,
                                          long loadDuration, String title,
                                          String crashLog, JSONObject customJson,
                                          int retry) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            if (loadDuration != 0L) {
                eventData.put("load_duration", loadDuration);
            }

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            // No experiment or player object is sent. customJson becomes custom_params after the
            // referrer parameters are merged into it.
            buildPayload(context, eventData, title, buildErrorObject("", "", crashLog, ""), customJson,
                    retry, null, null, DeviceInfo.getPlatformAppJson(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like logEventWithCustom, but sent through sendPayloadWithReferral, which adds referral under
     * its own key and uses sendToMqtt.
     */
    public static void logEventWithCustomReferral(Context context, String eventLabel,
                                                  String eventName, String meta,
                                                  String metaKey,
                                                  long loadDuration, String title,
                                                  String crashLog, JSONObject customJson,
                                                  int retry, JSONObject referral) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            if (loadDuration != 0L) {
                eventData.put("load_duration", loadDuration);
            }

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendPayloadWithReferral(context, eventData, title, buildErrorObject("", "", crashLog, ""), customJson,
                    retry, null, null, DeviceInfo.getPlatformAppJson(context), referral);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as logEventWithCustomDuration except that load_duration is always present, zero
     * included.
     */
    public static void logEventWithCustomAlways(Context context, String eventLabel,
                                                String eventName, String meta,
                                                String metaKey,
                                                long loadDuration, String title,
                                                String crashLog, JSONObject customJson,
                                                int retry) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            eventData.put("load_duration", loadDuration);

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendPayloadNoPlayer(context, eventData, title, buildErrorObject("", "", crashLog, ""), customJson,
                    retry, null, null, DeviceInfo.getPlatformAppJson(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Custom-params logger over sendPayloadNoPlayer. A zero loadDuration is omitted and retry is
     * passed as retry_count. logEventDelegate, the failed-session fallback of logEventSession and
     * several aliases below all end here.
     */
    public static void logEventWithCustomDuration(Context context, String eventLabel,
                                                  String eventName, String meta,
                                                  String metaKey,
                                                  long loadDuration, String title,
                                                  String crashLog, JSONObject customJson,
                                                  int retry) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            if (loadDuration != 0) {
                eventData.put("load_duration", loadDuration);
            }

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendPayloadNoPlayer(context, eventData, title, buildErrorObject("", "", crashLog, ""), customJson,
                    retry, null, null, DeviceInfo.getPlatformAppJson(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends an event whose referrer is the screen currently recorded in ScreenState, read from its
     * current fields rather than its referred ones. loadDuration is used as a start time in
     * milliseconds, not as a duration.
     */
    public static void logEventWithReferrer(Context context, String eventLabel,
                                            String eventName, String meta,
                                            String metaKey,
                                            JSONObject customJson, long loadDuration) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            // Elapsed time since loadDuration, for example now 4000 minus 1000 gives 3000.
            eventData.put("time_spent_by_user", System.currentTimeMillis() - loadDuration);
            eventData.put("referred_event_label", ScreenState.getEventLabel());
            eventData.put("referred_event_name", ScreenState.getEventName());
            // The recorded screen's meta data is copied only when non-empty, while label and name
            // are always written.
            if (ScreenState.getMetaData() != null && !ScreenState.getMetaData().equals("")) {
                eventData.put("referred_meta_data", ScreenState.getMetaData());
            }
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            // Status is fixed to success, so no exception object is sent. customJson goes under
            // playback, and custom_params holds only referrer URI parameters.
            sendPayload(context, eventData, "success", null, null,
                    0, null, null, DeviceInfo.getPlatformAppJson(context), customJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends an event with an explicit referred_meta_data. The error object is four empty strings
     * and is attached only when title is failure. extras becomes custom_params, and a zero
     * loadDuration is omitted.
     */
    public static void logReferredEvent(Context context, String eventLabel,
                                        String eventName, String meta,
                                        String metaKey, String refferedMetaData,
                                        long loadDuration,
                                        String title, JSONObject extras) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            if (refferedMetaData != null && !refferedMetaData.equals("")) {
                eventData.put("referred_meta_data", refferedMetaData);
            }
            if (loadDuration != 0L) {
                eventData.put("load_duration", loadDuration);
            }

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendPayloadNoPlayer(context, eventData, title, buildErrorObject("", "", "", ""), extras,
                    0, null, null, DeviceInfo.getPlatformAppJson(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls the ten-argument logReferredEvent with no referred meta data and a null referrer
     * object. There extras travels as the experiment object, not as custom_params, and
     * load_duration is written even when zero.
     */
    public static void logEventShort(Context context, String eventLabel,
                                     String eventName, String meta,
                                     String metaKey,
                                     long loadDuration, String title, JSONObject extras) {
        logReferredEvent(context,
                eventLabel, eventName,
                meta, metaKey,
                "", loadDuration,
                title, extras, null);
    }

    /**
     * Lets the caller fill all four error slots: crashLog goes to component_name, and part1, part2
     * and part3 go to component_version, message and log. The error object is sent only when title
     * is failure, which is the title the channel and API error helpers below pass.
     */
    public static void logEventWithThreeExtras(Context context, String eventLabel,
                                               String eventName, String meta,
                                               String metaKey,
                                               long loadDuration, String title,
                                               String crashLog,
                                               String part1,
                                               String part2, String part3, JSONObject customJson,
                                               int retry) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            if (loadDuration != 0L) {
                eventData.put("load_duration", loadDuration);
            }

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            // The argument order differs from the other loggers: crashLog is the first argument of
            // buildErrorObject here, so it becomes component_name.
            sendPayloadNoPlayer(context, eventData, title, buildErrorObject(crashLog, part1, part2, part3), customJson,
                    retry, null, null, DeviceInfo.getPlatformAppJson(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same error layout as logEventWithThreeExtras, sent through sendPayload so that player lands
     * under player and playback under playback. load_duration is always written.
     */
    public static void logEventWithAllExtras(Context context, String eventLabel,
                                             String eventName, String meta,
                                             String metaKey,
                                             long loadDuration, String title,
                                             String crashLog,
                                             String part1,
                                             String part2, String part3, JSONObject customJson,
                                             int retry,
                                             JSONObject player,
                                             JSONObject playback
    ) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            eventData.put("load_duration", loadDuration);

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendPayload(context, eventData, title, buildErrorObject(crashLog, part1, part2, part3), customJson,
                    retry, null, player, DeviceInfo.getPlatformAppJson(context), playback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Retry-0 shortcut to logEventWithCustomDuration.
     */
    public static void logEventDelegate(Context context, String eventLabel,
                                        String eventName, String meta, String metaKey,
                                        long loadDuration,
                                        String title, String crashLog,
                                        JSONObject customJson) {
        logEventWithCustomDuration(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson, 0);
    }


    /**
     * sessionJson is sent as the playback object. A timespent of 0 leaves time_spent_by_user out,
     * while load_duration is always written.
     */
    public static void logEventWithSessionDetails(Context context, String eventLabel,
                                                  String eventName, String meta,
                                                  String metaKey, long loadDuration,
                                                  String title, String crashLog,
                                                  JSONObject customJson, int retryCount,
                                                  JSONObject sessionJson, long timespent) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            eventData.put("load_duration", loadDuration);
            if (timespent != 0L) eventData.put("time_spent_by_user", timespent);

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendPayload(context, eventData, title, buildErrorObject("", "", crashLog, ""), customJson,
                    retryCount, null, null, DeviceInfo.getPlatformAppJson(context), sessionJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Retry-0 shortcut to logEventWithSessionDetails, passing timespent through.
     */
    public static void logEventWithSessionTime(Context context, String eventLabel,
                                               String eventName, String meta,
                                               String metaKey, long loadDuration,
                                               String title, String crashLog,
                                               JSONObject customJson,
                                               JSONObject sessionJson, long timespent) {
        logEventWithSessionDetails(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson, 0, sessionJson, timespent);
    }


    /**
     * Sends through sendWithCompletion, which fixes retry_count at 1 and hands listener to the
     * service in the intent bundle. When offline, no intent is started, so listener is not passed
     * anywhere from here.
     */
    public static void logEventWithCompletion(Context context, String eventLabel,
                                              String eventName, String meta,
                                              String metaKey, long loadDuration,
                                              String title, String crashLog,
                                              JSONObject customJson, TaskCompleted listener) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            eventData.put("load_duration", loadDuration);

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendWithCompletion(context, eventData, title, buildErrorObject("", "", crashLog, ""), customJson,
                    listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Has no empty-label guard, so the event is built and sent whatever eventLabel holds. Referred
     * meta data and key are added only when non-empty, and the error object is four empty strings.
     */
    public static void logEventWithReferredKeys(Context context, String eventLabel,
                                                String eventName, String meta,
                                                String metaKey, String referredMeta,
                                                String referredMetaKey,
                                                long loadDuration, String title, JSONObject customJson) {
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            if (referredMeta != null && !referredMeta.equals("")) {
                eventData.put("referred_meta_data", referredMeta);
            }
            if (referredMetaKey != null && !referredMetaKey.equals("")) {
                eventData.put("referred_meta_key", referredMetaKey);
            }
            if (loadDuration != 0L) {
                eventData.put("load_duration", loadDuration);
            }
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendPayloadNoPlayer(context, eventData, title, buildErrorObject("", "", "", ""), customJson,
                    0, null, null, DeviceInfo.getPlatformAppJson(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as logEventWithReferredKeys, with extras placed under playback by sendPayload.
     */
    public static void logEventWithReferredKeysAndExtras(Context context, String eventLabel,
                                                         String eventName, String meta,
                                                         String metaKey, String referredMeta,
                                                         String referredMetaKey,
                                                         long loadDuration, String title, JSONObject customJson, JSONObject extras) {
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            if (referredMeta != null && !referredMeta.equals("")) {
                eventData.put("referred_meta_data", referredMeta);
            }
            if (referredMetaKey != null && !referredMetaKey.equals("")) {
                eventData.put("referred_meta_key", referredMetaKey);
            }
            if (loadDuration != 0L) {
                eventData.put("load_duration", loadDuration);
            }
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendPayload(context, eventData, title, buildErrorObject("", "", "", ""), customJson,
                    0, null, null, DeviceInfo.getPlatformAppJson(context), extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the builder by session_id. JSONObject.get throws JSONException when the key is
     * absent, and the catch then falls back to logEventWithCustomDuration, so such an event is
     * sent without a playback object. When the key is present, logEventWithSessionDetails sends
     * sessionJson as playback with no time spent.
     */
    public static void logEventSession(Context context, String eventLabel,
                                       String eventName, String meta,
                                       String metaKey, long loadDuration,
                                       String title, String crashLog, JSONObject customJson,
                                       JSONObject sessionJson
    ) {
        try {
            if (sessionJson.get("session_id") == null)
                logEventWithCustomDuration(context, eventLabel, eventName, meta, metaKey,
                        loadDuration, title, crashLog, customJson, 0);
            else
                logEventWithSessionDetails(context, eventLabel,
                        eventName, meta, metaKey,
                        loadDuration, title, crashLog, customJson, 0, sessionJson, 0L);
        } catch (JSONException e) {
            logEventWithCustomDuration(context, eventLabel, eventName, meta, metaKey,
                    loadDuration, title, crashLog, customJson, 0);
        }
    }


    /**
     * Always sends sessionJson as playback, with no session_id check and time spent left out.
     */
    public static void logEventWithSession(Context context, String eventLabel,
                                           String eventName, String meta,
                                           String metaKey, long loadDuration,
                                           String title, String crashLog, JSONObject extras, JSONObject sessionjson
    ) {
        logEventWithSessionDetails(context, eventLabel,
                eventName, meta, metaKey,
                loadDuration, title,
                crashLog, extras, 0, sessionjson, 0L);
    }

    /**
     * Through sendWithDefaults, extras is passed as the error object and sessionJson as
     * custom_params, so extras appears only when title is failure. A zero loadDuration and a zero
     * timeSpentByUser are both omitted.
     */
    public static void logEventSessionObjects(Context context, String eventLabel,
                                              String eventName, String meta,
                                              String metaKey, long loadDuration,
                                              String title, JSONObject extras,
                                              JSONObject sessionJson, long timeSpentByUser
    ) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !TextUtils.isEmpty(metaKey)) {
                eventData.put("meta_key", metaKey);
            }
            if (loadDuration != 0)
                eventData.put("load_duration", loadDuration);
            if (timeSpentByUser != 0) {
                eventData.put("time_spent_by_user", timeSpentByUser);
            }
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendWithDefaults(context, eventData, title, extras, sessionJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as logEventSessionObjects without a time-spent field.
     */
    public static void logEventObjects(Context context, String eventLabel,
                                       String eventName, String meta,
                                       String metaKey, long loadDuration,
                                       String title, JSONObject extras,
                                       JSONObject sessionJson) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !TextUtils.isEmpty(metaKey)) {
                eventData.put("meta_key", metaKey);
            }
            if (loadDuration != 0)
                eventData.put("load_duration", loadDuration);
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendWithDefaults(context, eventData, title, extras, sessionJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds advertising fields to a copy of the platform_app object, then sends with extras as the
     * failure-only error object, sessionJson as custom_params and referralJson under playback.
     * load_duration is always written.
     */
    public static void logEventAdvertising(Context context, String eventLabel,
                                           String eventName, String meta,
                                           String metaKey, long loadDuration,
                                           String title, JSONObject extras,
                                           JSONObject sessionJson, String advertisingId,
                                           String advertisingOPt, JSONObject referralJson) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();


            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            eventData.put("load_duration", loadDuration);

            eventData.put("event_order", DeviceInfo.nextEventOrder());
            // Serializing and reparsing yields a separate object, so the advertising keys are not
            // written into the object that getPlatformAppJson returned.
            JSONObject deviceInfo = new JSONObject(DeviceInfo.getPlatformAppJson(context).toString());
            // A null id or opt value leaves its key out rather than writing null.
            if (advertisingId != null)
                deviceInfo.put("advertising_id", advertisingId);
            if (advertisingOPt != null)
                deviceInfo.put("advertising_opt", advertisingOPt);
            sendPayload(context, eventData, title, extras, sessionJson,
                    0, null, null, deviceInfo, referralJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps each non-null map in a JSONObject and forwards to logEventObjects. map becomes the
     * failure-only error object and referrerMap becomes custom_params; a null map stays null.
     */
    public static void logEventMaps(Context context, String eventLabel,
                                    String eventName, String meta,
                                    String metaKey, long loadDuration,
                                    String title, HashMap map,
                                    HashMap referrerMap) {
        try {
            logEventObjects(context, eventLabel,
                    eventName, meta, metaKey,
                    loadDuration, title,
                    map == null ? null : new JSONObject(map),
                    referrerMap == null ? null : new JSONObject(referrerMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same wrapping as logEventMaps, forwarded to logEventSessionObjects together with
     * timeSpentByUser.
     */
    public static void logEventMapsSession(Context context, String eventLabel,
                                           String eventName, String meta,
                                           String metaKey, long loadDuration,
                                           String title, HashMap map,
                                           HashMap referrerMap, long timeSpentByUser) {
        try {
            logEventSessionObjects(context, eventLabel,
                    eventName, meta, metaKey,
                    loadDuration, title,
                    map == null ? null : new JSONObject(map),
                    referrerMap == null ? null : new JSONObject(referrerMap), timeSpentByUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends referrerObject as the failure-only error object and extras as the experiment object
     * through sendWithReferral. custom_params holds only referrer URI parameters, and
     * load_duration is always written.
     */
    public static void logReferredEvent(Context context, String eventLabel,
                                        String eventName, String meta,
                                        String metaKey, String refferedMetaData,
                                        long loadDuration,
                                        String title, JSONObject extras, JSONObject referrerObject) {
        if (TextUtils.isEmpty(eventLabel)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (meta != null && !meta.equals("")) {
                eventData.put("meta_data", meta);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }
            if (refferedMetaData != null && !refferedMetaData.equals("")) {
                eventData.put("referred_meta_data", refferedMetaData);
            }
            eventData.put("load_duration", loadDuration);
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            sendWithReferral(context, eventData, title, referrerObject, null, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Base payload builder. It writes the header fields and the event, then the optional objects,
     * then custom_params, and finally serializes everything to a string for sendToMqtt. status
     * must not be null, because equals would throw; the public loggers catch that and print it, so
     * the event is dropped.
     */
    private static void sendPayloadNoPlayer(Context context,
                                            JSONObject eventData, String status,
                                            JSONObject errorData, JSONObject customData,
                                            int retryCount, JSONObject referrerData,
                                            JSONObject playbackData, JSONObject deviceInfo) throws Exception {

        JSONObject payload = new JSONObject();


        // Taken when the payload is built, which in these loggers is the same call that logs the
        // event (see utcTimestamp).
        payload.put("client_timestamp", utcTimestamp());

        payload.put("schema_version", "1.0");

        payload.put("product_code", DeviceInfo.getProductCode(context));

        payload.put("log_origin", "android");
        payload.put("status", status);

        payload.put("user", AppUtils.buildAnalyticsJson(context));
        payload.put("platform_app", deviceInfo);


        payload.put("event", eventData);

        // An exact, case-sensitive match; any other status, such as success, never carries the
        // exception object even when one was built.
        if (status.equals("failure"))
            payload.put("exception", errorData);

        if (referrerData != null)
            payload.put("experiment", referrerData);

        if (playbackData != null)
            payload.put("player", playbackData);

        // A supplied custom object is modified in place by addReferralParams. With none,
        // custom_params is still written and holds only the referrer parameters, or nothing.
        if (customData != null) {

            addReferralParams(customData);

            payload.put("custom_params", customData);
        } else {
            JSONObject ref = new JSONObject();
            addReferralParams(ref);
            payload.put("custom_params", ref);
        }


        // Returns normally even when nothing is sent, because sendToMqtt does nothing while
        // offline.
        sendToMqtt(context, payload.toString(), retryCount, null);
    }


    /**
     * Same layout as sendPayloadNoPlayer, but handed to sendToService, which on API 26 and above
     * enqueues work on MqttJobIntentService instead of starting MqttService directly.
     */
    private static void buildPayload(Context context,
                                     JSONObject eventJsonObject, String status,
                                     JSONObject exception, JSONObject extras,
                                     int retryCount, JSONObject referrer, JSONObject player, JSONObject device) throws Exception {

        JSONObject payloadJson = new JSONObject();


        payloadJson.put("client_timestamp", utcTimestamp());

        payloadJson.put("schema_version", "1.0");

        payloadJson.put("product_code", DeviceInfo.getProductCode(context));

        payloadJson.put("log_origin", "android");
        payloadJson.put("status", status);

        payloadJson.put("user", AppUtils.buildAnalyticsJson(context));
        payloadJson.put("platform_app", device);


        payloadJson.put("event", eventJsonObject);

        if (status.equals("failure"))
            payloadJson.put("exception", exception);

        if (referrer != null)
            payloadJson.put("experiment", referrer);

        if (player != null)
            payloadJson.put("player", player);

        if (extras != null) {

            addReferralParams(extras);
            payloadJson.put("custom_params", extras);
        } else {
            JSONObject ref = new JSONObject();
            addReferralParams(ref);

            payloadJson.put("custom_params", ref);
        }


        sendToService(context, payloadJson.toString(), retryCount, null);
    }

    /**
     * Same layout as sendPayloadNoPlayer plus an optional playback object taken from the last
     * parameter. Callers put session, referrer, playback and advertising referral objects there
     * alike.
     */
    private static void sendPayload(Context context,
                                    JSONObject eventData, String status,
                                    JSONObject errorData, JSONObject customData,
                                    int retryCount,
                                    JSONObject referrerData, JSONObject playbackData,
                                    JSONObject deviceInfo, JSONObject extras) throws Exception {

        JSONObject payload = new JSONObject();


        payload.put("client_timestamp", utcTimestamp());

        payload.put("schema_version", "1.0");

        payload.put("product_code", DeviceInfo.getProductCode(context));

        payload.put("log_origin", "android");
        payload.put("status", status);

        payload.put("user", AppUtils.buildAnalyticsJson(context));
        payload.put("platform_app", deviceInfo);


        payload.put("event", eventData);

        if (status.equals("failure"))
            payload.put("exception", errorData);

        if (referrerData != null)
            payload.put("experiment", referrerData);

        if (playbackData != null)
            payload.put("player", playbackData);

        if (extras != null)
            payload.put("playback", extras);

        if (customData != null) {

            addReferralParams(customData);
            payload.put("custom_params", customData);

        } else {
            JSONObject ref = new JSONObject();
            addReferralParams(ref);
            payload.put("custom_params", ref);
        }


        sendToMqtt(context, payload.toString(), retryCount, null);
    }

    /**
     * Copies every query parameter of DeviceInfo.referrerUri into object and returns that same
     * object. Example: a referrer whose query is src=a&med=b adds src=a and med=b. Keys already
     * present are overwritten by the referrer values, and for a repeated key getQueryParameter
     * gives its first value.
     */
    private static JSONObject addReferralParams(JSONObject object) throws JSONException {
        if (!TextUtils.isEmpty(DeviceInfo.referrerUri)) {
            // An opaque referrer string, with a scheme but no slash after it, makes
            // getQueryParameterNames throw UnsupportedOperationException, which reaches the
            // loggers' catch blocks.
            Uri uri = Uri.parse(DeviceInfo.referrerUri);
            Set<String> queryKey = uri.getQueryParameterNames();
            if (queryKey.size() > 0) {
                for (String key : queryKey) {
                    object.put(key, uri.getQueryParameter(key));
                }
            }

        }
        return object;
    }

    /**
     * Same layout as sendPayloadNoPlayer with a referral object under its own key.
     */
    private static void sendPayloadWithReferral(Context context,
                                                JSONObject eventData, String status,
                                                JSONObject errorData, JSONObject customData,
                                                int retryCount,
                                                JSONObject referrerData, JSONObject playbackData,
                                                JSONObject deviceInfo, JSONObject referral) throws Exception {

        JSONObject payloadJson = new JSONObject();


        payloadJson.put("client_timestamp", utcTimestamp());

        payloadJson.put("schema_version", "1.0");

        payloadJson.put("product_code", DeviceInfo.getProductCode(context));

        payloadJson.put("log_origin", "android");
        payloadJson.put("status", status);

        payloadJson.put("user", AppUtils.buildAnalyticsJson(context));
        payloadJson.put("platform_app", deviceInfo);


        payloadJson.put("event", eventData);

        if (status.equals("failure"))
            payloadJson.put("exception", errorData);


        // On Android, JSONObject.put with a null value removes the key, so a null referral leaves
        // it out.
        payloadJson.put("referral", referral);
        if (referrerData != null)
            payloadJson.put("experiment", referrerData);

        if (playbackData != null)
            payloadJson.put("player", playbackData);

        if (customData != null) {

            addReferralParams(customData);

            payloadJson.put("custom_params", customData);

        } else {
            JSONObject ref = new JSONObject();
            addReferralParams(ref);
            payloadJson.put("custom_params", ref);
        }


        sendToMqtt(context, payloadJson.toString(), retryCount, null);
    }


    /**
     * Builds a payload with player and playback objects but no experiment key. It is reached from
     * logFailureWithObject, where status is always failure.
     */
    private static void sendPlaybackPayload(Context context,
                                            JSONObject eventData, String status,
                                            JSONObject errorData, JSONObject customData,
                                            int retryCount,
                                            JSONObject referrerData, JSONObject playbackData,
                                            JSONObject deviceInfo, JSONObject playback) throws Exception {

        JSONObject payload = new JSONObject();


        payload.put("client_timestamp", utcTimestamp());

        payload.put("schema_version", "1.0");

        payload.put("product_code", DeviceInfo.getProductCode(context));

        payload.put("log_origin", "android");
        payload.put("status", status);

        payload.put("user", AppUtils.buildAnalyticsJson(context));
        payload.put("platform_app", deviceInfo);


        payload.put("event", eventData);

        if (status.equals("failure"))
            payload.put("exception", errorData);

        if (playback != null)
            payload.put("playback", playback);

        if (playbackData != null)
            payload.put("player", playbackData);

        if (customData != null) {

            addReferralParams(customData);
            payload.put("custom_params", customData);

        } else {
            JSONObject ref = new JSONObject();
            addReferralParams(ref);
            payload.put("custom_params", ref);

        }


        sendToMqtt(context, payload.toString(), retryCount, null);
    }


    /**
     * Uses the current platform_app object, retry_count 1 and no experiment or player object, and
     * passes listener through the intent bundle to the service.
     */
    private static void sendWithCompletion(Context context,
                                           JSONObject eventData, String status,
                                           JSONObject errorData, JSONObject customData,
                                           TaskCompleted listener) throws Exception {

        JSONObject payload = new JSONObject();


        payload.put("client_timestamp", utcTimestamp());

        payload.put("schema_version", "1.0");

        payload.put("product_code", DeviceInfo.getProductCode(context));

        payload.put("log_origin", "android");
        payload.put("status", status);

        payload.put("user", AppUtils.buildAnalyticsJson(context));
        payload.put("platform_app", DeviceInfo.getPlatformAppJson(context));


        payload.put("event", eventData);

        if (status.equals("failure"))
            payload.put("exception", errorData);

        if (customData != null) {

            addReferralParams(customData);
            payload.put("custom_params", customData);

        } else {
            JSONObject ref = new JSONObject();
            addReferralParams(ref);
            payload.put("custom_params", ref);
        }


        sendToMqtt(context, payload.toString(), 1, listener);
    }


    /**
     * Formats the current time in UTC to whole seconds with no zone suffix. A new formatter per
     * call avoids sharing SimpleDateFormat, which is not thread-safe, and Locale.US keeps ASCII
     * digits whatever the device locale is.
     */
    private static String utcTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());

    }


    /**
     * Sends only while connected and with a non-null message; otherwise the payload is dropped,
     * with no retry or storage here.
     */
    private static void sendToService(Context context, String message, int retryCount, TaskCompleted listener) {
        if (AppUtils.isNetworkConnected(context) && message != null) {
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putInt("retry_count", retryCount);
            // A null listener is stored as a null extra.
            bundle.putSerializable("complete_listener", listener);
            // JobIntentService from API 26 on, a plain started service below
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent jobIntent = new Intent();
                jobIntent.putExtras(bundle);
                // 12147 is the job id given to enqueueWork; JobIntentService expects one fixed id
                // for all work sent to the same service class.
                JobIntentService.enqueueWork(context, MqttJobIntentService.class, 12147, jobIntent);


            } else {
                Intent intent = new Intent(context, MqttService.class);
                intent.putExtras(bundle);
                context.startService(intent);
            }
        }
    }


    /**
     * Starts MqttService with the message, retry count and listener in the intent extras, using
     * startService on every API level, unlike sendToService. Offline sends and null messages are
     * dropped silently.
     */
    private static void sendToMqtt(Context context, String message, int retryCount, TaskCompleted listener) {

        if (AppUtils.isNetworkConnected(context)) {
            if (message != null) {
                Logger.logDisabled("TVF", "Telemetry : " + message);
                Intent intent = new Intent(context, MqttService.class);
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                bundle.putInt("retry_count", retryCount);
                bundle.putSerializable("complete_listener", listener);
                intent.putExtras(bundle);
                context.startService(intent);
            }
        }

    }

    /**
     * Describes the device: a literal app version string, the OS release, brand and device joined
     * and trimmed, the model, the OS name and the default display size written as {width,height}.
     */
    static JSONObject getDeviceInfoJson(Context context) throws Exception {
        JSONObject deviceInfo = new JSONObject();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        deviceInfo.put("app_version", "2.5.6");
        deviceInfo.put("os_version", Build.VERSION.RELEASE);
        // trim drops the space left over when either Build.BRAND or Build.DEVICE is empty.
        deviceInfo.put("device_name", (Build.BRAND + " " + Build.DEVICE).trim());
        deviceInfo.put("device_model", Build.MODEL);
        deviceInfo.put("os_name", "Android");
        // A display of 1080 by 2400 pixels gives the string {1080,2400}.
        deviceInfo.put("screen_resolution", "{" + (width) + "," + (height) + "}");
        return deviceInfo;
    }

    /**
     * Same fields as getDeviceInfoJson, returned as a map of strings.
     */
    static Map<String, String> getDeviceInfo(Context context) throws Exception {
        Map<String, String> deviceInfo = new HashMap<>();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        deviceInfo.put("app_version", "2.5.6");
        deviceInfo.put("os_version", Build.VERSION.RELEASE);
        deviceInfo.put("device_name", (Build.BRAND + " " + Build.DEVICE).trim());
        deviceInfo.put("device_model", Build.MODEL);
        deviceInfo.put("os_name", "Android");
        deviceInfo.put("screen_resolution", "{" + (width) + "," + (height) + "}");
        return deviceInfo;
    }

    /**
     * Reads the product code from the application's manifest meta-data. Returns null after an
     * error log when the app has no meta-data bundle or the key is absent. Returns an empty
     * string, with no second log, when the package lookup fails.
     */
    static String getProductCode(Context context) {
        String productCode;

        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            productCode = metaData != null ? metaData.getString("com.telemetry.sdk.ProductCode") : null;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Telemetry_1.0", "Failed to load meta-data, NameNotFound: " + e.getMessage());
            productCode = "";
        }

        if (productCode == null) {
            Log.e("Telemetry_1.0", "Add meta-data 'com.telemetry.sdk.ProductCode' in manifest");
        }
        return productCode;

    }

    /**
     * Sends a failure event. componentName goes to component_name, the message is built from the
     * error code and crash message, and value, title and type travel as custom_params.
     * load_duration is always written.
     */
    public static void logFailure(Context context, String label,
                                  String eventName, long loadDuration,
                                  String componentName, String crashMessage,
                                  int errorCode, String value,
                                  String title, String type) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event_label", label);
            eventData.put("event_name", eventName);
            eventData.put("load_duration", loadDuration);
            eventData.put("event_order", DeviceInfo.nextEventOrder());

            JSONObject errorObject = new JSONObject();
            errorObject.put("value", value);
            errorObject.put("title", title);
            errorObject.put("type", type);

            // Example: errorCode 404 and crashMessage timeout give code:404 error:timeout.
            // errorCode -1 with an empty message gives a leading space then error:, because only
            // the code part is dropped.
            sendWithDefaults(context, eventData, "failure", buildErrorObject(componentName, "",
                    (errorCode == -1 ? "" : "code:" + errorCode) +
                            " error:" + (TextUtils.isEmpty(crashMessage) ? "" : crashMessage),
                    ""), errorObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same failure event as logFailure, sent through sendPlaybackPayload so objectParams goes
     * under playback; value, title and type still become custom_params.
     */
    public static void logFailureWithObject(Context context, String label,
                                            String eventName, long loadDuration,
                                            String componentName, String crashMessage,
                                            int errorCode, String value,
                                            String title, String type, JSONObject objectParams) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event_label", label);
            eventData.put("event_name", eventName);
            eventData.put("load_duration", loadDuration);
            eventData.put("event_order", DeviceInfo.nextEventOrder());

            JSONObject errorObject = new JSONObject();
            errorObject.put("value", value);
            errorObject.put("title", title);
            errorObject.put("type", type);

            sendPlaybackPayload(context, eventData, "failure", buildErrorObject(componentName, "",
                    (errorCode == -1 ? "" : "code:" + errorCode) +
                            " error:" + (TextUtils.isEmpty(crashMessage) ? "" : crashMessage),
                    ""), errorObject, 0, null, null, DeviceInfo.getPlatformAppJson(context), objectParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a CHANNEL failure. reason becomes the event name, label and name fill meta_data and
     * meta_key, and the time since startTime becomes load_duration: startTime 5000 with now 5750
     * gives 750. A JSONException while filling errorJson is printed, and the event is still sent
     * with whatever was put.
     */
    public void logChannelFailure(Context context, String value,
                                  String reason,
                                  String label, String name, long startTime) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("value", value);
            errorJson.put("type", "get");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Through logEventWithThreeExtras, the error object gets component_name CHANNEL and empty
        // version, message and log; meta_data and meta_key are dropped when label or name is
        // empty.
        logEventWithThreeExtras(context, "CHANNEL", TextUtils.isEmpty(reason) ? "" : reason, label, name, System.currentTimeMillis() - startTime,
                "failure",
                "CHANNEL", "", "", "", errorJson, 0);
    }

    /**
     * Logs an API_ERROR failure with no meta fields. leg becomes the error message, because
     * logEventWithThreeExtras puts part2 there, and errorJson with value, type and title becomes
     * custom_params.
     */
    public void logApiError(Context context, String value, long startTime, String leg) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("value", value);
            errorJson.put("type", "get");
            errorJson.put("title", "CHANNEL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEventWithThreeExtras(context, "API_ERROR", "API_ERROR", "", "", System.currentTimeMillis() - startTime,
                "failure",
                "API_ERROR", "", leg, "", errorJson, 0);
    }

    /**
     * Like logApiError but through logEventWithAllExtras, so customParams is sent under playback
     * and load_duration is always written. The outer catch only prints, because
     * logEventWithAllExtras already swallows its own failures.
     */
    public void logApiErrorWithObject(Context context, String value, long startTime, String leg, JSONObject customParams) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("value", value);
            errorJson.put("type", "get");
            errorJson.put("title", "CHANNEL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            logEventWithAllExtras(context, "API_ERROR", "API_ERROR", "",
                    "", System.currentTimeMillis() - startTime,
                    "failure",
                    "API_ERROR", "", leg, "", errorJson, 0, null, customParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The names the screens use for the loggers above: each one passes its arguments on unchanged.

    /** The screen state under the names the screens read it by; its members are static. */
    public static final ScreenState screenState = new ScreenState(), coreDataStore = screenState, INSTANCE = screenState;

    /**
     * Goes through startScreenTracking, so when paused it records nothing and re-arms the screen
     * flag.
     */
    public static void setScreen(String eventLabel, String eventName, String metaData, String metaKey) {
        startScreenTracking(eventLabel, eventName, metaData, metaKey);
    }

    /** Called with empty values once a campaign or referral replaces the old one. */
    public static void setCampaignParams(String eventLabel, String eventName, String metaData, String metaKey) {
        // Goes through the NoReset variant, so the given values still become the current screen
        // and the old one becomes the referrer; when paused, nothing changes and the flag stays
        // off.
        startScreenTrackingNoReset(eventLabel, eventName, metaData, metaKey);
    }

    /**
     * Sets the current screen, like setCampaignParams; the referred fields receive the screen it
     * replaces.
     */
    public static void setPreviousScreen(String eventLabel, String eventName, String metaData, String metaKey) {
        startScreenTrackingNoReset(eventLabel, eventName, metaData, metaKey);
    }

    /**
     * Reports trackingActive only.
     */
    public static boolean isScreenActive() {
        return isActive();
    }

    /** A sign-in screen opening on top must neither post nor restart the current screen. */
    public static void markLoginStarted() {
        // Effect: posts are skipped until the next startScreenTracking, and that start itself
        // records nothing but re-arms the flag.
        disableScreenTracking();
    }

    public static void resumeScreenTracking() {
        // Only restarts the timer of the current screen; it does not re-arm a paused flag.
        updateScreenTime();
    }

    public static void logScreenExit(Context context, JSONObject playerObject) {
        // Posts the recorded screen with playerObject under player; the screen stays recorded for
        // later posts.
        postPendingEvent(context, playerObject);
    }

    public static void logChannelOpened(Context context) {
        // Same as postScreenEvent, posting with no player object.
        postScreenEvent(context);
    }

    public static void logChannelOpenedWithType(Context context, JSONObject playerObject) {
        postPendingEvent(context, playerObject);
    }

    /**
     * Forwards to logEvent, so a zero loadDuration is omitted and no custom object is sent.
     */
    public static void sendEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                 long loadDuration, String title, String crashLog) {
        logEvent(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog);
    }

    /**
     * This overload sends no custom object and goes through sendToMqtt, unlike the ten-argument
     * logEventWithCustom, which uses sendToService.
     */
    public static void logEventWithCustom(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                          long loadDuration, String title, String crashLog) {
        logEvent(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog);
    }

    /**
     * Ends in logEventWithCustomDuration with retry 0, as do the three nine-argument aliases after
     * it.
     */
    public static void sendEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                 long loadDuration, String title, String crashLog, JSONObject customJson) {
        logEventDelegate(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson);
    }

    /**
     * Same path as the sendEvent overload above it.
     */
    public static void logEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                long loadDuration, String title, String crashLog, JSONObject customJson) {
        logEventDelegate(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson);
    }

    /**
     * Same path as the sendEvent overload with a custom object.
     */
    public static void logStatusEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                      long loadDuration, String title, String crashLog, JSONObject customJson) {
        logEventDelegate(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson);
    }

    /**
     * Same path as the sendEvent overload with a custom object.
     */
    public static void logEventWithMeta(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                        long loadDuration, String title, String crashLog, JSONObject customJson) {
        logEventDelegate(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson);
    }

    /** The map is sent only on failure; customMap becomes custom_params. */
    public static void sendEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                 long loadDuration, String title, HashMap map, HashMap customMap) {
        // A null map sends no error object, and a null customMap leaves custom_params with only
        // referrer parameters.
        logEventMaps(context, eventLabel, eventName, meta, metaKey, loadDuration, title, map, customMap);
    }

    /**
     * A timeSpent of 0 leaves time_spent_by_user out.
     */
    public static void sendEventWithValue(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                          long loadDuration, String title, HashMap map, HashMap customMap, long timeSpent) {
        logEventMapsSession(context, eventLabel, eventName, meta, metaKey, loadDuration, title, map, customMap, timeSpent);
    }

    /**
     * retry is passed on unchanged as the bundle's retry_count.
     */
    public static void sendEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                 long loadDuration, String title, String crashLog, JSONObject customJson, int retry) {
        logEventWithCustomDuration(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson, retry);
    }

    /**
     * Same path as the sendEvent overload with retry above it.
     */
    public static void logEventWithLevel(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                         long loadDuration, String title, String crashLog, JSONObject customJson, int retry) {
        logEventWithCustomDuration(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson, retry);
    }

    /**
     * Reaches sendPayloadWithReferral through logEventWithCustomReferral, so referral appears
     * under its own key.
     */
    public static void sendEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                 long loadDuration, String title, String crashLog, JSONObject customJson, int retry,
                                 JSONObject referral) {
        logEventWithCustomReferral(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson,
                retry, referral);
    }

    /**
     * crashLog becomes component_name and part2 the message, following the layout of
     * logEventWithThreeExtras.
     */
    public static void sendEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                 long loadDuration, String title, String crashLog, String part1, String part2, String part3,
                                 JSONObject customJson, int retry) {
        logEventWithThreeExtras(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, part1, part2,
                part3, customJson, retry);
    }

    /**
     * Same path as the sendEvent overload with three parts above it.
     */
    public static void logEventFailure(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                       long loadDuration, String title, String crashLog, String part1, String part2,
                                       String part3, JSONObject customJson, int retry) {
        logEventWithThreeExtras(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, part1, part2,
                part3, customJson, retry);
    }

    /**
     * Picks the session or plain path by the presence of session_id (see logEventSession).
     */
    public static void logEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                long loadDuration, String title, String crashLog, JSONObject customJson, JSONObject sessionJson) {
        logEventSession(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson, sessionJson);
    }

    /**
     * Same path as the logEvent overload with a session object.
     */
    public static void logEventWithExtras(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                          long loadDuration, String title, String crashLog, JSONObject customJson,
                                          JSONObject sessionJson) {
        logEventSession(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson, sessionJson);
    }

    /**
     * Same path as the logEvent overload with a session object.
     */
    public static void logAction(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                 long loadDuration, String title, String crashLog, JSONObject customJson, JSONObject sessionJson) {
        logEventSession(context, eventLabel, eventName, meta, metaKey, loadDuration, title, crashLog, customJson, sessionJson);
    }

    /**
     * Writes load_duration 0 next to timeSpent, through logTimeSpentWithCustom.
     */
    public static void logTimeSpentZero(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                        long timeSpent, String title, String crashLog, JSONObject customJson) {
        logTimeSpentWithCustom(context, eventLabel, eventName, meta, metaKey, timeSpent, title, crashLog, customJson);
    }

    public static void logTimeSpentCustom(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                          long timeSpent, String title, String crashLog, JSONObject customJson) {
        logTimeSpentWithoutLoad(context, eventLabel, eventName, meta, metaKey, timeSpent, title, crashLog, customJson);
    }

    /**
     * extras goes under playback and customJson into custom_params.
     */
    public static void logPlayEvent(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                    String referredMeta, String referredMetaKey, long loadDuration, String title,
                                    JSONObject customJson, JSONObject extras) {
        logEventWithReferredKeysAndExtras(context, eventLabel, eventName, meta, metaKey, referredMeta, referredMetaKey,
                loadDuration, title, customJson, extras);
    }

    /**
     * No empty-label guard on this path (see logEventWithReferredKeys).
     */
    public static void logUserAction(Context context, String eventLabel, String eventName, String meta, String metaKey,
                                     String referredMeta, String referredMetaKey, long loadDuration, String title,
                                     JSONObject customJson) {
        logEventWithReferredKeys(context, eventLabel, eventName, meta, metaKey, referredMeta, referredMetaKey, loadDuration,
                title, customJson);
    }

    /**
     * Builds the failure message as shown at logFailure.
     */
    public static void sendApiError(Context context, String label, String eventName, long loadDuration, String componentName,
                                    String crashMessage, int errorCode, String value, String title, String type) {
        logFailure(context, label, eventName, loadDuration, componentName, crashMessage, errorCode, value, title, type);
    }

    /**
     * Static overload with the same result as sendApiError; the four-argument instance logApiError
     * is a different event.
     */
    public static void logApiError(Context context, String label, String eventName, long loadDuration, String componentName,
                                   String crashMessage, int errorCode, String value, String title, String type) {
        logFailure(context, label, eventName, loadDuration, componentName, crashMessage, errorCode, value, title, type);
    }

    /**
     * objectParams lands under playback through sendPlaybackPayload.
     */
    public static void logApiError(Context context, String label, String eventName, long loadDuration, String componentName,
                                   String crashMessage, int errorCode, String value, String title, String type,
                                   JSONObject objectParams) {
        logFailureWithObject(context, label, eventName, loadDuration, componentName, crashMessage, errorCode, value, title,
                type, objectParams);
    }

    /**
     * reason becomes the event name and label and name the meta fields.
     */
    public void logApiFailure(Context context, String value, String reason, String label, String name, long startTime) {
        logChannelFailure(context, value, reason, label, name, startTime);
    }

    /**
     * Same path as logApiFailure.
     */
    public void logResponseError(Context context, String value, String reason, String label, String name, long startTime) {
        logChannelFailure(context, value, reason, label, name, startTime);
    }

    /**
     * leg ends up as the error message.
     */
    public void logApiException(Context context, String value, long startTime, String leg) {
        logApiError(context, value, startTime, leg);
    }

    /**
     * Same path as logApiException.
     */
    public void logRequestFailure(Context context, String value, long startTime, String leg) {
        logApiError(context, value, startTime, leg);
    }


    /**
     * Stores the screen being tracked and the one before it. All fields are static, so every
     * ScreenState object, including the one held under the three names declared above, shares the
     * same values.
     */
    public static class ScreenState {
        /**
         * An empty label means no screen is recorded, and buildEventJson then returns null.
         */
        static String eventLabel = "";
        static String eventName = "";
        static String metaData = "";
        /**
         * The three referred fields hold the screen that was current before the last
         * setScreenValues or setScreenValuesWithExtra call.
         */
        static String referredLabel = "";
        static String referredName = "";
        static String referredMetaData = "";
        static String metaKey = "";

        /**
         * Sent as custom_params by postPendingEvent. It is set by setScreenValuesWithExtra and
         * cleared by setScreenValues and reset. Posting merges referrer parameters into it in
         * place, so they remain for later posts of the same screen.
         */
        public static JSONObject extraObject = null;


        /**
         * Epoch milliseconds at which the current screen started; 0 until first set.
         */
        static long startTime;

        public static String getReferredLabel() {
            return referredLabel;
        }

        /**
         * This setter and the ones below write the static fields directly, without the rotation
         * that setScreenValues performs.
         */
        public static void setReferredLabel(String label) {
            ScreenState.referredLabel = label;
        }

        public static String getReferredName() {
            return referredName;
        }

        public static void setReferredName(String referredName) {
            ScreenState.referredName = referredName;
        }

        public static String getReferredMetaData() {
            return referredMetaData;
        }

        public static void setReferredMetaData(String referredMetaData) {
            ScreenState.referredMetaData = referredMetaData;
        }

        public static String getMetaKey() {
            return metaKey;
        }

        public static void setMetaKey(String metaKey) {
            ScreenState.metaKey = metaKey;
        }


        /**
         * Produces the event for the current screen without changing any stored state, so it can
         * be called repeatedly. time_spent_by_user is now minus startTime: a start of 20000 and
         * now 26500 give 6500. Referred label and name are always written, as empty strings for
         * the first screen.
         */
        public static JSONObject buildEventJson() throws Exception {
            JSONObject eventData = new JSONObject();
            // Checked before DeviceInfo.nextEventOrder is called, so an empty label takes no order
            // value.
            if (TextUtils.isEmpty(eventLabel)) {
                return null;
            }
            eventData.put("event_label", eventLabel);
            eventData.put("event_name", eventName);
            if (metaData != null && !metaData.equals("")) {
                eventData.put("meta_data", metaData);
            }
            if (metaKey != null && !metaKey.equals("")) {
                eventData.put("meta_key", metaKey);
            }

            eventData.put("time_spent_by_user", System.currentTimeMillis() - startTime);
            eventData.put("referred_event_label", referredLabel);
            eventData.put("referred_event_name", referredName);
            if (referredMetaData != null && !referredMetaData.equals("")) {
                eventData.put("referred_meta_data", referredMetaData);
            }
            eventData.put("event_order", DeviceInfo.nextEventOrder());
            return eventData;
        }

        /**
         * Replaces the current screen and moves the old one into the referred fields. metaKey is
         * not moved, because there is no referred key field.
         */
        public static void setScreenValues(String eventLabel,
                                           String eventName,
                                           String metaData,
                                           long startTime, String metaKey) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            Log.i("screentrackingset", "set => " + eventLabel + " --> " + calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
            // The current values are copied into the referred fields before being overwritten;
            // reversing the order would make the referrer equal the new screen.
            referredLabel = ScreenState.eventLabel;
            referredName = ScreenState.eventName;
            referredMetaData = ScreenState.metaData;
            ScreenState.eventLabel = eventLabel;
            ScreenState.eventName = eventName;
            ScreenState.metaData = metaData;
            ScreenState.metaKey = metaKey;
            ScreenState.startTime = startTime;
            // Drops any extra set for the previous screen, so it is not sent with this one.
            ScreenState.extraObject = null;

        }

        /**
         * Same rotation as setScreenValues, but keeps extraObject for the new screen.
         */
        public static void setScreenValuesWithExtra(String eventLabel,
                                                    String eventName,
                                                    String metaData,
                                                    long startTime, String metaKey, JSONObject extraObject) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            Log.i("screentrackingset", "set => " + eventLabel + " --> " + calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
            referredLabel = ScreenState.eventLabel;
            referredName = ScreenState.eventName;
            referredMetaData = ScreenState.metaData;
            ScreenState.eventLabel = eventLabel;
            ScreenState.eventName = eventName;
            ScreenState.metaData = metaData;
            ScreenState.metaKey = metaKey;
            ScreenState.startTime = startTime;
            ScreenState.extraObject = extraObject;

        }

        /**
         * Changes the name, meta data and key of the current screen only; label, referrer and
         * start time remain.
         */
        public static void setEventNames(String eventName,
                                         String metaData, String metaKey) {
            ScreenState.eventName = eventName;
            ScreenState.metaData = metaData;
            ScreenState.metaKey = metaKey;
        }


        public static String getEventLabel() {
            return eventLabel;
        }

        public static String getEventName() {
            return eventName;
        }

        public static String getMetaData() {
            return metaData;
        }

        /**
         * Plain setters with no rotation and no change of start time.
         */
        public static void setEventLabel(String eventLabel) {
            ScreenState.eventLabel = eventLabel;
        }

        public static void setEventName(String eventName) {
            ScreenState.eventName = eventName;
        }

        public static void setMetaData(String metaData) {
            ScreenState.metaData = metaData;
        }

        /**
         * Clears both screens and extraObject and restarts the timer, so buildEventJson returns
         * null until a new screen is set. The tracking flags in Telemetry are left as they are.
         */
        public static void reset() {
            referredLabel = "";
            referredName = "";
            referredMetaData = "";
            eventLabel = "";
            eventName = "";
            metaData = "";
            metaKey = "";
            startTime = System.currentTimeMillis();
            extraObject = null;
        }


    }


}
