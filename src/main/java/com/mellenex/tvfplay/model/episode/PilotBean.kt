/*
 * Holds pilot settings and passes them through a Parcel as three strings and then an optional Int,
 * written as a presence flag plus value. CREATOR reads them back in the same order.
 */
package com.mellenex.tvfplay.model.episode

import android.os.Parcel
import android.os.Parcelable

data class PilotBean(
    val pilot_tag_url: String?,
    val pilot_type: String?,
    val pilot_viewed_call: String?,
    val time_between_units: Int?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pilot_tag_url)
        parcel.writeString(pilot_type)
        parcel.writeString(pilot_viewed_call)
        // Presence flag followed by the value; a single 0 when absent
        if (time_between_units != null) {
            parcel.writeInt(1)
            parcel.writeInt(time_between_units)
        } else parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PilotBean> {
        override fun createFromParcel(parcel: Parcel): PilotBean {
            // The flag is read before the value, and a flag of 0 gives null without reading a
            // second Int, matching the writer's single 0.
            return PilotBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null
            )
        }

        override fun newArray(size: Int): Array<PilotBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns true only when all four fields are non-null; the contents of the strings are not
     * checked.
     */
    fun isValid() = pilot_tag_url != null &&
            pilot_type != null &&
            pilot_viewed_call != null &&
            time_between_units != null
}
