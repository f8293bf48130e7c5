/*
 * Holds email, password and remembered strings. The overridden toString prints all three,
 * including password.
 */
package com.mellenex.tvfplay.model.util

data class LaunchContentLanguageCollection(
    val email: String?,
    val password: String?,
    val remembered: String?
) {
    override fun toString(): String {
        return "LaunchContentLanguageCollection(email=$email, password=$password, remembered=$remembered)"
    }
}
