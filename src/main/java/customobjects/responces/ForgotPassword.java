/*
 * Gson target for a password-reset reply, exposing read-only status and message plus the
 * "telemetry_data" object, which is stored under the name errorData.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class ForgotPassword {

    @SerializedName("status")
    String status;

    @SerializedName("message")
    String message;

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
