/*
 * Read-only response with the status fields and one episode. It has the same shape as GetEpisode
 * but carries no ids.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class GetSeriesEpisode {

    @SerializedName("resp_code")
    String respCode;
    @SerializedName("message")
    String message;
    @SerializedName("status")
    String status;

    @SerializedName("episode")
    EpisodeBean episodeBean;

    public String getRespCode() {
        return respCode;
    }
    public String getMessage() {
        return message;
    }
    public String getStatus() {
        return status;
    }

    public EpisodeBean getEpisodeBean() {
        return episodeBean;
    }
}
