/*
 * Static helpers for the MQTT telemetry path: building a publish topic from a JSON payload,
 * stamping the user IP into it, posting failure reports through Retrofit, and fetching the broker
 * configuration. fetchSenseConfig stores the fetched keep-alive, endpoint, auth and IP in the
 * settings preferences, caches the IP in a static field that injectIpAddress prefers, and can
 * start MqttService.connect with the result; after failures it retries, then falls back to the
 * stored settings. reportFailure wraps a reason code and text in a nested map labelled BROKER and
 * posts it without waiting. The cached IP, retry count and last reported session are static and
 * shared process-wide.
 */
package telemetry.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellenex.tvfplay.R;

import customobjects.responces.SenseBean;
import customobjects.responces.UpdateResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.DeviceInfo;

import utilities.AppUtils;
import utilities.rest.RxApiClient;

public class TelemetryReporter {

    /**
     * Guards ipAddress only; retryCount and lastSession are read and written without it.
     */
    private static final Object lock = new Object();
    private static String ipAddress;
    /**
     * Counts failed config fetches across the whole process and is not reset, so once it reaches 3
     * every later failure goes straight to the fallback.
     */
    private static int retryCount = 0;
    /**
     * Session id of the last 40001 report after retries ran out, so onResponse sends that report
     * once per session.
     */
    private static String lastSession = "";

    public static String getIpAddress() {
        synchronized (lock) {
            return ipAddress;
        }
    }

    /**
     * Second precision in UTC without a zone suffix. A new formatter is made per call because
     * SimpleDateFormat is not thread-safe.
     */
    private static String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Rebuilds the broker config from the settings written by fetchSenseConfig. Keep-alive
     * defaults to 900, but endpoint and auth have no default, so this returns null until a fetch
     * has stored both; the IP slot is filled with "undefined".
     */
    private static SenseBean loadSenseBean(Context context) {
        String stargateKeepAlive = AppUtils.getStringPref(context, context.getString(R.string.setting), context.getString(R.string.stargate_keep_alive),
                "900");
        String stargateEndpoint = AppUtils.getStringPref(context, context.getString(R.string.setting), context.getString(R.string.stargate_endpoint),
                (String) null);
        String stargateAuth = AppUtils.getStringPref(context, context.getString(R.string.setting), context.getString(R.string.stargate_auth),
                (String) null);

        if (stargateKeepAlive != null && stargateEndpoint != null && stargateAuth != null) {
            return new SenseBean(stargateKeepAlive, stargateEndpoint, stargateAuth, "undefined");
        } else {
            return null;
        }
    }

    /**
     * Example: a payload with event.event_label PLAY gives android/PLAY. A missing event or label,
     * an empty label, an event that is not an object, or unparsable JSON all give plain android.
     */
    public static String buildTopic(String payload) {
        String subTopic = "";
        try {
            JSONObject json = new JSONObject(payload);
            if (json.has("event")) {
                JSONObject jsonObject = json.getJSONObject("event");
                if (jsonObject.has("event_label")) {
                    String eventLabel = jsonObject.optString("event_label", "");
                    if (eventLabel.length() > 0) {
                        subTopic = "/" + eventLabel;
                    }
                }
            }
        } catch (Exception e) {
        }
        return "android" + subTopic;
    }

    public static void setIpAddress(String ip) {
        synchronized (lock) {
            ipAddress = ip;
        }
    }

    /**
     * Builds one failure log, with nested event and exception maps, and posts it without waiting;
     * event_name comes from reasonCodeName, so 32109 becomes REASON_CODE_CONNECTION_LOST. Any
     * exception while building is printed and not rethrown, so callers inside catch blocks can
     * call this freely.
     */
    public static void reportFailure(Context context, int reasonCode, String message, String stackTrace) {
        try {
            Map<String, Object> event = new HashMap<>();
            event.put("event_label", "BROKER");
            event.put("event_name", reasonCodeName(reasonCode));
            event.put("event_order", DeviceInfo.getEventOrder());

            Map<String, Object> jsonException = new HashMap<>();
            jsonException.put("component_name", "");
            jsonException.put("component_version", "");
            jsonException.put("message", message);
            jsonException.put("log", stackTrace);

            Map<String, Object> senseLog = new HashMap<>();
            senseLog.put("client_timestamp", currentTimestamp());
            senseLog.put("schema_version", "1.0");
            senseLog.put("product_code", DeviceInfo.getProductCode(context));
            senseLog.put("log_origin", "android");
            senseLog.put("status", "failure");
            senseLog.put("user", AppUtils.buildAnalyticsMap(context));
            senseLog.put("platform_app", DeviceInfo.getPlatformApp(context));
            senseLog.put("event", event);
            senseLog.put("exception", jsonException);

            postLog(context, senseLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypts the input with AppUtils and reads username and password from the JSON. Returns them
     * as a two-element array in that order, or null when the JSON is invalid or either key is
     * missing, since getString throws JSONException for a missing key.
     */
    public static String[] parseCredentials(String encrypted) {
        String[] output = new String[2];
        String json = AppUtils.decryptString(encrypted);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String userName = jsonObject.getString("username");
            String password = jsonObject.getString("password");
            output[0] = userName;
            output[1] = password;
            return output;
        } catch (JSONException e) {
            // Not logged: the exception message may contain the decrypted credentials
            return null;
        }
    }

    /**
     * The response body is read and discarded, and a failed post is dropped, so a failing report
     * never leads to another report.
     */
    private static void postLog(Context context, Map<String, Object> senseLog) {
        Call<UpdateResponse> call = RxApiClient.instance.getTelemetryHost()
                .postSenseLog(senseLog);

        call.enqueue(new Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                response.body();
            }

            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
            }
        });
    }

    /**
     * When connectService is true, context must be the MqttService, since it is cast to start the
     * connection. A successful response with a body stores the settings and returns before the
     * fallback; one with no body skips retrying and goes straight to the fallback, while failed
     * responses retry first.
     */
    public static void fetchSenseConfig(final Context context, final boolean connectService) {
        Call<SenseBean> call = RxApiClient.instance.getUrlHost().getSenseConfig();
        call.enqueue(new Callback<SenseBean>() {
            @Override
            public void onResponse(Call<SenseBean> call, Response<SenseBean> response) {
                try {
                    if (response != null && response.isSuccessful()) {
                        SenseBean senseBean = response.body();
                        if (senseBean != null) {
                            SharedPreferences.Editor prefs = context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE).edit();
                            prefs.putString(context.getString(R.string.stargate_keep_alive), senseBean.getStargateKeepAlive());
                            prefs.putString(context.getString(R.string.stargate_endpoint), senseBean.getStargateEndpoint());
                            prefs.putString(context.getString(R.string.stargate_auth), senseBean.getStargateAuth());
                            prefs.putString(context.getString(R.string.ip_address), senseBean.getIp());
                            prefs.apply();
                            // The IP is also cached in memory, where injectIpAddress prefers it
                            // over the stored value.
                            TelemetryReporter.setIpAddress(senseBean.getIp());

                            if (connectService) {
                                ((MqttService) context).connect(senseBean);
                            }
                            return;
                        }
                    } else {
                        // Trace with a fresh counter: failures 1 and 2 fetch again; failure 3
                        // reports 40001 once for this session and falls through to the stored
                        // config.
                        retryCount++;
                        if (retryCount < 3) {
                            fetchSenseConfig(context, connectService);
                            return;
                        } else {
                            String currentSession = DeviceInfo.getSessionId(context);
                            if (!lastSession.equals(currentSession)) {
                                lastSession = currentSession;

                                String message = response == null? "null response" : response.message();
                                String stackTrace = response == null ? "null response": response.toString();
                                TelemetryReporter.reportFailure(context, 40001, message, stackTrace);
                            }
                        }
                    }

                    // Fall back to the stored configuration
                    if (connectService) {
                        SenseBean senseBean = loadSenseBean(context);
                        // The "-" default marks that no IP is stored, which leaves the cached IP
                        // unchanged.
                        String ipAddress = context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE).getString(context.getString(R.string.ip_address), "-");
                        if (!ipAddress.equals("-")) {
                            setIpAddress(ipAddress);
                        }
                        if (senseBean != null) {
                            ((MqttService) context).connect(senseBean);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling, including a failed cast of context, is
                    // reported as 40001, which reasonCodeName names REASON_CODE_INVALID_SENSE.
                    TelemetryReporter.reportFailure(context, 40001, e.getMessage(), e.toString());
                }
            }

            @Override
            public void onFailure(Call<SenseBean> call, Throwable t) {
                // Unlike a failed response, a transport failure is reported on every attempt, not
                // once per session.
                TelemetryReporter.reportFailure(context, 40001, t.getMessage(), t.toString());

                retryCount++;
                // The fallback runs only once the counter reaches 3; earlier failures just fetch
                // again.
                if (retryCount < 3) {
                    fetchSenseConfig(context, connectService);
                } else {
                    try {
                        if (connectService) {
                            SenseBean senseBean = loadSenseBean(context);
                            String ipAddress = context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE).getString(context.getString(R.string.ip_address), "-");
                            if (!ipAddress.equals("-")) {
                                setIpAddress(ipAddress);
                            }
                            if (senseBean != null) {
                                ((MqttService) context).connect(senseBean);
                            }
                        }
                    } catch (Exception e) {
                        TelemetryReporter.reportFailure(context, 40001, e.getMessage(), e.toString());
                    }
                }
            }
        });
    }

    /**
     * Puts an IP into the payload's user object. The cached IP wins; the ipAddress argument is
     * used only when the cache is null or empty. A payload that is not JSON or lacks a user object
     * comes back unchanged.
     */
    public static String injectIpAddress(String payload, String ipAddress) {
        try {
            JSONObject jsonObject = new JSONObject(payload);
            JSONObject userJson = (JSONObject)jsonObject.get("user");

            String updatedIp = getIpAddress();
            userJson.put("ip_address", (updatedIp == null || updatedIp.equals(""))? ipAddress: updatedIp);
            jsonObject.put("user", userJson);

            payload = jsonObject.toString();
        } catch (Exception ex) {

        }
        return payload;
    }

    /**
     * Names a reason code for failure reports: Paho client codes, MQTT connect return codes 0 to
     * 6, and the custom 40000 and 40001. Any other value, such as 40005 from
     * MqttConnection.connect, maps to REASON_CODE_INVALID.
     */
    private static String reasonCodeName(int reasonCode) {
        switch (reasonCode) {
            case 128:
                return "REASON_CODE_SUBSCRIBE_FAILED";
            case 32000:
                return "REASON_CODE_CLIENT_TIMEOUT";
            case 32001:
                return "REASON_CODE_NO_MESSAGE_IDS_AVAILABLE";
            case 32002:
                return "REASON_CODE_WRITE_TIMEOUT";
            case 32100:
                return "REASON_CODE_CLIENT_CONNECTED";
            case 32101:
                return "REASON_CODE_CLIENT_ALREADY_DISCONNECTED";
            case 32102:
                return "REASON_CODE_CLIENT_DISCONNECTING";
            case 32103:
                return "REASON_CODE_SERVER_CONNECT_ERROR";
            case 32104:
                return "REASON_CODE_CLIENT_NOT_CONNECTED";
            case 32105:
                return "REASON_CODE_SOCKET_FACTORY_MISMATCH";
            case 32106:
                return "REASON_CODE_SSL_CONFIG_ERROR";
            case 32107:
                return "REASON_CODE_CLIENT_DISCONNECT_PROHIBITED";
            case 32108:
                return "REASON_CODE_INVALID_MESSAGE";
            case 32109:
                return "REASON_CODE_CONNECTION_LOST";
            case 32110:
                return "REASON_CODE_CONNECT_IN_PROGRESS";
            case 32111:
                return "REASON_CODE_CLIENT_CLOSED";
            case 32201:
                return "REASON_CODE_TOKEN_INUSE";
            case 32202:
                return "REASON_CODE_MAX_INFLIGHT";
            case 32203:
                return "REASON_CODE_DISCONNECTED_BUFFER_FULL";

            // MQTT reason codes

            case 0:
                return "REASON_CODE_CLIENT_EXCEPTION";
            case 1:
                return "REASON_CODE_INVALID_PROTOCOL_VERSION";
            case 2:
                return "REASON_CODE_INVALID_CLIENT_ID";
            case 3:
                return "REASON_CODE_BROKER_UNAVAILABLE";
            case 4:
                return "REASON_CODE_FAILED_AUTHENTICATION";
            case 5:
                return "REASON_CODE_NOT_AUTHORIZED";
            case 6:
                return "REASON_CODE_UNEXPECTED_ERROR";

           // Custom reason codes

            case 40000:
                return "REASON_CODE_BUFFER_FULL";
            case 40001:
                return "REASON_CODE_INVALID_SENSE";
            default:
                return "REASON_CODE_INVALID";
        }
    }
}
