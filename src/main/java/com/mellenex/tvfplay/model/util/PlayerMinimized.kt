/*
 * Carries a single non-null isMinimized flag in an immutable data class.
 */
package com.mellenex.tvfplay.model.util

data class PlayerMinimized(
    val isMinimized: Boolean
)
