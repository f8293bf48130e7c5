/*
 * Holds one watch-list episode as parsed from JSON by Gson, and lets it travel between Android
 * components as a Parcelable. Gson fills the fields through their SerializedName keys, and the
 * getters and setters read or change them afterwards. writeToParcel flattens the whole object, and
 * the protected Parcel constructor rebuilds it. Those two methods share one fixed field order, and
 * nothing else ties a written Parcel to the object read back from it. mViewType has no
 * SerializedName and is a view-type tag, not server data.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WatchListEpisodeBean implements Parcelable {

    @SerializedName("likes")
    String likes;

    /**
     * The flag arrives from "is_liked" as a number, so the JSON must hold an integer there; when
     * the key is absent the int keeps Java's default of 0.
     */
    @SerializedName("is_liked")
    int liked;

    @SerializedName("comments")
    String comments;

    @SerializedName("name")
    String name;

    @SerializedName("type")
    String type;

    @SerializedName("third_party")
    String third_party;

    @SerializedName("mapping_url")
    String mappingUrl;

    @SerializedName("video_duration")
    String duration;

    @SerializedName("source")
    String source;

    @SerializedName("number_of_episodes")
    int number_of_episodes;

    @SerializedName("category_id")
    String category_id;

    /**
     * The key "highlight_image_url" lands in a field named aspect_image_url, and getAspectImageUrl
     * returns it; searching the JSON key will not find this name.
     */
    @SerializedName("highlight_image_url")
    String aspect_image_url;

    @SerializedName("shorten_token")
    String shorten;

    /**
     * The "encrypted_video_files" value is kept as one raw string; getDownloadUrls hands it back
     * unchanged, and no parsing or decryption happens in this class.
     */
    @SerializedName("encrypted_video_files")
    String download_urls;

    @SerializedName("story_url")
    String storyUrl;

    @SerializedName("added_to_watchlist")
    String addedToWatchlist;

    @SerializedName("watched_duration")
    String watchedDuration;

    /**
     * Returns the same static CREATOR declared at the end of the class, which is set when the
     * class initialises, so any call sees it assigned.
     */
    public static Creator<WatchListEpisodeBean> getCREATOR() {
        return CREATOR;
    }

    /**
     * Nested object written with writeParcelable, which only compiles because TelemetryData is
     * itself Parcelable.
     */
    @SerializedName("telemetry_data")
    TelemetryData telemetryData;

    public String getAddedToWatchlist() {
        return addedToWatchlist;
    }

    public void setAddedToWatchlist(String addedToWatchlist) {
        this.addedToWatchlist = addedToWatchlist;
    }

    public String getWatchedDuration() {
        return watchedDuration;
    }

    public void setWatchedDuration(String watchedDuration) {
        this.watchedDuration = watchedDuration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public void setTelemetryData(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }
    @SerializedName("series_title")
    String series_title;

    @SerializedName("a4_series_image_url")
    String a4_series_image_url;

    @SerializedName("series_id")
    String series_id;

    @SerializedName("season_id")
    String season_id;

    @SerializedName("a3_series_image_url")
    String a3_series_image_url;

    @SerializedName("series_description")
    String series_description;

    @SerializedName("description")
    String description;

    @SerializedName("episode_id")
    String episode_id;

    /**
     * The initializer gives 2, but both constructors shown assign the field afterwards: the public
     * one from its argument, the Parcel one from the stream. Without a SerializedName, Gson
     * matches it by the field name itself.
     */
    Integer mViewType = 2;

    public String getDownloadUrls() {
        return download_urls;
    }

    public String getSource() {
        return source;
    }

    public String getThirdParty() {
        return third_party;
    }

    public String getLikes() {
        return likes;
    }

    public int getLiked() {
        return liked;
    }

    public String getComments() {
        return comments;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getMappingUrl() {
        return mappingUrl;
    }

    public String getDuration() {
        return duration;
    }

    public int getNumberOfEpisodes() {
        return number_of_episodes;
    }

    public String getCategoryId() {
        return category_id;
    }

    public String getAspectImageUrl() {
        return aspect_image_url;
    }

    public String getShorten() {
        return shorten;
    }

    public String getStoryUrl() {
        return storyUrl;
    }

    public String getA3SeriesImageUrl() {
        return a3_series_image_url;
    }

    public String getA4SeriesImageUrl() {
        return a4_series_image_url;
    }

    public String getSeriesTitle() {
        return series_title;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSeriesId() {
        return series_id;
    }

    public String getSeasonId() {
        return season_id;
    }

    public String getSeriesDescription() {
        return series_description;
    }

    public String getDescription() {
        return description;
    }

    public String getEpisodeId() {
        return episode_id;
    }

    public Integer getmViewType() {
        return mViewType;
    }

    public void setmViewType(Integer mViewType) {
        this.mViewType = mViewType;
    }

    /**
     * The only public constructor takes just the view type and leaves every server field null or 0
     * until Gson or the setters fill them. Because the type is Integer, null is accepted, and
     * writeToParcel carries it through.
     */
    public WatchListEpisodeBean(Integer mViewType) {
        this.mViewType = mViewType;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data is positional, with no field names, so these writes must follow exactly the
        // read order in the Parcel constructor. If two lines are swapped, for example the
        // writeString of likes and the writeInt of liked, every later read picks up the wrong
        // bytes.
        dest.writeString(this.likes);
        dest.writeInt(this.liked);
        dest.writeString(this.comments);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.third_party);
        dest.writeString(this.mappingUrl);
        dest.writeString(this.duration);
        dest.writeString(this.source);
        dest.writeInt(this.number_of_episodes);
        dest.writeString(this.category_id);
        dest.writeString(this.aspect_image_url);
        dest.writeString(this.shorten);
        dest.writeString(this.download_urls);
        dest.writeString(this.storyUrl);
        dest.writeString(this.addedToWatchlist);
        dest.writeString(this.watchedDuration);
        // writeParcelable also records the object's class name, or a null marker when
        // telemetryData is null, so a missing telemetry block round-trips as null.
        dest.writeParcelable(this.telemetryData, flags);
        dest.writeString(this.series_title);
        dest.writeString(this.a4_series_image_url);
        dest.writeString(this.series_id);
        dest.writeString(this.season_id);
        dest.writeString(this.a3_series_image_url);
        dest.writeString(this.series_description);
        dest.writeString(this.description);
        dest.writeString(this.episode_id);
        // writeValue stores a type tag before the value, so a null mViewType is restored as null;
        // writeInt would fail on unboxing null.
        dest.writeValue(this.mViewType);
    }

    /**
     * Rebuilds an instance by reading each field in the same order writeToParcel wrote it. Any
     * field added to one method must be added at the same position in the other.
     */
    protected WatchListEpisodeBean(Parcel in) {
        this.likes = in.readString();
        this.liked = in.readInt();
        this.comments = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.third_party = in.readString();
        this.mappingUrl = in.readString();
        this.duration = in.readString();
        this.source = in.readString();
        this.number_of_episodes = in.readInt();
        this.category_id = in.readString();
        this.aspect_image_url = in.readString();
        this.shorten = in.readString();
        this.download_urls = in.readString();
        this.storyUrl = in.readString();
        this.addedToWatchlist = in.readString();
        this.watchedDuration = in.readString();
        // The TelemetryData class loader lets readParcelable find the class named in the stream
        // when it recreates the nested object.
        this.telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
        this.series_title = in.readString();
        this.a4_series_image_url = in.readString();
        this.series_id = in.readString();
        this.season_id = in.readString();
        this.a3_series_image_url = in.readString();
        this.series_description = in.readString();
        this.description = in.readString();
        this.episode_id = in.readString();
        // readValue returns Object, so the cast restores the Integer, or null if null was written.
        this.mViewType = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android locates this field by the name CREATOR when it unpacks the type from a Bundle or
     * Intent. createFromParcel delegates to the Parcel constructor, and newArray builds typed
     * arrays for lists of beans.
     */
    public static final Parcelable.Creator<WatchListEpisodeBean> CREATOR = new Parcelable.Creator<WatchListEpisodeBean>() {
        @Override
        public WatchListEpisodeBean createFromParcel(Parcel source) {
            return new WatchListEpisodeBean(source);
        }

        @Override
        public WatchListEpisodeBean[] newArray(int size) {
            return new WatchListEpisodeBean[size];
        }
    };
}
