/*
 * Gson model of a generic API reply: status, message, response code, and telemetry under
 * telemetry_data exposed as errorData. The fields are public, so they can be read directly or
 * through getters. toString prints all four, with errorData through its own toString.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class DefaultResponse {

    @SerializedName("status")
    public String status;

    public String getMessage() {
        return message;
    }

    @SerializedName("message")
    public String message;

    public String getRespCode() {
        return respCode;
    }

    @SerializedName("resp_code")
    public String respCode;

    public TelemetryData getErrorData() {
        return errorData;
    }

    @SerializedName("telemetry_data")
    public TelemetryData errorData;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "DefaultResponse{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", respCode='" + respCode + '\'' +
                ", errorData=" + errorData +
                '}';
    }
}
