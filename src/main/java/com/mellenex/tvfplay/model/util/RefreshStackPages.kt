/*
 * Carries one non-null status flag in an immutable data class.
 */
package com.mellenex.tvfplay.model.util

data class RefreshStackPages(
    val status: Boolean
)
