/*
 * Holds app-wide settings parsed by Gson. They cover social links, domain names, update flags,
 * account ids and privacy policies, heartbeat values, autoplay options, video quality and
 * bandwidth limits, the image host, the telemetry domain, cast ids and storyboard metadata. Most
 * values stay strings exactly as received, so callers parse them; only a few are ints. Field
 * declarations are scattered between accessors, which does not matter to Gson. Several getters
 * differ in name from the fields they read.
 */
package customobjects.responces;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellenex.videoplayer.model.VideoScrubbingMetaInfo;

import java.util.List;

public class GetSettings {

    @Expose
    @SerializedName("ad_partners")
    private List<String> adPartners = null;

    @SerializedName("copyright_text")
    private String copyright_text;

    @SerializedName("facebook_id")
    private String facebook_id;

    @SerializedName("facebook_url")
    private String facebook_url;

    @SerializedName("instagram_url")
    private String instagram_url;

    @SerializedName("rss_url")
    private String rss_url;

    @SerializedName("domain_name")
    private String domain_name;

    @SerializedName("shorten_url_domain_name")
    private String shorten_url_domain_name;

    @SerializedName("twitter_url")
    private String twitter_url;

    @SerializedName("show_ratings")
    private String show_ratings;

    @SerializedName("force_update_send_time")
    private String force_update_send_time;

    @SerializedName("show_air_date")
    private String show_air_date;

    @SerializedName("update_app")
    private String update_app;

    @SerializedName("google_secret_key")
    private String google_secret_key;

    @SerializedName("utc_timestamp")
    private String utc_timestamp;

    @SerializedName("ab_base_url")
    private String abBaseUrl;

    @SerializedName("nct_account_id")
    private String nctAccountId;

    @SerializedName("ak_account_id")
    private String akAccountId;

    @SerializedName("nct_privacy_policy")
    private String nctPrivacyPolicy;

    @SerializedName("ak_privacy_policy")
    private String akPrivacyPolicy;

    /**
     * The heartbeat values are strings. Converting them to an interval is up to the caller.
     */
    @SerializedName("video_heartbeat")
    private String videoHearBeat;

    @SerializedName("player_heartbeat")
    private String playerHeartbeat;

    @SerializedName("autoplay_watchnext")
    private String autoplayWatchnext;

    /**
     * Primitive int read from a JSON number or numeric string; it is 0 when absent.
     */
    @SerializedName("watchnext_seconds")
    private int watchnextSeconds;

    @SerializedName("autoplay_playlist")
    private String autoplayPlaylist;

    /**
     * The int limit defaults to 0 when the key is missing. Non-numeric text here makes Gson
     * parsing fail.
     */
    @SerializedName("video_max_bandwidth")
    private int maxBandWidth;

    @Expose
    @SerializedName("img_host")
    private String imgHost = null;

    @SerializedName("video_qualities")
    private String video_qualities;

    @SerializedName("telemetry_domain")
    private String telemetry_domain;

    /**
     * Primitive int of seconds read from autoplay_banner_seconds; it is 0 when absent.
     */
    @SerializedName("autoplay_banner_seconds")
    private int autoPlaySeconds;

    /**
     * Exposed through getAutoPlayToggleVisibility rather than a getter named after the field.
     */
    @SerializedName("autoplay_toggle")
    private String autoPlayToggle;

    @SerializedName("autoplay_home_banner")
    private String autoPlayHomeBanner;

    /**
     * Primitive int of days; it is 0 when the key is absent.
     */
    @SerializedName("download_idle_days")
    private int downloadIdleDays;

    @SerializedName("nexus_endpoint")
    private String nexusEndpoint;

    /**
     * Kept as a string even though it holds minutes, so callers must parse it.
     */
    @SerializedName("nexus_alarm_minutes")
    private String nexusAlarmMinutes;

    @SerializedName("nexus_keep_alive")
    private String nexusKeepAlive;

    @SerializedName("google_cast_app_id")
    private String googleCastAppId;

    public String getNexusEndpoint() {
        return nexusEndpoint;
    }

    public void setNexusEndpoint(String nexusEndpoint) {
        this.nexusEndpoint = nexusEndpoint;
    }

    public String getNexusAlarmMinutes() {
        return nexusAlarmMinutes;
    }

    public String getNexusKeepAlive() {
        return nexusKeepAlive;
    }

    public void setNexusKeepAlive(String nexusKeepAlive) {
        this.nexusKeepAlive = nexusKeepAlive;
    }

    public String getGoogleCastAppId() {
        return googleCastAppId;
    }

    public void setGoogleCastAppId(String googleCastAppId) {
        this.googleCastAppId = googleCastAppId;
    }

    /**
     * Returns the value of the JSON key google_cast_caf_receiver_app_id, despite the field's name.
     */
    public String getGoogleCafCastSenderAppId() {
        return googleCafCastSenderAppId;
    }

    public void setGoogleCafCastSenderAppId(String googleCafCastSenderAppId) {
        this.googleCafCastSenderAppId = googleCafCastSenderAppId;
    }

    /**
     * Declared after its accessors; Gson maps it by the annotated key regardless of where it is
     * declared.
     */
    @SerializedName("google_cast_caf_receiver_app_id")
    private String googleCafCastSenderAppId;

    public int getAutoPlaySeconds() {
        return autoPlaySeconds;
    }

    /**
     * Returns the autoplay_toggle value unchanged.
     */
    public String getAutoPlayToggleVisibility() {
        return autoPlayToggle;
    }

    public void setAutoPlayToggle(String autoPlayToggle) {
        this.autoPlayToggle = autoPlayToggle;
    }

    public String getAutoPlayHomeBanner() {
        return autoPlayHomeBanner;
    }

    @Expose
    @SerializedName("storyboard")
    private VideoScrubbingMetaInfo storyboard = null;

    public String getTelemetryDomain() {
        return telemetry_domain;
    }

    public String getVideoQualities() {
        return video_qualities;
    }

    public String getImgHost() {
        return imgHost;
    }

    public void setImgHost(String imgHost) {
        this.imgHost = imgHost;
    }

    public int getMaxBandWidth() {
        return maxBandWidth;
    }

    public void setMaxBandWidth(int maxBandWidth) {
        this.maxBandWidth = maxBandWidth;
    }

    public String getAutoplayWatchnext() {
        return autoplayWatchnext;
    }

    /**
     * Returns autoplay_playlist under a different getter name.
     */
    public String getAutoplayPlaylistStatus() {
        return autoplayPlaylist;
    }

    public void setAutoplayPlaylist(String autoplayPlaylist) {
        this.autoplayPlaylist = autoplayPlaylist;
    }

    public int getWatchnextSeconds() {
        return watchnextSeconds;
    }

    public String getAkPrivacyPolicy() {
        return akPrivacyPolicy;
    }

    public String getNctPrivacyPolicy() {
        return nctPrivacyPolicy;
    }

    public String getPlayerHeartbeat() {
        return playerHeartbeat;
    }

    public void setPlayerHeartbeat(String playerHeartbeat) {
        this.playerHeartbeat = playerHeartbeat;
    }

    public String getVideoHearBeat() {
        return videoHearBeat;
    }

    public String getAkAccountId() {
        return akAccountId;
    }

    public String getNctAccountId() {
        return nctAccountId;
    }

    public String getAbBaseUrl() {
        return abBaseUrl;
    }

    public String getUtcTimestamp() {
        return utc_timestamp;
    }

    public String getGoogleSecretKey() {
        return google_secret_key;
    }

    public String getUpdateApp() {
        return update_app;
    }


    /**
     * Reads the slogan field declared further down.
     */
    public String getSlogan() {
        return slogan;
    }

    public String getShowRatings() {
        return show_ratings;
    }

    public String getShowAirDate() {
        return show_air_date;
    }

    public String getDomainName() {
        return domain_name;
    }

    public String getShortenUrlDomainName() {
        return shorten_url_domain_name;
    }

    public int getDownloadIdleDays() {
        return downloadIdleDays;
    }

    public void setDownloadIdleDays(int downloadIdleDays) {
        this.downloadIdleDays = downloadIdleDays;
    }

    @SerializedName("slogan")
    private String slogan;

    public String getTwitterUrl() {
        return twitter_url;
    }

    public String getInstagramUrl() {
        return instagram_url;
    }

    public String getRssUrl() {
        return rss_url;
    }


    public String getFacebookId() {
        return facebook_id;
    }

    public String getFacebookUrl() {
        return facebook_url;
    }

    public String getCopyrightText() {
        return copyright_text;
    }

    public List<String> getAdPartners() {
        return adPartners;
    }

    public void setAdPartners(List<String> adPartners) {
        this.adPartners = adPartners;
    }

    public String getForceUpdateSendTime() {
        return force_update_send_time;
    }

    /**
     * The bitrate cap is a string, unlike the int video_max_bandwidth.
     */
    public String getBitrateCap() {
        return bitrateCap;
    }

    @SerializedName("bitrate_cap")
    private String bitrateCap;

    public UpdateAppMessageBean getUpdateAppMessage() {
        return updateAppMessage;
    }

    /**
     * Gson parses this into the same UpdateAppMessageBean type that the onboarding response uses.
     */
    @SerializedName("update_app_message")
    private UpdateAppMessageBean updateAppMessage;

    public String getGameIcon() {
        return gameIcon;
    }

    @SerializedName("game_icon")
    private String gameIcon;

    public void setStoryboard(VideoScrubbingMetaInfo storyboard) {
        this.storyboard = storyboard;
    }

    public VideoScrubbingMetaInfo getStoryboard() {
        return storyboard;
    }
}
