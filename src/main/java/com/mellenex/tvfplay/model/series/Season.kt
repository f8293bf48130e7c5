/*
 * Holds one season of a series and passes it between Android components as a Parcelable.
 * writeToParcel and the secondary constructor are a matched pair: each value is written and read
 * in one fixed sequence, so adding, removing or reordering a field means changing both, or every
 * later field is read from the wrong position.
 */
package com.mellenex.tvfplay.model.series

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.TelemetryData

data class Season(
        var added_to_watchlist: Boolean,
        var aspect_large_path: String?,
        val call_to_action: CallToAction?,
        var category_id: String?,
        var description: String?,
        var id: String?,
        var name: String?,
        var season_number: String?,
        var series_id: String?,
        var shorten_token: String?,
        var telemetry_data: TelemetryData?
) : Parcelable {
    /**
     * Rebuilds a Season from a parcel. A leading int of 0 becomes false, and a 0 flag before
     * call_to_action or telemetry_data leaves that object null without reading its body.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() != 0) CallToAction.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) TelemetryData.CREATOR.createFromParcel(parcel) else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is stored as an int, 1 or 0, and the constructor treats any non-zero value
        // as true.
        parcel.writeInt(if (added_to_watchlist) 1 else 0)
        parcel.writeString(aspect_large_path)
        // Nullable nested parcelables are preceded by a presence flag
        if (call_to_action != null) {
            parcel.writeInt(1)
            call_to_action.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(category_id)
        parcel.writeString(description)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(season_number)
        parcel.writeString(series_id)
        parcel.writeString(shorten_token)
        // Copied into a local because telemetry_data is a var, which Kotlin will not smart-cast to
        // non-null; call_to_action is a val and needs no copy.
        val telemetryData = telemetry_data
        if (telemetryData != null) {
            parcel.writeInt(1)
            telemetryData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework uses this creator to rebuild Seasons; newArray returns an array of nulls for
     * it to fill.
     */
    companion object CREATOR : Parcelable.Creator<Season> {
        override fun createFromParcel(parcel: Parcel): Season {
            return Season(parcel)
        }

        override fun newArray(size: Int): Array<Season?> {
            return arrayOfNulls(size)
        }
    }


}
