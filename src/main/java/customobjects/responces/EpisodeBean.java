/*
 * Holds one episode's data as decoded from JSON by Gson and lets it travel between Android
 * components as a Parcelable. Gson fills the annotated fields by their JSON keys and, under its
 * default naming policy, the plain fields by their own names. Fields start from the initializers
 * below, so a key missing from the payload leaves "" or "0" rather than null, while fields without
 * an initializer stay null. The accessors return the raw values, with two read-time fallbacks in
 * getAspectMediumWithoutText and getmViewType. writeToParcel and the Parcel constructor must move
 * the same fields in the same order, and CREATOR connects that constructor to Android's
 * unparceling.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EpisodeBean implements Parcelable {


    /**
     * mId takes the value under "episode_id", while the plain "id" key goes to mBrightcoveVideoId
     * further down, so the two must not be confused when matching payloads.
     */
    @SerializedName("episode_id")
    String mId = "";
    String mEpisodeNumber = "";

    @SerializedName("name")
    String mName = "";

    String mGenre = "";

    @SerializedName("description")
    String mDescription = "";

    @SerializedName("highlight_image_url")
    String mHighlightImageUrl = "";

    @SerializedName("category_name")
    String categoryName = "";

    /**
     * Boxed Boolean with no initializer, so it stays null when "same_series" is absent. The parcel
     * code keeps that null distinct from false by using writeValue and readValue.
     */
    @SerializedName("same_series")
    Boolean sameSeries;

    @SerializedName("aspect_small_url")
    String mBannerSmallImageUrl = "";

    @SerializedName("aspect_xl_large_url")
    String mBannerImageUrl = "";
    @SerializedName("id")
    String mBrightcoveVideoId = "";
    @SerializedName("third_party_id")
    String mThirdPartyVideoId = "";
    @SerializedName("video_duration")
    String mVideoDuration = "";
    @SerializedName("watched_duration")
    String mWatchedDuration = "";
    /**
     * Like and comment counts are held as strings with "0" defaults. Callers that need numbers
     * must parse them and handle empty or non-numeric text themselves.
     */
    @SerializedName("is_liked")
    String isLiked = "0";
    @SerializedName("likes")
    String mLikeCount = "0";
    @SerializedName("series_title")
    String mSeasonName = "";
    String mShowAdImage = "";
    String mAdImageUrl = "";
    @SerializedName("comments")
    String mCommentCount = "0";
    @SerializedName("mapping_url")
    String mMappingUrl = "";
    @SerializedName("uploaded_at")
    String mUploadedAt = "";
    @SerializedName("shorten_token")
    String mShortenToken = "";
    /**
     * Also a string flag defaulting to "0", not a boolean.
     */
    @SerializedName("third_party")
    String mThirdParty = "0";
    String mRentalText = "";
    String mCastInformation = "";
    String mShowOffersHelp = "";
    String mShowProceedToOffer = "";
    String mPurchased = "";

    String mType = "";
    String mHowToAvalUrl = "";
    String isEmailPresent = "";
    String mVideoExpireTime = "";
    @SerializedName("season_id")
    String mSeasonId = "";
    @SerializedName("series_id")
    String mSerieId = "";
    @SerializedName("category_id")
    String mCategoryId = "";

    /**
     * Defaults to 2. The getter also maps a null back to 2, and a null can come from
     * setmViewType(null), the Integer constructor or a parcel that carried null.
     */
    Integer mViewType = 2;


    /**
     * From here on the reference fields have no initializer, so they stay null unless JSON or a
     * setter supplies them.
     */
    String shareUrl;
    @SerializedName("added_to_watchlist")
    String addToWatchList;
    /**
     * A primitive double, so an absent "watched_percent" leaves 0.0, and it can never be null.
     */
    @SerializedName("watched_percent")
    double watchPercentage;
    @SerializedName("download_urls")
    String downloadUrls;
    @SerializedName("encrypted_video_files")
    String encryptedVideoFiles;
    @SerializedName("akamai_video_id")
    String akamaiVideoId;
    @SerializedName("video_account_id")
    String videoAccountId;
    @SerializedName("video_privacy_policy")
    String videoPrivacyPolicy;
    @SerializedName("aspect_medium_without_text")
    String aspectMediumWithoutText;
    /**
     * Used only as the fallback image when aspectMediumWithoutText is null; it has no getter of
     * its own.
     */
    @SerializedName("aspect_medium_url")
    String aspectMeidumUrl;
    /**
     * Runtime flag with no JSON key annotation; it is still carried across the parcel as a single
     * byte.
     */
    boolean isNowPlaying = false;

    @SerializedName("telemetry_data")
    TelemetryData telemetryData;

    public String getAddToWatchList() {
        return addToWatchList;
    }

    public String getAkamaiVideoId() {
        return akamaiVideoId;
    }

    public String getAspectMediumWithoutText() {
        // Falls back only on null, not on an empty string. If "aspect_medium_without_text" is
        // absent or null, the "aspect_medium_url" value is returned, but a value of "" is returned
        // as "".
        return aspectMediumWithoutText == null ? aspectMeidumUrl : aspectMediumWithoutText;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDownloadUrls() {
        return downloadUrls;
    }

    public String getEncryptedVideoFiles() {
        return encryptedVideoFiles;
    }

    public String getIsEmailPresent() {
        return isEmailPresent;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public Boolean getSameSeries() {
        return sameSeries;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public String getVideoAccountId() {
        return videoAccountId;
    }

    public String getVideoPrivacyPolicy() {
        return videoPrivacyPolicy;
    }

    public double getWatchPercentage() {
        return watchPercentage;
    }

    public String getmAdImageUrl() {
        return mAdImageUrl;
    }

    public String getmBannerImageUrl() {
        return mBannerImageUrl;
    }

    public String getmBannerSmallImageUrl() {
        return mBannerSmallImageUrl;
    }

    public String getmBrightcoveVideoId() {
        return mBrightcoveVideoId;
    }

    public String getmCastInformation() {
        return mCastInformation;
    }

    public String getmCategoryId() {
        return mCategoryId;
    }

    public String getmCommentCount() {
        return mCommentCount;
    }

    public String getmDescription() {
        return mDescription;
    }

    public String getmEpisodeNumber() {
        return mEpisodeNumber;
    }

    public String getmGenre() {
        return mGenre;
    }

    public String getmHighlightImageUrl() {
        return mHighlightImageUrl;
    }

    public String getmHowToAvalUrl() {
        return mHowToAvalUrl;
    }

    public String getmId() {
        return mId;
    }

    public String getmLikeCount() {
        return mLikeCount;
    }

    public String getmMappingUrl() {
        return mMappingUrl;
    }

    public String getmName() {
        return mName;
    }

    public String getmPurchased() {
        return mPurchased;
    }

    public String getmRentalText() {
        return mRentalText;
    }

    public String getmSeasonId() {
        return mSeasonId;
    }

    public String getmSeasonName() {
        return mSeasonName;
    }

    public String getmSerieId() {
        return mSerieId;
    }

    public String getmShortenToken() {
        return mShortenToken;
    }

    public String getmShowAdImage() {
        return mShowAdImage;
    }

    public String getmShowOffersHelp() {
        return mShowOffersHelp;
    }

    public String getmShowProceedToOffer() {
        return mShowProceedToOffer;
    }

    public String getmThirdParty() {
        return mThirdParty;
    }

    public String getmThirdPartyVideoId() {
        return mThirdPartyVideoId;
    }

    public String getmType() {
        return mType;
    }

    public String getmUploadedAt() {
        return mUploadedAt;
    }

    public String getmVideoDuration() {
        return mVideoDuration;
    }

    public String getmVideoExpireTime() {
        return mVideoExpireTime;
    }

    public Integer getmViewType() {
        // Reports 2 whenever the field is null, so callers never unbox a null here. The field
        // itself keeps the null, and toString shows it as null.
        return mViewType == null ? 2 : mViewType;
    }

    public String getmWatchedDuration() {
        return mWatchedDuration;
    }

    public boolean isNowPlaying() {
        return isNowPlaying;
    }

    public void setAddToWatchList(String addToWatchList) {
        this.addToWatchList = addToWatchList;
    }

    public void setAkamaiVideoId(String akamaiVideoId) {
        this.akamaiVideoId = akamaiVideoId;
    }

    public void setAspectMediumWithoutText(String aspectMediumWithoutText) {
        this.aspectMediumWithoutText = aspectMediumWithoutText;
    }

    public void setEncryptedVideoFiles(String encryptedVideoFiles) {
        this.encryptedVideoFiles = encryptedVideoFiles;
    }

    public void setIsEmailPresent(String isEmailPresent) {
        this.isEmailPresent = isEmailPresent;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public void setNowPlaying(boolean nowPlaying) {
        isNowPlaying = nowPlaying;
    }

    public void setSameSeries(Boolean sameSeries) {
        this.sameSeries = sameSeries;
    }

    public void setTelemetryData(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    public void setVideoPrivacyPolicy(String videoPrivacyPolicy) {
        this.videoPrivacyPolicy = videoPrivacyPolicy;
    }

    public void setWatchPercentage(double watchPercentage) {
        this.watchPercentage = watchPercentage;
    }

    public void setmAdImageUrl(String mAdImageUrl) {
        this.mAdImageUrl = mAdImageUrl;
    }

    public void setmBannerImageUrl(String mBannerImageUrl) {
        this.mBannerImageUrl = mBannerImageUrl;
    }

    public void setmBannerSmallImageUrl(String mBannerSmallImageUrl) {
        this.mBannerSmallImageUrl = mBannerSmallImageUrl;
    }

    public void setmBrightcoveVideoId(String mBrightcoveVideoId) {
        this.mBrightcoveVideoId = mBrightcoveVideoId;
    }

    public void setmCastInformation(String mCastInformation) {
        this.mCastInformation = mCastInformation;
    }

    public void setmCategoryId(String mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public void setmCommentCount(String mCommentCount) {
        this.mCommentCount = mCommentCount;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setmEpisodeNumber(String mEpisodeNumber) {
        this.mEpisodeNumber = mEpisodeNumber;
    }

    public void setmGenre(String mGenre) {
        this.mGenre = mGenre;
    }

    public void setmHighlightImageUrl(String mHighlightImageUrl) {
        this.mHighlightImageUrl = mHighlightImageUrl;
    }

    public void setmHowToAvalUrl(String mHowToAvalUrl) {
        this.mHowToAvalUrl = mHowToAvalUrl;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setmLikeCount(String mLikeCount) {
        this.mLikeCount = mLikeCount;
    }

    public void setmMappingUrl(String mMappingUrl) {
        this.mMappingUrl = mMappingUrl;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmPurchased(String mPurchased) {
        this.mPurchased = mPurchased;
    }

    public void setmRentalText(String mRentalText) {
        this.mRentalText = mRentalText;
    }

    public void setmSeasonId(String mSeasonId) {
        this.mSeasonId = mSeasonId;
    }

    public void setmSeasonName(String mSeasonName) {
        this.mSeasonName = mSeasonName;
    }

    public void setmSerieId(String mSerieId) {
        this.mSerieId = mSerieId;
    }

    public void setmShortenToken(String mShortenToken) {
        this.mShortenToken = mShortenToken;
    }

    public void setmShowAdImage(String mShowAdImage) {
        this.mShowAdImage = mShowAdImage;
    }

    public void setmShowOffersHelp(String mShowOffersHelp) {
        this.mShowOffersHelp = mShowOffersHelp;
    }

    public void setmShowProceedToOffer(String mShowProceedToOffer) {
        this.mShowProceedToOffer = mShowProceedToOffer;
    }

    public void setmThirdParty(String mThirdParty) {
        this.mThirdParty = mThirdParty;
    }

    public void setmThirdPartyVideoId(String mThirdPartyVideoId) {
        this.mThirdPartyVideoId = mThirdPartyVideoId;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public void setmUploadedAt(String mUploadedAt) {
        this.mUploadedAt = mUploadedAt;
    }

    public void setmVideoDuration(String mVideoDuration) {
        this.mVideoDuration = mVideoDuration;
    }

    public void setmVideoExpireTime(String mVideoExpireTime) {
        this.mVideoExpireTime = mVideoExpireTime;
    }

    public void setmViewType(Integer mViewType) {
        this.mViewType = mViewType;
    }

    public void setmWatchedDuration(String mWatchedDuration) {
        this.mWatchedDuration = mWatchedDuration;
    }

    /**
     * Sets seven fields and leaves the rest at their initializers. String fields such as
     * mEpisodeNumber are therefore "", while shareUrl, downloadUrls and the other uninitialized
     * fields stay null.
     */
    public EpisodeBean(String mId, String mName, String isLiked, String mLikeCount, String mCommentCount,
                       String addToWatchList, TelemetryData telemetryData) {
        this.mId = mId;
        this.mName = mName;
        this.isLiked = isLiked;
        this.mLikeCount = mLikeCount;
        this.mCommentCount = mCommentCount;
        this.addToWatchList = addToWatchList;
        this.telemetryData = telemetryData;
    }

    /**
     * Gson uses a no-arg constructor when one exists, which lets the field initializers run before
     * JSON values are applied.
     */
    public EpisodeBean() {
    }

    /**
     * Sets only the view type. Passing null leaves mViewType null, which getmViewType still
     * reports as 2.
     */
    public EpisodeBean(Integer mViewType) {
        this.mViewType = mViewType;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order. Null fields print as "null", mViewType is shown
        // raw rather than through its getter, and telemetryData is rendered by its own toString.
        return "EpisodeBean{" +
                "mId='" + mId + '\'' +
                ", mEpisodeNumber='" + mEpisodeNumber + '\'' +
                ", mName='" + mName + '\'' +
                ", mGenre='" + mGenre + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mHighlightImageUrl='" + mHighlightImageUrl + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", sameSeries=" + sameSeries +
                ", mBannerSmallImageUrl='" + mBannerSmallImageUrl + '\'' +
                ", mBannerImageUrl='" + mBannerImageUrl + '\'' +
                ", mBrightcoveVideoId='" + mBrightcoveVideoId + '\'' +
                ", mThirdPartyVideoId='" + mThirdPartyVideoId + '\'' +
                ", mVideoDuration='" + mVideoDuration + '\'' +
                ", mWatchedDuration='" + mWatchedDuration + '\'' +
                ", isLiked='" + isLiked + '\'' +
                ", mLikeCount='" + mLikeCount + '\'' +
                ", mSeasonName='" + mSeasonName + '\'' +
                ", mShowAdImage='" + mShowAdImage + '\'' +
                ", mAdImageUrl='" + mAdImageUrl + '\'' +
                ", mCommentCount='" + mCommentCount + '\'' +
                ", mMappingUrl='" + mMappingUrl + '\'' +
                ", mUploadedAt='" + mUploadedAt + '\'' +
                ", mShortenToken='" + mShortenToken + '\'' +
                ", mThirdParty='" + mThirdParty + '\'' +
                ", mRentalText='" + mRentalText + '\'' +
                ", mCastInformation='" + mCastInformation + '\'' +
                ", mShowOffersHelp='" + mShowOffersHelp + '\'' +
                ", mShowProceedToOffer='" + mShowProceedToOffer + '\'' +
                ", mPurchased='" + mPurchased + '\'' +
                ", mType='" + mType + '\'' +
                ", mHowToAvalUrl='" + mHowToAvalUrl + '\'' +
                ", isEmailPresent='" + isEmailPresent + '\'' +
                ", mVideoExpireTime='" + mVideoExpireTime + '\'' +
                ", mSeasonId='" + mSeasonId + '\'' +
                ", mSerieId='" + mSerieId + '\'' +
                ", mCategoryId='" + mCategoryId + '\'' +
                ", mViewType=" + mViewType +
                ", shareUrl='" + shareUrl + '\'' +
                ", addToWatchList='" + addToWatchList + '\'' +
                ", watchPercentage=" + watchPercentage +
                ", downloadUrls='" + downloadUrls + '\'' +
                ", encryptedVideoFiles='" + encryptedVideoFiles + '\'' +
                ", akamaiVideoId='" + akamaiVideoId + '\'' +
                ", videoAccountId='" + videoAccountId + '\'' +
                ", videoPrivacyPolicy='" + videoPrivacyPolicy + '\'' +
                ", aspectMediumWithoutText='" + aspectMediumWithoutText + '\'' +
                ", aspectMeidumUrl='" + aspectMeidumUrl + '\'' +
                ", isNowPlaying=" + isNowPlaying +
                ", telemetryData=" + telemetryData +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field written below is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the wire format. The Parcel constructor reads the same
        // fields in the same sequence, so any field added, removed or reordered must change in
        // both places, or every later read lands on the wrong value.
        dest.writeString(this.mId);
        dest.writeString(this.mEpisodeNumber);
        dest.writeString(this.mName);
        dest.writeString(this.mGenre);
        dest.writeString(this.mDescription);
        dest.writeString(this.mHighlightImageUrl);
        dest.writeString(this.categoryName);
        // The boxed Boolean goes through writeValue so that a null survives the round trip;
        // writeString likewise keeps null strings.
        dest.writeValue(this.sameSeries);
        dest.writeString(this.mBannerSmallImageUrl);
        dest.writeString(this.mBannerImageUrl);
        dest.writeString(this.mBrightcoveVideoId);
        dest.writeString(this.mThirdPartyVideoId);
        dest.writeString(this.mVideoDuration);
        dest.writeString(this.mWatchedDuration);
        dest.writeString(this.isLiked);
        dest.writeString(this.mLikeCount);
        dest.writeString(this.mSeasonName);
        dest.writeString(this.mShowAdImage);
        dest.writeString(this.mAdImageUrl);
        dest.writeString(this.mCommentCount);
        dest.writeString(this.mMappingUrl);
        dest.writeString(this.mUploadedAt);
        dest.writeString(this.mShortenToken);
        dest.writeString(this.mThirdParty);
        dest.writeString(this.mRentalText);
        dest.writeString(this.mCastInformation);
        dest.writeString(this.mShowOffersHelp);
        dest.writeString(this.mShowProceedToOffer);
        dest.writeString(this.mPurchased);
        dest.writeString(this.mType);
        dest.writeString(this.mHowToAvalUrl);
        dest.writeString(this.isEmailPresent);
        dest.writeString(this.mVideoExpireTime);
        dest.writeString(this.mSeasonId);
        dest.writeString(this.mSerieId);
        dest.writeString(this.mCategoryId);
        // The boxed Integer also goes through writeValue, so a null view type comes back as null.
        dest.writeValue(this.mViewType);
        dest.writeString(this.shareUrl);
        dest.writeString(this.addToWatchList);
        dest.writeDouble(this.watchPercentage);
        dest.writeString(this.downloadUrls);
        dest.writeString(this.encryptedVideoFiles);
        dest.writeString(this.akamaiVideoId);
        dest.writeString(this.videoAccountId);
        dest.writeString(this.videoPrivacyPolicy);
        dest.writeString(this.aspectMediumWithoutText);
        dest.writeString(this.aspectMeidumUrl);
        // The boolean is packed into one byte, 1 for true and 0 for false, and is decoded with !=
        // 0.
        dest.writeByte(this.isNowPlaying ? (byte) 1 : (byte) 0);
        // TelemetryData writes itself as a nested Parcelable with the same flags. A null is
        // allowed and reads back as null.
        dest.writeParcelable(this.telemetryData, flags);
    }

    /**
     * Rebuilds the bean in exactly the order of writeToParcel. Values read here replace the
     * initializers, so a field written as null comes back null rather than "".
     */
    protected EpisodeBean(Parcel in) {
        this.mId = in.readString();
        this.mEpisodeNumber = in.readString();
        this.mName = in.readString();
        this.mGenre = in.readString();
        this.mDescription = in.readString();
        this.mHighlightImageUrl = in.readString();
        this.categoryName = in.readString();
        // The class loader lets readValue resolve the boxed type. The cast relies on this slot
        // holding a Boolean or null, as writeToParcel wrote it.
        this.sameSeries = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mBannerSmallImageUrl = in.readString();
        this.mBannerImageUrl = in.readString();
        this.mBrightcoveVideoId = in.readString();
        this.mThirdPartyVideoId = in.readString();
        this.mVideoDuration = in.readString();
        this.mWatchedDuration = in.readString();
        this.isLiked = in.readString();
        this.mLikeCount = in.readString();
        this.mSeasonName = in.readString();
        this.mShowAdImage = in.readString();
        this.mAdImageUrl = in.readString();
        this.mCommentCount = in.readString();
        this.mMappingUrl = in.readString();
        this.mUploadedAt = in.readString();
        this.mShortenToken = in.readString();
        this.mThirdParty = in.readString();
        this.mRentalText = in.readString();
        this.mCastInformation = in.readString();
        this.mShowOffersHelp = in.readString();
        this.mShowProceedToOffer = in.readString();
        this.mPurchased = in.readString();
        this.mType = in.readString();
        this.mHowToAvalUrl = in.readString();
        this.isEmailPresent = in.readString();
        this.mVideoExpireTime = in.readString();
        this.mSeasonId = in.readString();
        this.mSerieId = in.readString();
        this.mCategoryId = in.readString();
        // Read with readValue because it was written with writeValue; a mismatched pair would
        // shift every later field.
        this.mViewType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.shareUrl = in.readString();
        this.addToWatchList = in.readString();
        // Must stay readDouble to match writeDouble. A read of the wrong size would misalign every
        // field after it.
        this.watchPercentage = in.readDouble();
        this.downloadUrls = in.readString();
        this.encryptedVideoFiles = in.readString();
        this.akamaiVideoId = in.readString();
        this.videoAccountId = in.readString();
        this.videoPrivacyPolicy = in.readString();
        this.aspectMediumWithoutText = in.readString();
        this.aspectMeidumUrl = in.readString();
        this.isNowPlaying = in.readByte() != 0;
        // Reads the nested TelemetryData using its own class loader; the result is null when null
        // was written.
        this.telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
    }

    /**
     * Android uses this factory to rebuild beans from a Parcel and to allocate arrays when a list
     * of beans is unparceled.
     */
    public static final Creator<EpisodeBean> CREATOR = new Creator<EpisodeBean>() {
        @Override
        public EpisodeBean createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which alone defines the read order.
            return new EpisodeBean(source);
        }

        @Override
        public EpisodeBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new EpisodeBean[size];
        }
    };
}
