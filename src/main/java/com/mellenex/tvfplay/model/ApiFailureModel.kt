/*
 * Carries an API failure's code, error message, URL and start time through a Parcel. writeToParcel
 * and CREATOR.createFromParcel must handle the fields in the same order, because the Parcel keeps
 * no field names.
 */
package com.mellenex.tvfplay.model

import android.os.Parcel
import android.os.Parcelable

data class ApiFailureModel(
    val code: String?,
    val errorMsg: String?,
    val url: String?,
    val startTime: Long
) : Parcelable {

    /**
     * Null strings are written with a null marker and come back as null, so all three may be null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(errorMsg)
        parcel.writeString(url)
        parcel.writeLong(startTime)
    }

    /**
     * 0 means the object holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApiFailureModel> {
        override fun createFromParcel(parcel: Parcel): ApiFailureModel {
            return ApiFailureModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ApiFailureModel?> {
            return arrayOfNulls(size)
        }
    }
}
