/*
 * Supplies the logic for retryWhen. Each error increments a counter, and while the count is below
 * three it schedules a one-second timer that resubscribes the source. The third error is passed
 * through, so a stream gets two retries. The count is kept on the instance and is never reset.
 */
package com.mellenex.tvfplay.utils.api

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function as Mapper
import java.util.concurrent.TimeUnit

/**
 * Retries a failed stream after a fixed delay until maxRetries attempts are used up.
 */
class RetryHandler : Mapper<Observable<out Throwable>, Observable<*>> {
    private val retryDelayMillis: Int = 1000
    private var retryCount = 0
    private val maxRetries: Int = 3
    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        return attempts.flatMap(object : Mapper<Throwable, Observable<*>> {
            override fun apply(throwable: Throwable): Observable<*> {
                retryCount++
                if (retryCount < maxRetries) {
                    return Observable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                } else {
                    return Observable.error<Any>(throwable)
                }
            }
        })
    }
}
