// Stands in for Firebase Crashlytics (not served here): only the members the app calls. Recorded
// exceptions are kept in this process and logged, not sent.
package com.google.firebase.crashlytics

import com.talsatro.perfectgym.util.log

class FirebaseCrashlytics private constructor() {
    val recordedExceptions = mutableListOf<Throwable>()

    fun recordException(e: Throwable) {
        synchronized(recordedExceptions) { recordedExceptions += e }
        e.log()
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
