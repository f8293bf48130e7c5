/*
 * Carries a geo validation reply through a Parcel: three strings, a validity flag and a nested
 * GeoData. The nested object is written inline after the flag and read back at the same position.
 */
package com.mellenex.tvfplay.model

import android.os.Parcel
import android.os.Parcelable

data class GeoValidationResponse(
    val message: String?,
    val resp_code: String?,
    val status: String?,
    val is_valid: Boolean,
    val data: GeoData
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(resp_code)
        parcel.writeString(status)
        // The Boolean is stored as an Int, 1 or 0, and reading treats any nonzero value as true.
        parcel.writeInt(if (is_valid) 1 else 0)
        // data is non-null, so no presence flag is needed. createFromParcel must call
        // GeoData.createFromParcel at exactly this point to pick up its two Ints.
        data.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<GeoValidationResponse> {
        override fun createFromParcel(parcel: Parcel): GeoValidationResponse {
            val message = parcel.readString()
            val resp_code = parcel.readString()
            val status = parcel.readString()
            val is_valid = parcel.readInt() != 0;
            val data = GeoData.createFromParcel(parcel)

            return GeoValidationResponse(message, resp_code, status, is_valid, data)
        }

        override fun newArray(size: Int): Array<GeoValidationResponse?> {
            return arrayOfNulls(size)
        }
    }

}
