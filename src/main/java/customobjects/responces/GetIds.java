/*
 * Carries category, series, season and episode ids plus message and status, mapped by Gson from
 * JSON. Every field has both a getter and a setter, so an instance can also be built or changed by
 * hand.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class GetIds {
    /**
     * The ids are kept as strings exactly as received. With no initializer, an absent key leaves
     * the field null.
     */
    @SerializedName("category_id")
    String categoryId;

    @SerializedName("series_id")
    String seriesId;

    @SerializedName("season_id")
    String seasonId;

    @SerializedName("episode_id")
    String episodeId;

    @SerializedName("message")
    String message;

    /**
     * Status is stored as raw text; this class does not interpret it.
     */
    @SerializedName("status")
    String status;

    public String getCategoryId() {
        return categoryId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getMessage() {
        return message;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getStatus() {
        return status;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
