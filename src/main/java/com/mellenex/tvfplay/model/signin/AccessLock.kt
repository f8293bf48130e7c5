/*
 * Holds a title and body as a Parcelable and reports whether either one has text. The Parcel
 * constructor reads both strings in the same order writeToParcel writes them, so the two must
 * change together.
 */
package com.mellenex.tvfplay.model.signin

import android.os.Parcel
import android.os.Parcelable

data class AccessLock(
        val title : String?,
        val body : String?): Parcelable {
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(title)
                parcel.writeString(body)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<AccessLock> {
                override fun createFromParcel(parcel: Parcel): AccessLock {
                        return AccessLock(parcel)
                }

                override fun newArray(size: Int): Array<AccessLock?> {
                        return arrayOfNulls(size)
                }
        }

        /**
         * Returns false only when both fields are null or empty; a null title with body "x" still
         * counts as valid.
         */
        fun isValid() : Boolean {
                if (title.isNullOrEmpty() && body.isNullOrEmpty()){
                        return false
                }
                return true
        }
}
