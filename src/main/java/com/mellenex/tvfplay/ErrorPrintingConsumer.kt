package com.mellenex.tvfplay

import unnamed.ThrowingConsumer

internal object ErrorPrintingConsumer : ThrowingConsumer<Throwable> {
    override fun accept(error: Throwable?) {
        // A null error is ignored. Otherwise only the stack trace is printed.
        error?.printStackTrace()
    }
}
