/*
 * Declares an AndroidViewModel that holds no state and defines no members.
 */
package com.mellenex.tvfplay.model.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class MyFeedViewModel(application: Application) : AndroidViewModel(application) {
}
