/*
 * Top-level envelope of the channel details reply. Gson fills the response code, message and
 * status, and puts the channel under data.category.
 */
package customobjects.responces.channeldetails;

import com.google.gson.annotations.SerializedName;

public class ChannelDetailsResponse {
    /**
     * Stays 0 when the reply has no "resp_code" key, since it is a primitive int.
     */
    @SerializedName("resp_code")
    private int responce_code;
    @SerializedName("message")
    private String message;

    /**
     * Carries no annotation, so Gson matches a JSON key named "from" by the field name; otherwise
     * setFrom sets it.
     */
    String from;
    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private ChannelDetailsResponseData data;

    public ChannelDetailsResponseData getData() {
        return data;
    }

    public void setData(ChannelDetailsResponseData data) {
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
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
