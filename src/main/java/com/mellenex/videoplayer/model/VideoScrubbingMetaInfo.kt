/*
 * Holds six integer fields of video scrubbing metadata and makes them Parcelable, writing and
 * reading them in one fixed positional order.
 */
package com.mellenex.videoplayer.model

import android.os.Parcel
import android.os.Parcelable

data class VideoScrubbingMetaInfo(val columns: Int, val height: Int, val rows: Int, val time_interval: Int, val width: Int,val total_duration:Int) : Parcelable {

    override fun toString(): String {
        return "{columns=$columns, height=$height, rows=$rows, time_interval=$time_interval, width=$width, total_duration=$total_duration}"
    }

    /**
     * The write order (columns, height, rows, time_interval, width, total_duration) must match the
     * positional reads in createFromParcel, so adding a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(columns)
        parcel.writeInt(height)
        parcel.writeInt(rows)
        parcel.writeInt(time_interval)
        parcel.writeInt(width)
        parcel.writeInt(total_duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VideoScrubbingMetaInfo> {
        override fun createFromParcel(parcel: Parcel): VideoScrubbingMetaInfo {
            // The ints are read back in write order, which also matches the constructor's
            // parameter order.
            return VideoScrubbingMetaInfo(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt())
        }

        override fun newArray(size: Int): Array<VideoScrubbingMetaInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoScrubbingMetaInfo> = Creator()
    }

}
