/*
 * Wraps an optional Rules value for parcelling, handing both writing and reading over to Rules.
 */
package com.mellenex.tvfplay.model.signin.guest

import android.os.Parcel
import android.os.Parcelable

data class GuestRulesData(
    val rules : Rules?
): Parcelable{
    constructor(parcel: Parcel) : this(
        Rules.CREATOR.createFromParcel(parcel)) {
    }

    /**
     * Rules must be non-null here, since the !! throws NullPointerException otherwise; 0 is always
     * passed as flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        rules!!.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GuestRulesData> {
        override fun createFromParcel(parcel: Parcel): GuestRulesData {
            return GuestRulesData(parcel)
        }

        override fun newArray(size: Int): Array<GuestRulesData?> {
            return arrayOfNulls(size)
        }
    }
}
