/*
 * Gson model of a sign-up response holding message and status strings plus the "telemetry_data"
 * object, which getErrorData returns.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class SignUp {

    @SerializedName("message")
    String message;

    @SerializedName("status")
    String status;

    @SerializedName("telemetry_data")
    TelemetryData errorData;

    public TelemetryData getErrorData() {
        return errorData;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
