package com.mellenex.tvfplay

import io.reactivex.rxjava3.disposables.a

/**
 * Returns a new a instance on every invoke rather than a shared one.
 */
internal object InAppApiDisposalFactory : () -> a {
    override fun invoke(): a {
        return a()
    }
}
