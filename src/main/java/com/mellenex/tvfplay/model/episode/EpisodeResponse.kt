/*
 * Wraps a status, response code, nested EpisodeData and message for transfer through a Parcel,
 * writing and reading them in matching order. EpisodeData sits inline between resp_code and
 * message. Message is therefore read only after the whole nested structure, including any clip,
 * has been consumed.
 */
package com.mellenex.tvfplay.model.episode

import android.os.Parcel
import android.os.Parcelable

data class EpisodeResponse(
    val status: String?,
    val resp_code: String?,
    val data: EpisodeData,
    val message: String?
): Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        EpisodeData.CREATOR.createFromParcel(parcel),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(resp_code)
        data.writeToParcel(parcel, 0)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EpisodeResponse> {
        override fun createFromParcel(parcel: Parcel): EpisodeResponse {
            return EpisodeResponse(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeResponse?> {
            return arrayOfNulls(size)
        }
    }
}
