/*
 * Hosts one screen at a time in a bare FrameLayout and rebuilds it when the app model's module or
 * its reminder settings overlay changes. Each rebuild drops the previous screen's subscriptions
 * and binds the new view to its screen model. It also forwards that model's app events and bottom
 * bar choices back into the app model's input.
 */
package com.talsatro.perfectgym

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.talsatro.perfectgym.bottombar.BottomNavigationBar
import com.talsatro.perfectgym.classes.ClassesScreen
import com.talsatro.perfectgym.classes.classesModelImpl
import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.AppModelOutput
import com.talsatro.perfectgym.home.HomeScreen
import com.talsatro.perfectgym.home.homeModelImpl
import com.talsatro.perfectgym.profile.settings.reminders.ClassReminderSettingsScreen
import com.talsatro.perfectgym.profile.settings.reminders.classRemindersSettingsModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign

/**
 * Shows the screen of the current module, or the screen chosen over it, bound to its model.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Created in onCreate; the private setter means only this activity assigns it.
     */
    lateinit var appModel: PGAppModelImpl
        private set

    private lateinit var container: FrameLayout
    private val disposables = CompositeDisposable()
    /**
     * Subscriptions of the screen on display. They are cleared at each rebuild, so a removed view
     * is never rendered into again.
     */
    private val screenDisposables = CompositeDisposable()
    /**
     * True only while the reminder settings overlay is up, and decides how back is handled.
     */
    private var isScreenShown = false

    /**
     * Choosing a module makes both moduleS and screenS emit, so combineLatest can produce the same
     * pair twice. For example, moving from HOME to CLASSES gives (CLASSES, false) and then
     * (CLASSES, false) again. distinctUntilChanged drops the repeat, so the view is rebuilt once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = FrameLayout(this)
        setContentView(container)
        appModel = PGAppModelImplProvider()
        // Only the class reminder settings have a screen in this app.
        disposables += Observables.combineLatest(
            appModel.output.moduleS,
            appModel.screenS.map { screen -> screen.value == Screen.SETTINGS_CLASS_REMINDER }
        )
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (module, showReminderSettings) -> show(module, showReminderSettings) }
    }

    override fun onDestroy() {
        disposables.clear()
        screenDisposables.clear()
        super.onDestroy()
    }

    @Deprecated("Handles back on the API levels this app supports")
    override fun onBackPressed() {
        // Back on the overlay goes to the app model, which empties screenS and so brings back the
        // module screen. Otherwise the activity's default handling runs.
        if (isScreenShown) appModel.input.accept(AppEvent.User.Back) else super.onBackPressed()
    }

    private fun show(module: Module, showReminderSettings: Boolean) {
        // Clearing before binding stops the old screen's model streams before the new ones start.
        screenDisposables.clear()
        container.removeAllViews()
        isScreenShown = showReminderSettings
        val view: View = when {
            showReminderSettings -> ClassReminderSettingsScreen(this).also {
                bind(it, ::classRemindersSettingsModel)
                it.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
                it.toolbar.setNavigationOnClickListener { appModel.input.accept(AppEvent.User.Back) }
            }
            module == Module.CLASSES -> ClassesScreen(this).also {
                bind(it, ::classesModelImpl)
                bind(it.getBottomNavigation(), module)
            }
            else -> HomeScreen(this).also {
                bind(it, ::homeModelImpl)
                bind(it.bottomNavigation, module)
            }
        }
        container.addView(view)
    }

    /**
     * The model function receives the app model's output and the view's event stream. It returns
     * the view's state stream plus the app events it raises.
     */
    private fun <S, E> bind(view: PGView<S, E>, model: (AppModelOutput, Observable<E>) -> Pair<Observable<S>, Observable<AppEvent>>) {
        val (stateS, appEventS) = model(appModel.output, view.events)
        screenDisposables += stateS.observeOn(AndroidSchedulers.mainThread()).subscribe { view.render(it) }
        // Handed on after the screen's model has finished with the event that caused them: the
        // models wait for the app model's answer to some of them (e.g. the details of a class to book).
        screenDisposables += appEventS.observeOn(AndroidSchedulers.mainThread()).subscribe(appModel.input)
    }

    private fun bind(bottomNavigation: BottomNavigationBar, module: Module) {
        bottomNavigation.render(module)
        // Re-selecting the module already shown sends no event.
        screenDisposables += bottomNavigation.moduleChoices
            .filter { it != module }
            .subscribe { appModel.input.accept(AppEvent.User.ChooseModule(it)) }
    }
}
