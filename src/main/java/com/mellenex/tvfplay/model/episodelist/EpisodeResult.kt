/*
 * Carries one episode's fields and flattens them into an Android Parcel and back, so the object
 * can be passed between components. writeToParcel writes each field in a fixed order.
 * CREATOR.createFromParcel reads them back in that same order, with the telemetry object written
 * inline by its own writeToParcel and read by TelemetryData.CREATOR at the matching point.
 */
package com.mellenex.tvfplay.model.episodelist

import android.os.Parcel
import android.os.Parcelable
import com.mellenex.tvfplay.model.TelemetryData

/**
 * viewType defaults to 2 when omitted. channelName follows it with no default, so callers must
 * still pass it, even as null.
 */
data class EpisodeResult(
    val shorten_token: String?,
    var aspect_medium_path: String?,
    val bc_video_id: String?,
    val watched_duration: String?,
    val id: String?,
    val name: String?,
    val video_duration: String?,
    val akamai_video_id: String?,
    val third_party: String?,
    val telemetry_data: TelemetryData,
    val description: String?,
    val category_id: String?,
    val series_id: String?,
    val encrypted_video_files: String?,
    val season_id: String?,
    var viewType: Int = 2,
    var channelName: String?,
): Parcelable {
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EpisodeResult> = object : Parcelable.Creator<EpisodeResult> {
            // Reads must mirror writeToParcel exactly, because a Parcel carries no field names;
            // swapping or inserting a read shifts every later value into the wrong property.
            override fun createFromParcel(parcel: Parcel) = EpisodeResult(
                shorten_token = parcel.readString(),
                aspect_medium_path = parcel.readString(),
                bc_video_id = parcel.readString(),
                watched_duration = parcel.readString(),
                id = parcel.readString(),
                name = parcel.readString(),
                video_duration = parcel.readString(),
                akamai_video_id = parcel.readString(),
                third_party = parcel.readString(),
                telemetry_data = TelemetryData.CREATOR.createFromParcel(parcel),
                description = parcel.readString(),
                category_id = parcel.readString(),
                series_id = parcel.readString(),
                encrypted_video_files = parcel.readString(),
                season_id = parcel.readString(),
                viewType = parcel.readInt(),
                channelName = parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<EpisodeResult>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(shorten_token)
            writeString(aspect_medium_path)
            writeString(bc_video_id)
            writeString(watched_duration)
            writeString(id)
            writeString(name)
            writeString(video_duration)
            writeString(akamai_video_id)
            writeString(third_party)
            // No presence flag precedes the telemetry block because telemetry_data is non-null, so
            // createFromParcel reads it directly after third_party.
            telemetry_data.writeToParcel(this,0)
            writeString(description)
            writeString(category_id)
            writeString(series_id)
            writeString(encrypted_video_files)
            writeString(season_id)
            // viewType is the only Int field, so it uses writeInt/readInt, and its position
            // between season_id and channelName must match the reader.
            writeInt(viewType)
            writeString(channelName)
        }
    }
}
