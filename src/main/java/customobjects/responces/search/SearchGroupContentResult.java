/*
 * One content item in a group details reply. It holds season, series and category ids, a display
 * name, a duration string such as "00:02:29", several image URLs and a third-party field, all
 * strings filled by Gson. orientation has no SerializedName and is normally attached through
 * setOrientation. The class is Parcelable so lists of items can be nested in
 * SearchGroupContentData, and writeToParcel and the Parcel constructor handle all eleven strings
 * in one fixed order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchGroupContentResult implements Parcelable {

    /**
     * "season_id": "2",
     * "aspect_small_url": "...",
     * "video_duration": "00:02:29",
     * "category_id": "...",
     * "name": "...",
     * "series_id": "...",
     * "aspect_medium_url": "...",
     * "id": "...",
     * "a4_medium_url": "...",
     * "third_party": "..."
     */


    @SerializedName("season_id")
    private String seasonId;

    @SerializedName("aspect_small_url")
    private String aspectSmallUrl;

    /**
     * Kept as the server's text, for example "00:02:29", and this class does not parse it into
     * seconds.
     */
    @SerializedName("video_duration")
    private String videoDuration;

    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("name")
    private String name;
    @SerializedName("series_id")
    private String seriesId;
    @SerializedName("aspect_medium_url")
    private String aspectMediumUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("a4_medium_url")
    private String a4MediumUrl;
    @SerializedName("third_party")
    private String thirdParty;


    /**
     * Has no SerializedName, so it is set through setOrientation or from a JSON key matching the
     * field name, and unlike the other fields it is not printed by toString.
     */
    private String orientation;


    public static final Parcelable.Creator<SearchGroupContentResult>
            CREATOR = new Parcelable.Creator<SearchGroupContentResult>() {
        @Override
        public SearchGroupContentResult createFromParcel(Parcel in) {
            return new SearchGroupContentResult(in);
        }

        @Override
        public SearchGroupContentResult[] newArray(int size) {
            return new SearchGroupContentResult[size];
        }
    };

    public static Parcelable.Creator<SearchGroupContentResult> getCREATOR() {
        return CREATOR;
    }

    public String getA4MediumUrl() {
        return a4MediumUrl;
    }

    public String getAspectMediumUrl() {
        return aspectMediumUrl;
    }

    public String getAspectSmallUrl() {
        return aspectSmallUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getThirdParty() {
        return thirdParty;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    @Override
    public String toString() {
        return "SearchGroupContentResult{" +
                "seasonId='" + seasonId + '\'' +
                ", aspectSmallUrl='" + aspectSmallUrl + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", name='" + name + '\'' +
                ", seriesId='" + seriesId + '\'' +
                ", aspectMediumUrl='" + aspectMediumUrl + '\'' +
                ", id='" + id + '\'' +
                ", a4MediumUrl='" + a4MediumUrl + '\'' +
                ", thirdParty='" + thirdParty + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.seasonId);
        dest.writeString(this.aspectSmallUrl);
        dest.writeString(this.videoDuration);
        dest.writeString(this.categoryId);
        dest.writeString(this.name);
        dest.writeString(this.seriesId);
        dest.writeString(this.aspectMediumUrl);
        dest.writeString(this.id);
        dest.writeString(this.a4MediumUrl);
        dest.writeString(this.thirdParty);
        // orientation is written last, after the ten JSON-mapped fields, and the constructor reads
        // it last as well; when adding fields, keep both ends in step.
        dest.writeString(this.orientation);
    }

    /**
     * Each readString must match the writeString at the same position, or values shift into the
     * wrong fields, for example id ending up in name.
     */
    protected SearchGroupContentResult(Parcel in) {
        this.seasonId = in.readString();
        this.aspectSmallUrl = in.readString();
        this.videoDuration = in.readString();
        this.categoryId = in.readString();
        this.name = in.readString();
        this.seriesId = in.readString();
        this.aspectMediumUrl = in.readString();
        this.id = in.readString();
        this.a4MediumUrl = in.readString();
        this.thirdParty = in.readString();
        this.orientation = in.readString();
    }

    /**
     * Lets callers attach an orientation after parsing, since no SerializedName key maps it.
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getOrientation() {
        return orientation;
    }
}
