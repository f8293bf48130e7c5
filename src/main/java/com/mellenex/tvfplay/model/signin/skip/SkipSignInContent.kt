/*
 * Holds three nullable strings and flattens them to and from an Android Parcel. writeToParcel and
 * createFromParcel must use the same field order, because the parcel stores only the values and no
 * field names.
 */
package com.mellenex.tvfplay.model.signin.skip

import android.os.Parcel
import android.os.Parcelable

data class SkipSignInContent(
    val description: String?,
    val name: String?,
    var url: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SkipSignInContent> {
        override fun createFromParcel(parcel: Parcel): SkipSignInContent {
            // Reads description, name and url in the order they were written, and null strings
            // come back as null.
            return SkipSignInContent(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<SkipSignInContent?> {
            return arrayOfNulls(size)
        }
    }
}
