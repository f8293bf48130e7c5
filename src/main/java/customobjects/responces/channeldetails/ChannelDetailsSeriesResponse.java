/*
 * Envelope of the reply that brings another page of a channel's series. Gson fills the response
 * code, message and status, and puts the page under data.series.
 */
package customobjects.responces.channeldetails;

import com.google.gson.annotations.SerializedName;

public class ChannelDetailsSeriesResponse {
    /**
     * Stays 0 when the reply has no "resp_code" key, since it is a primitive int.
     */
    @SerializedName("resp_code")
    private int responce_code;
    @SerializedName("message")
    private String message;
    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private ChannelDetailsSeriesPagination data;

    public ChannelDetailsSeriesPagination getData() {
        return data;
    }

    public void setData(ChannelDetailsSeriesPagination data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResponce_code() {
        return responce_code;
    }

    public void setResponce_code(int responce_code) {
        this.responce_code = responce_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
