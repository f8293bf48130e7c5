/*
 * Holds paging settings (a maximum count, the next offset, a display order and an optional episode
 * total) and passes them through a Parcel. The nullable Int cannot go in as a bare Int, so it is
 * written as a flag followed by the value.
 */
package com.mellenex.tvfplay.model

import android.os.Parcel
import android.os.Parcelable

data class Config(
    val max_count: Int,
    val next_offset: Int,
    val display_order: String?,
    val total_episodes: Int?
) :Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(max_count)
        parcel.writeInt(next_offset)
        parcel.writeString(display_order)
        // Presence flag followed by the value when total_episodes is set
        if (total_episodes != null) {
            parcel.writeInt(1)
            parcel.writeInt(total_episodes)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Config> {
        override fun createFromParcel(parcel: Parcel): Config {
            // Reads in write order. The last argument reads the flag first and reads the value
            // only if the flag is nonzero, so a 0 flag gives null without consuming a further Int.
            return Config(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<Config?> {
            return arrayOfNulls(size)
        }
    }

}
