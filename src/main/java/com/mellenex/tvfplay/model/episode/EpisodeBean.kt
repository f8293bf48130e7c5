/*
 * EpisodeBean carries one episode's data, including its channel, series and playback fields, and
 * moves it between Android components as a Parcelable. Most values are nullable strings, a few are
 * ints and booleans, and three are optional nested objects. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, because a Parcel is
 * read back positionally. Each nested object is preceded by a 1 or 0 marker that tells the reader
 * whether it is present. After the object is built, the setters and the var properties allow
 * in-place updates, for example to like, watchlist and channel-follow state.
 */
package com.mellenex.tvfplay.model.episode

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.TelemetryData

/**
 * Numeric-looking values such as likes, comments and video_duration are kept as strings, while
 * rank, is_liked, added_to_watchlist and watchnext_seconds are ints. Only the var properties can
 * change after construction.
 */
data class EpisodeBean(
    var description: String?,
    val third_party_id: String?,
    val likes: String?,
    val channel_logo_url: String?,
    val aspect_medium_url: String?,
    val series_name: String?,
    val shorten_token: String?,
    val uploaded_at: String?,
    val encrypted_video_files: String?,
    val channel_name: String?,
    val channel_custom_text: String?,
    val watched_duration: String?,
    var series_id: String?,
    var category_id: String?,
    val category_name: String?,
    var id: String?,
    val asset_id: String?,
    var mapping_url: String?,
    val comments: String?,
    val video_duration: String?,
    val login_required: String?,
    val is_extras: String?,
    val aspect_small_url: String?,
    val is_standalone: String?,
    var name: String?,
    var season_id: String?,
    var channel_followers_count: String?,
    val feat_channel_text: String?,
    var channel_notification_status: Boolean,
    var channel_is_following: Boolean,
    val rank: Int,
    var is_liked: Int,
    var added_to_watchlist: Int,
    val watchnext_seconds: Int,
    val pilot: PilotBean?,
    val next_episode: NextEpisodeBean?,
    val telemetry_data: TelemetryData?,
    val aspect_medium_without_text: String?
) : Parcelable {
    /**
     * Assigns the value as given, with no range check, so any int a caller passes becomes the
     * stored watchlist state.
     */
    fun setAddedToWatchList(watchlist: Int) {
        this.added_to_watchlist = watchlist
    }

    fun setIsLiked(is_liked: Int) {
        this.is_liked = is_liked
    }

    /**
     * Stores the count as a string, and null is accepted.
     */
    fun setChannelFollowersCount(watchlist: String?) {
        this.channel_followers_count = watchlist
    }

    fun setChannelNotificationStatus(status: Boolean) {
        this.channel_notification_status = status
    }

    /**
     * Gives every string an empty value except asset_id, which is null. Booleans become false, the
     * four ints become 0, and the three nested objects become null.
     */
    constructor() : this(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        null,
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        false,
        false,
        0,
        0,
        0,
        0,
        null,
        null,
        null,
        ""
    )

    /**
     * Falls back to aspect_medium_url only when the text-free image is null. For example, null
     * yields aspect_medium_url, but an empty string is returned unchanged.
     */
    fun getAspectMediumWithoutText(): String? {
        return if (aspect_medium_without_text == null) aspect_medium_url else aspect_medium_without_text
    }

    /**
     * Field order here is the wire format. Inserting, removing or reordering a write without
     * making the same change in createFromParcel shifts every later read onto the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(third_party_id)
        parcel.writeString(likes)
        parcel.writeString(channel_logo_url)
        parcel.writeString(aspect_medium_url)
        parcel.writeString(series_name)
        parcel.writeString(shorten_token)
        parcel.writeString(uploaded_at)
        parcel.writeString(encrypted_video_files)
        parcel.writeString(channel_name)
        parcel.writeString(channel_custom_text)
        parcel.writeString(watched_duration)
        parcel.writeString(series_id)
        parcel.writeString(category_id)
        parcel.writeString(category_name)
        parcel.writeString(id)
        parcel.writeString(asset_id)
        parcel.writeString(mapping_url)
        parcel.writeString(comments)
        parcel.writeString(video_duration)
        parcel.writeString(login_required)
        parcel.writeString(is_extras)
        parcel.writeString(aspect_small_url)
        parcel.writeString(is_standalone)
        parcel.writeString(name)
        parcel.writeString(season_id)
        parcel.writeString(channel_followers_count)
        parcel.writeString(feat_channel_text)
        // Booleans are written as ints, 1 for true and 0 for false, and the reader treats any
        // non-zero value as true.
        parcel.writeInt(if (channel_notification_status) 1 else 0)
        parcel.writeInt(if (channel_is_following) 1 else 0)
        parcel.writeInt(rank)
        parcel.writeInt(is_liked)
        parcel.writeInt(added_to_watchlist)
        parcel.writeInt(watchnext_seconds)
        // Writing a 1 or 0 marker first lets the reader decide whether to build a PilotBean or
        // leave the field null. Without the marker, a null pilot could not be told apart from the
        // next field's data.
        if (pilot != null) {
            parcel.writeInt(1)
            pilot.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // The same presence-marker scheme applies to next_episode, and each nested writer is
        // passed 0 for flags.
        if (next_episode != null) {
            parcel.writeInt(1)
            next_episode.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (telemetry_data != null) {
            parcel.writeInt(1)
            telemetry_data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // This field is written after the nested objects, so the reader must also read it last.
        parcel.writeString(aspect_medium_without_text)
    }

    /**
     * The Android framework looks up a static CREATOR to rebuild the object, which is why the
     * companion carries that name.
     */
    companion object CREATOR : Parcelable.Creator<EpisodeBean> {
        override fun createFromParcel(parcel: Parcel): EpisodeBean {
            // The reads mirror writeToParcel one for one. Each nested object is read only when its
            // marker is non-zero, so its own fields are consumed only in that case.
            return EpisodeBean(
                description = parcel.readString(),
                third_party_id = parcel.readString(),
                likes = parcel.readString(),
                channel_logo_url = parcel.readString(),
                aspect_medium_url = parcel.readString(),
                series_name = parcel.readString(),
                shorten_token = parcel.readString(),
                uploaded_at = parcel.readString(),
                encrypted_video_files = parcel.readString(),
                channel_name = parcel.readString(),
                channel_custom_text = parcel.readString(),
                watched_duration = parcel.readString(),
                series_id = parcel.readString(),
                category_id = parcel.readString(),
                category_name = parcel.readString(),
                id = parcel.readString(),
                asset_id = parcel.readString(),
                mapping_url = parcel.readString(),
                comments = parcel.readString(),
                video_duration = parcel.readString(),
                login_required = parcel.readString(),
                is_extras = parcel.readString(),
                aspect_small_url = parcel.readString(),
                is_standalone = parcel.readString(),
                name = parcel.readString(),
                season_id = parcel.readString(),
                channel_followers_count = parcel.readString(),
                feat_channel_text = parcel.readString(),
                channel_notification_status = parcel.readInt() != 0,
                channel_is_following = parcel.readInt() != 0,
                rank = parcel.readInt(),
                is_liked = parcel.readInt(),
                added_to_watchlist = parcel.readInt(),
                watchnext_seconds = parcel.readInt(),
                pilot = if (parcel.readInt() != 0) PilotBean.CREATOR.createFromParcel(parcel) else null,
                next_episode = if (parcel.readInt() != 0) NextEpisodeBean.CREATOR.createFromParcel(parcel) else null,
                telemetry_data = if (parcel.readInt() != 0) TelemetryData.CREATOR.createFromParcel(parcel) else null,
                aspect_medium_without_text = parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size in which every element is null.
         */
        override fun newArray(size: Int): Array<EpisodeBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0, meaning the flattened contents contain no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
