/*
 * Groups a nullable EmailAvailability response with nullable email and isRemember strings.
 */
package com.mellenex.tvfplay.model.util

import com.mellenex.tvfplay.model.signin.login.EmailAvailability

data class LaunchCreatePasswordFragment(
    val response: EmailAvailability?,
    val email: String?,
    val isRemember: String?
)
