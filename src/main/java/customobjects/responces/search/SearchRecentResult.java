/*
 * Describes one entry of a recent-search list with twelve string fields, which Gson fills from the
 * JSON keys named in their @SerializedName annotations: a type, category, season and series ids,
 * the entry's own id and name, a video duration, three image urls and a third-party value. Every
 * field is a String, so the class parcels each with writeString and reads each with readString.
 * The Parcel constructor and writeToParcel walk the twelve fields in the same fixed order; adding
 * or moving a field means changing both places identically, or every later field is read into the
 * wrong slot.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchRecentResult implements Parcelable {
    @SerializedName("type")
    private String type;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("season_id")
    private String seasonId;
    @SerializedName("series_id")
    private  String seriesId;
    @SerializedName("a4_medium_url")
    private String  a4MediumUrl;
    @SerializedName("name")
    private String name;
    @SerializedName("aspect_medium_url")
    private String  aspectMediumUrl;
    @SerializedName("aspect_small_url")
    private String  aspectSmallUrl;
    @SerializedName("id")
    private String  id;
    /**
     * Kept as the raw string from the JSON; no numeric parsing or unit conversion is done here.
     */
    @SerializedName("video_duration")
    private String videoDuration;
    @SerializedName("logo_url")
    private String logoUrl;
    @SerializedName("third_party")
    private String thirdParty;

    /**
     * Reads fields in exactly the order writeToParcel writes them: type, categoryId, seasonId,
     * seriesId, a4MediumUrl, name, aspectMediumUrl, aspectSmallUrl, id, videoDuration, logoUrl,
     * thirdParty.
     */
    protected SearchRecentResult(Parcel in) {
        type = in.readString();
        categoryId = in.readString();
        seasonId = in.readString();
        seriesId = in.readString();
        a4MediumUrl = in.readString();
        name = in.readString();
        aspectMediumUrl = in.readString();
        aspectSmallUrl = in.readString();
        id = in.readString();
        videoDuration = in.readString();
        logoUrl = in.readString();
        thirdParty = in.readString();
    }

    /**
     * Static creator that Android uses when a SearchRecentResult, or a list of them inside
     * SearchRecentData, is rebuilt from a Parcel.
     */
    public static final Creator<SearchRecentResult> CREATOR = new Creator<SearchRecentResult>() {
        @Override
        public SearchRecentResult createFromParcel(Parcel in) {
            return new SearchRecentResult(in);
        }

        @Override
        public SearchRecentResult[] newArray(int size) {
            return new SearchRecentResult[size];
        }
    };

    /**
     * Exposes the CREATOR field through a method; it returns the same object, not a copy.
     */
    public static Creator<SearchRecentResult> getCREATOR() {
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

    public String getLogoUrl() {
        return logoUrl;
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

    public String getType() {
        return type;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    @Override
    public String toString() {
        return "SearchRecentResult{" +
                "type='" + type + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", seasonId='" + seasonId + '\'' +
                ", seriesId='" + seriesId + '\'' +
                ", a4MediumUrl='" + a4MediumUrl + '\'' +
                ", name='" + name + '\'' +
                ", aspectMediumUrl='" + aspectMediumUrl + '\'' +
                ", aspectSmallUrl='" + aspectSmallUrl + '\'' +
                ", id='" + id + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as a null marker, so readString returns null for any key the
        // JSON left out.
        dest.writeString(type);
        dest.writeString(categoryId);
        dest.writeString(seasonId);
        dest.writeString(seriesId);
        dest.writeString(a4MediumUrl);
        dest.writeString(name);
        dest.writeString(aspectMediumUrl);
        dest.writeString(aspectSmallUrl);
        dest.writeString(id);
        dest.writeString(videoDuration);
        dest.writeString(logoUrl);
        dest.writeString(thirdParty);
    }
}
