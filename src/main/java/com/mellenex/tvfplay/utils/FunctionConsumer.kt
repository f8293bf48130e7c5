/*
 * Wraps a Kotlin lambda as an RxJava Consumer, so each accepted value is passed to the lambda.
 */
package com.mellenex.tvfplay.utils

import io.reactivex.rxjava3.functions.Consumer

/** Consumer from kotlin lambda  */
internal class FunctionConsumer<T : Any>(private val action: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) {
        action(value)
    }
}
