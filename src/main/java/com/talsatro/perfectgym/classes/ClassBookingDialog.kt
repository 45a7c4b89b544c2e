/*
 * Maps each booking flow state to the content of a confirmation dialog, renders it and passes the
 * dialog's events on. Idle renders nothing. A guest gets a sign-in notice. Starting a booking or
 * unbooking gets a no/yes question naming the class, its date and its time. While the booking
 * runs, a wait message shows with no button texts. The summary says booked or unbooked, chosen by
 * the result's signedUp. On failure it shows a generic title with the failure's message as the
 * body.
 */
package com.talsatro.perfectgym.classes

import android.content.Context
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.State
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.views.dialog.DialogEvent
import com.talsatro.perfectgym.views.dialog.confirmation.ConfirmationDialog
import io.reactivex.Observable

/**
 * Confirm answers yes: to a confirmation, and to the sign-in notice and the summary, which it closes.
 */
class ClassBookingDialog(context: Context) {

    private val dialog = ConfirmationDialog(context)

    val events: Observable<DialogEvent> = dialog.events

    fun render(state: State?) = dialog.render(state?.toDialogState())

    fun dismiss() = dialog.dismiss()
}

private fun State.toDialogState(): ConfirmationDialog.State? = when (this) {
    State.Idle -> null
    State.SignInRequired -> notice(DI.translate(R.string.classes_sign_in_required), null)
    is State.BookingConfirmation -> question(R.string.classes_booking_confirmation, details.details)
    is State.UnbookingConfirmation -> question(R.string.classes_unbooking_confirmation, details.details)
    // Neither button text is set while the booking is in progress.
    State.InProgress -> ConfirmationDialog.State(DI.translate(R.string.classes_please_wait), null, null, null)
    is State.Summary -> when (result) {
        is FetchDataResult.Success -> notice(DI.translate(if (result.data.signedUp) R.string.classes_booked else R.string.classes_unbooked), null)
        is FetchDataResult.Failure -> notice(DI.translate(R.string.classes_something_went_wrong), result.message)
    }
}

/**
 * Fills the translated title with the class name, its medium localized date and its time span, for
 * example "18:00 - 19:00". No is the negative text and yes the positive.
 */
private fun question(titleId: Int, details: ClassesDetails) = ConfirmationDialog.State(
    DI.translate(titleId, null, details.name, details.displayLocalizedDate, details.getDisplayTime()),
    null,
    DI.translate(R.string.glossary_no),
    DI.translate(R.string.glossary_yes)
)

private fun notice(title: String, message: String?) =
    ConfirmationDialog.State(title, message, null, DI.translate(android.R.string.ok))
