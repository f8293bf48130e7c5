/*
 * Carries a channel's featured episode, filled by Gson from JSON keys and passed between Android
 * components as a Parcelable. Every field is a String, including ids, likes and duration, so
 * values stay exactly as the server sent them and nothing is parsed into numbers here. The Parcel
 * constructor reads the ten strings back in the order writeToParcel writes them, and CREATOR links
 * the two for the framework.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChannelDetailsFeaturedEpisode implements Parcelable {
    @SerializedName("series_id")
    private String seriesId;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("season_id")
    private String seasonId;
    @SerializedName("third_party")
    private String thirdParty;
    /**
     * A string, so a count arrives as text and callers must parse it themselves.
     */
    @SerializedName("likes")
    private String likes;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("video_duration")
    private String videoDuration;
    /**
     * The Java name differs from the JSON key, and Gson fills this field only from
     * "aspect_medium_wt_url".
     */
    @SerializedName("aspect_medium_wt_url")
    private String aspectMediumUrl;

    /**
     * Lets callers build an instance and fill it through the setters.
     */
    public ChannelDetailsFeaturedEpisode() {
    }

    /**
     * Reads in writeToParcel's order. Every value is a string, so a mismatch in order would not
     * throw; it would silently put, for example, the season id into the category id.
     */
    protected ChannelDetailsFeaturedEpisode(Parcel in) {
        seriesId = in.readString();
        categoryId = in.readString();
        seasonId = in.readString();
        thirdParty = in.readString();
        likes = in.readString();
        id = in.readString();
        name = in.readString();
        description = in.readString();
        videoDuration = in.readString();
        aspectMediumUrl = in.readString();

    }

    /**
     * The framework calls this Creator to rebuild an episode, including when
     * ChannelDetailsCategory reads its featuredEpisode.
     */
    public static final Creator<ChannelDetailsFeaturedEpisode> CREATOR = new Creator<ChannelDetailsFeaturedEpisode>() {
        @Override
        public ChannelDetailsFeaturedEpisode createFromParcel(Parcel in) {
            return new ChannelDetailsFeaturedEpisode(in);
        }

        @Override
        public ChannelDetailsFeaturedEpisode[] newArray(int size) {
            return new ChannelDetailsFeaturedEpisode[size];
        }
    };

    public String getAspectMediumUrl() {
        return aspectMediumUrl;
    }

    public void setAspectMediumUrl(String aspectMediumUrl) {
        this.aspectMediumUrl = aspectMediumUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(String thirdParty) {
        this.thirdParty = thirdParty;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(seriesId);
        parcel.writeString(categoryId);
        parcel.writeString(seasonId);
        parcel.writeString(thirdParty);
        parcel.writeString(likes);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(videoDuration);
        parcel.writeString(aspectMediumUrl);

    }
}
