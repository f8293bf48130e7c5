/*
 * Gson model that pairs an integer "resp_code" with the TargetUrlData found under "data".
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class TargetUrlResponce {
    /**
     * Stays 0 if the key is missing.
     */
    @SerializedName("resp_code")
    int responceCode;
    @SerializedName("data")
    TargetUrlData targetUrlData;

    public int getResponceCode() {
        return responceCode;
    }

    public TargetUrlData getTargetUrlData() {
        return targetUrlData;
    }
}
