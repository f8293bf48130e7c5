package unnamed;

import customobjects.responces.TelemetryData;

/**
 * One episode as the cast screen (CommentsActivity) reads it from the episode API: ids, names,
 * images, the video to play, the like/watchlist state and the English telemetry names. Built from
 * the response in the order of the constructor's parameters; parts the response lacks are "".
 */
public class EpisodeDetails {
    private final String id;
    private final String name;
    private final String imageUrl;
    private final String thirdPartyId;
    private final String isLiked;
    private final String title;
    private final String mappingUrl;
    private final String videoType;
    private final String seasonId;
    private final String seriesId;
    private final String categoryId;
    private final String addToWatchlist;
    private final TelemetryData episodeInfo;
    private String videoId;
    private String accountId;
    private String privacyPolicy;

    public EpisodeDetails(String id, String seriesTitle, String name, String seasonName, String description,
                          String episodeNumber, String imageUrl, String largeImageUrl, String videoId,
                          String thirdPartyId, String videoDuration, String watchedDuration, String isLiked,
                          String likes, String title, String showAdvertisement, String advertisementImageUrl,
                          String thumbnailUrl, String mappingUrl, String uploadedAt, String shortenToken,
                          String videoType, String commentsUrl, String videoFile, String seasonId,
                          String seriesId, String categoryId, int source, String addToWatchlist,
                          String seriesName, TelemetryData episodeInfo, String channelLogoUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.videoId = videoId;
        this.thirdPartyId = thirdPartyId;
        this.isLiked = isLiked;
        this.title = title;
        this.mappingUrl = mappingUrl;
        this.videoType = videoType;
        this.seasonId = seasonId;
        this.seriesId = seriesId;
        this.categoryId = categoryId;
        this.addToWatchlist = addToWatchlist;
        this.episodeInfo = episodeInfo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The id of the video to play: the hosted video, or the third-party one after loadYoutube(). */
    public String getBrightcoveVideoId() {
        return videoId;
    }

    /** "1" for an episode hosted by a third party (YouTube). */
    public String getVideoType() {
        return videoType;
    }

    /** A third-party (YouTube) episode plays its third-party video id. */
    public void loadYoutube() {
        videoId = thirdPartyId;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public String getAddToWatchlist() {
        return addToWatchlist;
    }

    public String getMappingUrl() {
        return mappingUrl;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /** The episode's English telemetry names (getEnName()). */
    public TelemetryData getEpisodeInfo() {
        return episodeInfo;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }
}
