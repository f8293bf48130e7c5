/*
 * Wraps one nullable ProfileData value in its own data class.
 */
package com.mellenex.tvfplay.model.util

import com.mellenex.tvfplay.model.signin.login.ProfileData

data class LaunchEnterPasswordFragment(
    val profileData: ProfileData?
)
