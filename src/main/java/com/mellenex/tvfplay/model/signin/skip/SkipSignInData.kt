/*
 * Holds a list of SkipSignInContent items plus four strings, and flattens them to and from a
 * Parcel. The list is written as a count followed by each item's fields, then the four strings,
 * and createFromParcel reads everything back in that same order.
 */
package com.mellenex.tvfplay.model.signin.skip

import android.os.Parcel
import android.os.Parcelable

data class SkipSignInData(
    val content: List<SkipSignInContent>?,
    val footer: String?,
    val description: String?,
    val title: String?,
    val img_host : String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // content must be non-null when writing, because the !! throws on null.
        parcel.writeInt(content!!.size)
        for (dummy in content) {
            dummy.writeToParcel(parcel, 0)
        }
        parcel.writeString(footer)
        parcel.writeString(description)
        parcel.writeString(title)
        parcel.writeString(img_host)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SkipSignInData> {
        override fun createFromParcel(parcel: Parcel): SkipSignInData {
            // Items are written back to back after their count, without per-item markers
            var count = parcel.readInt()
            // A count of 0 yields an empty, non-null list. With a count of 2, two items are read
            // before footer.
            val list = ArrayList<SkipSignInContent>(count)
            while (count != 0) {
                list.add(SkipSignInContent.CREATOR.createFromParcel(parcel))
                count--
            }
            return SkipSignInData(
                list,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SkipSignInData?> {
            return arrayOfNulls(size)
        }
    }
}
