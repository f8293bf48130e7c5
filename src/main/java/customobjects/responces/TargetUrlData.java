/*
 * Describes where a target link points: numeric ids for series, season, episode and category, a
 * third-party flag, a destination string and UTM parameters, all parsed by Gson. Three more
 * values, completeURL, isSuccess and pathSegments, are filled through setters. The whole object is
 * passed between Android components as a Parcelable, with ten values written and read in one fixed
 * order.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetUrlData implements Parcelable {
    /**
     * Each id is an int, so it stays 0 when its key is missing from the JSON.
     */
    @SerializedName("series_id")
    int seriesId;
    @SerializedName("season_id")
    int seasonId;
    @SerializedName("episode_id")
    int episodeId;
    @SerializedName("category_id")
    int categoryId;
    @SerializedName("third_party")
    int thirdParty;
    @SerializedName("destination")
    String destination;
    @SerializedName("utm_params")
    String utmParams;

    /**
     * This field and the next two have no SerializedName, so Gson would match them only by their
     * Java names; the setters below fill them in code.
     */
    String completeURL;

    boolean isSuccess;

    List<String> pathSegments;

    public TargetUrlData() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCompleteURL() {
        return completeURL;
    }

    public String getDestination() {
        return destination;
    }

    public void setCompleteURL(String completeURL) {
        this.completeURL = completeURL;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public List<String> getPathSegments() {
        return pathSegments;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public int getThirdParty() {
        return thirdParty;
    }

    public String getUtmParams() {
        return utmParams;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setPathSegments(List<String> pathSegments) {
        this.pathSegments = pathSegments;
    }

    public void setUtmParams(String utmParams) {
        this.utmParams = utmParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.seriesId);
        dest.writeInt(this.seasonId);
        dest.writeInt(this.episodeId);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.thirdParty);
        dest.writeString(this.destination);
        dest.writeString(this.utmParams);
        dest.writeString(this.completeURL);
        // True is stored as byte 1 and false as 0, and the reader turns any nonzero byte back into
        // true.
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        // Pairs with createStringArrayList below: a null list is restored as null, and a non-null
        // list comes back as a new ArrayList.
        dest.writeStringList(this.pathSegments);
    }

    protected TargetUrlData(Parcel in) {
        this.seriesId = in.readInt();
        this.seasonId = in.readInt();
        this.episodeId = in.readInt();
        this.categoryId = in.readInt();
        this.thirdParty = in.readInt();
        this.destination = in.readString();
        this.utmParams = in.readString();
        this.completeURL = in.readString();
        this.isSuccess = in.readByte() != 0;
        this.pathSegments = in.createStringArrayList();
    }

    public static final Parcelable.Creator<TargetUrlData> CREATOR = new Parcelable.Creator<TargetUrlData>() {
        @Override
        public TargetUrlData createFromParcel(Parcel source) {
            return new TargetUrlData(source);
        }

        @Override
        public TargetUrlData[] newArray(int size) {
            return new TargetUrlData[size];
        }
    };
}
