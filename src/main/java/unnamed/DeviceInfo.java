package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mellenex.tvfplay.R;

import java.util.UUID;

/**
 * The device's telemetry session: its id and start time, and the telemetry host that the
 * settings name.
 */
public class DeviceInfo {
    private static String sessionId;
    private static long sessionStartTime;
    private static String telemetryDomain;

    /** Called once by the Application: starts the first session. */
    public static void initialize(Context context) {
        refresh(context);
    }

    /** Starts a new session, as after the app was left inactive. */
    public static void refresh(Context context) {
        sessionId = UUID.randomUUID().toString();
        sessionStartTime = System.currentTimeMillis();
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
}
