/*
 * Holds a set of on/off feature flags, with defaults in the constructor, and passes them through
 * an Android Parcel. writeToParcel stores each flag as one int in declaration order.
 * CREATOR.createFromParcel rebuilds a Rules by reading the same eleven ints back by position, so
 * the two lists must stay in step.
 */
package com.mellenex.tvfplay.model.signin.guest

import android.os.Parcel
import android.os.Parcelable

data class Rules(
    var channel_notification:Boolean=false,
    var continue_watching:Boolean=false,
    var follow_unfollow_channel:Boolean=false,
    var more_menu_option:Boolean=true,
    var my_feed:Boolean=false,
    var share_episode:Boolean=true,
    var share_season:Boolean=true,
    var share_whatsapp_episode:Boolean=true,
    var share_whatsapp_season:Boolean=true,
    var watch_on_tv:Boolean=false,
    var svod_applicable:Boolean=false

):Parcelable {

    /**
     * Each Boolean becomes a 1 or 0 int. A new field must be added here and in createFromParcel at
     * the same position, or every later flag shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(if (channel_notification) 1 else 0)
        parcel.writeInt(if (continue_watching) 1 else 0)
        parcel.writeInt(if (follow_unfollow_channel) 1 else 0)
        parcel.writeInt(if (more_menu_option) 1 else 0)
        parcel.writeInt(if (my_feed) 1 else 0)
        parcel.writeInt(if (share_episode) 1 else 0)
        parcel.writeInt(if (share_season) 1 else 0)
        parcel.writeInt(if (share_whatsapp_episode) 1 else 0)
        parcel.writeInt(if (share_whatsapp_season) 1 else 0)
        parcel.writeInt(if (watch_on_tv) 1 else 0)

        parcel.writeInt(if ( svod_applicable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Rules> {
        override fun createFromParcel(parcel: Parcel): Rules {
            // Arguments are positional, so the nth readInt fills the nth constructor parameter.
            // Any nonzero value counts as true, so 1 gives true and 0 gives false.
            return Rules(
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0
            )
        }

        override fun newArray(size: Int): Array<Rules?> {
            return arrayOfNulls(size)
        }
    }
}
