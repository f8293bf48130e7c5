/*
 * Wraps a playback-source reply and passes it through a Parcel. The layout is four status strings,
 * a validity flag and then the nested PlaybackSourceData, in that order.
 */
package com.mellenex.tvfplay.model.episode

import android.os.Parcel
import android.os.Parcelable

data class PlaybackSourceResponse(
    val status: String?,
    val resp_code: String?,
    val message: String?,
    val sub_host: String?,
    val is_valid: Boolean,
    val data: PlaybackSourceData?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(resp_code)
        parcel.writeString(message)
        parcel.writeString(sub_host)
        // The Boolean is stored as an Int, 1 for true and 0 for false, and the reader treats any
        // non-zero value as true.
        parcel.writeInt(if (is_valid) 1 else 0)
        data!!.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaybackSourceResponse> {
        override fun createFromParcel(parcel: Parcel): PlaybackSourceResponse {
            // Unlike the nested objects in the other beans, data has no presence flag, so the
            // reader always decodes a PlaybackSourceData after the Boolean.
            return PlaybackSourceResponse(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                PlaybackSourceData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<PlaybackSourceResponse?> {
            return arrayOfNulls(size)
        }
    }
}
