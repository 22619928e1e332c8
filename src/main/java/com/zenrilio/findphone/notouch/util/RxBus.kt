/*
 * Process-wide event bus: post feeds a serialized PublishSubject, and observeEvents filters its
 * stream down to one class.
 */
package com.zenrilio.findphone.notouch.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object RxBus {
    private val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        subject.onNext(event)
    }

    fun <T : Any> observeEvents(eventType: Class<T>): Observable<T> {
        return subject.ofType(eventType)
    }
}
