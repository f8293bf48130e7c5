/*
 * Receives a bitmap from Glide, writes it out through AppUtils.saveShareImage on a background
 * thread, and then hands the resulting string to the UriCallback on the main thread. The callback
 * runs once for each ready resource, and nothing here calls it if the load fails.
 */
package com.mellenex.tvfplay.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import unnamed.UriCallback
import utilities.AppUtils

class BitmapUriTarget(
    private val context: Context,
    private val callback: UriCallback
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        object : AsyncTask<Void?, Void?, String>() {
            @Deprecated("Deprecated in Java")
            protected override fun doInBackground(vararg voids: Void?): String {
                return AppUtils.saveShareImage(context, bitmap)
            }

            @Deprecated("Deprecated in Java")
            protected override fun onPostExecute(uri: String) {
                callback.onUriReady(uri)
            }
        }.execute()
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // no-op
    }
}
