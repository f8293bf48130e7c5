/*
 * Holds one watchlist page, with its config, image host, total count and items, and writes it to a
 * Parcel by hand. Config is written inline with its own writeToParcel and read back with
 * createFromParcel. Because of that, both sides must keep the order config, img_host, total_count,
 * then the typed list.
 */
package com.mellenex.tvfplay.model.watchlist

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.Config

data class UserWatchListData(
    val config: Config,
    val img_host: String,
    val total_count: Int,
    val watchlist: ArrayList<Watchlist>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        config.writeToParcel(parcel, flags)
        parcel.writeString(img_host)
        parcel.writeInt(total_count)
        // The items are read back with Watchlist as the creator, so each entry must be a
        // Parcelable Watchlist.
        parcel.writeTypedList(watchlist)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserWatchListData> {
        /**
         * The reads mirror the write order exactly, and img_host and the list must come back
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel): UserWatchListData = UserWatchListData(
            Config.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.createTypedArrayList(Watchlist)!!
        )

        override fun newArray(size: Int): Array<UserWatchListData?> = arrayOfNulls(size)
    }
}
