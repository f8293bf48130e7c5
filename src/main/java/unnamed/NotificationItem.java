/*
 * Holds one notification row and moves it between components as a Parcelable. The four-argument
 * constructor fills only the survey fields and leaves every push field null except the two lists,
 * which keep their empty initial values. The long constructor fills the push fields and turns null
 * lists into empty ones. writeToParcel and the Parcel constructor handle every field in one shared
 * order. Several getters are aliases of the same field, so a change made to the gallery list
 * through one getter shows through the other.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import customobjects.responces.TelemetryData;

/**
 * One row of the notifications list: a survey prompt (view type 1) or a push notification (view
 * type 2 gallery, 4 content, 5 normal), with what a tap opens. Read status is "0" for unread and
 * "1" for read, as the server sends it.
 */
public class NotificationItem implements Parcelable {

    private int viewType;
    private String value;
    private String surveyTitle;
    private String surveyButtonText;
    private String categoryId;
    private String layoutType;
    private String seasonId;
    /**
     * Created here so the Parcel constructor has a list for readTypedList to fill.
     */
    private ArrayList<GalleryItem> galleryItems = new ArrayList<>();
    private String thirdParty;
    private String pnId;
    private String time;
    /**
     * Also created up front, because readStringList fills an existing list.
     */
    private List<String> imageUrls = new ArrayList<>();
    private String episodeId;
    private String seriesId;
    private String duration;
    private String read;
    private String title;
    private String description;
    private String toScreen;
    private TelemetryData telemetryData;

    /** A survey row: the link it opens, its text and its button's text. */
    public NotificationItem(int viewType, String value, String surveyTitle, String surveyButtonText) {
        this.viewType = viewType;
        this.value = value;
        this.surveyTitle = surveyTitle;
        this.surveyButtonText = surveyButtonText;
    }

    /** A push notification row; layoutType is the server's pn_type. */
    public NotificationItem(String categoryId, String layoutType, String seasonId, ArrayList<GalleryItem> galleryItems,
                            String thirdParty, String pnId, String time, List<String> imageUrls, String episodeId,
                            String seriesId, String duration, String read, String title, String description,
                            int viewType, String toScreen, TelemetryData telemetryData) {
        this.categoryId = categoryId;
        this.layoutType = layoutType;
        this.seasonId = seasonId;
        // A null argument becomes an empty list, so callers can loop over it without a null check.
        this.galleryItems = galleryItems != null ? galleryItems : new ArrayList<GalleryItem>();
        this.thirdParty = thirdParty;
        this.pnId = pnId;
        this.time = time;
        this.imageUrls = imageUrls != null ? imageUrls : new ArrayList<String>();
        this.episodeId = episodeId;
        this.seriesId = seriesId;
        this.duration = duration;
        this.read = read;
        this.title = title;
        this.description = description;
        this.viewType = viewType;
        this.toScreen = toScreen;
        this.telemetryData = telemetryData;
    }

    public int getViewType() {
        return viewType;
    }

    public String getValue() {
        return value;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public String getSurveyButtonText() {
        return surveyButtonText;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public ArrayList<GalleryItem> getGalleryItems() {
        return galleryItems;
    }

    /** The gallery entries, read for their durations. */
    public ArrayList<GalleryItem> getMediaItems() {
        // Returns the same list object as getGalleryItems.
        return galleryItems;
    }

    public String getPnId() {
        return pnId;
    }

    public String getNotificationId() {
        // Same value as getPnId.
        return pnId;
    }

    public String getTime() {
        return time;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getDuration() {
        return duration;
    }

    public String getRead() {
        return read;
    }

    public String getReadStatus() {
        // Same field as getRead.
        return read;
    }

    /**
     * This is the only setter here, so read status is the one field that can change after
     * construction.
     */
    public void setRead(String read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getToScreen() {
        return toScreen;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly; moving or adding
        // a field in only one of the two shifts every later value into the wrong field.
        dest.writeInt(viewType);
        dest.writeString(value);
        dest.writeString(surveyTitle);
        dest.writeString(surveyButtonText);
        dest.writeString(categoryId);
        dest.writeString(layoutType);
        dest.writeString(seasonId);
        dest.writeTypedList(galleryItems);
        dest.writeString(thirdParty);
        dest.writeString(pnId);
        dest.writeString(time);
        dest.writeStringList(imageUrls);
        dest.writeString(episodeId);
        dest.writeString(seriesId);
        dest.writeString(duration);
        dest.writeString(read);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(toScreen);
        // writeParcelable also records a null, so a row without telemetry comes back as null.
        dest.writeParcelable(telemetryData, flags);
    }

    protected NotificationItem(Parcel in) {
        viewType = in.readInt();
        value = in.readString();
        surveyTitle = in.readString();
        surveyButtonText = in.readString();
        categoryId = in.readString();
        layoutType = in.readString();
        seasonId = in.readString();
        // Appends into the list made by the field initializer, which runs before this constructor
        // body.
        in.readTypedList(galleryItems, GalleryItem.CREATOR);
        thirdParty = in.readString();
        pnId = in.readString();
        time = in.readString();
        in.readStringList(imageUrls);
        episodeId = in.readString();
        seriesId = in.readString();
        duration = in.readString();
        read = in.readString();
        title = in.readString();
        description = in.readString();
        toScreen = in.readString();
        // TelemetryData's class loader is passed so the nested Parcelable's class can be resolved
        // while unparceling.
        telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; the platform uses it to rebuild items from a Parcel.
     */
    public static final Creator<NotificationItem> CREATOR = new Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel source) {
            return new NotificationItem(source);
        }

        @Override
        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };
}
