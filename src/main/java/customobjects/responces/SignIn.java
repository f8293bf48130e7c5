/*
 * Gson model of a sign-in response: message and status strings, the nested "telemetry_data" object
 * stored as errorData, and a ProfileBean read from "profile".
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class SignIn {

    @SerializedName("message")
    String message;

    @SerializedName("status")
    String status;

    @SerializedName("telemetry_data")
    TelemetryData errorData;

    @SerializedName("profile")
    private ProfileBean profile;

    public TelemetryData getErrorData() {
        return errorData;
    }

    public String getMessage() {
        return message;
    }

    public ProfileBean getProfileBean() {
        return profile;
    }

    public String getStatus() {
        return status;
    }
}
