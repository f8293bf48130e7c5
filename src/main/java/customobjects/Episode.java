/*
 * Episode values go in once through the constructor and come back out through plain getters. The
 * video duration and the watched duration are the only fields that are not final, so they are the
 * only ones a holder can change afterwards, through the two setters. Nothing is parsed, validated
 * or copied on the way in, so every value keeps exactly the text or reference the builder passed.
 */
package customobjects;

import customobjects.responces.TelemetryData;
import unnamed.NextEpisode;

/**
 * One episode as the older player screens build it from the episode API's answer: ids, texts,
 * pictures, the third-party (YouTube) video id, durations, like and watchlist state, the series it
 * belongs to, its rank in the season and the episode that plays next.
 */
public class Episode {

    private final String id;
    private final String title;
    private final String name;
    private final String subtitle;
    private final String description;
    private final String thumbnailUrl;
    private final String imageUrl;
    private final String bannerUrl;
    private final String brightcoveVideoId;
    private final String videoId;
    /**
     * Not final, unlike the fields around it: setVideoDuration and setWatchedDuration replace
     * these, and every holder of the same Episode sees the new value.
     */
    private String videoDuration;
    private String watchedDuration;
    /**
     * Kept as the text the builder passed, not turned into a boolean; readers must compare the
     * string themselves, and the same holds for addedToWatchlist and isExtras.
     */
    private final String isLiked;
    private final String likes;
    private final String categoryName;
    private final String comments;
    private final String views;
    private final String tags;
    private final String mappingUrl;
    private final String uploadedAt;
    private final String shortenToken;
    private final String seasonName;
    private final String resolutions;
    private final String captions;
    private final String accountId;
    private final String seasonId;
    private final String seriesId;
    private final String categoryId;
    private final int videoType;
    private final String addedToWatchlist;
    private final String seriesName;
    /**
     * A primitive int, so an absent rank cannot be null here; the builder must choose some int
     * before constructing.
     */
    private final int rank;
    private final NextEpisode nextEpisode;
    private final String isExtras;
    private final TelemetryData telemetryData;
    private final String channelLogoUrl;

    /**
     * Every argument is stored as given, with no null checks or copies. Most parameters are
     * Strings in one long fixed order, so passing two of them swapped, such as videoId and
     * brightcoveVideoId, still compiles and quietly fills the wrong fields; a builder must follow
     * this order exactly.
     */
    public Episode(String id, String title, String name, String subtitle, String description, String thumbnailUrl,
                   String imageUrl, String bannerUrl, String brightcoveVideoId, String videoId, String videoDuration,
                   String watchedDuration, String isLiked, String likes, String categoryName, String comments,
                   String views, String tags, String mappingUrl, String uploadedAt, String shortenToken,
                   String seasonName, String resolutions, String captions, String accountId, String seasonId,
                   String seriesId, String categoryId, int videoType, String addedToWatchlist, String seriesName,
                   int rank, NextEpisode nextEpisode, String isExtras, TelemetryData telemetryData,
                   String channelLogoUrl) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.subtitle = subtitle;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.imageUrl = imageUrl;
        this.bannerUrl = bannerUrl;
        this.brightcoveVideoId = brightcoveVideoId;
        this.videoId = videoId;
        this.videoDuration = videoDuration;
        this.watchedDuration = watchedDuration;
        this.isLiked = isLiked;
        this.likes = likes;
        this.categoryName = categoryName;
        this.comments = comments;
        this.views = views;
        this.tags = tags;
        this.mappingUrl = mappingUrl;
        this.uploadedAt = uploadedAt;
        this.shortenToken = shortenToken;
        this.seasonName = seasonName;
        this.resolutions = resolutions;
        this.captions = captions;
        this.accountId = accountId;
        this.seasonId = seasonId;
        this.seriesId = seriesId;
        this.categoryId = categoryId;
        this.videoType = videoType;
        this.addedToWatchlist = addedToWatchlist;
        this.seriesName = seriesName;
        this.rank = rank;
        this.nextEpisode = nextEpisode;
        this.isExtras = isExtras;
        this.telemetryData = telemetryData;
        this.channelLogoUrl = channelLogoUrl;
    }

    /**
     * The getters hand back the stored references themselves, so the NextEpisode and TelemetryData
     * objects are shared with the caller, not copied.
     */
    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getImageUrl() { return imageUrl; }
    /** The third-party (YouTube) video id. */
    public String getVideoId() { return videoId; }
    public String getVideoDuration() { return videoDuration; }
    public String getWatchedDuration() { return watchedDuration; }
    public String getIsLiked() { return isLiked; }
    public String getMappingUrl() { return mappingUrl; }
    public String getShortenToken() { return shortenToken; }
    public String getSeasonId() { return seasonId; }
    public String getSeriesId() { return seriesId; }
    public String getCategoryId() { return categoryId; }
    public String getAddedToWatchlist() { return addedToWatchlist; }
    public String getSeriesName() { return seriesName; }
    public int getRank() { return rank; }
    public NextEpisode getNextEpisode() { return nextEpisode; }
    public String getIsExtras() { return isExtras; }
    public TelemetryData getTelemetryData() { return telemetryData; }
    public String getChannelLogoUrl() { return channelLogoUrl; }
    /** The Brightcove video id (the Brightcove screen passes bc_video_id, or akamai_video_id, here). */
    public String getBrightcoveVideoId() { return brightcoveVideoId; }
    /**
     * The two setters store the given text unchecked, so getVideoDuration and getWatchedDuration
     * return exactly what was last set, or the constructor's value if neither setter was called.
     */
    public void setVideoDuration(String videoDuration) { this.videoDuration = videoDuration; }
    public void setWatchedDuration(String watchedDuration) { this.watchedDuration = watchedDuration; }
}
