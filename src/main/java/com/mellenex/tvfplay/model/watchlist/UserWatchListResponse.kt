package com.mellenex.tvfplay.model.watchlist

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserWatchListResponse(
    val data: UserWatchListData,
    val message: String,
    val resp_code: String,
    val status: String
) : Parcelable
