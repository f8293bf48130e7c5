/*
 * Binds the JSON reply to a like action through Gson. The response code, status, message, liked
 * state and like count are all Strings, plus a TelemetryData object that getErrorData returns.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class PutLike {
    @SerializedName("resp_code")
    String resp_code;
    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;
    @SerializedName("is_liked")
    String isLiked;
    @SerializedName("likes")
    String likes;
    @SerializedName("telemetry_data")
    TelemetryData errorData;

    public TelemetryData getErrorData() {
        return errorData;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public String getLikes() {
        return likes;
    }

    public String getMessage() {
        return message;
    }

    /**
     * getRespCode and getResp_code both read the same resp_code field. Either name sees a value
     * set through setResp_code.
     */
    public String getRespCode() {
        return resp_code;
    }

    public String getResp_code() {
        return resp_code;
    }

    public String getStatus() {
        return status;
    }

    public void setResp_code(String resp_code) {
        this.resp_code = resp_code;
    }
}
