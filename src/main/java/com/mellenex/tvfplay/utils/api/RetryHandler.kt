package com.mellenex.tvfplay.utils.api

import io.reactivex.rxjava3.core.f
import java.util.concurrent.TimeUnit
import unnamed.Mapper

/**
 * Retries a failed stream after a fixed delay until maxRetries attempts are used up.
 */
class RetryHandler : Mapper<f<out Throwable>, f<*>> {
    private val retryDelayMillis: Int = 1000
    /**
     * Counts errors across the life of this instance. It is never reset.
     */
    private var retryCount = 0
    private val maxRetries: Int = 3
    override fun apply(attempts: f<out Throwable>): f<*> {
        return attempts.a(object : Mapper<Throwable, f<*>> {
            override fun apply(throwable: Throwable): f<*> {
                // retryCount < 3 holds only for the first two errors, which get the fixed 1000 ms
                // delay. From the third error on, the throwable itself is returned.
                retryCount++
                if (retryCount < maxRetries) {
                    return f.a(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                } else {
                    return f.b(throwable)
                }
            }
        })
    }
}
