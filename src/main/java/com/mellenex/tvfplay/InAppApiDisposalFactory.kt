package com.mellenex.tvfplay

import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Returns a new CompositeDisposable on every invoke rather than a shared one.
 */
internal object InAppApiDisposalFactory : () -> CompositeDisposable {
    override fun invoke(): CompositeDisposable {
        return CompositeDisposable()
    }
}
