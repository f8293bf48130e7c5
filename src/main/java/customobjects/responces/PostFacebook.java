/*
 * Receives a social sign-in reply from JSON through Gson. It holds a new-user flag, status,
 * message, a nested ProfileBean, and the telemetry_data object that getErrorData returns. Absent
 * keys leave newUser false and the objects null.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class PostFacebook {

    @SerializedName("new_user")
    boolean newUser;
    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;
    @SerializedName("profile")
    private ProfileBean profile;
    @SerializedName("telemetry_data")
    TelemetryData errorData;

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

    public boolean isNewUser() {
        return newUser;
    }
}
