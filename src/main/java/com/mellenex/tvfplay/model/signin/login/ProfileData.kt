/*
 * Holds a user's profile fields and passes them through an Android Parcel. writeToParcel writes
 * nine values in declaration order, with the Booleans as 1 or 0 ints. CREATOR.createFromParcel
 * reads them back in that same order into the constructor. EmailAvailability embeds this layout
 * inside its own parcel.
 */
package com.mellenex.tvfplay.model.signin.login

import android.os.Parcel
import android.os.Parcelable

data class ProfileData(
    val picture_url: String?,
    var email: String?,
    val social_login: Boolean,
    val first_name: String?,
    val last_name: String?,
    val dob: String?,
    val email_validated: Boolean,
    val unread_pn_count: String?,
    val demography: String?,

):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(picture_url)
        parcel.writeString(email)
        // social_login and email_validated are written with writeInt. These match the readInt()!=0
        // calls at the third and seventh arguments of createFromParcel.
        parcel.writeInt(if (social_login) 1 else 0)
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(dob)
        parcel.writeInt(if (email_validated) 1 else 0)
        parcel.writeString(unread_pn_count)
        parcel.writeString(demography)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileData> {
        override fun createFromParcel(parcel: Parcel): ProfileData {
            return ProfileData(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()!=0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()!=0,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ProfileData?> {
            return arrayOfNulls(size)
        }
    }
}
