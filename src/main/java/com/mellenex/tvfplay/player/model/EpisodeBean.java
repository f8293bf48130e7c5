/*
 * Holds one episode's details as parsed by Gson from JSON and carries them between Android
 * components as a Parcelable. Each private field is filled from the JSON key named in its
 * SerializedName annotation, with nested PilotBean, NextEpisodeBean and TelemetryData objects for
 * the grouped parts. The fields are read through getters and changed through setters.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and with
 * the same types, because a Parcel stores values by position and has no names. The CREATOR field
 * links the two so the platform can rebuild an instance.
 */
package com.mellenex.tvfplay.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mellenex.tvfplay.model.TelemetryData;
import com.mellenex.tvfplay.model.episode.NextEpisodeBean;

public class EpisodeBean implements Parcelable {

    @SerializedName("description")
    private String description;
    @SerializedName("third_party_id")
    private String thirdPartyId;
    @SerializedName("likes")
    private String likes;
    @SerializedName("channel_logo_url")
    private String channelLogoUrl;
    @SerializedName("aspect_medium_url")
    private String aspectMediumUrl;
    /**
     * Nested Parcelable; it is written with writeParcelable and read back with PilotBean's class
     * loader, and it stays null when the JSON has no pilot object.
     */
    @SerializedName("pilot")
    private PilotBean pilot;
    @SerializedName("series_name")
    private String seriesName;
    /**
     * Nested object read back inside a try block in the Parcel constructor, so a failure there
     * leaves it null instead of ending the read.
     */
    @SerializedName("next_episode")
    private NextEpisodeBean nextEpisode;
    @SerializedName("shorten_token")
    private String shortenToken;
    @SerializedName("uploaded_at")
    private String uploadedAt;
    /**
     * Primitive int, so a missing JSON key leaves it at 0 rather than null; the same holds for
     * addedToWatchList, isLiked and rank.
     */
    @SerializedName("watchnext_seconds")
    private int watchNextSeconds;
    @SerializedName("encrypted_video_files")
    private String encryptedVideoFiles;
    @SerializedName("video_account_id")
    private String videoAccountId;
    @SerializedName("orientation")
    private String orientation;
    @SerializedName("added_to_watchlist")
    private int addedToWatchList;
    @SerializedName("channel_name")
    private String channelName;
    /**
     * The field name differs from its JSON key; Gson matches on the annotation value, so renaming
     * the field does not change parsing.
     */
    @SerializedName("feat_channel_text")
    private String channelIpAndFeat;
    @SerializedName("is_liked")
    private int isLiked;
    @SerializedName("channel_custom_text")
    private String channelCustomText;
    @SerializedName("watched_duration")
    private String watchedDuration;
    @SerializedName("series_id")
    private String seriesId;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("category_name")
    private String categoryName;
    /**
     * Nested Parcelable read inside a try block in the Parcel constructor; if that read throws,
     * the field stays null.
     */
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;
    @SerializedName("bc_video_type")
    private String bcVideoType;
    @SerializedName("bc_video_id")
    private String bcVideoId;
    @SerializedName("id")
    private String id;
    @SerializedName("asset_id")
    private String assetId;
    /**
     * Filled from the mapping_url key; the getter, setter, toString and Parcel code all use this
     * same field name.
     */
    @SerializedName("mapping_url")
    private String mappinUrl;
    @SerializedName("third_party")
    private String thirdParty;
    @SerializedName("comments")
    private String comments;
    @SerializedName("video_privacy_policy")
    private String videoPrivacyPolicy;
    @SerializedName("video_duration")
    private String videoDuration;
    @SerializedName("login_required")
    private String loginRequired;
    @SerializedName("rank")
    private int rank;
    @SerializedName("akamai_video_id")
    private String akamaiVideoId;
    @SerializedName("is_extras")
    private String isExtras;
    @SerializedName("aspect_small_url")
    private String aspectSmallUrl;
    @SerializedName("is_standalone")
    private String isStandAlone;
    @SerializedName("name")
    private String name;
    @SerializedName("season_id")
    private String seasonId;
    /**
     * Primitive boolean, so a missing key leaves it false; it is parcelled as a single byte, 1 for
     * true and 0 for false.
     */
    @SerializedName("channel_notification_status")
    private boolean channelNotificationStatus;

    /**
     * Returns the same static CREATOR that the platform uses to rebuild instances from a Parcel.
     */
    public static Creator<EpisodeBean> getCREATOR() {
        return CREATOR;
    }

    public int getAddedToWatchList() {
        return addedToWatchList;
    }



    public String getAkamaiVideoId() {
        return akamaiVideoId;
    }


    public String getAspectMediumUrl() {
        return aspectMediumUrl;
    }

    public String getAspectSmallUrl() {
        return aspectSmallUrl;
    }


    public String getAssetId() {
        return assetId;
    }



    public String getBcVideoId() {
        return bcVideoId;
    }


    public String getBcVideoType() {
        return bcVideoType;
    }


    public String getCategoryId() {
        return categoryId;
    }


    public String getCategoryName() {
        return categoryName;
    }


    public String getChannelCustomText() {
        return channelCustomText;
    }


    public String getChannelFollowersCount() {
        return channelFollowersCount;
    }


    public String getChannelIpAndFeat() {
        return channelIpAndFeat;
    }


    /**
     * Returns the primitive channelIsFollowing field boxed as a Boolean, so the result is never
     * null.
     */
    public Boolean getChannelIsFollowing() {
        return channelIsFollowing;
    }


    public String getChannelLogoUrl() {
        return channelLogoUrl;
    }


    public String getChannelName() {
        return channelName;
    }


    /**
     * Boxes the primitive field, so callers always get TRUE or FALSE and never null.
     */
    public Boolean getChannelNotificationStatus() {
        return channelNotificationStatus;
    }


    public String getComments() {
        return comments;
    }


    public String getDescription() {
        return description;
    }


    public String getEncryptedVideoFiles() {
        return encryptedVideoFiles;
    }


    public String getId() {
        return id;
    }

    public String getIsExtras() {
        return isExtras;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public String getIsStandAlone() {
        return isStandAlone;
    }


    public String getLikes() {
        return likes;
    }

    public String getLoginRequired() {
        return loginRequired;
    }

    public String getMappinUrl() {
        return mappinUrl;
    }

    public String getName() {
        return name;
    }

    public NextEpisodeBean getNextEpisode() {
        return nextEpisode;
    }

    public String getOrientation() {
        return orientation;
    }

    public PilotBean getPilot() {
        return pilot;
    }

    public int getRank() {
        return rank;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getShortenToken() {
        return shortenToken;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public String getThirdParty() {
        return thirdParty;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public String getUploadedAt() {
        return uploadedAt;
    }

    public String getVideoAccountId() {
        return videoAccountId;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getVideoPrivacyPolicy() {
        return videoPrivacyPolicy;
    }

    public int getWatchNextSeconds() {
        return watchNextSeconds;
    }

    public String getWatchedDuration() {
        return watchedDuration;
    }

    public void setAddedToWatchList(int addedToWatchList) {
        this.addedToWatchList = addedToWatchList;
    }


    public void setAkamaiVideoId(String akamaiVideoId) {
        this.akamaiVideoId = akamaiVideoId;
    }

    public void setAspectMediumUrl(String aspectMediumUrl) {
        this.aspectMediumUrl = aspectMediumUrl;
    }

    public void setAspectSmallUrl(String aspectSmallUrl) {
        this.aspectSmallUrl = aspectSmallUrl;
    }


    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }


    public void setBcVideoId(String bcVideoId) {
        this.bcVideoId = bcVideoId;
    }


    public void setBcVideoType(String bcVideoType) {
        this.bcVideoType = bcVideoType;
    }


    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }


    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    public void setChannelCustomText(String channelCustomText) {
        this.channelCustomText = channelCustomText;
    }


    public void setChannelFollowersCount(String channelFollowersCount) {
        this.channelFollowersCount = channelFollowersCount;
    }


    public void setChannelIpAndFeat(String channelIpAndFeat) {
        this.channelIpAndFeat = channelIpAndFeat;
    }


    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setChannelIsFollowing(Boolean channelIsFollowing) {
        this.channelIsFollowing = channelIsFollowing;
    }


    public void setChannelLogoUrl(String channelLogoUrl) {
        this.channelLogoUrl = channelLogoUrl;
    }


    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }


    /**
     * Same unboxing as setChannelIsFollowing: the argument must not be null.
     */
    public void setChannelNotificationStatus(Boolean channelNotificationStatus) {
        this.channelNotificationStatus = channelNotificationStatus;
    }


    public void setComments(String comments) {
        this.comments = comments;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setEncryptedVideoFiles(String encryptedVideoFiles) {
        this.encryptedVideoFiles = encryptedVideoFiles;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsExtras(String isExtras) {
        this.isExtras = isExtras;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setIsStandAlone(String isStandAlone) {
        this.isStandAlone = isStandAlone;
    }


    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setLoginRequired(String loginRequired) {
        this.loginRequired = loginRequired;
    }

    public void setMappinUrl(String mappinUrl) {
        this.mappinUrl = mappinUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextEpisode(NextEpisodeBean nextEpisode) {
        this.nextEpisode = nextEpisode;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPilot(PilotBean pilot) {
        this.pilot = pilot;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void setShortenToken(String shortenToken) {
        this.shortenToken = shortenToken;
    }

    public void setTelemetryData(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    public void setThirdParty(String thirdParty) {
        this.thirdParty = thirdParty;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public void setUploadedAt(String uploadedAt) {
        this.uploadedAt = uploadedAt;
    }

    public void setVideoAccountId(String videoAccountId) {
        this.videoAccountId = videoAccountId;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoPrivacyPolicy(String videoPrivacyPolicy) {
        this.videoPrivacyPolicy = videoPrivacyPolicy;
    }

    public void setWatchNextSeconds(int watchNextSeconds) {
        this.watchNextSeconds = watchNextSeconds;
    }

    public void setWatchedDuration(String watchedDuration) {
        this.watchedDuration = watchedDuration;
    }

    /**
     * Joins every field, including the two declared below this method, into one string; a null
     * String field shows as null without quotes, and nested objects use their own toString.
     */
    @Override
    public String toString() {
        return "EpisodeBean{" +
                "description='" + description + '\'' +
                ", thirdPartyId='" + thirdPartyId + '\'' +
                ", likes='" + likes + '\'' +
                ", channelLogoUrl='" + channelLogoUrl + '\'' +
                ", aspectMediumUrl='" + aspectMediumUrl + '\'' +
                ", pilot=" + pilot +
                ", seriesName='" + seriesName + '\'' +
                ", nextEpisode=" + nextEpisode +
                ", shortenToken='" + shortenToken + '\'' +
                ", uploadedAt='" + uploadedAt + '\'' +
                ", watchNextSeconds=" + watchNextSeconds +
                ", encryptedVideoFiles='" + encryptedVideoFiles + '\'' +
                ", videoAccountId='" + videoAccountId + '\'' +
                ", orientation='" + orientation + '\'' +
                ", addedToWatchList=" + addedToWatchList +
                ", channelName='" + channelName + '\'' +
                ", isLiked=" + isLiked +
                ", channelCustomText='" + channelCustomText + '\'' +
                ", watchedDuration='" + watchedDuration + '\'' +
                ", seriesId='" + seriesId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", telemetryData=" + telemetryData +
                ", bcVideoType='" + bcVideoType + '\'' +
                ", bcVideoId='" + bcVideoId + '\'' +
                ", id='" + id + '\'' +
                ", mappinUrl='" + mappinUrl + '\'' +
                ", thirdParty='" + thirdParty + '\'' +
                ", comments='" + comments + '\'' +
                ", videoPrivacyPolicy='" + videoPrivacyPolicy + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", loginRequired='" + loginRequired + '\'' +
                ", rank=" + rank +
                ", akamaiVideoId='" + akamaiVideoId + '\'' +
                ", isExtras='" + isExtras + '\'' +
                ", aspectSmallUrl='" + aspectSmallUrl + '\'' +
                ", isStandAlone='" + isStandAlone + '\'' +
                ", name='" + name + '\'' +
                ", seasonId='" + seasonId + '\'' +
                ", channelNotificationStatus=" + channelNotificationStatus +
                ", channelFollowersCount='" + channelFollowersCount + '\'' +
                ", channelIsFollowing=" + channelIsFollowing +
                ", channelIpAndFeat='" + channelIpAndFeat + '\'' +
                ", assetId='" + assetId + '\'' +
                '}';
    }

    /**
     * Declared after the methods but still parsed by Gson from these keys, and parcelled last,
     * after channelNotificationStatus.
     */
    @SerializedName("channel_followers_count")
    private String channelFollowersCount;
    @SerializedName("channel_is_following")
    private boolean channelIsFollowing;

    /**
     * Returns 0 because the Parcel holds only strings, ints, bytes and nested Parcelables, with no
     * file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here sets the Parcel layout: each write matches a read at the same position
     * in the Parcel constructor, so a field added, removed or moved must be changed in both
     * places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeString(this.thirdPartyId);
        dest.writeString(this.likes);
        dest.writeString(this.channelLogoUrl);
        dest.writeString(this.aspectMediumUrl);
        // writeParcelable records the object's class name before its contents and writes a null
        // marker when the field is null, so readParcelable can give back null.
        dest.writeParcelable(this.pilot, flags);
        dest.writeString(this.seriesName);
        dest.writeParcelable(this.nextEpisode, flags);
        dest.writeString(this.shortenToken);
        dest.writeString(this.uploadedAt);
        dest.writeInt(this.watchNextSeconds);
        dest.writeString(this.encryptedVideoFiles);
        dest.writeString(this.videoAccountId);
        dest.writeString(this.orientation);
        dest.writeInt(this.addedToWatchList);
        dest.writeString(this.channelName);
        dest.writeString(this.channelIpAndFeat);
        dest.writeInt(this.isLiked);
        dest.writeString(this.channelCustomText);
        dest.writeString(this.watchedDuration);
        dest.writeString(this.seriesId);
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeParcelable(this.telemetryData, flags);
        dest.writeString(this.bcVideoType);
        dest.writeString(this.bcVideoId);
        dest.writeString(this.id);
        // assetId comes straight after id here, and the Parcel constructor reads it at the same
        // spot.
        dest.writeString(this.assetId);
        dest.writeString(this.mappinUrl);
        dest.writeString(this.thirdParty);
        dest.writeString(this.comments);
        dest.writeString(this.videoPrivacyPolicy);
        dest.writeString(this.videoDuration);
        dest.writeString(this.loginRequired);
        dest.writeInt(this.rank);
        dest.writeString(this.akamaiVideoId);
        dest.writeString(this.isExtras);
        dest.writeString(this.aspectSmallUrl);
        dest.writeString(this.isStandAlone);
        dest.writeString(this.name);
        dest.writeString(this.seasonId);
        // Parcel has no boolean write in this code path, so the flag goes out as byte 1 or 0 and
        // is read back with a nonzero test.
        dest.writeByte(this.channelNotificationStatus ? (byte) 1 : (byte) 0);
        dest.writeString(this.channelFollowersCount);
        dest.writeByte(this.channelIsFollowing ? (byte) 1 : (byte) 0);
    }

    /**
     * No-argument constructor that leaves every field at its default, used when the object is
     * built and then filled by setters or by Gson.
     */
    public EpisodeBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reading any field out of turn
     * would shift every value after it.
     */
    protected EpisodeBean(Parcel in) {
        this.description = in.readString();
        this.thirdPartyId = in.readString();
        this.likes = in.readString();
        this.channelLogoUrl = in.readString();
        this.aspectMediumUrl = in.readString();
        // The class loader passed here lets the Parcel create the nested class by the name stored
        // in the Parcel.
        this.pilot = in.readParcelable(PilotBean.class.getClassLoader());
        this.seriesName = in.readString();
        // A failure while reading nextEpisode is printed and ignored, so nextEpisode stays null
        // and reading goes on with shortenToken.
        try {
            this.nextEpisode = in.readParcelable(NextEpisodeBean.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.shortenToken = in.readString();
        this.uploadedAt = in.readString();
        this.watchNextSeconds = in.readInt();
        this.encryptedVideoFiles = in.readString();
        this.videoAccountId = in.readString();
        this.orientation = in.readString();
        this.addedToWatchList = in.readInt();
        this.channelName = in.readString();
        this.channelIpAndFeat = in.readString();
        this.isLiked = in.readInt();
        this.channelCustomText = in.readString();
        this.watchedDuration = in.readString();
        this.seriesId = in.readString();
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        // Same guarded read as for nextEpisode: an exception leaves telemetryData null and the
        // remaining fields are still read.
        try{
            this.telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
        }catch (Exception e){
            e.printStackTrace();
        }
        this.bcVideoType = in.readString();
        this.bcVideoId = in.readString();
        this.id = in.readString();
        this.assetId = in.readString();
        this.mappinUrl = in.readString();
        this.thirdParty = in.readString();
        this.comments = in.readString();
        this.videoPrivacyPolicy = in.readString();
        this.videoDuration = in.readString();
        this.loginRequired = in.readString();
        this.rank = in.readInt();
        this.akamaiVideoId = in.readString();
        this.isExtras = in.readString();
        this.aspectSmallUrl = in.readString();
        this.isStandAlone = in.readString();
        this.name = in.readString();
        this.seasonId = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 written by writeToParcel.
        this.channelNotificationStatus = in.readByte() != 0;
        this.channelFollowersCount = in.readString();
        this.channelIsFollowing = in.readByte() != 0;
    }

    /**
     * The platform finds this public static field by name to rebuild EpisodeBean objects;
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<EpisodeBean> CREATOR = new Creator<EpisodeBean>() {
        @Override
        public EpisodeBean createFromParcel(Parcel source) {
            return new EpisodeBean(source);
        }

        @Override
        public EpisodeBean[] newArray(int size) {
            return new EpisodeBean[size];
        }
    };
}
