/*
 * Holds a nullable email and password pair in an immutable data class.
 */
package com.mellenex.tvfplay.model.util

data class UserLoginSuccess(
    val email: String?,
    val password: String?
)
