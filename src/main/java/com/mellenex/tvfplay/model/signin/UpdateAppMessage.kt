/*
 * Holds the four text fields of an app-update prompt, passes them between components as a
 * Parcelable and turns them into a JSON string. Fields are parcelled in declaration order, and the
 * Parcel constructor reads them back in that same order.
 */
package com.mellenex.tvfplay.model.signin

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

data class UpdateAppMessage(
    val title : String?,
    val description: String?,
    val button_text: String?,
    val latest_version_text: String?
) : Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(button_text)
        parcel.writeString(latest_version_text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpdateAppMessage> {
        override fun createFromParcel(parcel: Parcel): UpdateAppMessage {
            return UpdateAppMessage(parcel)
        }

        override fun newArray(size: Int): Array<UpdateAppMessage?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Uses the field names as JSON keys; org.json drops a key whose value is null, so a null
     * description leaves no "description" key, and any exception yields the empty object "{}".
     */
    fun toJSONString(): String {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("title", title)
            jsonObject.put("description", description)
            jsonObject.put("button_text", button_text)
            jsonObject.put("latest_version_text", latest_version_text)
            return jsonObject.toString()
        } catch (e: Exception) {
            return "{}"
        }
    }
}
