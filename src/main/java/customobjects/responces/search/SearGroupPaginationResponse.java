/*
 * Plain Gson model of a paged series search reply: status, message and a numeric response code
 * around a SearGroupPaginationResponseData payload. It does not implement Parcelable, so unlike
 * the other search responses it cannot be put into a Bundle as it is.
 */
package customobjects.responces.search;

import com.google.gson.annotations.SerializedName;

public class SearGroupPaginationResponse {
    @SerializedName("data")
    private SearGroupPaginationResponseData data;
    @SerializedName("message")
    private String message;
    /**
     * Held as an int here, while the other search responses keep resp_code as a String.
     */
    @SerializedName("resp_code")
    private int responseCode;
    @SerializedName("status")
    private String status;

    public SearGroupPaginationResponseData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getStatus() {
        return status;
    }

    public void setData(SearGroupPaginationResponseData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
