/*
 * Defines an Android Parcelable holder for a flat set of server-supplied settings, so it can be
 * passed between components through a Parcel. writeToParcel writes each constructor value in
 * declaration order, and the nested Creator reads them back positionally in that same order to
 * rebuild the object. The nullable set and the nullable UpdateAppMessage are guarded by a leading
 * presence int, while storyboard goes through writeParcelable. The writer and reader must stay in
 * lockstep: any field added, removed or reordered has to change both at the same position.
 */
package com.mellenex.tvfplay.model.signin

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.videoplayer.model.VideoScrubbingMetaInfo

/**
 * The Int defaults apply only when callers omit those arguments; Creator always passes every value
 * positionally, so parcelled objects never use the defaults.
 */
data class ApiSettings(
    val utc_timestamp: String?,
    val facebook_url: String?,
    val video_qualities: String?,
    val show_ratings: String?,
    val rss_url: String?,
    val facebook_id: String?,
    val twitter_url: String?,
    val copyright_text: String?,
    val show_air_date: String?,
    val shorten_url_domain_name: String?,
    val domain_name: String?,
    val telemetry_domain: String?,
    val slogan: String?,
    val instagram_url: String?,
    val update_app: String?,
    val google_secret_key: String?,
    val force_update_send_time: String?,
    val player_heartbeat: String?,
    val google_cast_app_id: String?,
    val autoplay_home_banner: String?,
    var video_max_bandwidth: Int = 0,
    val autoplay_toggle: String?,
    val autoplay_playlist: String?,
    val autoplay_watchnext: String?,
    var watchnext_seconds: Int = 10,
    val nexus_keep_alive: String?,
    val nexus_endpoint: String?,
    val nexus_alarm_minutes: String?,
    val nct_account_id: String?,
    val ak_account_id: String?,
    val ak_privacy_policy: String?,
    val nct_privacy_policy: String?,
    val google_cast_caf_receiver_app_id: String?,
    val download_idle_days: Int = 14,
    var autoplay_banner_seconds: Int = 0,
    val ab_base_url: String?,
    val game_icon: String?,
    val video_heartbeat: String?,
    val ad_partners: Set<String>?,
    val img_host: String?,
    val storyboard: VideoScrubbingMetaInfo?,
    val google_android_recaptcha_client_key: String?,
    val update_app_message: UpdateAppMessage?,
    val bitrate_cap: String?,
    val video_retries: String?,
    val access_lock: AccessLock
) : Parcelable {

    // Every value is written in constructor order, because createFromParcel consumes them in
    // exactly that order and any mismatch shifts every later read.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(utc_timestamp)
        parcel.writeString(facebook_url)
        parcel.writeString(video_qualities)
        parcel.writeString(show_ratings)
        parcel.writeString(rss_url)
        parcel.writeString(facebook_id)
        parcel.writeString(twitter_url)
        parcel.writeString(copyright_text)
        parcel.writeString(show_air_date)
        parcel.writeString(shorten_url_domain_name)
        parcel.writeString(domain_name)
        parcel.writeString(telemetry_domain)
        parcel.writeString(slogan)
        parcel.writeString(instagram_url)
        parcel.writeString(update_app)
        parcel.writeString(google_secret_key)
        parcel.writeString(force_update_send_time)
        parcel.writeString(player_heartbeat)
        parcel.writeString(google_cast_app_id)
        parcel.writeString(autoplay_home_banner)
        // Int fields use writeInt, so the matching slots in createFromParcel must be readInt;
        // swapping one for readString would misread the rest of the parcel.
        parcel.writeInt(video_max_bandwidth)
        parcel.writeString(autoplay_toggle)
        parcel.writeString(autoplay_playlist)
        parcel.writeString(autoplay_watchnext)
        parcel.writeInt(watchnext_seconds)
        parcel.writeString(nexus_keep_alive)
        parcel.writeString(nexus_endpoint)
        parcel.writeString(nexus_alarm_minutes)
        parcel.writeString(nct_account_id)
        parcel.writeString(ak_account_id)
        parcel.writeString(ak_privacy_policy)
        parcel.writeString(nct_privacy_policy)
        parcel.writeString(google_cast_caf_receiver_app_id)
        parcel.writeInt(download_idle_days)
        parcel.writeInt(autoplay_banner_seconds)
        parcel.writeString(ab_base_url)
        parcel.writeString(game_icon)
        parcel.writeString(video_heartbeat)
        // Presence flag, then size and elements
        if (ad_partners != null) {
            // For example, a set holding "a" and "b" is written as 1, 2, "a", "b", while null is
            // written as a single 0, so an empty set stays distinct from null.
            parcel.writeInt(1)
            parcel.writeInt(ad_partners.size)
            ad_partners.forEach {
                parcel.writeString(it)
            }
        } else parcel.writeInt(0)
        parcel.writeString(img_host)
        // writeParcelable records the class along with the data and accepts null, so no extra flag
        // is needed; the reader passes a class loader to resolve that class.
        parcel.writeParcelable(storyboard, flags)
        parcel.writeString(google_android_recaptcha_client_key)
        // The nested object is written inline through its own writeToParcel, which carries no null
        // marker, so the reader checks this flag before calling UpdateAppMessage.CREATOR.
        if (update_app_message!=null) {
            parcel.writeInt(1)
            update_app_message.writeToParcel(parcel,0)
        }else parcel.writeInt(0)
        parcel.writeString(bitrate_cap)
        parcel.writeString(video_retries)
        // access_lock is non-null, so no presence flag is written; the reader calls
        // AccessLock.CREATOR unconditionally. It is the last value, so nothing in this class reads
        // after it.
        access_lock.writeToParcel(parcel,0)
    }

    // Zero means the parcelled content is not flagged as holding file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Arguments are read in the same sequence writeToParcel wrote them, and each read's type must
    // match the write at that position.
    class Creator : Parcelable.Creator<ApiSettings> {
        override fun createFromParcel(parcel: Parcel): ApiSettings {
            return ApiSettings(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt().let { size ->
                    val set = LinkedHashSet<String>(size)
                    // Reads exactly the size written earlier. A size of 0 yields an empty set
                    // rather than null, matching the writer's 1, 0 sequence.
                    for (i in 0 until size) {
                        // The writer only writes elements of a Set<String>, so each element read
                        // here is non-null; the non-null assertion throws if the parcel is out of
                        // sync.
                        set.add(parcel.readString()!!)
                    }
                    set
                } else null,
                parcel.readString(),
                parcel.readParcelable(ApiSettings::class.java.classLoader),
                parcel.readString(),
                if (parcel.readInt() != 0) UpdateAppMessage.CREATOR.createFromParcel(parcel) as UpdateAppMessage else null,
                parcel.readString(),
                parcel.readString(),
                AccessLock.CREATOR.createFromParcel(parcel) as AccessLock
            )
        }

        /**
         * Gives a typed array of nulls, which the Parcelable.Creator contract requires for array
         * unparcelling.
         */
        override fun newArray(size: Int): Array<ApiSettings?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiSettings> = Creator()
    }
}
