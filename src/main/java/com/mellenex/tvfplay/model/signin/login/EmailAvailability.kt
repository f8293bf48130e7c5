/*
 * Wraps a status, a message, a profile and a response code, and passes them through an Android
 * Parcel. The profile is written inline by ProfileData's own writeToParcel, between message and
 * resp_code. createFromParcel reads it back at that same spot through ProfileData.CREATOR.
 */
package com.mellenex.tvfplay.model.signin.login

import android.os.Parcel
import android.os.Parcelable

data class EmailAvailability(
    val status: String?,
    val message: String?,
    val profile: ProfileData?,
    val resp_code: String?
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(message)
        // profile must be non-null when this object is written.
        profile!!.writeToParcel(parcel,0)
        parcel.writeString(resp_code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmailAvailability> {
        override fun createFromParcel(parcel: Parcel): EmailAvailability {
            return EmailAvailability(
                parcel.readString(),
                parcel.readString(),
                ProfileData.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<EmailAvailability?> {
            return arrayOfNulls(size)
        }
    }
}
