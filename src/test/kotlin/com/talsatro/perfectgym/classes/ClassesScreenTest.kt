/*
 * Renders ClassesScreen inside a Robolectric activity and checks the views it builds and the
 * events it emits. A TestScheduler replaces the computation scheduler, so render work runs only
 * when the test triggers it. render() then drains the main looper and forces a measure and layout
 * so the RecyclerView and the calendar create child views. rows() and days() read those children
 * back through view bindings, and events records everything the screen emits from construction on.
 */
package com.talsatro.perfectgym.classes

import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.talsatro.perfectgym.Module
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.databinding.BottomNavigationBarBinding
import com.talsatro.perfectgym.databinding.CalendarItemBinding
import com.talsatro.perfectgym.databinding.ClassesItemBinding
import com.talsatro.perfectgym.databinding.ClassesListViewBinding
import com.talsatro.perfectgym.databinding.ClassesScreenBinding
import com.talsatro.perfectgym.pt.PtCancellingFlow
import com.talsatro.perfectgym.views.dialog.pt.PtOverlapState
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

@RunWith(RobolectricTestRunner::class)
class ClassesScreenTest {

    /**
     * Installed in the first field so that any computation scheduling done while the later fields
     * build the screen already uses it. tearDown removes the handler with RxJavaPlugins.reset.
     */
    private val computation = TestScheduler().also { scheduler -> RxJavaPlugins.setComputationSchedulerHandler { scheduler } }
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val screen = ClassesScreen(activity).also { activity.setContentView(it) }
    private val binding = ClassesScreenBinding.bind(screen)
    /**
     * Subscribed before any render, so every event caused by taps is captured.
     */
    private val events = screen.events.test()
    private val today = LocalDate.now()

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Builds a one-hour class starting at 10:00 local time, day days after today. signedUp fills
     * the flag that the calendar check expects to mark a day as booked.
     */
    private fun classes(id: Long, day: Long, signedUp: Boolean = false): ClassesDetails {
        val start = today.plusDays(day).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant()
        return ClassesDetails(id, "Class $id", start, start.plusSeconds(3600), 1, "Club", null, null, "Ann", null,
            false, false, false, false, false, true, signedUp, false, null)
    }

    /**
     * Wraps a list in a Classes.State whose booking and PT cancelling flows are Idle. Only the
     * list, the reminder flag and the overlap state vary.
     */
    private fun state(list: List<ClassesDetails>, reminder: Boolean = false, overlap: PtOverlapState? = null) =
        Classes.State(false, null, list, today, false, ClassesBookingFlow.State.Idle, reminder, overlap, PtCancellingFlow.State.Idle)

    /**
     * The order matters. triggerActions runs the work queued on the test scheduler, and idling the
     * main looper delivers what it posted. An explicit 1080x2400 measure and layout then makes the
     * RecyclerView attach the rows that rows() reads.
     */
    private fun render(list: List<ClassesDetails>, reminder: Boolean = false, overlap: PtOverlapState? = null) {
        screen.render(state(list, reminder, overlap))
        computation.triggerActions()
        shadowOf(getMainLooper()).idle()
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, 1080, 2400)
    }

    /**
     * Only attached children are counted, so this sees the rows that fit in the 2400-pixel layout.
     */
    private fun rows() = ClassesListViewBinding.bind(binding.classesView).classesRecyclerView
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * The calendar's first child holds one view per day, and index i stands for today plus i days,
     * as the SelectDay check below shows.
     */
    private fun days() = (binding.calendarView.getChildAt(0) as ViewGroup)
        .let { days -> (0 until days.childCount).map { CalendarItemBinding.bind(days.getChildAt(it)) } }

    private fun color(id: Int) = activity.getColor(id)

    @Test
    fun rendersDayHeadersCalendarMarksAndNoMatches() {
        // Classes today, tomorrow (signed up) and in three days, which leaves day 2 with no class.
        render(listOf(classes(1, 0), classes(2, 1, signedUp = true), classes(3, 3)))

        val headers = rows().mapNotNull { it.findViewById<TextView>(R.id.weekDayView)?.text?.toString() }
        // The first two days are expected as Today and Tomorrow, and the third uses the class's
        // own dayOfWeek text.
        assertEquals(listOf("Today", "Tomorrow", classes(3, 3).dayOfWeek), headers)
        // Destructuring skips today and takes the days at indices 1, 2 and 3.
        val (_, tomorrow, noClasses, withClasses) = days()
        // Only the signed-up day shows the booked indicator. Days with classes keep the regular
        // colour, while the empty day 2 is dimmed.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), listOf(tomorrow, noClasses, withClasses).map { it.bookedDateIndicatorView.visibility })
        assertEquals(listOf(R.color.colorRegular, R.color.colorDimmedText, R.color.colorRegular).map(::color),
            listOf(tomorrow, noClasses, withClasses).map { it.dayOfMonthView.currentTextColor })

        // An empty list hides the RecyclerView and shows the no-matches view.
        render(emptyList())
        val list = ClassesListViewBinding.bind(binding.classesView)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(list.classesRecyclerView.visibility, list.noMatchesView.visibility))
    }

    @Test
    fun aRenderWhileTheListsAreRebuiltShowsItsOwnState() {
        val one = listOf(classes(1, 0))
        // This render is queued without triggering. render(one) then runs it together with a
        // second, identical state.
        screen.render(state(one))
        render(one)
        // Fifteen calendar days are expected: today plus fourteen.
        assertEquals(15, days().size)

        // Work for a different list is triggered, but the main looper is not drained before
        // render(one). The row check expects the rows to match the last rendered state and not
        // this one.
        screen.render(state(listOf(classes(2, 0), classes(3, 1))))
        computation.triggerActions()
        render(one)
        assertEquals(listOf("Class 1"), rows().mapNotNull { it.findViewById<TextView>(R.id.classesNameView)?.text?.toString() })
    }

    @Test
    fun signUpAndDayTapsEmitTheirEvents() {
        render(listOf(classes(1, 0), classes(3, 3)))

        // Index 1 holds class 1's sign-up button, as the expected StartBooking(1) shows.
        ClassesItemBinding.bind(rows()[1]).signUpForClassesButton.performClick()
        days()[3].root.performClick()

        // Filtering to these two event types keeps the check independent of any other events the
        // screen emits.
        assertEquals(listOf(Classes.Event.StartBooking(1), Classes.Event.SelectDay(today.plusDays(3))),
            events.values().filter { it is Classes.Event.StartBooking || it is Classes.Event.SelectDay })
    }

    @Test
    fun dialogButtonsEmitTheirEvents() {
        // Checks the label of the latest dialog's button before clicking it, then idles the looper
        // so the click's event is delivered.
        fun tap(button: Int, label: String) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).let {
            assertEquals(label, it.text.toString())
            it.performClick()
            shadowOf(getMainLooper()).idle()
        }
        // A visible reminder shows a dialog whose positive Yes button is expected to emit
        // OpenClassReminderSettings.
        render(emptyList(), reminder = true)
        tap(DialogInterface.BUTTON_POSITIVE, "Yes")
        // A PT overlap state shows a dialog whose negative button, labelled Cancel training, is
        // expected to emit PtStartCancelling.
        render(emptyList(), overlap = PtOverlapState("Eve", "Strength", "Bob", Instant.now()))
        tap(DialogInterface.BUTTON_NEGATIVE, "Cancel training")

        assertEquals(listOf(Classes.Event.OpenClassReminderSettings, Classes.Event.PtStartCancelling),
            events.values().filter { it is Classes.Event.OpenClassReminderSettings || it is Classes.Event.PtStartCancelling })
    }

    @Test
    fun bottomBarEmitsTappedModuleAndMarksTheRenderedOneActive() {
        val bar = BottomNavigationBarBinding.bind(screen.getBottomNavigation())
        val choices = screen.getBottomNavigation().moduleChoices.test()

        // Tapping Home emits HOME, but which item is coloured active is decided by the later
        // render of CLASSES.
        bar.navHomeItem.performClick()
        screen.getBottomNavigation().render(Module.CLASSES)

        choices.assertValues(Module.HOME)
        assertEquals(listOf("Home", "Classes"), listOf(bar.navHomeItem, bar.navClassesItem).map { it.navItemLabel })
        assertEquals(listOf(R.color.colorNavigationText, R.color.colorNavigationActiveText).map(::color),
            listOf(bar.navHomeItem, bar.navClassesItem).map { it.findViewById<TextView>(R.id.navItemLabelView)?.currentTextColor })
    }
}
