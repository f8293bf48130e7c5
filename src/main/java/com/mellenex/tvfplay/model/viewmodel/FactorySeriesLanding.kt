/*
 * Loads the paged home feed and publishes it through LiveData. Each loadMoreFeed call sends the
 * saved language and content filters together with the feedConfig returned by the previous page.
 * Each new result gets a view type from its tileType and is appended to allData. The previewable
 * subset is then rebuilt into listPreview from the whole list. clearDatas resets the list and
 * paging state so the next load starts over, and failed or non-successful requests are reported to
 * Telemetry with the elapsed time.
 */
package com.mellenex.tvfplay.model.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FactorySeriesLanding(val application: Application, val id: String) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SeriesLandingViewModel(application, id) as T
    }
}
