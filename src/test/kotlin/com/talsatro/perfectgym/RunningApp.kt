package com.talsatro.perfectgym

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talsatro.perfectgym.bottombar.BottomNavigationBar
import com.talsatro.perfectgym.server.StandInServer
import com.talsatro.perfectgym.server.StandInState
import com.talsatro.perfectgym.util.optional
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app as a member starts it: the stand-in server on a free port of this machine, the app's
 * server setting pointed at it, the seeded member signed in, MainActivity started.
 */
class RunningApp(signedIn: Boolean = true, seed: StandInState.() -> Unit = {}) {

    val server = StandInServer()

    init {
        server.state.seed()
        System.setProperty(DI.SERVER_URL_PROPERTY, "http://127.0.0.1:${server.start()}/")
        if (signedIn) DI.providePerfectGymDataStore().token.set(StandInServer.SEEDED_TOKEN.optional)
    }

    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

    val activity: MainActivity
        get() = controller.get()

    /**
     * Runs the main looper, keeping its clock with the real one, until the condition holds.
     */
    fun waitUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out; the screen shows: ${visibleTexts()}" }
            Thread.sleep(20)
        }
    }

    fun visibleTexts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOfNotNull(root.text?.toString()?.takeIf { it.isNotBlank() })
        root is ViewGroup -> (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) }
        else -> emptyList()
    }

    inline fun <reified T : View> find(root: View = activity.window.decorView): T? = find(root, T::class.java)

    fun <T : View> find(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
        else -> null
    }

    /**
     * Taps the bottom bar's item with the label.
     */
    fun chooseModule(label: String) {
        find<BottomNavigationBar>()!!.touchables.first { visibleTexts(it).contains(label) }.performClick()
    }

    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }
}
