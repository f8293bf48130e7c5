package customobjects.responces.svod;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the SVOD verify call, with the subscription state under "data".
 */
public class SvodVerifyResponse {

    @SerializedName("resp_code")
    public String respCode;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    private SVODData svodData;

    public SVODData getSvodData() {
        return svodData;
    }
}
