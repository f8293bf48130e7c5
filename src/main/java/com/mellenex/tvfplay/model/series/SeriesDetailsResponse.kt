/*
 * Pairs series details with message, resp_code and status strings and makes the whole response
 * Parcelable. The nested data is written first and read first, followed by the three strings in
 * the same order, so the write and read sequences must stay aligned.
 */
package com.mellenex.tvfplay.model.series

import android.os.Parcel
import android.os.Parcelable

data class SeriesDetailsResponse(
    val data:SeriesDetailsData,
    val message: String?,
    val resp_code: String?,
    val status: String?
): Parcelable {
    constructor(parcel: Parcel) : this(
        SeriesDetailsData.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // data is non-null, so it is written without a presence flag and the constructor always
        // reads it.
        data.writeToParcel(parcel, 0)
        parcel.writeString(message)
        parcel.writeString(resp_code)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesDetailsResponse> {
        override fun createFromParcel(parcel: Parcel): SeriesDetailsResponse {
            return SeriesDetailsResponse(parcel)
        }

        override fun newArray(size: Int): Array<SeriesDetailsResponse?> {
            return arrayOfNulls(size)
        }
    }


}
