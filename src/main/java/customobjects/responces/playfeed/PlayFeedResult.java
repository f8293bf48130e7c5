/*
 * One row of the play feed, either parsed by Gson from a feed entry, with ids, image URLs, preview
 * settings and a nested list of CollectionItem tiles, or built in code through its short
 * constructors. Besides the JSON fields it carries client-side state without SerializedName keys:
 * account id, policy key, view type, original index, visible percent and a playing flag, all set
 * through setters. writeToParcel and the Parcel constructor handle every field in one fixed order,
 * using a presence byte for the nullable Integers and a three-state byte for the Boolean.
 */
package customobjects.responces.playfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayFeedResult implements Parcelable {

    @SerializedName("tile_type")
    private String tileType;
    @SerializedName("type")
    private String type;
    /**
     * Ids here are Strings while CollectionItem holds the same keys as Integers, so code moving
     * ids between the two must convert.
     */
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("series_id")
    private String seriesId;
    @SerializedName("aspect_medium_url")
    private String aspectMediumUrl;
    @SerializedName("a4_medium_url")
    private String a4MediumUrl;
    @SerializedName("preview_interrupt")
    private boolean isPreviewInterrupt;
    @SerializedName("preview_video_id")
    private String videoId;
    @SerializedName("episode_id")
    private String episodeId;
    @SerializedName("season_id")
    private String seasonId;

    @SerializedName("preview_info")
    private PreViewInfo previewInfo;

    @SerializedName("third_party")
    private String thirdParty;
    @SerializedName("name")
    private String name;
    @SerializedName("bc_video_type")
    private String bcVideoType;

    /**
     * These fields have no SerializedName, so Gson can match them only by their Java field names.
     */
    private String accountId;
    private String policyKey;
    private Integer itemViewType;

    /**
     * Primitive int, so it is 0 until setOriginalIndex is called, and it is parceled without a
     * presence byte.
     */
    private int originalIndex;

    /**
     * Start at 0 and false for objects made by the constructors that take no Parcel, but both are
     * boxed and can be null after a setter call or a parcel that held null.
     */
    private Integer visiblePercent = 0;
    private Boolean isPlaying = false;

    @SerializedName("collections")
    private List<CollectionItem> collections;

    /**
     * Also used by PlayFeedData to rebuild its results list from a Parcel.
     */
    public static final Creator<PlayFeedResult> CREATOR = new Creator<PlayFeedResult>() {
        @SuppressWarnings({"unchecked"})
        public PlayFeedResult createFromParcel(Parcel in) {
            return new PlayFeedResult(in);
        }
        public PlayFeedResult[] newArray(int size) {
            return (new PlayFeedResult[size]);
        }
    };

    /**
     * Reads each field in the order writeToParcel writes it; the two nullable Integers arrive as a
     * presence byte followed by an int only when that byte is non-zero.
     */
    protected PlayFeedResult(Parcel in) {
        this.tileType = in.readString();
        this.type = in.readString();
        this.categoryId = in.readString();
        this.seriesId = in.readString();
        this.aspectMediumUrl = in.readString();
        this.a4MediumUrl = in.readString();
        this.isPreviewInterrupt = in.readByte() != 0;
        this.videoId = in.readString();
        this.episodeId = in.readString();
        this.seasonId = in.readString();
        this.previewInfo = in.readParcelable(PreViewInfo.class.getClassLoader());
        this.thirdParty = in.readString();
        this.name = in.readString();
        this.bcVideoType = in.readString();
        this.collections = in.createTypedArrayList(CollectionItem.CREATOR);
        this.accountId = in.readString();
        this.policyKey = in.readString();
        // For example itemViewType 3 is written as byte 1 then int 3 and read back as 3, while
        // null is written as a single 0 byte with no int after it, so no int may be read in that
        // case.
        if (in.readByte() == 0) {
            itemViewType = null;
        } else {
            itemViewType = in.readInt();
        }
        if (in.readByte() == 0) {
            visiblePercent = null;
        } else {
            visiblePercent = in.readInt();
        }
        byte tmpIsPlaying = in.readByte();
        // The byte maps back as 0 to null, 1 to true and any other value, such as the 2 written
        // for false, to false.
        isPlaying = tmpIsPlaying == 0 ? null : tmpIsPlaying == 1;
        this.originalIndex = in.readInt();
    }

    public static Creator<PlayFeedResult> getCREATOR() {
        return CREATOR;
    }

    public String getA4MediumUrl() {
        return a4MediumUrl;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAspectMediumUrl() {
        return aspectMediumUrl;
    }

    public String getBcVideoType() {
        return bcVideoType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<CollectionItem> getCollections() {
        return collections;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    /**
     * Returns 0 in place of a null view type, so this getter never hands back null although the
     * field itself can be null.
     */
    public Integer getItemViewType() {
        return itemViewType != null ? itemViewType : 0;
    }

    public String getName() {
        return name;
    }

    public int getOriginalIndex() {
        return originalIndex;
    }

    /**
     * Can return null, so unboxing the result directly may throw.
     */
    public Boolean getPlaying() {
        return isPlaying;
    }

    public String getPolicyKey() {
        return policyKey;
    }

    public PreViewInfo getPreviewInfo() {
        return previewInfo;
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

    public String getTileType() {
        return tileType;
    }

    public String getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Unlike getItemViewType, this returns the stored value as is, so it can be null after
     * setVisiblePercent(null) or after reading a parcel that held null.
     */
    public Integer getVisiblePercent() {
        return visiblePercent;
    }

    public boolean isPreviewInterrupt() {
        return isPreviewInterrupt;
    }

    public void setA4MediumUrl(String a4_medium_url) {
        this.a4MediumUrl = a4_medium_url;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCategoryId(String category_id) {
        this.categoryId = category_id;
    }

    public void setCollections(List<CollectionItem> collections) {
        this.collections = collections;
    }

    public void setEpisodeId(String episode_id) {
        this.episodeId = episode_id;
    }

    public void setItemViewType(Integer itemViewType) {
        this.itemViewType = itemViewType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalIndex(int originalIndex) {
        this.originalIndex = originalIndex;
    }

    public void setPlaying(Boolean playing) {
        isPlaying = playing;
    }

    public void setPolicyKey(String policyKey) {
        this.policyKey = policyKey;
    }

    public void setSeasonId(String season_id) {
        this.seasonId = season_id;
    }

    public void setSeriesId(String series_id) {
        this.seriesId = series_id;
    }

    public void setThirdParty(String thirdParty) {
        this.thirdParty = thirdParty;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVisiblePercent(Integer visiblePercent) {
        this.visiblePercent = visiblePercent;
    }

    @Override
    public String toString() {
        return "PlayFeedResult{" +
                "tileType='" + tileType + '\'' +
                ", type='" + type + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", seriesId='" + seriesId + '\'' +
                ", aspectMediumUrl='" + aspectMediumUrl + '\'' +
                ", a4MediumUrl='" + a4MediumUrl + '\'' +
                ", isPreviewInterrupt=" + isPreviewInterrupt +
                ", videoId='" + videoId + '\'' +
                ", episodeId='" + episodeId + '\'' +
                ", seasonId='" + seasonId + '\'' +
                ", previewInfo=" + previewInfo +
                ", thirdParty='" + thirdParty + '\'' +
                ", name='" + name + '\'' +
                ", bcVideoType='" + bcVideoType + '\'' +
                ", accountId='" + accountId + '\'' +
                ", policyKey='" + policyKey + '\'' +
                ", itemViewType=" + itemViewType +
                ", originalIndex=" + originalIndex +
                ", visiblePercent=" + visiblePercent +
                ", isPlaying=" + isPlaying +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.tileType);
        parcel.writeString(this.type);
        parcel.writeString(this.categoryId);
        parcel.writeString(this.seriesId);
        parcel.writeString(this.aspectMediumUrl);
        parcel.writeString(this.a4MediumUrl);
        parcel.writeByte((byte) (this.isPreviewInterrupt ? 1 : 0));
        parcel.writeString(this.videoId);
        parcel.writeString(this.episodeId);
        parcel.writeString(this.seasonId);
        // writeParcelable also records the class, so the constructor can rebuild the nested
        // PreViewInfo with that class's loader; null is allowed.
        parcel.writeParcelable(this.previewInfo, i);
        parcel.writeString(this.thirdParty);
        parcel.writeString(this.name);
        parcel.writeString(this.bcVideoType);
        // Each CollectionItem goes through its own writeToParcel; the constructor rebuilds the
        // list with CollectionItem.CREATOR, and a null list stays null.
        parcel.writeTypedList(this.collections);
        parcel.writeString(this.accountId);
        parcel.writeString(this.policyKey);
        if (this.itemViewType == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(this.itemViewType);
        }
        if (this.visiblePercent == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(this.visiblePercent);
        }
        // Three-state encoding keeps null distinct from false: null becomes 0, true 1 and false 2.
        parcel.writeByte((byte) (isPlaying == null ? 0 : isPlaying ? 1 : 2));
        // Written last and read last; any new field must be added at the same position in both
        // methods.
        parcel.writeInt(originalIndex);
    }

    public PlayFeedResult() {
    }

    /**
     * Builds a row that has only a tile type, with bcVideoType set to an empty string instead of
     * null and all other fields at their defaults.
     */
    public PlayFeedResult(String tileType) {
        this.tileType = tileType;
        this.bcVideoType = "";
    }

    /**
     * Builds a row that has only a view type, with all other fields at their defaults.
     */
    public PlayFeedResult(int itemViewType) {
        this.itemViewType = itemViewType;
    }
}
