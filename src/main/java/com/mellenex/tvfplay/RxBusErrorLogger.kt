/*
 * Function form of an error handler that prints each throwable's stack trace.
 */
package com.mellenex.tvfplay

internal object RxBusErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        logError(throwable)
    }

    fun logError(error: Throwable) {
        error.printStackTrace()
    }
}
