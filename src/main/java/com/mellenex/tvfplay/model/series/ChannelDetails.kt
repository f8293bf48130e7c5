/*
 * Describes a channel and makes it Parcelable. Each nullable non-string field is preceded by an
 * int presence flag, so the reader knows whether a value follows before consuming it.
 */
package com.mellenex.tvfplay.model.series

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.TelemetryData

data class ChannelDetails(
    val followers_count: String?,
    val id: String?,
    val is_following: Boolean?,
    val logo_url: String?,
    val name: String?,
    val telemetry_data: TelemetryData?
): Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ChannelDetails> = object : Parcelable.Creator<ChannelDetails> {
            override fun createFromParcel(parcel: Parcel) = ChannelDetails(
                followers_count = parcel.readString(),
                id = parcel.readString(),
                is_following = if(parcel.readInt() != 0) parcel.readInt() != 0 else null,
                logo_url = parcel.readString(),
                name = parcel.readString(),
                telemetry_data = if(parcel.readInt() != 0) TelemetryData.CREATOR.createFromParcel(parcel) else null
            )

            override fun newArray(size: Int) = arrayOfNulls<ChannelDetails>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(followers_count)
            writeString(id)
            // Example: false writes 1 then 0, true writes 1 then 1, and null writes a single 0.
            // createFromParcel reads the second int only when the first is non-zero, so all three
            // states survive the round trip.
            if(is_following != null) {
                writeInt(1)
                writeInt(if(is_following) 1 else 0)
            } else {
                writeInt(0)
            }
            writeString(logo_url)
            writeString(name)
            // Same flag scheme for the nested telemetry object: a 0 means nothing follows, so the
            // reader skips TelemetryData.CREATOR and moves on.
            if(telemetry_data != null) {
                writeInt(1)
                telemetry_data.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
        }
    }
}
