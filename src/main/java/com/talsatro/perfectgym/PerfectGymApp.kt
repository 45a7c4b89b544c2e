/*
 * Runs the RxJava error handler setup and DI.init when the process starts, then keeps
 * currentActivity pointing at the activity in the foreground: it is set on resume and cleared on
 * pause.
 */
package com.talsatro.perfectgym

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.talsatro.perfectgym.util.currentActivity
import com.talsatro.perfectgym.util.setupRxJavaErrorHandler

class PerfectGymApp : Application() {

    override fun onCreate() {
        super.onCreate()
        setupRxJavaErrorHandler()
        DI.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                // The comparison means a pause that arrives after another activity has already
                // resumed leaves the newer value in place.
                if (currentActivity == activity) currentActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}
