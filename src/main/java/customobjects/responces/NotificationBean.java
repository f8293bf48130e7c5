/*
 * Carries one notification record that Gson fills from JSON through the @SerializedName keys. As a
 * Parcelable it can be passed between Android components, and CREATOR rebuilds it through the
 * protected Parcel constructor. Most fields are Strings taken as they arrive, alongside a list of
 * GalleryItem objects, a list of image URL strings and a nested TelemetryData. writeToParcel and
 * the Parcel constructor must walk the sixteen fields in the same order with matching write and
 * read calls. A Parcel carries no field names, so a mismatch shifts every later value.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import unnamed.GalleryItem;

public class NotificationBean implements Parcelable {

    @SerializedName("series_id")
    private String mSeriesId;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("timestamp")
    private String timestamp;
    /**
     * The JSON key name lands in mTitle, so getTitle returns the record's name value.
     */
    @SerializedName("name")
    private String mTitle;
    @SerializedName("season_id")
    private String mSeasonId;
    @SerializedName("pn_type")
    private String pnType;
    @SerializedName("to_screen")
    private String toScreen;
    /**
     * read is kept as the raw String from JSON, not a boolean, so any test on it has to compare
     * text.
     */
    @SerializedName("read")
    private String read;
    @SerializedName("v_duration")
    private String vDuration;
    @SerializedName("episode_id")
    private String mEpisodeId;
    @SerializedName("third_party")
    private String mThirdParty;
    @SerializedName("category_id")
    private String categoryId;
    /**
     * The JSON key id maps to pnId, and getPnId returns it.
     */
    @SerializedName("id")
    private String pnId;
    @SerializedName("gallery")
    private List<GalleryItem> galleryBean;
    @SerializedName("image_urls")
    private List<String> imageUrls;
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;




    /**
     * Android uses this to rebuild instances from a Parcel. newArray only allocates an array of
     * the requested size, with every slot null.
     */
    public static final Creator<NotificationBean> CREATOR = new Creator<NotificationBean>() {
        @Override
        public NotificationBean createFromParcel(Parcel in) {
            return new NotificationBean(in);
        }

        @Override
        public NotificationBean[] newArray(int size) {
            return new NotificationBean[size];
        }
    };

    public String getCategoryId() {
        return categoryId;
    }

    public String getEpisodeId() {
        return mEpisodeId;
    }

    public List<GalleryItem> getGalleryBean() {
        return galleryBean;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getPnId() {
        return pnId;
    }

    public String getPnType() {
        return pnType;
    }

    public String getRead() {
        return read;
    }

    public String getSeasonId() {
        return mSeasonId;
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public String getThirdParty() {
        return mThirdParty;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getToScreen() {
        return toScreen;
    }

    public String getvDuration() {
        return vDuration;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setEpisodeId(String episodeId) {
        mEpisodeId = episodeId;
    }

    public void setGalleryBean(List<GalleryItem> galleryBean) {
        this.galleryBean = galleryBean;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setPnId(String pnId) {
        this.pnId = pnId;
    }

    public void setPnType(String pnType) {
        this.pnType = pnType;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setSeasonId(String seasonId) {
        mSeasonId = seasonId;
    }

    public void setSeriesId(String seriesId) {
        mSeriesId = seriesId;
    }

    public void setTelemetryData(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    public void setThirdParty(String thirdParty) {
        mThirdParty = thirdParty;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setToScreen(String toScreen) {
        this.toScreen = toScreen;
    }

    public void setvDuration(String vDuration) {
        this.vDuration = vDuration;
    }

    @Override
    public String toString() {
        return "NotificationBean{" +
                "mSeriesId='" + mSeriesId + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mSeasonId='" + mSeasonId + '\'' +
                ", pnType='" + pnType + '\'' +
                ", toScreen='" + toScreen + '\'' +
                ", read='" + read + '\'' +
                ", vDuration='" + vDuration + '\'' +
                ", galleryBean=" + galleryBean +
                ", mEpisodeId='" + mEpisodeId + '\'' +
                ", imageUrls=" + imageUrls +
                ", mThirdParty='" + mThirdParty + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", pnId='" + pnId + '\'' +
                ", telemetryData=" + telemetryData +
                '}';
    }

    /**
     * Gson can use this no-argument constructor. Any field whose key is absent from the JSON stays
     * null.
     */
    public NotificationBean() {

    }

    @Override
    public int describeContents() {
        // Zero means the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format, and the Parcel constructor reads the same sequence.
        // Add or move a field in both places at once.
        dest.writeString(this.mSeriesId);
        dest.writeString(this.mMessage);
        dest.writeString(this.timestamp);
        dest.writeString(this.mTitle);
        dest.writeString(this.mSeasonId);
        dest.writeString(this.pnType);
        dest.writeString(this.toScreen);
        dest.writeString(this.read);
        dest.writeString(this.vDuration);
        // writeTypedList writes the element count, or -1 for a null list, and then each
        // GalleryItem through its own writeToParcel.
        dest.writeTypedList(this.galleryBean);
        dest.writeString(this.mEpisodeId);
        // A null list is written as a -1 count and comes back as null from createStringArrayList.
        // Null and empty lists therefore stay distinct after a round trip.
        dest.writeStringList(this.imageUrls);
        dest.writeString(this.mThirdParty);
        dest.writeString(this.categoryId);
        dest.writeString(this.pnId);
        // writeParcelable records the class name before the contents, and a null field is written
        // as a null marker that reads back as null.
        dest.writeParcelable(this.telemetryData, flags);
    }


    protected NotificationBean(Parcel in) {
        this.mSeriesId = in.readString();
        this.mMessage = in.readString();
        this.timestamp = in.readString();
        this.mTitle = in.readString();
        this.mSeasonId = in.readString();
        this.pnType = in.readString();
        this.toScreen = in.readString();
        this.read = in.readString();
        this.vDuration = in.readString();
        // createTypedArrayList reverses the writeTypedList call, building each element with
        // GalleryItem.CREATOR. It yields null when the stored count is -1.
        this.galleryBean = in.createTypedArrayList(GalleryItem.CREATOR);
        this.mEpisodeId = in.readString();
        this.imageUrls = in.createStringArrayList();
        this.mThirdParty = in.readString();
        this.categoryId = in.readString();
        this.pnId = in.readString();
        // The class loader of TelemetryData resolves the class name that writeParcelable stored.
        this.telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
    }

    /**
     * Static accessor that returns the same CREATOR instance.
     */
    public static Creator<NotificationBean> getCREATOR() {
        return CREATOR;
    }

}
