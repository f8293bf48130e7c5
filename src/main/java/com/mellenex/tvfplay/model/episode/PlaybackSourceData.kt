/*
 * Holds playback details, including a manifest URL, cookie and subtitle maps, streaming settings
 * and ids, and writes them to and reads them from a Parcel. writeToParcel and createFromParcel go
 * through the fields in one fixed order. They use flag-prefixed blocks for the nullable
 * TelemetryData and for both maps, so the two methods must change together.
 */
package com.mellenex.tvfplay.model.episode

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.TelemetryData

/**
 * Parcel layout is a flag and, if set, TelemetryData, then signed_cookie, manifest_url, subtitle
 * and five strings. Each map is a flag, a size, then that many key/value string pairs.
 */
data class PlaybackSourceData(
    val telemetry_data: TelemetryData?,
    val signed_cookie: HashMap<String, String>?,
    val manifest_url: String?,
    val subtitle: HashMap<String, String>?,
    val streaming_type: String?,
    val streaming_method: String?,
    val bc_video_id: String?,
    val id: String?,
    val default_sub: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag comes first, so createFromParcel reads a TelemetryData only when it is set.
        if (telemetry_data != null) {
            parcel.writeInt(1)
            telemetry_data.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        // A null map writes only a 0 flag, while an empty map writes 1 and then size 0, so the
        // reader can tell null from empty.
        if (signed_cookie != null) {
            parcel.writeInt(1)
            parcel.writeInt(signed_cookie.size)
            // Entries come out in the HashMap's iteration order; the reader does not depend on
            // that order, only on the count written above.
            for (item in signed_cookie) {
                parcel.writeString(item.key)
                parcel.writeString(item.value)
            }
        } else parcel.writeInt(0)
        parcel.writeString(manifest_url)
        if (subtitle != null) {
            parcel.writeInt(1)
            parcel.writeInt(subtitle.size)
            for (item in subtitle) {
                parcel.writeString(item.key)
                parcel.writeString(item.value)
            }
        } else parcel.writeInt(0)

        parcel.writeString(streaming_type)
        parcel.writeString(streaming_method)
        parcel.writeString(bc_video_id)
        parcel.writeString(id)
        parcel.writeString(default_sub)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaybackSourceData> {
        override fun createFromParcel(parcel: Parcel): PlaybackSourceData {
            val telemetry_data: TelemetryData? =
                if (parcel.readInt() != 0) TelemetryData.createFromParcel(parcel) else null
            val signed_cookie: HashMap<String, String>?
            if (parcel.readInt() != 0) {
                // The size read here sets the exact number of loop passes. For example, size 2
                // reads four strings and leaves the parcel positioned at manifest_url.
                val size: Int = parcel.readInt()
                val map = HashMap<String?, String?>(size)
                for (index in 0 until size) {
                    val key: String? = parcel.readString()
                    val value: String? = parcel.readString()
                    map.put(key, value)
                }
                signed_cookie = map as HashMap<String, String>
            } else signed_cookie = null

            // Read between the two maps, matching where writeToParcel placed it.
            val manifest_url: String? = parcel.readString()
            val subtitle: HashMap<String, String>?
            if (parcel.readInt() != 0) {
                // Uses the same flag, size and pair decoding as signed_cookie, so the two blocks
                // must keep the same shape as their writers.
                val size: Int = parcel.readInt()
                val map = HashMap<String?, String?>(size)
                for (index in 0 until size) {
                    val key: String? = parcel.readString()
                    val value: String? = parcel.readString()
                    map.put(key, value)
                }
                subtitle = map as HashMap<String, String>
            } else subtitle = null
            // The five trailing strings are read in the order they were written; swapping any two
            // reads would silently swap field values.
            val streaming_type: String? = parcel.readString()
            val streaming_method: String? = parcel.readString()
            val bc_video_id: String? = parcel.readString()
            val id: String? = parcel.readString()
            val default_sub: String? = parcel.readString()

            // The locals are passed by position, so their order must match the constructor's
            // parameter order.
            return PlaybackSourceData(
                telemetry_data, signed_cookie, manifest_url, subtitle,
                streaming_type, streaming_method, bc_video_id, id, default_sub
            )
        }

        override fun newArray(size: Int): Array<PlaybackSourceData?> {
            return arrayOfNulls(size)
        }
    }
}
