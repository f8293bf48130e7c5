/*
 * Top-level reply for a channel request: a numeric code, a status text, a message and a "data"
 * block that Gson maps onto ChannelResponseData.
 */
package customobjects.responces.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelResponse {

    /**
     * Filled from the key "resp_code".
     */
    @SerializedName("resp_code")
    private int responce_code;

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    /**
     * The "data" object holds the channel list and paging flag; it is null when the key is
     * missing.
     */
    @SerializedName("data")
    private ChannelResponseData channelResponseData;

    public int getResponce_code() {
        return responce_code;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ChannelResponseData getChannelResponseData() {
        return channelResponseData;
    }

    public void setResponce_code(int responce_code) {
        this.responce_code = responce_code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setChannelResponseData(ChannelResponseData channelResponseData) {
        this.channelResponseData = channelResponseData;
    }
}
