// Stands in for Firebase Performance's Trace (not served here): records its start and stop times
// (System.currentTimeMillis) and its attributes, locally.
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    val attributes = mutableMapOf<String, String>()

    var startTime: Long? = null
        private set

    var stopTime: Long? = null
        private set

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun stop() {
        stopTime = System.currentTimeMillis()
    }
}
