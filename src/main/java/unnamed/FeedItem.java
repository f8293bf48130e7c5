/*
 * Parcelable holder for a feed card's text, media and label fields. It is also reused for
 * saved-download rows through accessors such as getId and getDownloadStatus, which read or write
 * other fields instead of fields of their own name. Some fields are filled only by setters or by
 * the Parcel constructor, not by the large constructor. The order of writes in writeToParcel must
 * match the order of reads in the Parcel constructor exactly.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FeedItem implements Parcelable {

    /**
     * These two fields are set only through the constructors; getTag turns null into "".
     */
    private String headline, tag;
    private long timestamp;
    /**
     * version starts at 1, but both constructors overwrite it. progress is shared with
     * get/setDownloadStatus, and position with setBytesDownloaded.
     */
    private int id, progress, position, version = 1;
    /**
     * summary, footnote and credit have no accessors here; they only travel through the parcel.
     * caption, subcaption and byline are set only by setters or the parcel.
     */
    private String title, description, imageUrl, thumbnailUrl, videoUrl, shareUrl, publishedDate, category, genre,
            channelName, channelLogo, contentId, footerLabel, statusLabel,
            summary, footnote, caption, subcaption, byline, credit,
            badgeIcon, badgeColor, badge;
    /**
     * The "" defaults are overwritten by the main constructor, so they can still become null from
     * its arguments.
     */
    private String titleLabel = "", subtitleLabel = "", actionLabel;
    private String actionUrl;
    /**
     * isAvailable reads this same field, so setExpanded also changes it.
     */
    private boolean expanded;

    /**
     * The main constructor does not set this field, so new items start as "collapsed";
     * get/setExpandState share it.
     */
    private String state = "collapsed";

    public String getBadge() {
        return badge;
    }

    public String getContentId() {
        return contentId;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public String getCaption() {
        return caption;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    public void setBadgeColor(String badgeColor) {
        this.badgeColor = badgeColor;
    }

    public String getGenre() {
        return genre;
    }

    public void setSubtitleLabel(String subtitleLabel) {
        this.subtitleLabel = subtitleLabel;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getBadgeColor() {
        return badgeColor;
    }

    public String getCategory() {
        return category;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitleLabel() {
        return titleLabel;
    }

    public String getSubtitleLabel() {
        return subtitleLabel;
    }

    public String getState() {
        return state;
    }

    public int getPosition() {
        return position;
    }

    public String getTag() {
        // For example, null gives "", "" gives "", and "new" gives "new".
        return TextUtils.isEmpty(tag) ? "" : tag;
    }

    /**
     * Arguments are taken by position. Because the saved-download accessors read fields such as
     * imageUrl and thumbnailUrl, a caller that fills rows by position changes those accessors'
     * results if it reorders arguments. state, actionLabel, actionUrl, caption, subcaption,
     * byline, summary, footnote and credit are left at their defaults.
     */
    public FeedItem(int id, String title, String description, String imageUrl, String thumbnailUrl,
                    String videoUrl, String shareUrl, String publishedDate, String category, String genre,
                    int progress,
                    String channelName, String channelLogo, String contentId,
                    String titleLabel, String statusLabel,
                    String subtitleLabel, String footerLabel, String badgeIcon, String badgeColor,
                    String badge, boolean expanded, int position, long timestamp, int version,
                    String headline,
                    String tag) {

        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.videoUrl = videoUrl;

        this.shareUrl = shareUrl;
        this.publishedDate = publishedDate;
        this.category = category;
        this.genre = genre;
        this.progress = progress;
        this.channelName = channelName;
        this.channelLogo = channelLogo;
        this.contentId = contentId;

        this.titleLabel = titleLabel;
        this.statusLabel = statusLabel;
        this.subtitleLabel = subtitleLabel;
        this.footerLabel = footerLabel;

        this.badgeIcon = badgeIcon;
        this.badgeColor = badgeColor;
        this.badge = badge;

        this.expanded = expanded;
        this.position = position;
        this.timestamp = timestamp;

        this.version = version;
        this.headline = headline;
        this.tag = tag;
    }

    public String getByline() {
        return byline;
    }

    public String getSubcaption() {
        return subcaption;
    }

    public String getBadgeIcon() {
        return badgeIcon;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFooterLabel() {
        return footerLabel;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public int getProgress() {
        return progress;
    }

    public void setTitleLabel(String titleLabel) {
        this.titleLabel = titleLabel;
    }

    public String getHeadline() {
        return headline;
    }


    public void setState(String state) {
        this.state = state;
    }

    public void setByline(String byline) {
        this.byline = byline;
    }

    public void setSubcaption(String subcaption) {
        this.subcaption = subcaption;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getStatusLabel() {
        return statusLabel;
    }


    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    // Names SavedVideosAdapter uses for a saved download. AnalyticsTracker.getDownloadedEpisodes
    // fills the fields by position, so each name reads the field that holds that column.

    /** Episode id of a saved download, the download manager's id for it (episode_id column). */
    public String getId() {
        // This reads the imageUrl field; there is no getter for the int id field.
        return imageUrl;
    }

    /** Episode name (episode_name column). */
    public String getTitle() {
        // There is no getter here for the title field itself.
        return thumbnailUrl;
    }

    /** Duration text (episode_duration column). */
    public String getDuration() {
        return videoUrl;
    }

    /** Size text (episode_size column). */
    public String getSize() {
        return badgeColor;
    }

    /** Full path of the video file, set by AnalyticsTracker.buildSavedVideos. */
    public String getFilePath() {
        return genre;
    }

    /** Name of the video file (download_file_name column). */
    public String getFileName() {
        return description;
    }

    /** Download status code (900 queued ... 905 removed), kept in progress. */
    public int getDownloadStatus() {
        return progress;
    }

    public void setDownloadStatus(int downloadStatus) {
        // Writes the same field as setProgress, so each call overwrites the other's value.
        this.progress = downloadStatus;
    }

    /** Share of the download done, kept in position, where DownloadEpisodeAdapter shows it as %. */
    public void setBytesDownloaded(int bytesDownloaded) {
        // Overwrites the same field as setPosition.
        this.position = bytesDownloaded;
    }

    /** "collapsed" or "expanded", the row's state in the saved-videos list. */
    public String getExpandState() {
        return state;
    }

    public void setExpandState(String expandState) {
        // Writes the same field as setState.
        this.state = expandState;
    }

    /** Whether the video file was found on disk, set by AnalyticsTracker.buildSavedVideos. */
    public boolean isAvailable() {
        // Reads the same field as isExpanded.
        return expanded;
    }

    @SuppressWarnings({"unused", "deprecation"})
    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // This sequence is the wire format: each write must have a read of the same type at the
        // same place in FeedItem(Parcel). Strings may be null.
        parcel.writeString(headline);
        parcel.writeString(tag);
        parcel.writeLong(timestamp);
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(imageUrl);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(videoUrl);
        parcel.writeString(shareUrl);
        parcel.writeString(publishedDate);
        parcel.writeString(category);
        parcel.writeString(genre);
        parcel.writeInt(progress);
        parcel.writeString(channelName);
        parcel.writeString(channelLogo);
        parcel.writeString(contentId);
        parcel.writeString(titleLabel);
        parcel.writeString(subtitleLabel);
        parcel.writeString(footerLabel);
        parcel.writeString(statusLabel);

        parcel.writeString(summary);
        parcel.writeString(footnote);
        parcel.writeString(caption);
        parcel.writeString(subcaption);
        parcel.writeString(byline);
        parcel.writeString(credit);
        parcel.writeString(badgeIcon);
        parcel.writeString(badgeColor);
        parcel.writeString(badge);
        // The boolean is stored as a byte, 1 or 0, and is read back as true for any nonzero value.
        parcel.writeByte((byte) (expanded ? 1 : 0));
        parcel.writeInt(position);
        parcel.writeString(actionLabel);
        parcel.writeString(actionUrl);
        parcel.writeString(state);
        parcel.writeInt(version);
    }

    /**
     * Unlike the main constructor, this restores every field, including state, actionLabel,
     * actionUrl and the fields that have no accessors.
     */
    protected FeedItem(Parcel in) {
        headline = in.readString();
        tag = in.readString();
        timestamp = in.readLong();
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        thumbnailUrl = in.readString();
        videoUrl = in.readString();
        shareUrl = in.readString();
        publishedDate = in.readString();
        category = in.readString();
        genre = in.readString();
        progress = in.readInt();
        channelName = in.readString();
        channelLogo = in.readString();
        contentId = in.readString();
        titleLabel = in.readString();
        subtitleLabel = in.readString();
        footerLabel = in.readString();
        statusLabel = in.readString();

        summary = in.readString();
        footnote = in.readString();
        caption = in.readString();
        subcaption = in.readString();
        byline = in.readString();
        credit = in.readString();
        badgeIcon = in.readString();
        badgeColor = in.readString();
        badge = in.readString();
        expanded = in.readByte() != 0;
        position = in.readInt();
        actionLabel = in.readString();
        actionUrl = in.readString();
        state = in.readString();
        version = in.readInt();
    }
}
