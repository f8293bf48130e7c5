/*
 * Wraps an episode list response and makes it Parcelable. The nested EpisodeListData is written
 * first, then the four string fields, and the Parcel constructor reads them back in the same
 * order.
 */
package com.mellenex.tvfplay.model.episodelist

import android.os.Parcel
import android.os.Parcelable

data class EpisodeListResponse(
    val data: EpisodeListData?,
    val msg: String?,
    val message:String?,
    val resp_code:String?,
    val status:String?
): Parcelable {
    constructor(parcel: Parcel) : this(
        EpisodeListData.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Requires data to be non-null: the !! throws NullPointerException otherwise, because no
        // null marker is written for it.
        data!!.writeToParcel(parcel, 0)
        parcel.writeString(msg)
        parcel.writeString(message)
        parcel.writeString(resp_code)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EpisodeListResponse> {
        override fun createFromParcel(parcel: Parcel): EpisodeListResponse {
            return EpisodeListResponse(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
