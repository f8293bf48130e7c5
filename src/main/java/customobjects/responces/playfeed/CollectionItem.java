/*
 * Describes one tile inside a feed collection: art URL, tile and item type, optional series,
 * season, episode and category ids, a third-party value held as an Integer, and nested
 * TelemetryData and PreViewInfo objects. Gson fills it through the SerializedName keys, or code
 * fills it through the setters, and it travels between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor form a pair that must handle the eleven
 * fields in the same order with matching write and read calls.
 */
package customobjects.responces.playfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mellenex.tvfplay.model.TelemetryData;

public class CollectionItem implements Parcelable
{

    @SerializedName("a4_medium_url")
    private String a4MediumUrl;
    @SerializedName("tile_type")
    private String tileType;
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;
    /**
     * Primitive boolean, so a missing "preview_interrupt" key leaves it false.
     */
    @SerializedName("preview_interrupt")
    private boolean previewInterrupt;
    /**
     * The numeric ids are boxed Integers so an absent key stays null rather than 0; callers must
     * check for null before unboxing.
     */
    @SerializedName("series_id")
    private Integer seriesId;
    @SerializedName("episode_id")
    private Integer episodeId;
    @SerializedName("season_id")
    private Integer seasonId;
    @SerializedName("third_party")
    private Integer thirdParty;
    @SerializedName("category_id")
    private Integer categoryId;
    @SerializedName("type")
    private String type;
    @SerializedName("preview_info")
    private PreViewInfo preViewInfo;
    /**
     * Android uses this static field to rebuild items, for example when PlayFeedResult reads its
     * collections list.
     */
    public final static Creator<CollectionItem> CREATOR = new Creator<CollectionItem>() {


        @SuppressWarnings({
                "unchecked"
        })
        public CollectionItem createFromParcel(Parcel in) {
            return new CollectionItem(in);
        }

        public CollectionItem[] newArray(int size) {
            return (new CollectionItem[size]);
        }

    };

    /**
     * No-arg constructor for Gson and for code that builds an item and then fills it with the
     * setters.
     */
    public CollectionItem() {

    }

    public String getA4MediumUrl() {
        return a4MediumUrl;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Integer getEpisodeId() {
        return episodeId;
    }

    public PreViewInfo getPreViewInfo() {
        return preViewInfo;
    }

    public Integer getSeasonId() {
        return seasonId;
    }

    public Integer getSeriesId() {
        return seriesId;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public Integer getThirdParty() {
        return thirdParty;
    }

    public String getTileType() {
        return tileType;
    }

    public String getType() {
        return type;
    }

    public boolean isPreviewInterrupt() {
        return previewInterrupt;
    }

    public void setA4MediumUrl(String a4_medium_url) {
        this.a4MediumUrl = a4_medium_url;
    }

    public void setCategoryId(Integer category_id) {
        this.categoryId = category_id;
    }

    public void setEpisodeId(Integer episode_id) {
        this.episodeId = episode_id;
    }

    public void setPreViewInfo(PreViewInfo preview_info) {
        this.preViewInfo = preview_info;
    }

    public void setPreviewInterrupt(boolean preview_interrupt) {
        this.previewInterrupt = preview_interrupt;
    }

    public void setSeasonId(Integer season_id) {
        this.seasonId = season_id;
    }

    public void setSeriesId(Integer series_id) {
        this.seriesId = series_id;
    }

    public void setTelemetryData(TelemetryData telemetry_data) {
        this.telemetryData = telemetry_data;
    }

    public void setThirdParty(Integer third_party) {
        this.thirdParty = third_party;
    }

    public void setTileType(String tile_type) {
        this.tileType = tile_type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a4MediumUrl);
        dest.writeString(tileType);
        dest.writeParcelable(telemetryData, flags);
        // The flag is stored as one byte, 1 for true and 0 for false; the constructor treats any
        // non-zero byte as true.
        dest.writeByte((byte) (previewInterrupt ? 1 : 0));
        // writeValue puts a type tag before each Integer and accepts null, so a null id comes back
        // as null from readValue instead of failing on unboxing.
        dest.writeValue(seriesId);
        dest.writeValue(episodeId);
        dest.writeValue(seasonId);
        dest.writeValue(thirdParty);
        dest.writeValue(categoryId);
        dest.writeString(type);
        dest.writeParcelable(preViewInfo, flags);
    }

    /**
     * Mirror of writeToParcel; each read must match the write at the same position, e.g. the byte
     * read fourth is the previewInterrupt flag.
     */
    protected CollectionItem(Parcel in) {
        a4MediumUrl = in.readString();
        tileType = in.readString();
        telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
        previewInterrupt = in.readByte() != 0;
        // The cast is needed because readValue returns Object; it holds as long as the matching
        // writeValue was given an Integer or null.
        seriesId = (Integer) in.readValue(Integer.class.getClassLoader());
        episodeId = (Integer) in.readValue(Integer.class.getClassLoader());
        seasonId = (Integer) in.readValue(Integer.class.getClassLoader());
        thirdParty = (Integer) in.readValue(Integer.class.getClassLoader());
        categoryId = (Integer) in.readValue(Integer.class.getClassLoader());
        type = in.readString();
        preViewInfo = in.readParcelable(PreViewInfo.class.getClassLoader());
    }
}
