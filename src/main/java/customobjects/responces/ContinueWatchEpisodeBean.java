/*
 * Gson model of one episode in a continue-watching list: display text and images, durations, like
 * and watchlist state, video ids for several sources, nested telemetry, and a viewType used by
 * list code. It is Parcelable: writeToParcel and the Parcel constructor walk the same 23 values in
 * the same order, with viewType last, and CREATOR rebuilds an instance from that stream. Likes,
 * isLiked and addedToWatchlist are the only fields with setters, so only they can change after
 * parsing.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContinueWatchEpisodeBean implements Parcelable {

    /**
     * Field initializers run here, so viewType starts at 2; Gson can build through this
     * constructor and then keeps that 2 unless the JSON carries a viewType key.
     */
    public ContinueWatchEpisodeBean() {

    }

    /**
     * Sets only viewType; every other field stays null or 0.
     */
    public ContinueWatchEpisodeBean(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Not annotated, so Gson maps it under its own field name viewType; it is parcelled last.
     */
    private int viewType = 2;

    @SerializedName("name")
    private String name;

    @SerializedName("thumbnail_image_url")
    private String thumbnailImageUrl;

    @SerializedName("shorten_token")
    private String shorten;

    @SerializedName("video_duration")
    private String videoDuration;

    /**
     * The encrypted_video_files value is stored here unchanged and returned by getDownloadUrls.
     */
    @SerializedName("encrypted_video_files")
    private String download_urls;

    public String getDownloadUrls() {
        return download_urls;
    }

    @SerializedName("watched_duration")
    private String watchedDuration;

    @SerializedName("category_id")
    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * An int, unlike the string likes count, so it is parcelled with writeInt and readInt.
     */
    @SerializedName("is_liked")
    private int isLiked;

    public int getIsLiked() {
        return isLiked;
    }

    @SerializedName("likes")
    private String likes;

    @SerializedName("brightcove_video_id")
    private String brightCoveVideoId;

    @SerializedName("episode_id")
    private String episodeId;

    @SerializedName("bc_video_type")
    private String bcVideoType;


    @SerializedName("comments")
    private String comments;

    @SerializedName("akamai_video_id")
    private String akamaiVideoId;

    @SerializedName("third_party")
    private String thirdParty;

    @SerializedName("series_id")
    private String seriesId;

    public String getSeriesId() {
        return seriesId;
    }

    public String getThirdParty() {
        return thirdParty;
    }

    public String getAkamaiVideoId() {
        return akamaiVideoId;
    }

    public String getComments() {
        return comments;
    }

    public String getBcVideoType() {
        return bcVideoType;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getBrightCoveVideoId() {
        return brightCoveVideoId;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    /**
     * Changes isLiked only; likes is not adjusted here and must be set through setLikes.
     */
    public void setLiked(int liked) {
        isLiked = liked;
    }

    public String getWatchedDuration() {
        return watchedDuration;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getShorten() {
        return shorten;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getName() {
        return name;
    }

    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public String getAspectMediumWithoutText() {
        return aspectMediumWithoutText;
    }

    @SerializedName("aspect_medium_without_text")
    private String aspectMediumWithoutText;

    @SerializedName("season_id")
    private String seasonId;
    @SerializedName("highlight_image_url")
    private String highlightImageUrl;

    @SerializedName("added_to_watchlist")
    private String addedToWatchlist;

    public String getAddedToWatchlist() {
        return addedToWatchlist;
    }

    public void setAddedToWatchlist(String addedToWatchlist) {
        this.addedToWatchlist = addedToWatchlist;
    }

    public String getHighlightImageUrl() {
        return highlightImageUrl;
    }

    public String getSeasonId() {
        return seasonId;
    }

    /**
     * Returns the same static CREATOR field.
     */
    public static Creator<ContinueWatchEpisodeBean> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Each write below has a matching read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.thumbnailImageUrl);
        dest.writeString(this.shorten);
        dest.writeString(this.videoDuration);
        dest.writeString(this.download_urls);
        dest.writeString(this.watchedDuration);
        dest.writeString(this.categoryId);
        dest.writeInt(this.isLiked);
        dest.writeString(this.likes);
        dest.writeString(this.brightCoveVideoId);
        dest.writeString(this.episodeId);
        dest.writeString(this.bcVideoType);
        dest.writeString(this.comments);
        dest.writeString(this.akamaiVideoId);
        dest.writeString(this.thirdParty);
        dest.writeString(this.seriesId);
        // writeParcelable stores the class name with the data so readParcelable can find its
        // creator; null reads back as null.
        dest.writeParcelable(this.telemetryData, flags);
        dest.writeString(this.description);
        dest.writeString(this.aspectMediumWithoutText);
        dest.writeString(this.seasonId);
        dest.writeString(this.highlightImageUrl);
        dest.writeString(this.addedToWatchlist);
        // Written last so the constructor's final readInt restores it.
        dest.writeInt(this.viewType);
    }

    /**
     * Reads must match writeToParcel one for one; a field added on only one side shifts every
     * later value, so viewType would read the wrong data.
     */
    protected ContinueWatchEpisodeBean(Parcel in) {
        this.name = in.readString();
        this.thumbnailImageUrl = in.readString();
        this.shorten = in.readString();
        this.videoDuration = in.readString();
        this.download_urls = in.readString();
        this.watchedDuration = in.readString();
        this.categoryId = in.readString();
        this.isLiked = in.readInt();
        this.likes = in.readString();
        this.brightCoveVideoId = in.readString();
        this.episodeId = in.readString();
        this.bcVideoType = in.readString();
        this.comments = in.readString();
        this.akamaiVideoId = in.readString();
        this.thirdParty = in.readString();
        this.seriesId = in.readString();
        // The TelemetryData class loader resolves the class name stored by writeParcelable.
        this.telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
        this.description = in.readString();
        this.aspectMediumWithoutText = in.readString();
        this.seasonId = in.readString();
        this.highlightImageUrl = in.readString();
        this.addedToWatchlist = in.readString();
        this.viewType = in.readInt();
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances and to size arrays of
     * them.
     */
    public static final Parcelable.Creator<ContinueWatchEpisodeBean> CREATOR = new Parcelable.Creator<ContinueWatchEpisodeBean>() {
        @Override
        public ContinueWatchEpisodeBean createFromParcel(Parcel source) {
            return new ContinueWatchEpisodeBean(source);
        }

        @Override
        public ContinueWatchEpisodeBean[] newArray(int size) {
            return new ContinueWatchEpisodeBean[size];
        }
    };
}
