package com.mellenex.tvfplay.model.signin.skip

import android.os.Parcel
import android.os.Parcelable

data class SkipSignInResponse(
    val `data`: SkipSignInData?,
    val message: String?,
    val resp_code: String?,
    val status: String?
) : Parcelable {

    /**
     * The nested data is written inline with no length or presence marker. createFromParcel must
     * therefore read it first, before the three strings, to keep positions aligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data!!.writeToParcel(parcel, 0)
        parcel.writeString(message)
        parcel.writeString(resp_code)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SkipSignInResponse> {
        override fun createFromParcel(parcel: Parcel): SkipSignInResponse {
            return SkipSignInResponse(
                SkipSignInData.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SkipSignInResponse?> {
            return arrayOfNulls(size)
        }
    }
}
