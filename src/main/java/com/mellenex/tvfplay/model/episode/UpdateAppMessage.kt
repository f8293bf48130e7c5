/*
 * Carries the texts of an update prompt as four nullable strings and makes them Parcelable, so
 * they can travel in a Bundle or Intent.
 */
package com.mellenex.tvfplay.model.episode

import android.os.Parcel
import android.os.Parcelable

data class UpdateAppMessage(
    val title:String?,
    val description:String?,
    val button_text:String?,
    val latest_version_text:String?,
): Parcelable {
    /**
     * Reads the four strings back in exactly the order writeToParcel writes them; changing either
     * order shifts every field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    ) {
    }

    /**
     * Null strings are written with Parcel's null marker, so they come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(button_text)
        parcel.writeString(latest_version_text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpdateAppMessage> {
        override fun createFromParcel(parcel: Parcel): UpdateAppMessage {
            return UpdateAppMessage(parcel)
        }

        override fun newArray(size: Int): Array<UpdateAppMessage?> {
            return arrayOfNulls(size)
        }
    }
}
