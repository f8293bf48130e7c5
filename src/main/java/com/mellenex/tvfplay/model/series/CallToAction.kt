/*
 * Holds a call-to-action's identifiers and text, and makes them Parcelable by writing seven
 * nullable strings in declaration order and reading them back in that order.
 */
package com.mellenex.tvfplay.model.series

import android.os.Parcel
import android.os.Parcelable

data class CallToAction(
    val alias_number: String?,
    val category_id: String?,
    val cta_text: String?,
    val id: String?,
    val season_id: String?,
    val series_id: String?,
    val third_party: String? = "0"
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallToAction> =
            object : Parcelable.Creator<CallToAction> {
                // third_party is passed explicitly here, so a null written to the parcel stays
                // null; the "0" default applies only when a caller omits the argument.
                override fun createFromParcel(parcel: Parcel) = CallToAction(
                    alias_number = parcel.readString(),
                    category_id = parcel.readString(),
                    cta_text = parcel.readString(),
                    id = parcel.readString(),
                    season_id = parcel.readString(),
                    series_id = parcel.readString(),
                    third_party = parcel.readString()
                )

                override fun newArray(size: Int) = arrayOfNulls<CallToAction>(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(
        parcel: Parcel, flags: Int
    ) {
        // Keep this order in step with createFromParcel, since values are matched by position
        // alone.
        with(parcel) {
            writeString(alias_number)
            writeString(category_id)
            writeString(cta_text)
            writeString(id)
            writeString(season_id)
            writeString(series_id)
            writeString(third_party)
        }
    }
}
