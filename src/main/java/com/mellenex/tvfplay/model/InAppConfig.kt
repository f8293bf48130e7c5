/*
 * Carries in-app campaign settings (id, audience and trigger type) as three nullable strings
 * through a Parcel. As a plain class, not a data class, it has no generated equals, hashCode,
 * toString or copy.
 */
package com.mellenex.tvfplay.model

import android.os.Parcel
import android.os.Parcelable

class InAppConfig(
    val campaign_id: String?,
    val campaign_audience: String?,
    val trigger_type: String?

):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(campaign_id)
        parcel.writeString(campaign_audience)
        parcel.writeString(trigger_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InAppConfig> {
        override fun createFromParcel(parcel: Parcel): InAppConfig {
            // Reads the strings by position in write order, so a new field must be added at the
            // same place in both methods.
            return InAppConfig(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<InAppConfig?> {
            return arrayOfNulls(size)
        }
    }
}
