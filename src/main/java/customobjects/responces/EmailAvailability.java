/*
 * Gson model of an email availability reply carrying status, message, response code and a nested
 * ProfileBean, with getters only.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class EmailAvailability {

    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;
    @SerializedName("profile")
    ProfileBean profile;
    @SerializedName("resp_code")
    String respCode;

    public String getMessage() {
        return message;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }
}
