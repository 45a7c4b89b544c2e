/*
 * A classes screen view that turns toolbar, search, pull-to-refresh, calendar, list and four
 * dialogs into one stream of Classes events. render pushes a State into the child views and
 * dialogs. The calendar and the list keep each other in step through their SelectDay events. The
 * refresh spinner is forced on during each render and is reset only after both children report
 * RenderComplete, using the loading flag cached by render.
 */
package com.talsatro.perfectgym.classes

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.bottombar.BottomNavigationBar
import com.talsatro.perfectgym.classes.Classes.Event
import com.talsatro.perfectgym.classes.Classes.State
import com.talsatro.perfectgym.databinding.ClassesScreenBinding
import com.talsatro.perfectgym.pt.PtCancellingFlow
import com.talsatro.perfectgym.util.ClassesTag
import com.talsatro.perfectgym.util.applyGradientToTitle
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.orFalse
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledRefreshes
import com.talsatro.perfectgym.views.dialog.CancelDialogEvent
import com.talsatro.perfectgym.views.dialog.ConfirmDialogEvent
import com.talsatro.perfectgym.views.dialog.confirmation.ConfirmationDialog
import com.talsatro.perfectgym.views.dialog.confirmation.confirmationDialog
import com.talsatro.perfectgym.views.dialog.pt.PtCancellingDialog
import com.talsatro.perfectgym.views.dialog.pt.PtOverlappingDialog
import com.jakewharton.rxbinding3.view.layoutChanges
import com.jakewharton.rxbinding3.widget.queryTextChanges
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables

import java.util.concurrent.TimeUnit

class ClassesScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CoordinatorLayout(context, attrs), PGView<State, Event> {

    /**
     * The loading flag from the latest render. The render-complete subscriber reads it later, so
     * the spinner reflects the state that was rendered rather than the moment the render finished.
     */
    private var isInProgress = false

    /**
     * All user and child-view events leave the screen through this relay.
     */
    override val events: Relay<Event> = PublishRelay.create()

    private val classBookingDialog = ClassBookingDialog(context)
    private val classReminderDialog = ConfirmationDialog(context)
    private val ptOverlappingDialog = PtOverlappingDialog(context)
    private val ptCancellingDialog = PtCancellingDialog(context)

    /**
     * Inflates classes_screen into this layout and then binds to it. The init block below needs
     * the binding, so it must be created first.
     */
    private val binding = run {
        inflate(R.layout.classes_screen, true)
        ClassesScreenBinding.bind(this)
    }

    init {
        with(binding) {
            with(toolbar) {
                applyGradientToTitle()
            }
            with(collapsingToolbar) {
                applyGradientToTitle()
            }
            searchView.queryHint = DI.translate(R.string.android_classes_query_hint)
            // skip(1) drops the first layout pass, so the handler reacts only to later layout
            // changes.
            val searchLayoutChanges = searchView.layoutChanges().skip(1)
            searchLayoutChanges.subscribeForever(SearchLayoutChangeHandler(binding))
            val refreshEvents = swipeToRefresh
                .throttledRefreshes()
                .map { Event.RefreshClasses }
            // skipInitialValue ignores the text present when subscribing. The debounce means
            // typing "yoga" quickly sends one ChangeQuery("yoga") instead of four events.
            val queryEvents: Observable<Event> = searchView.queryTextChanges()
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map { Event.ChangeQuery(it.toString()) }
            val bookingEvents: Observable<Event> = classBookingDialog.events
                .map {
                    when (it) {
                        ConfirmDialogEvent -> Event.BookingAnswer(true)
                        CancelDialogEvent -> Event.BookingAnswer(false)
                    }
                }
            val reminderEvents: Observable<Event> = classReminderDialog.events
                .map {
                    when (it) {
                        ConfirmDialogEvent -> Event.OpenClassReminderSettings
                        CancelDialogEvent -> Event.HideClassReminderDialog
                    }
                }
            // Confirm only closes the overlap dialog, while cancel starts the personal-training
            // cancellation flow.
            val ptOverlappingEvents: Observable<Event> = ptOverlappingDialog.events
                .map {
                    when (it) {
                        ConfirmDialogEvent -> Event.HideOverlappingPtDialog
                        CancelDialogEvent -> Event.PtStartCancelling
                    }
                }
            // Both answers are wrapped for the cancelling flow, carrying true for confirm and
            // false for cancel.
            val ptCancellingEvents: Observable<Event> = ptCancellingDialog.events
                .map {
                    when (it) {
                        ConfirmDialogEvent -> Event.PtCancelling(PtCancellingFlow.Event.UserConfirmation(true))
                        CancelDialogEvent -> Event.PtCancelling(PtCancellingFlow.Event.UserConfirmation(false))
                    }
                }

            // Calendar and list events are forwarded unchanged, including their SelectDay and
            // RenderComplete events.
            Observable.mergeArray(
                bookingEvents,
                calendarView.events,
                queryEvents,
                classesView.events,
                ptOverlappingEvents,
                ptCancellingEvents,
                refreshEvents,
                reminderEvents,
            ).subscribeForever(events)

            // A day picked in the calendar scrolls the list to that date.
            val selectDayEvents =
                calendarView.events.ofType(Event.SelectDay::class.java).map { it.date }
            selectDayEvents.subscribeForever(classesView::scrollToDate)

            // A day reached in the list selects it in the calendar.
            val classesSelectDayEvents =
                classesView.events.ofType(Event.SelectDay::class.java).map { it.date }
            classesSelectDayEvents.subscribeForever(calendarView::selectDate)

            // The refresh indicator settles only once both the calendar and the list have rendered
            val calendarRenderComplete =
                calendarView.events.ofType(Event.RenderComplete::class.java)
            val classesRenderComplete =
                classesView.events.ofType(Event.RenderComplete::class.java)
            // zip pairs the nth RenderComplete of each child. If one child renders more often, its
            // extra completions wait until the other child catches up.
            Observables.zip(calendarRenderComplete, classesRenderComplete).subscribeForever {
                swipeToRefresh.isRefreshing = isInProgress
            }
        }
    }

    fun getToolbar(): Toolbar = binding.toolbar

    fun getBottomNavigation(): BottomNavigationBar = binding.bottomNavigation

    /**
     * A null state clears the loading flag, hands null to the children and dialogs, and shows the
     * default title.
     */
    override fun render(state: State?) {
        isInProgress = state?.isLoading.orFalse()
        with(binding) {
            // Turned on before the children render. The zip above later sets it to isInProgress
            // once both children finish.
            swipeToRefresh.isRefreshing = true
            calendarView.render(state)
            classesView.render(state)
            // With a filter tag, the title is that tag's translated name, otherwise the generic
            // classes title.
            collapsingToolbar.title = state?.filterTag?.name?.let { ClassesTag.getTag(it).translatedTag(DI.translate) } ?: DI.translate(R.string.android_classes_title)
        }
        classBookingDialog.render(state?.bookingFlowState)
        renderClassReminderDialog(state?.isClassReminderDialogVisible ?: false)
        ptOverlappingDialog.render(state?.overlappingPtState)
        ptCancellingDialog.render(state?.ptCancellingState)
    }

    /**
     * Dialogs are dismissed before the view detaches, so none stays on screen after the screen is
     * gone.
     */
    override fun onDetachedFromWindow() {
        dismissDialogs()
        super.onDetachedFromWindow()
    }

    private fun dismissDialogs() {
        classBookingDialog.dismiss()
        classReminderDialog.dismiss()
        ptOverlappingDialog.dismiss()
        ptCancellingDialog.dismiss()
    }

    /**
     * When show is true it passes a confirmation model built from the title and the No/Yes texts,
     * and when false it passes null.
     */
    private fun renderClassReminderDialog(show: Boolean) {
        classReminderDialog.render(
            if (show) confirmationDialog(
                DI.translate(R.string.android_class_reminders_dialog_title),
                DI.translate(R.string.glossary_no),
                DI.translate(R.string.glossary_yes)
            ) else null
        )
    }
}
