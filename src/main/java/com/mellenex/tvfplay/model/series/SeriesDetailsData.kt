/*
 * Holds a series' details, including its channel, every season and telemetry data, and carries
 * them as a Parcelable. channel and telemetry_data are non-null, so they are written without a
 * presence flag and the reader always expects them. Seasons are written as a count followed by
 * each Season's own parcel form, and the constructor reads them back in that order.
 */
package com.mellenex.tvfplay.model.series

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.TelemetryData

data class SeriesDetailsData(
    val category_id: String?,
    val channel: ChannelDetails,
    val extras_count: String?,
    val id: String?,
    val img_host: String?,
    val name: String?,
    val default_season_id: String?,
    val seasons: ArrayList<Season>,
    val telemetry_data: TelemetryData
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        ChannelDetails.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // Season count followed by each season
        parcel.readInt().let { size ->
            ArrayList<Season>(size).apply {
                // The list is presized to the count, and a count of 0 leaves it empty without
                // reading any Season.
                repeat(size) { add(Season.CREATOR.createFromParcel(parcel)) }
            }
        },
        TelemetryData.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category_id)
        channel.writeToParcel(parcel, 0)
        parcel.writeString(extras_count)
        parcel.writeString(id)
        parcel.writeString(img_host)
        parcel.writeString(name)
        parcel.writeString(default_season_id)
        parcel.writeInt(seasons.size)
        for (season in seasons) {
            season.writeToParcel(parcel, 0)
        }
        // Written after all seasons, so the reader reaches it only after it has consumed exactly
        // the counted number of Seasons.
        telemetry_data.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesDetailsData> {
        override fun createFromParcel(parcel: Parcel): SeriesDetailsData {
            return SeriesDetailsData(parcel)
        }

        override fun newArray(size: Int): Array<SeriesDetailsData?> {
            return arrayOfNulls(size)
        }
    }


}
