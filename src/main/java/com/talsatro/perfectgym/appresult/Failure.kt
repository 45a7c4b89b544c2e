package com.talsatro.perfectgym.appresult

/**
 * Any failed call or load. The message is what the user is notified with.
 */
interface Failure {
    val throwable: Throwable?
    val message: String
        get() = throwable?.message ?: throwable.toString()
}

interface CallSuccess<T> {
    val data: T
}
