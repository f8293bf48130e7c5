/*
 * Carries an in-app response through an Android Parcel. writeToParcel writes the three leading
 * strings, the nested payload, the config map and img_host, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. A change to either sequence has to be
 * mirrored in the other, or later reads land on the wrong values.
 */
package com.mellenex.tvfplay.model

import android.os.Parcel
import android.os.Parcelable

data class InAppResponse(
    val resp_code: String?,
    val status: String?,
    val message: String?,
    val payload: InAppData,
    val config: HashMap<String, String>,
    val img_host: String?
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        InAppData.CREATOR.createFromParcel(parcel) as InAppData,
        HashMap<String, String>().apply {
            // The map is stored as a count followed by alternating key and value strings. A config
            // with one entry is therefore read as 1, then the key, then the value.
            val size = parcel.readInt()

            var k: String?
            var v: String?
            (0 until size).map {
                k = parcel.readString()
                v = parcel.readString()

                // null keys and values are kept as they were written
                @Suppress("UNCHECKED_CAST")
                (this as HashMap<String?, String?>).put(k, v)
            }
        },
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resp_code)
        parcel.writeString(status)
        parcel.writeString(message)
        // The payload is written inline with no presence marker, so the constructor reads it
        // directly.
        payload.writeToParcel(parcel, 0)

        parcel.writeInt(config.size)
        config.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }

        parcel.writeString(img_host)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InAppResponse> {
        override fun createFromParcel(parcel: Parcel): InAppResponse {
            return InAppResponse(parcel)
        }

        override fun newArray(size: Int): Array<InAppResponse?> {
            return arrayOfNulls(size)
        }
    }
}
