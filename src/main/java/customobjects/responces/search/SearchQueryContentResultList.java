/*
 * Holds one search result item with 28 fields: mostly strings, three ints (seasonCount,
 * addedToWatchList, isLiked) and a nested TelemetryData. Gson fills the fields from JSON keys
 * given by @SerializedName, except type, which has no annotation and so is matched by its field
 * name. Only seasonCount, addedToWatchList, isLiked and type have setters; the other fields change
 * only through Gson or the Parcel constructor. writeToParcel writes all 28 fields in declaration
 * order, and the Parcel constructor reads them back in that exact order. Instances are parceled as
 * typed-list elements by SearchQueryContentGroupData.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.TelemetryData;

public class SearchQueryContentResultList implements Parcelable {

    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("id")
    private String id;

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("a4_medium_url")
    private String a4MediumUrl;

    @SerializedName("aspect_medium_url")
    private String aspectMediumUrl;

    @SerializedName("season_id")
    private String seasonId;

    /**
     * A numeric field, unlike counts such as followersCount and noOfEpisodes that are stored as
     * text; a JSON value Gson cannot read as an int makes parsing fail.
     */
    @SerializedName("season_count")
    private int seasonCount;

    @SerializedName("aspect_small_url")
    private String aspectSmallUrl;

    @SerializedName("video_duration")
    private String videoDuration;

    @SerializedName("series_id")
    private String seriesId;

    /**
     * followersCount, noOfEpisodes, likes and comments are Strings, so callers must parse them
     * before any arithmetic; Gson stores a JSON number here as its text.
     */
    @SerializedName("followers_count")
    private String followersCount;

    @SerializedName("latest_release")
    private String latestRelease;

    @SerializedName("uploaded_at")
    private String uploadedAt;

    @SerializedName("no_of_episodes")
    private String noOfEpisodes;

    @SerializedName("likes")
    private String likes;

    @SerializedName("comments")
    private String comments;

    @SerializedName("third_party")
    private String thirdParty;

    @SerializedName("mapping_url")
    private String mappingUrl;

    /**
     * Nested object carried through the Parcel by writeParcelable and readParcelable; null is
     * allowed and round-trips as null.
     */
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;

    /**
     * An int flag with a setter, so local code can change it after parsing; it is parceled with
     * writeInt.
     */
    @SerializedName("added_to_watchlist")
    private int addedToWatchList;

    @SerializedName("series_name")
    private String seriesName;


    @SerializedName("encrypted_video_files")
    private String encryptedVideoFiles;

    @SerializedName("shorten_token")
    private String shortenToken;

    /**
     * An int flag with a setter, in the same way as addedToWatchList.
     */
    @SerializedName("is_liked")
    private int isLiked;

    @SerializedName("watched_duration")
    private String watchedDuration;

    private String type;

    public SearchQueryContentResultList() {

    }

    /**
     * Positions must match writeToParcel one for one. The ints sit at the 9th, 22nd and 26th reads
     * and telemetryData at the 21st, so a field inserted on one side only would shift every read
     * after it and feed an int read with string data.
     */
    protected SearchQueryContentResultList(Parcel in) {
        logoUrl = in.readString();
        name = in.readString();
        description = in.readString();
        id = in.readString();
        categoryId = in.readString();
        a4MediumUrl = in.readString();
        aspectMediumUrl = in.readString();
        seasonId = in.readString();
        seasonCount = in.readInt();
        aspectSmallUrl = in.readString();
        videoDuration = in.readString();
        seriesId = in.readString();
        followersCount = in.readString();
        latestRelease = in.readString();
        uploadedAt = in.readString();
        noOfEpisodes = in.readString();
        likes = in.readString();
        comments = in.readString();
        thirdParty = in.readString();
        mappingUrl = in.readString();
        telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
        addedToWatchList = in.readInt();
        seriesName = in.readString();
        encryptedVideoFiles = in.readString();
        shortenToken = in.readString();
        isLiked = in.readInt();
        watchedDuration = in.readString();
        type = in.readString();
    }

    /**
     * Used by createTypedArrayList in SearchQueryContentGroupData to rebuild each element of the
     * results list.
     */
    public static final Creator<SearchQueryContentResultList> CREATOR = new Creator<SearchQueryContentResultList>() {
        @Override
        public SearchQueryContentResultList createFromParcel(Parcel in) {
            return new SearchQueryContentResultList(in);
        }

        @Override
        public SearchQueryContentResultList[] newArray(int size) {
            return new SearchQueryContentResultList[size];
        }
    };

    /**
     * Returns the same static CREATOR instance.
     */
    public static Creator<SearchQueryContentResultList> getCREATOR() {
        return CREATOR;
    }

    public String getA4MediumUrl() {
        return a4MediumUrl;
    }

    public int getAddedToWatchList() {
        return addedToWatchList;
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

    public String getComments() {
        return comments;
    }

    public String getDescription() {
        return description;
    }

    public String getEncryptedVideoFiles() {
        return encryptedVideoFiles;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the raw int from JSON without turning it into a boolean.
     */
    public int getIsLiked() {
        return isLiked;
    }

    public String getLatestRelease() {
        return latestRelease;
    }

    public String getLikes() {
        return likes;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMappingUrl() {
        return mappingUrl;
    }

    public String getName() {
        return name;
    }

    public String getNoOfEpisodes() {
        return noOfEpisodes;
    }

    public int getSeasonCount() {
        return seasonCount;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getShortenToken() {
        return shortenToken;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public String getThirdParty() {
        return thirdParty;
    }

    public String getType() {
        return type;
    }

    public String getUploadedAt() {
        return uploadedAt;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getWatchedDuration() {
        return watchedDuration;
    }

    public void setAddedToWatchList(int addedToWatchList) {
        this.addedToWatchList = addedToWatchList;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setSeasonCount(int seasonCount) {
        this.seasonCount = seasonCount;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints eighteen string fields, from logoUrl through thirdParty; seasonCount and every field
     * from mappingUrl onward do not appear in the output.
     */
    @Override
    public String toString() {
        return "SearchQueryContentResultList{" +
                "logoUrl='" + logoUrl + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", id='" + id + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", a4MediumUrl='" + a4MediumUrl + '\'' +
                ", aspectMediumUrl='" + aspectMediumUrl + '\'' +
                ", seasonId='" + seasonId + '\'' +
                ", aspectSmallUrl='" + aspectSmallUrl + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", seriesId='" + seriesId + '\'' +
                ", followersCount='" + followersCount + '\'' +
                ", latestRelease='" + latestRelease + '\'' +
                ", uploadedAt='" + uploadedAt + '\'' +
                ", noOfEpisodes='" + noOfEpisodes + '\'' +
                ", likes='" + likes + '\'' +
                ", comments='" + comments + '\'' +
                ", thirdParty='" + thirdParty + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them. A new field needs a
     * write here and a read there, both at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logoUrl);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(id);
        dest.writeString(categoryId);
        dest.writeString(a4MediumUrl);
        dest.writeString(aspectMediumUrl);
        dest.writeString(seasonId);
        dest.writeInt(seasonCount);
        dest.writeString(aspectSmallUrl);
        dest.writeString(videoDuration);
        dest.writeString(seriesId);
        dest.writeString(followersCount);
        dest.writeString(latestRelease);
        dest.writeString(uploadedAt);
        dest.writeString(noOfEpisodes);
        dest.writeString(likes);
        dest.writeString(comments);
        dest.writeString(thirdParty);
        dest.writeString(mappingUrl);
        dest.writeParcelable(telemetryData, flags);
        dest.writeInt(addedToWatchList);
        dest.writeString(seriesName);
        dest.writeString(encryptedVideoFiles);
        dest.writeString(shortenToken);
        dest.writeInt(isLiked);
        dest.writeString(watchedDuration);
        dest.writeString(type);
    }
}
