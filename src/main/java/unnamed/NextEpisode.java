/*
 * Holds the next episode's details as Gson maps them from JSON, and carries them between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with the telemetry data last.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.TelemetryData;

public class NextEpisode implements Parcelable {

    @SerializedName("third_party")
    private String thirdParty;

    @SerializedName("season_id")
    private String seasonId;

    @SerializedName("series_id")
    private String seriesId;

    @SerializedName("aspect_medium_url")
    private String aspectMediumUrl;

    /**
     * The JSON key "id" lands here, and getId returns it.
     */
    @SerializedName("id")
    private String episodeId;

    @SerializedName("video_duration")
    private String videoDuration;

    @SerializedName("name")
    private String name;

    @SerializedName("category_id")
    private String categoryId;

    /**
     * No getter in this class reads it; it is written to and read from the parcel and shows in
     * toString.
     */
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;

    public NextEpisode(String thirdParty, String seasonId, String seriesId, String aspectMediumUrl, String episodeId,
                       String videoDuration, String name, String categoryId, TelemetryData telemetryData) {
        this.thirdParty = thirdParty;
        this.seasonId = seasonId;
        this.seriesId = seriesId;
        this.aspectMediumUrl = aspectMediumUrl;
        this.episodeId = episodeId;
        this.videoDuration = videoDuration;
        this.name = name;
        this.categoryId = categoryId;
        this.telemetryData = telemetryData;
    }

    public String getId() { return episodeId; }

    /** "1" for an episode that plays on YouTube. */
    public String getThirdParty() { return thirdParty; }

    public String getName() { return name; }

    /** The duration as the server sends it ("00:42:10"). */
    public String getDuration() { return videoDuration; }

    /** The episode's medium-aspect picture. */
    public String getImageUrl() { return aspectMediumUrl; }

    public String getCategoryId() { return categoryId; }

    public String getSeriesId() { return seriesId; }

    public String getSeasonId() { return seasonId; }


    /**
     * Reads nine values in the same order writeToParcel wrote them; because eight of them are
     * plain strings, swapping any two reads would silently put values in the wrong fields.
     */
    protected NextEpisode(Parcel in) {
        thirdParty = in.readString();
        seasonId = in.readString();
        seriesId = in.readString();
        aspectMediumUrl = in.readString();
        episodeId = in.readString();
        videoDuration = in.readString();
        name = in.readString();
        categoryId = in.readString();
        // TelemetryData's own class loader is passed so the parcel can rebuild that type.
        telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Creator<NextEpisode> CREATOR = new Creator<NextEpisode>() {

        @Override
        public NextEpisode createFromParcel(Parcel in) {
            return new NextEpisode(in);
        }

        @Override
        public NextEpisode[] newArray(int size) {
            return new NextEpisode[size];
        }
    };


    /**
     * Lists every field, including the telemetry data, for logging.
     */
    @Override
    public String toString() {
        return "NextEpisode{" +
                "thirdParty='" + thirdParty + '\'' +
                ", seasonId='" + seasonId + '\'' +
                ", seriesId='" + seriesId + '\'' +
                ", aspectMediumUrl='" + aspectMediumUrl + '\'' +
                ", episodeId='" + episodeId + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", name='" + name + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", telemetryData=" + telemetryData +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thirdParty);
        dest.writeString(seasonId);
        dest.writeString(seriesId);
        dest.writeString(aspectMediumUrl);
        dest.writeString(episodeId);
        dest.writeString(videoDuration);
        dest.writeString(name);
        dest.writeString(categoryId);
        dest.writeParcelable(telemetryData, flags);
    }
}
