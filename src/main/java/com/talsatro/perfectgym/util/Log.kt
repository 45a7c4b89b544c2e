/*
 * Thin wrappers over android.util.Log. Messages go out through Log.println at a chosen priority,
 * throwables as their stack trace, and streams can log each item as it passes.
 */
package com.talsatro.perfectgym.util

import android.util.Log
import io.reactivex.Observable

private const val DEFAULT_TAG = "PerfectGym"

enum class LogLevel(val priority: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR)
}

fun log(message: String, tag: String = DEFAULT_TAG, level: LogLevel = LogLevel.DEBUG) {
    Log.println(level.priority, tag, message)
}

/**
 * Logs under the default tag, at ERROR unless another level is passed.
 */
fun Throwable.log(level: LogLevel = LogLevel.ERROR) = log(Log.getStackTraceString(this), level = level)

/**
 * Logs every item and error under the tag.
 */
fun <T> Observable<T>.logAny(tag: String, level: LogLevel = LogLevel.DEBUG): Observable<T> =
    doOnNext { log("onNext $it", tag, level) }
        .doOnError { log("onError $it", tag, LogLevel.ERROR) }

/**
 * Always logs at DEBUG under the default tag.
 */
fun <T> Observable<T>.logOnNext(message: String): Observable<T> = doOnNext { log("$message $it") }
