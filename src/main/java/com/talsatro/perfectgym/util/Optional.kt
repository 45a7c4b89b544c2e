package com.talsatro.perfectgym.util

/**
 * A value that may be absent, for streams, which cannot carry null.
 */
data class Optional<out T>(val value: T?) {

    @get:JvmName("hasNoValue")
    val isNull: Boolean
        get() = value == null

    @get:JvmName("hasValue")
    val isNotNull: Boolean
        get() = value != null

    fun isNull(): Boolean = isNull

    fun isNotNull(): Boolean = isNotNull
}

data class Quartet<out A, out B, out C, out D>(val first: A, val second: B, val third: C, val fourth: D)

data class Quintet<out A, out B, out C, out D, out E>(val first: A, val second: B, val third: C, val fourth: D, val fifth: E)
