/*
 * Stateless helpers used around playback: dp conversion, stream type inference from a URL, time
 * formatting and parsing, a blank-or-zero string test and a tint for geo-restricted images.
 */
package com.mellenex.videoplayer.utils

import android.content.Context
import android.net.Uri
import android.util.DisplayMetrics
import android.webkit.MimeTypeMap
import android.widget.ImageView

import com.google.android.exoplayer2.util.Util

import androidx.core.content.ContextCompat
import com.mellenex.tvfplay.R

object DimensionUtils {
    fun dpToPx(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Scales by densityDpi over 160, so 26 dp at 480 dpi gives 78 px.
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun getContentType(uri: String?): Int {
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri)
        return Util.inferContentType(Uri.parse(uri), fileExtension)
    }

    fun formatTime(thumbnailTime: Int): String {
        // Input is milliseconds and hours wrap away: 125000 gives "2:05", and 3725000 also gives
        // "2:05".
        val seconds = thumbnailTime / 1000 % 60.toLong()
        val minutes = thumbnailTime / (60 * 1000) % 60.toLong()
        return String.format("%d:%02d", minutes, seconds)
    }

    fun isEmptyOrZero(str: String): Boolean {
        return str.isEmpty() || str.isBlank() || str == "0"
    }

    fun timeDifferenceSeconds(startTime: String, endTime: String): Float {
        // endTime must be "h:m:s" with integer parts and startTime a number of seconds, or parsing
        // throws; "01:02:03" minus "10.5" gives 3712.5.
        val timeParts = endTime.split(":").toTypedArray()
        val hours = timeParts[0].toInt()
        val minutes = timeParts[1].toInt()
        val seconds = timeParts[2].toInt()
        return (hours * 60 * 60 + minutes * 60 + seconds - startTime.toFloat())
    }

    fun applyGeoRestrictionTint(imageView: ImageView, context: Context) {
        val colorFilter = ContextCompat.getColor(context, R.color.georestriction)
        imageView.setColorFilter(colorFilter)
    }
}
