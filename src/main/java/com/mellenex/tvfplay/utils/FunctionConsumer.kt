package com.mellenex.tvfplay.utils

import unnamed.ThrowingConsumer

/** Consumer from kotlin lambda  */
internal class FunctionConsumer<T>(private val action: (T) -> Unit) : ThrowingConsumer<T> {
    /**
     * Exceptions thrown by the lambda propagate to the caller of accept.
     */
    override fun accept(value: T) {
        action(value)
    }
}
