/*
 * Holds one gallery target as nine JSON strings that Gson maps by their serialized names. The
 * object can also cross an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order, because the parcel carries no names. Items built with the
 * public constructor leave title and imageUrl null, since only JSON or a parcel fills them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a notification gallery, pointing at a category, series, season or episode.
 */
public class GalleryItem implements Parcelable {

    /**
     * The annotation's key, not the Java field name, must match the JSON. Renaming the field is
     * harmless, but changing the key breaks parsing.
     */
    @SerializedName("season_id")
    private String seasonId;
    @SerializedName("to_screen")
    private String toScreen;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("episode_id")
    private String episodeId;
    @SerializedName("series_id")
    private String seriesId;
    @SerializedName("v_duration")
    private String vDuration;
    @SerializedName("third_party")
    private String thirdParty;
    @SerializedName("title")
    private String title;
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Title and imageUrl are not set by this constructor, so getTitle and getImageUrl return null
     * for such items.
     */
    public GalleryItem(String seasonId, String toScreen, String categoryId, String episodeId, String seriesId,
                       String vDuration, String thirdParty) {
        this.seasonId = seasonId;
        this.toScreen = toScreen;
        this.categoryId = categoryId;
        this.episodeId = episodeId;
        this.seriesId = seriesId;
        this.vDuration = vDuration;
        this.thirdParty = thirdParty;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Returns the v_duration text as received. Nothing here parses it into a number.
     */
    public String getDuration() {
        return vDuration;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel's only layout. writeString accepts null, and readString
        // gives null back, so absent fields survive the round trip.
        dest.writeString(this.seasonId);
        dest.writeString(this.toScreen);
        dest.writeString(this.categoryId);
        dest.writeString(this.episodeId);
        dest.writeString(this.seriesId);
        dest.writeString(this.vDuration);
        dest.writeString(this.thirdParty);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
    }

    /**
     * This must read the fields in the same nine-field order as writeToParcel. Adding a field
     * means adding it at the same spot in both methods.
     */
    protected GalleryItem(Parcel in) {
        this.seasonId = in.readString();
        this.toScreen = in.readString();
        this.categoryId = in.readString();
        this.episodeId = in.readString();
        this.seriesId = in.readString();
        this.vDuration = in.readString();
        this.thirdParty = in.readString();
        this.title = in.readString();
        this.imageUrl = in.readString();
    }

    /**
     * The Parcelable machinery uses this to rebuild single items and arrays, for example when a
     * Bundle's getParcelable reads one back.
     */
    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel source) {
            return new GalleryItem(source);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
