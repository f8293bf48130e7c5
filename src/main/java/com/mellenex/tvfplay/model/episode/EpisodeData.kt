/*
 * Packs episode data into a Parcel as two strings, the nested episode and update-message objects,
 * and an optional clip. The episode and update message are written and read with no presence
 * marker, since both are non-null. The clip is preceded by an int flag of 1 or 0, which tells the
 * reader whether ClipData follows.
 */
package com.mellenex.tvfplay.model.episode

import android.os.Parcel
import android.os.Parcelable

data class EpisodeData(
    val force_update_send_time: String?,
    val update_app: String?,
    val episode: EpisodeBean,
    val update_app_message: UpdateAppMessage,
    val clip: ClipData?
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        EpisodeBean.CREATOR.createFromParcel(parcel) as EpisodeBean,
        UpdateAppMessage.CREATOR.createFromParcel(parcel) as UpdateAppMessage,
        if (parcel.readInt() != 0) {
            ClipData.CREATOR.createFromParcel(parcel)
        } else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(force_update_send_time)
        parcel.writeString(update_app)
        episode.writeToParcel(parcel, 0)
        update_app_message.writeToParcel(parcel, 0)

        // With no clip, only the int 0 is written, and the constructor then yields null without
        // reading further.
        clip?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EpisodeData> {
        override fun createFromParcel(parcel: Parcel): EpisodeData {
            return EpisodeData(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeData?> {
            return arrayOfNulls(size)
        }
    }
}
