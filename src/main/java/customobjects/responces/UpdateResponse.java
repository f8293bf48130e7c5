/*
 * Gson model of an update call's result: status, response code and message strings plus an
 * is_cont_watch integer, with a toString that prints all four.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class UpdateResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("resp_code")
    private String respCode;

    /**
     * Parsed as an int, so it stays 0 when the key is missing.
     */
    @SerializedName("is_cont_watch")
    private int isContWatch;

    @SerializedName("message")
    private String message;

    public int getIsContWatch() {
        return isContWatch;
    }

    public String getMessage() {
        return message;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Quotes the three strings but prints isContWatch bare, for example isContWatch=1.
     */
    @Override
    public String toString() {
        return "UpdateResponse{" +
                "status='" + status + '\'' +
                ", respCode='" + respCode + '\'' +
                ", isContWatch=" + isContWatch +
                ", message='" + message + '\'' +
                '}';
    }
}
