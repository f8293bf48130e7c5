/*
 * Holds a single episode as a nested EpisodeBean. It also carries status fields and the category,
 * series, season and episode ids, all mapped by Gson from the annotated JSON keys.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class GetEpisode {

    @SerializedName("resp_code")
    String respCode;
    @SerializedName("message")
    String message;
    @SerializedName("status")
    String status;
    /**
     * The ids start as empty strings, so their getters return "" instead of null when a key is
     * absent. A JSON null still overwrites the default with null.
     */
    @SerializedName("category_id")
    String mCategoryId="";
    @SerializedName("series_id")
    String mSerieId="";
    @SerializedName("season_id")
    String mSeasonId="";
    @SerializedName("episode_id")
    String mId="";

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

    /**
     * Lets a caller replace the parsed episode, for example after loading it from another source.
     */
    public void setEpisodeBean(EpisodeBean episodeBean) {
        this.episodeBean = episodeBean;
    }

    public String getmCategoryId() {
        return mCategoryId;
    }

    public String getmSerieId() {
        return mSerieId;
    }

    public String getmSeasonId() {
        return mSeasonId;
    }

    public String getmId() {
        return mId;
    }
}
