/*
 * Holds one category's episode list and makes it Parcelable. writeToParcel writes the name, the
 * Config, the image host, a count and then each EpisodeResult, and the Parcel constructor reads
 * that same sequence back. Config and EpisodeResult write their own parcel data, so they must stay
 * in step with these calls.
 */
package com.mellenex.tvfplay.model.episodelist

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.Config

data class EpisodeListData(
    val category_name:String?,
    val config:Config,
    val img_host:String?,
    val results:ArrayList<EpisodeResult>
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        Config.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        arrayListOf<EpisodeResult>().apply {
            // The count written before the items drives the loop: 3 reads three results, and 0
            // leaves the list empty.
            var size = parcel.readInt()
            while (size != 0) {
                add(EpisodeResult.CREATOR.createFromParcel(parcel))
                size--
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category_name)
        config.writeToParcel(parcel, 0)
        parcel.writeString(img_host)
        parcel.writeInt(results.size)
        results.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EpisodeListData> {
        override fun createFromParcel(parcel: Parcel): EpisodeListData {
            return EpisodeListData(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeListData?> {
            return arrayOfNulls(size)
        }
    }
}
