/*
 * Holds two Int flags, added_to_watchlist and is_liked, written as two Ints in declaration order.
 * GeoValidationResponse calls these methods directly to store it inline.
 */
package com.mellenex.tvfplay.model

import android.os.Parcel
import android.os.Parcelable

data class GeoData(
    val added_to_watchlist: Int,
    val is_liked: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * No type header is written, so a reader must call createFromParcel at the matching position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(added_to_watchlist)
        parcel.writeInt(is_liked)
    }

    companion object CREATOR : Parcelable.Creator<GeoData> {
        override fun createFromParcel(parcel: Parcel): GeoData {
            val added_to_watchlist = parcel.readInt()
            val is_liked = parcel.readInt()

            return GeoData(added_to_watchlist, is_liked)
        }

        override fun newArray(size: Int): Array<GeoData?> {
            return arrayOfNulls(size)
        }
    }
}
