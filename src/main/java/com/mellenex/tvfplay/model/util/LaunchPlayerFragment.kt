/*
 * Wraps one nullable Android Intent as a single data class property.
 */
package com.mellenex.tvfplay.model.util

import android.content.Intent

data class LaunchPlayerFragment(
    val data : Intent?
)
