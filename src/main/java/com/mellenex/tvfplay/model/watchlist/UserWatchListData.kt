package com.mellenex.tvfplay.model.watchlist

import android.os.Parcelable
import com.mellenex.tvfplay.model.Config
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserWatchListData(
    val config: Config,
    val img_host: String,
    val total_count: Int,
    val watchlist: ArrayList<Watchlist>
) : Parcelable
