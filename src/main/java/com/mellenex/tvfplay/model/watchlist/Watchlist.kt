/*
 * Holds one watchlist entry's video metadata and carries it between Android components as a
 * Parcel. writeToParcel writes each field in a fixed sequence, and the secondary constructor reads
 * the fields back in that same sequence. Both must change together, or values will land in the
 * wrong fields. The nested TelemetryData is written after an int presence flag, so a null value
 * survives the round trip.
 */
package com.mellenex.tvfplay.model.watchlist

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.TelemetryData

data class Watchlist(
    val akamai_video_id: String?,
    var aspect_medium_path: String?,
    val bc_video_id: String?,
    val category_id: String?,
    val comments: String?,
    val description: String?,
    val encrypted_video_files: String?,
    val id: String?,
    var likes: String?,
    val name: String?,
    val order: Int,
    val season_id: String?,
    val series_id: String?,
    val shorten_token: String?,
    val telemetry_data: TelemetryData?,
    val third_party: String?,
    val type: String?,
    val video_duration: String?,
    val watched_duration: String?,
    var  viewType: Int= 2,
    var is_liked: Int,
    var added_to_watchlist: Int
) : Parcelable {
    /**
     * Rebuilds an entry from a parcel produced by writeToParcel. viewType is read from the parcel
     * here, so its default of 2 applies only to entries built directly in code.
     */
    constructor(parcel: Parcel) : this(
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
        parcel.readInt().let { if (it != 0) TelemetryData.CREATOR.createFromParcel(parcel) else null },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(akamai_video_id)
        parcel.writeString(aspect_medium_path)
        parcel.writeString(bc_video_id)
        parcel.writeString(category_id)
        parcel.writeString(comments)
        parcel.writeString(description)
        parcel.writeString(encrypted_video_files)
        parcel.writeString(id)
        parcel.writeString(likes)
        parcel.writeString(name)
        parcel.writeInt(order)
        parcel.writeString(season_id)
        parcel.writeString(series_id)
        parcel.writeString(shorten_token)
        // A flag of 1 tells the reader to decode a TelemetryData next. A flag of 0 means null, and
        // no nested data follows.
        if (telemetry_data != null) {
            parcel.writeInt(1)
            telemetry_data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(third_party)
        parcel.writeString(type)
        parcel.writeString(video_duration)
        parcel.writeString(watched_duration)
        // These last three ints are read back in this order as viewType, is_liked and
        // added_to_watchlist.
        parcel.writeInt(viewType)
        parcel.writeInt(is_liked)
        parcel.writeInt(added_to_watchlist)
    }

    /**
     * Reports no special content flags for this parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Watchlist> {
        override fun createFromParcel(parcel: Parcel): Watchlist {
            return Watchlist(parcel)
        }

        /**
         * Lets the framework allocate typed arrays when unparceling lists of entries, with every
         * slot starting as null.
         */
        override fun newArray(size: Int): Array<Watchlist?> {
            return arrayOfNulls(size)
        }
    }
}
