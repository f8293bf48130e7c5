/*
 * Holds one channel's details, which Gson fills from a JSON "category" object by the
 * @SerializedName keys, and lets them move between Android components as a Parcelable.
 * writeToParcel flattens the fields and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order. The tabs, series and featured episode are Parcelable types, so each
 * writes and reads its own part of the stream. Only some fields have setters; the others get their
 * values from Gson or the Parcel constructor.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.TelemetryData;

import java.math.BigInteger;
import java.util.List;

public class ChannelDetailsCategory implements Parcelable {
    /**
     * Android finds this static field by name when unparceling. createFromParcel passes the Parcel
     * to the protected constructor, and newArray only allocates a typed array of the given size.
     */
    public static final Creator<ChannelDetailsCategory> CREATOR = new Creator<ChannelDetailsCategory>() {
        @Override
        public ChannelDetailsCategory createFromParcel(Parcel in) {
            return new ChannelDetailsCategory(in);
        }

        @Override
        public ChannelDetailsCategory[] newArray(int size) {
            return new ChannelDetailsCategory[size];
        }
    };
    /**
     * A BigInteger parses ids beyond the long range without loss; it is parcelled as a
     * Serializable rather than as a number.
     */
    @SerializedName("id")
    private BigInteger id;
    @SerializedName("name")
    private String name;
    @SerializedName("logo_url")
    private String logoUrl;
    @SerializedName("description")
    private String description;
    @SerializedName("tabs")
    private List<Tabs> tabsList;
    @SerializedName("header_mobile_url")
    private String headerMobileUrl;
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;
    @SerializedName("series")
    private ChannelDetailsSeries series;
    @SerializedName("featured_episode")
    private ChannelDetailsFeaturedEpisode featuredEpisode;
    /**
     * The two flags are primitives, so a reply without these keys leaves them false.
     */
    @SerializedName("is_following")
    private boolean isFollowing;
    @SerializedName("notification_status")
    private boolean notificationStatus;
    /**
     * Kept as the server's string and never parsed into a number here.
     */
    @SerializedName("followers_count")
    private String followersCount;
    @SerializedName("default_tab")
    private String defaultTab;

    public ChannelDetailsCategory() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each read takes the next
     * value from the stream, so adding or moving a field on one side only shifts every later value
     * into the wrong field.
     */
    protected ChannelDetailsCategory(Parcel in) {

        id = (BigInteger) in.readSerializable();
        name = in.readString();
        logoUrl = in.readString();
        description = in.readString();
        // Pairs with writeTypedList, and a list written as null comes back as null.
        tabsList = in.createTypedArrayList(Tabs.CREATOR);
        headerMobileUrl = in.readString();
        // Each nested object is read with its own class's loader so the Parcel can find that
        // class's CREATOR; a null written by writeParcelable reads back as null.
        telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
        series = in.readParcelable(ChannelDetailsSeries.class.getClassLoader());
        featuredEpisode = in.readParcelable(ChannelDetailsFeaturedEpisode.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // as true.
        isFollowing = in.readByte() != 0;
        notificationStatus = in.readByte() != 0;
        followersCount = in.readString();
        defaultTab = in.readString();

    }

    public static Creator<ChannelDetailsCategory> getCREATOR() {
        return CREATOR;
    }

    public String getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(String defaultTab) {
        this.defaultTab = defaultTab;
    }

    public String getDescription() {
        return description;
    }

    public ChannelDetailsFeaturedEpisode getFeaturedEpisode() {
        return featuredEpisode;
    }

    public void setFeaturedEpisode(ChannelDetailsFeaturedEpisode featuredEpisode) {
        this.featuredEpisode = featuredEpisode;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getHeaderMobileUrl() {
        return headerMobileUrl;
    }

    public BigInteger getId() {
        return id;
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(boolean notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public ChannelDetailsSeries getSeries() {
        return series;
    }

    public void setSeries(ChannelDetailsSeries series) {
        this.series = series;
    }

    /**
     * Returns the field itself, which is null when the JSON had no "tabs" key.
     */
    public List<Tabs> getTabsList() {
        return tabsList;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(id);
        parcel.writeString(name);
        parcel.writeString(logoUrl);
        parcel.writeString(description);
        parcel.writeTypedList(tabsList);
        parcel.writeString(headerMobileUrl);
        parcel.writeParcelable(telemetryData, i);
        parcel.writeParcelable(series, i);
        parcel.writeParcelable(featuredEpisode, i);
        parcel.writeByte((byte) (isFollowing ? 1 : 0));
        parcel.writeByte((byte) (notificationStatus ? 1 : 0));
        parcel.writeString(followersCount);
        parcel.writeString(defaultTab);
    }

    @Override
    public String toString() {
        return "ChannelDetailsCategory{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", description='" + description + '\'' +
                ", tabsList=" + tabsList +
                ", headerMobileUrl='" + headerMobileUrl + '\'' +
                ", telemetryData=" + telemetryData +
                ", series=" + series +
                ", featuredEpisode=" + featuredEpisode +
                ", isFollowing=" + isFollowing +
                ", notificationStatus=" + notificationStatus +
                ", followersCount='" + followersCount + '\'' +
                '}';
    }
}
