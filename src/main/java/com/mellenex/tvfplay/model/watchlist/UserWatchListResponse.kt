/*
 * Wraps a watchlist reply in its status envelope, with the page data, message, response code and
 * status, and parcels it by hand. The nested data is written and read inline through
 * UserWatchListData's own methods. So its fields come first, before the three strings, in the same
 * order on both sides.
 */
package com.mellenex.tvfplay.model.watchlist

import android.os.Parcel
import android.os.Parcelable

data class UserWatchListResponse(
    val data: UserWatchListData,
    val message: String,
    val resp_code: String,
    val status: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
        parcel.writeString(message)
        parcel.writeString(resp_code)
        parcel.writeString(status)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserWatchListResponse> {
        /**
         * The inline data is read first, then message, resp_code and status, each non-null as
         * written.
         */
        override fun createFromParcel(parcel: Parcel): UserWatchListResponse = UserWatchListResponse(
            UserWatchListData.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<UserWatchListResponse?> = arrayOfNulls(size)
    }
}
