package com.mellenex.tvfplay.utils

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Event bus impl based on Rxjava
 */
object RxEventBus {
    /** The name callers use for this object. */
    @JvmField val instance = this

    /**
     * A PublishSubject delivers only events published after a subscription starts. Nothing is
     * replayed to late subscribers.
     */
    private val subject: PublishSubject<Any> = PublishSubject.create()

    /**
     * Every subscriber receives every event of any type, so filtering by type is the subscriber's
     * job. The returned Disposable must be disposed to stop delivery.
     */
    fun subscribe(onEvent: (Any) -> Unit, onError: (Throwable) -> Unit): Disposable =
        subject.subscribe(FunctionConsumer(onEvent), FunctionConsumer(onError))

    fun publish(event: Any) {
        subject.onNext(event)
    }
}
