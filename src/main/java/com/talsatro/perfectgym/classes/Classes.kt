/*
 * Contract of the classes screen: the events its view sends and the state it renders. The state
 * combines the loaded classes for the current date and optional tag filter with three dialog
 * flows: booking, the class reminder prompt and personal training overlap or cancelling. The
 * screen's booking events carry only a class id, while the booking flow's own events need full
 * class details.
 */
package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.DbClassesTag
import com.talsatro.perfectgym.pt.PtCancellingFlow
import com.talsatro.perfectgym.views.dialog.pt.PtOverlapState
import org.threeten.bp.LocalDate

interface Classes {

    sealed class Event {
        object RenderComplete : Event()
        data class SelectDay(val date: LocalDate) : Event()
        object ReloadClassesFinished : Event()
        data class ChooseDetails(val details: ClassesDetails) : Event()
        data class StartBooking(val classesId: Long) : Event()
        data class StartUnbooking(val classesId: Long) : Event()
        object RefreshClasses : Event()
        data class ChangeQuery(val query: String) : Event()
        data class BookingAnswer(val confirm: Boolean) : Event()
        object OpenClassReminderSettings : Event()
        object HideClassReminderDialog : Event()
        object HideOverlappingPtDialog : Event()
        object PtStartCancelling : Event()
        /**
         * Wraps a personal training cancelling event so it travels on this screen's single event
         * stream.
         */
        data class PtCancelling(val event: PtCancellingFlow.Event) : Event()
        object ChooseClassesFilter : Event()
    }

    data class State(
        val isLoading: Boolean,
        val filterTag: DbClassesTag?,
        val classesList: List<ClassesDetails>,
        val currentDate: LocalDate,
        val hasFilters: Boolean,
        val bookingFlowState: ClassesBookingFlow.State,
        val isClassReminderDialogVisible: Boolean,
        val overlappingPtState: PtOverlapState?,
        val ptCancellingState: PtCancellingFlow.State
    )
}
