/*
 * Holds the details of an episode and moves them through an Android Parcel. writeToParcel writes
 * seven strings in declaration order, then a flag and, when the flag is set, a TelemetryData.
 * CREATOR.createFromParcel reads them back in the same order, so a field change must be made the
 * same way in both methods.
 */
package com.mellenex.tvfplay.model.episode

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.TelemetryData

data class NextEpisodeBean(
    val season_id: String?,
    val series_id: String?,
    val aspect_medium_url: String?,
    val id: String?,
    val video_duration: String?,
    val name: String?,
    val category_id: String?,
    val telemetry_data: TelemetryData?
) : Parcelable {
    /**
     * The no-argument constructor sets every string to an empty string instead of null and leaves
     * telemetry_data null.
     */
    constructor() : this("", "", "", "", "", "", "", null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(season_id)
        parcel.writeString(series_id)
        parcel.writeString(aspect_medium_url)
        parcel.writeString(id)
        parcel.writeString(video_duration)
        parcel.writeString(name)
        parcel.writeString(category_id)
        // Presence flag followed by the telemetry data written inline
        if (telemetry_data != null) {
            parcel.writeInt(1)
            // The nested object's bytes follow the 1 directly, which is what lets createFromParcel
            // hand the same parcel straight to TelemetryData.CREATOR.
            telemetry_data.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NextEpisodeBean> {
        override fun createFromParcel(parcel: Parcel): NextEpisodeBean {
            // Kotlin evaluates arguments left to right, which keeps each readString matched to the
            // field written at the same position.
            return NextEpisodeBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0)
                    TelemetryData.CREATOR.createFromParcel(parcel)
                else
                    null
            )
        }

        override fun newArray(size: Int): Array<NextEpisodeBean?> {
            return arrayOfNulls(size)
        }
    }
}
