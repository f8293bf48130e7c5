/*
 * Carries a single non-null isPause flag in an immutable data class.
 */
package com.mellenex.tvfplay.model.util

data class PausePlayVideoIfExist(
    val isPause: Boolean
)
