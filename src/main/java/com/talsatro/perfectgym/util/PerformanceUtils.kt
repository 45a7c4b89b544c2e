/*
 * Adds timing logs to Rx chains: each trace extension records the time when it is called and logs
 * elapsed milliseconds on success or completion, or only the labels on error. Private helpers
 * start Firebase Performance traces and share an AtomicBoolean so each trace is stopped once,
 * either normally or tagged incomplete.
 */
package com.talsatro.perfectgym.util

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

import java.util.concurrent.atomic.AtomicBoolean

private val firebasePerformance = FirebasePerformance.getInstance()

fun <T> Single<T>.trace(entity: String, method: String): Single<T> {
    // Captured when the chain is assembled, not when it is subscribed, so the logged time includes
    // any wait before subscription.
    val startTime = now()
    return this
            .doOnSuccess { log("trace onNext $entity, $method, in ${now() - startTime} [ms]") }
            .doOnError { log("trace onError $entity, $method") }
}

fun <T> Maybe<T>.trace(entity: String, method: String): Maybe<T> {
    val startTime = now()
    return this
            .doOnSuccess { log("trace onNext $entity, $method, in ${now() - startTime} [ms]") }
            .doOnError { log("trace onError $entity, $method") }
}

fun Completable.trace(entity: String, method: String): Completable {
    val startTime = now()
    return this
            .doOnComplete { log("trace onNext $entity, $method, in ${now() - startTime} [ms]") }
            .doOnError { log("trace onError $entity, $method") }
}

private fun stop(traceCompleted: AtomicBoolean, trace: Trace) {
    // Only the first caller flips the flag and stops the trace; later calls see true and do
    // nothing.
    if (traceCompleted.compareAndSet(false, true))
        trace.stop()
}

// Stops a trace that never completed, marking it as incomplete
private fun dispose(traceCompleted: AtomicBoolean, trace: Trace) {
    if (!traceCompleted.get()) {
        trace.attributes["incomplete"] = "true"
        trace.stop()
    }
}

private fun createAndStartTrace(id: String): Trace {
    val trace = firebasePerformance.newTrace(id)
    trace.start()
    return trace
}

fun now() = System.currentTimeMillis()
