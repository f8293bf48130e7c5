/*
 * Moves a clip's seven strings and its optional telemetry record through a Parcel. writeToParcel
 * writes the strings, then an int marker, then the nested TelemetryData only when it is present.
 * The Parcel constructor reads the same sequence and builds the nested object through
 * TelemetryData.CREATOR.
 */
package com.mellenex.tvfplay.model.episode

import android.os.Parcel
import android.os.Parcelable

import com.mellenex.tvfplay.model.TelemetryData

data class ClipData(
    val name: String?,
    val thumbnail_url: String?,
    val batch_name: String?,
    val clip_short_token: String?,
    val start_time: String?,
    val end_time: String?,
    val episode_id: String?,
    val telemetry_data: TelemetryData?
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            TelemetryData.CREATOR.createFromParcel(parcel)
        } else {
            null
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(thumbnail_url)
        parcel.writeString(batch_name)
        parcel.writeString(clip_short_token)
        parcel.writeString(start_time)
        parcel.writeString(end_time)
        parcel.writeString(episode_id)

        telemetry_data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ClipData> {
        override fun createFromParcel(parcel: Parcel): ClipData {
            return ClipData(parcel)
        }

        override fun newArray(size: Int): Array<ClipData?> {
            return arrayOfNulls(size)
        }
    }
}
