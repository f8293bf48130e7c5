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
     * The nested data is written inline after a presence marker, with no length. createFromParcel must
     * therefore read it first, before the three strings, to keep positions aligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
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
                if (parcel.readInt() != 0) SkipSignInData.CREATOR.createFromParcel(parcel) else null,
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
