/*
 * Holds two sharing helpers. One loads an image as a bitmap and delivers a saved-image string to a
 * callback. The other joins a configured domain with a share token.
 */
package com.mellenex.tvfplay.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.mellenex.tvfplay.R
import unnamed.UriCallback
import utilities.AppUtils

/**
 * Helper class for fetching images for sharing
 */
object ImageShareHelper {
    /** The names Java callers use for this object. */
    @JvmField val instance = this
    @JvmField val Companion = this

    /**
     * Glide decodes the URL into a bitmap and BitmapUriTarget saves it, so the callback runs
     * later, after this method has returned.
     */
    fun loadImageUri(context: Context, imageUrl: String?, callback: UriCallback) {
        val bitmapTarget: BitmapUriTarget = BitmapUriTarget(context, callback)
        val requestBuilder: RequestBuilder<Bitmap> = Glide.with(context).asBitmap()
        requestBuilder.load(imageUrl)
        requestBuilder.into(bitmapTarget)
    }

    fun buildShareUrl(context: Context, shareToken: String?): String {
        val shortenDomain: String = AppUtils.getStringPref(
            context, context.getString(R.string.setting),
            context.getString(R.string.shorten_url_domain_name), "http://videoapp.example/"
        )
        // This is plain concatenation: a null token appends the text null, and the stored domain
        // must supply its own trailing slash.
        return shortenDomain + shareToken
    }
}
