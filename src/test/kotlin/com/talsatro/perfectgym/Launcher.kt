package com.talsatro.perfectgym

import androidx.recyclerview.widget.RecyclerView
import com.talsatro.perfectgym.classes.ClassesScreen
import com.talsatro.perfectgym.home.HomeScreen
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * The start command: runs the app against the stand-in server under Robolectric and prints what
 * the Home screen shows, then the Classes screen and Home again, switched with the bottom bar.
 */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        val app = RunningApp()
        val company = app.server.state.companies.first().name
        app.waitUntil { app.find<HomeScreen>() != null && app.visibleTexts().contains(company) }
        println("== Home\n" + app.visibleTexts().joinToString("\n"))
        app.chooseModule("Classes")
        app.waitUntil { app.find<ClassesScreen>() != null && app.activity.findViewById<RecyclerView>(R.id.classesRecyclerView).childCount > 0 }
        println("== Classes\n" + app.visibleTexts().joinToString("\n"))
        app.chooseModule("Home")
        app.waitUntil { app.find<HomeScreen>() != null && app.visibleTexts().contains(company) }
        println("== Home\n" + app.visibleTexts().joinToString("\n"))
        app.stop()
    }
}
