/*
 * Carries an in-app message's content through a Parcel as fourteen nullable strings: title,
 * description, thumbnail, button label, layout, target IDs and an action. Values such as is_live
 * and per_session_frequency_cap are also stored as String, so any numeric or boolean use has to
 * parse them. As a plain class it has no data-class equality or copy.
 */
package com.mellenex.tvfplay.model

import android.os.Parcel
import android.os.Parcelable

class InAppData(
    val message_title: String?,
    val message_description: String?,
    val per_session_frequency_cap: String?,
    val category_id: String?,
    val series_id: String?,
    val season_id: String?,
    val button_label: String?,
    val message_thumbnail: String?,
    val is_live: String?,
    val layout: String?,
    val third_party: String?,
    val episode_id: String?,
    val action_value: String?,
    val action_type: String?

):Parcelable{

    /**
     * Fourteen writes in constructor order. createFromParcel makes exactly fourteen reads in the
     * same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message_title)
        parcel.writeString(message_description)
        parcel.writeString(per_session_frequency_cap)
        parcel.writeString(category_id)
        parcel.writeString(series_id)
        parcel.writeString(season_id)
        parcel.writeString(button_label)
        parcel.writeString(message_thumbnail)
        parcel.writeString(is_live)
        parcel.writeString(layout)
        parcel.writeString(third_party)
        parcel.writeString(episode_id)
        parcel.writeString(action_value)
        parcel.writeString(action_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InAppData> {
        override fun createFromParcel(parcel: Parcel): InAppData {
            // Every argument is String?, so a misordered or missing read still compiles but shifts
            // each later value into the wrong field. Keep this list aligned with writeToParcel.
            return InAppData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<InAppData?> {
            return arrayOfNulls(size)
        }
    }
}
