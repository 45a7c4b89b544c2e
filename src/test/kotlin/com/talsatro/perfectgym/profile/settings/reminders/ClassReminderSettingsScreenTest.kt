/*
 * Checks that ClassReminderSettingsScreen, driven by classRemindersSettingsModelImpl, lists every
 * ClassReminderPeriod with the stored one checked. It also checks that a tap moves the check to
 * the tapped row, that save sends the changed settings, and that the loader shows while work is in
 * progress. The screen's events feed the model and the model's states feed render, so each tap is
 * rendered before the next assertion.
 */
package com.talsatro.perfectgym.profile.settings.reminders

import android.view.ContextThemeWrapper
import android.view.View
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.ClassReminderPeriod
import com.talsatro.perfectgym.data.DbAccountNotificationsSettings
import com.talsatro.perfectgym.databinding.ClassReminderSettingsScreenBinding
import com.talsatro.perfectgym.databinding.ItemCheckableBinding
import com.talsatro.perfectgym.util.optional
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClassReminderSettingsScreenTest {

    private val screen = ClassReminderSettingsScreen(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
    private val binding = ClassReminderSettingsScreenBinding.bind(screen)

    /**
     * The recycler creates its rows only on layout, so the screen is measured and laid out at an
     * exact 1080 x 1920 before its children are read; only the rows laid out on that screen are
     * returned.
     */
    private fun rows(): List<ItemCheckableBinding> {
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 1920)
        return (0 until binding.remindersRecycler.childCount).map { ItemCheckableBinding.bind(binding.remindersRecycler.getChildAt(it)) }
    }

    @Test
    fun listsPeriodsWithStoredCheckedAndSavesTappedOne() {
        // The third value is the reminder offset in minutes; 30 is expected to check MINUTES_30,
        // and the save below changes it to 60.
        val stored = DbAccountNotificationsSettings(1, true, 30)
        val inProgressS = BehaviorSubject.createDefault(false)
        // The model takes the screen's events, the stored settings and the in-progress flag, and
        // gives back a state stream and an app-event stream.
        val (stateS, appEventS) = classRemindersSettingsModelImpl(screen.events, Observable.just(stored.optional), inProgressS)
        stateS.subscribe(screen::render)
        val appEvents = appEventS.test()

        // The rows are expected to follow the enum's order, which lets the tap below index the
        // rows by ordinal.
        assertEquals(ClassReminderPeriod.values().map { it.title }, rows().map { it.itemName.text.toString() })
        assertEquals(ClassReminderPeriod.values().map { it == ClassReminderPeriod.MINUTES_30 }, rows().map { it.itemCheckbox.isChecked })
        assertEquals(View.GONE, binding.loader.roundLoader.visibility)

        // Tapping a row is expected to move the single check to HOUR_1.
        rows()[ClassReminderPeriod.HOUR_1.ordinal].root.performClick()
        assertEquals(ClassReminderPeriod.values().map { it == ClassReminderPeriod.HOUR_1 }, rows().map { it.itemCheckbox.isChecked })
        binding.reminderSettingsSaveButton.performClick()
        // Saving sends the stored settings with only the minutes changed, to 60 for HOUR_1.
        appEvents.assertValue(AppEvent.User.Settings.UpdateNotifications(stored.copy(minutesBeforeClassReminderConfiguration = 60)))

        // The in-progress flag alone drives the loader: true shows it.
        inProgressS.onNext(true)
        assertEquals(View.VISIBLE, binding.loader.roundLoader.visibility)
    }
}
