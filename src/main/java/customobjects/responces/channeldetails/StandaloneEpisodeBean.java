/*
 * Holds one episode entry that Gson parses from JSON, using the keys given in the @SerializedName
 * annotations, and carries it between Android components as a Parcelable. The parcel constructor
 * reads back exactly the fields writeToParcel writes, in the same order, with the nested
 * TelemetryData written as a Parcelable. Besides the JSON payload, it keeps viewType, a plain int
 * with no @SerializedName annotation that defaults to 2 and is also carried through the parcel.
 * After construction, only the like, likes, watchlist and viewType setters change an instance.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.TelemetryData;

public class StandaloneEpisodeBean implements Parcelable {


    /**
     * Android rebuilds instances from a Parcel through this field, and the Parcelable contract
     * requires a public static field named CREATOR, so renaming it breaks unparcelling.
     */
    public  static final Parcelable.Creator<StandaloneEpisodeBean> CREATOR = new Parcelable.Creator<StandaloneEpisodeBean>() {
        @Override
        public StandaloneEpisodeBean createFromParcel(Parcel parcel) {
            return new StandaloneEpisodeBean(parcel);
        }

        @Override
        public StandaloneEpisodeBean[] newArray(int i) {
            // Returns an array of nulls of length i, which the platform fills afterwards.
            return new StandaloneEpisodeBean[i];
        }
    };

    /**
     * Returns the same shared CREATOR instance rather than a new one.
     */
    public static Parcelable.Creator<StandaloneEpisodeBean> getCREATOR() {
        return CREATOR;
    }

    @SerializedName("comments")
    private String comments;
    @SerializedName("channel_logo_url")
    private String channelLogoUrl;
    @SerializedName("bc_video_type")
    private String bcVideoType;
    @SerializedName("id")
    private String id;
    @SerializedName("series_id")
    private String seriesId;
    @SerializedName("akamai_video_id")
    private String akamaiVideoId;
    @SerializedName("description")
    private String description;
    @SerializedName("uploaded_at")
    private String uploadedAt;
    @SerializedName("aspect_small_url")
    private String aspectSmallUrl;
    @SerializedName("third_party")
    private String thirdParty;
    @SerializedName("category_id")
    private String categoryId;
    /**
     * Kept as an int rather than a boolean; this code only passes it through getIsLiked,
     * setIsLiked and the parcel, without interpreting the value.
     */
    @SerializedName("is_liked")
    private int isLiked;
    @SerializedName("name")
    private String name;
    @SerializedName("aspect_medium_url")
    private String aspectMediumUrl;
    @SerializedName("video_duration")
    private String videoDuration;
    @SerializedName("watched_duration")
    private String watchedDuration;
    @SerializedName("shorten_token")
    private String shortenToken;
    @SerializedName("season_id")
    private String seasonId;
    /**
     * Gson parses the nested JSON object into TelemetryData, and it stays null when the key is
     * absent; writeParcelable then writes a null marker that reads back as null.
     */
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;
    @SerializedName("encrypted_video_files")
    private String encryptedVideoFiles;
    @SerializedName("video_account_id")
    private String videoAccountId;
    @SerializedName("mapping_url")
    private String mappingUrl;
    @SerializedName("bc_video_id")
    private String bcVideoId;
    @SerializedName("video_privacy_policy")
    private String videoPrivacyPolicy;
    /**
     * An int, unlike most fields here, while its setter accepts a String and parses it.
     */
    @SerializedName("added_to_watchlist")
    private int addedToWatchList;
    @SerializedName("likes")
    private String likes;

    /**
     * The initializer gives 2 to instances made by the no-arg constructor, which Gson uses, and
     * the int constructor overrides it.
     */
    private int viewType = 2;

    /**
     * Builds an entry in code with only viewType set, so new StandaloneEpisodeBean(5) gives
     * getId() == null and getViewType() == 5.
     */
    public StandaloneEpisodeBean(int viewType){
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getComments() {
        return comments;
    }

    public String getChannelLogoUrl() {
        return channelLogoUrl;
    }

    public String getBcVideoType() {
        return bcVideoType;
    }

    public String getId() {
        return id;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getAkamaiVideoId() {
        return akamaiVideoId;
    }

    public String getDescription() {
        return description;
    }

    public String getUploadedAt() {
        return uploadedAt;
    }

    public String getAspectSmallUrl() {
        return aspectSmallUrl;
    }

    public String getThirdParty() {
        return thirdParty;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getIsLiked() {
        return isLiked;
    }

    /**
     * Changes only this object, so a copy unparcelled earlier keeps its old value, because a
     * parcel holds flattened values.
     */
    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public String getName() {
        return name;
    }

    public String getAspectMediumUrl() {
        return aspectMediumUrl;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getWatchedDuration() {
        return watchedDuration;
    }

    public String getShortenToken() {
        return shortenToken;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public String getEncryptedVideoFiles() {
        return encryptedVideoFiles;
    }

    public String getVideoAccountId() {
        return videoAccountId;
    }

    public String getMappingUrl() {
        return mappingUrl;
    }

    public String getBcVideoId() {
        return bcVideoId;
    }

    public String getVideoPrivacyPolicy() {
        return videoPrivacyPolicy;
    }

    public int getAddedToWatchList() {
        return addedToWatchList;
    }

    public String getLikes() {
        return likes;
    }


    public void setLikes(String likes) {
        this.likes = likes;
    }

    /**
     * Parses the text with Integer.parseInt, so "1" stores 1, while null, an empty string or text
     * such as "yes" throws NumberFormatException and leaves the field unchanged.
     */
    public void setAddedToWatchList(String addedToWatchList) {
        this.addedToWatchList = Integer.parseInt(addedToWatchList);
    }

    @Override
    public String toString() {
        // Prints every field, including viewType, and prints telemetryData through its own
        // toString.
        return "StandaloneEpisodeBean{" +
                "comments='" + comments + '\'' +
                ", channelLogoUrl='" + channelLogoUrl + '\'' +
                ", bcVideoType='" + bcVideoType + '\'' +
                ", id='" + id + '\'' +
                ", seriesId='" + seriesId + '\'' +
                ", akamaiVideoId='" + akamaiVideoId + '\'' +
                ", description='" + description + '\'' +
                ", uploadedAt='" + uploadedAt + '\'' +
                ", aspectSmallUrl='" + aspectSmallUrl + '\'' +
                ", thirdParty='" + thirdParty + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", isLiked=" + isLiked +
                ", name='" + name + '\'' +
                ", aspectMediumUrl='" + aspectMediumUrl + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", watchedDuration='" + watchedDuration + '\'' +
                ", shortenToken='" + shortenToken + '\'' +
                ", seasonId='" + seasonId + '\'' +
                ", telemetryData=" + telemetryData +
                ", encryptedVideoFiles='" + encryptedVideoFiles + '\'' +
                ", videoAccountId='" + videoAccountId + '\'' +
                ", mappingUrl='" + mappingUrl + '\'' +
                ", bcVideoId='" + bcVideoId + '\'' +
                ", videoPrivacyPolicy='" + videoPrivacyPolicy + '\'' +
                ", addedToWatchList=" + addedToWatchList +
                ", likes='" + likes + '\'' +
                ", viewType=" + viewType +
                '}';
    }

    /**
     * Gson builds instances through this constructor, so field initializers run and viewType
     * starts at 2.
     */
    public StandaloneEpisodeBean() { }

    /**
     * Must read the same types in the same order as writeToParcel: 11 strings, isLiked, 6 strings,
     * telemetryData, 5 strings, addedToWatchList, likes, then viewType. Reordering, or adding a
     * field on one side only, shifts every later read onto the wrong value.
     */
    protected StandaloneEpisodeBean(Parcel parcel) {
        comments = parcel.readString();
        channelLogoUrl = parcel.readString();
        bcVideoType = parcel.readString();
        id = parcel.readString();
        seriesId = parcel.readString();
        akamaiVideoId = parcel.readString();
        description = parcel.readString();
        uploadedAt = parcel.readString();
        aspectSmallUrl = parcel.readString();
        thirdParty = parcel.readString();
        categoryId = parcel.readString();
        isLiked = parcel.readInt();
        name = parcel.readString();
        aspectMediumUrl = parcel.readString();
        videoDuration = parcel.readString();
        watchedDuration = parcel.readString();
        shortenToken = parcel.readString();
        seasonId = parcel.readString();
        // The TelemetryData class loader lets readParcelable find that type's CREATOR.
        telemetryData = parcel.readParcelable(TelemetryData.class.getClassLoader());
        encryptedVideoFiles = parcel.readString();
        videoAccountId = parcel.readString();
        mappingUrl = parcel.readString();
        bcVideoId = parcel.readString();
        videoPrivacyPolicy = parcel.readString();
        addedToWatchList = parcel.readInt();
        likes = parcel.readString();
        viewType = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(comments);
        parcel.writeString(channelLogoUrl);
        parcel.writeString(bcVideoType);
        parcel.writeString(id);
        parcel.writeString(seriesId);
        parcel.writeString(akamaiVideoId);
        parcel.writeString(description);
        parcel.writeString(uploadedAt);
        parcel.writeString(aspectSmallUrl);
        parcel.writeString(thirdParty);
        parcel.writeString(categoryId);
        parcel.writeInt(isLiked);
        parcel.writeString(name);
        parcel.writeString(aspectMediumUrl);
        parcel.writeString(videoDuration);
        parcel.writeString(watchedDuration);
        parcel.writeString(shortenToken);
        parcel.writeString(seasonId);
        // Passes the same flags i on, so the nested object is written under the caller's write
        // flags.
        parcel.writeParcelable(telemetryData, i);
        parcel.writeString(encryptedVideoFiles);
        parcel.writeString(videoAccountId);
        parcel.writeString(mappingUrl);
        parcel.writeString(bcVideoId);
        parcel.writeString(videoPrivacyPolicy);
        parcel.writeInt(addedToWatchList);
        parcel.writeString(likes);
        // Written last, so viewType set in code survives parcelling even though it has no JSON key
        // annotation.
        parcel.writeInt(viewType);

    }

    /**
     * 0 means the flattened contents contain no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
