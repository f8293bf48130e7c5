/*
 * Holds four nullable strings and copies them to and from a Parcel in the order id, name,
 * series_name, version. The Parcel constructor has to read in exactly the order writeToParcel
 * writes.
 */
package com.mellenex.tvfplay.model

import android.os.Parcel
import android.os.Parcelable

data class TelemetryData(
    var id: String?,
    val name: String?,
    var series_name: String?,
    val version: String?
): Parcelable {
    /**
     * Default constructor
     * */
    constructor(): this("","", "", null)

    /**
     * A null written with writeString comes back as null from readString. The no-argument
     * constructor's null version is therefore restored as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(series_name)
        parcel.writeString(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TelemetryData> {
        override fun createFromParcel(parcel: Parcel): TelemetryData {
            return TelemetryData(parcel)
        }

        override fun newArray(size: Int): Array<TelemetryData?> {
            return arrayOfNulls(size)
        }
    }
}
