// Stands in for Firebase Performance Monitoring (not served here): only the members the app calls.
// Traces are kept in this process and sent nowhere.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {

    fun newTrace(id: String) = Trace(id)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance() = instance
    }
}
