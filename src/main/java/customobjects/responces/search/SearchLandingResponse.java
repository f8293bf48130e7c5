/*
 * Outer Gson envelope of the search landing reply: a status string, an integer resp_code, a
 * message and the SearchLandingResponseData body under "data". It is not Parcelable, so only its
 * data body can be passed through a Parcel.
 */
package customobjects.responces.search;

import com.google.gson.annotations.SerializedName;

public class SearchLandingResponse {

    @SerializedName("data")
    private SearchLandingResponseData data;

    @SerializedName("status")
    private String status;

    /**
     * Held as an int here, while the query content responses keep resp_code as a String; a missing
     * key leaves it at 0.
     */
    @SerializedName("resp_code")
    private int responseCode;

    @SerializedName("message")
    private String message;

    public SearchLandingResponseData getData() {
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

    public void setData(SearchLandingResponseData data) {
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
