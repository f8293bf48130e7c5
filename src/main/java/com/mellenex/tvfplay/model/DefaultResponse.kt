/*
 * Holds a generic server reply of status, response code and message. Making it Parcelable lets it
 * be written to a Parcel and rebuilt from one.
 */
package com.mellenex.tvfplay.model

import android.os.Parcel
import android.os.Parcelable

data class DefaultResponse(
    val status : String?,
    val resp_code : String?,
    val message : String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * All three fields are String?, so swapping the order here or in createFromParcel still
     * compiles but silently mixes the values up.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(resp_code)
        parcel.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<DefaultResponse> {
        override fun createFromParcel(parcel: Parcel): DefaultResponse {
            val status = parcel.readString()
            val resp_code = parcel.readString()
            val message = parcel.readString()

            return DefaultResponse(status, resp_code, message)
        }

        override fun newArray(size: Int): Array<DefaultResponse?> {
            return arrayOfNulls(size)
        }
    }

}
