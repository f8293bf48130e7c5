/*
 * Bundles the guest-rules data with the response code, status and message as a Parcelable.
 */
package com.mellenex.tvfplay.model.signin.guest

import android.os.Parcel
import android.os.Parcelable

data class GuestRulesResponse(
        val data : GuestRulesData?,
        val resp_code : String?,
        val status : String?,
        val message: String?
) : Parcelable {
        /**
         * Reads the data part first by building GuestRulesData from the same parcel, then the
         * three strings, matching the order writeToParcel uses; reordering either side misreads
         * every later field.
         */
        constructor(parcel: Parcel) : this(
                GuestRulesData(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Data must be non-null here, or the !! throws NullPointerException before
                // anything is written.
                data!!.writeToParcel(parcel, 0)
                parcel.writeString(resp_code)
                parcel.writeString(status)
                parcel.writeString(message)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<GuestRulesResponse> {
                override fun createFromParcel(parcel: Parcel): GuestRulesResponse {
                        return GuestRulesResponse(parcel)
                }

                override fun newArray(size: Int): Array<GuestRulesResponse?> {
                        return arrayOfNulls(size)
                }
        }
}
