package com.mellenex.tvfplay

import io.reactivex.rxjava3.functions.Consumer

internal object ErrorPrintingConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // Only the stack trace is printed.
        error.printStackTrace()
    }
}
