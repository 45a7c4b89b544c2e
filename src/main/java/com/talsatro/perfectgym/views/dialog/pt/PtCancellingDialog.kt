/*
 * Turns each PtCancellingFlow state into a ConfirmationDialog.State and renders it on one dialog
 * that it owns, passing that dialog's events straight out. Callers push every flow state through
 * render and read button presses from events, so one dialog instance serves the whole sequence of
 * confirm, wait and summary.
 */
package com.talsatro.perfectgym.views.dialog.pt

import android.content.Context
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.pt.PtCancellingFlow.State
import com.talsatro.perfectgym.util.toLocalDateTime
import com.talsatro.perfectgym.views.dialog.DialogEvent
import com.talsatro.perfectgym.views.dialog.confirmation.ConfirmationDialog
import io.reactivex.Observable

/**
 * Confirm answers yes: to the confirmation, and to the summary, which it closes.
 */
class PtCancellingDialog(context: Context) {

    /**
     * Created once per PtCancellingDialog, so every render and dismiss acts on the same dialog.
     */
    private val dialog = ConfirmationDialog(context)

    val events: Observable<DialogEvent> = dialog.events

    /**
     * The third ConfirmationDialog.State argument labels the No answer and the fourth labels the
     * Yes answer. The confirmation sets both labels, the wait state sets neither, and summaries
     * set only the fourth.
     */
    fun render(state: State?) = dialog.render(
        when (state) {
            null, State.Idle -> null
            is State.Confirmation -> ConfirmationDialog.State(
                DI.translate(
                    R.string.pt_cancelling_confirmation, null,
                    state.training.name,
                    state.training.startDate.toLocalDateTime().format(ptDateFormatter())
                ),
                null,
                DI.translate(R.string.glossary_no),
                DI.translate(R.string.glossary_yes)
            )
            // Both answer labels are null here, so the please-wait state offers no button text.
            State.InProgress -> ConfirmationDialog.State(DI.translate(R.string.classes_please_wait), null, null, null)
            is State.Summary -> when (val result = state.result) {
                is FetchDataResult.Success -> notice(DI.translate(R.string.pt_canceled), null)
                is FetchDataResult.Failure -> notice(DI.translate(R.string.classes_something_went_wrong), result.message)
            }
        }
    )

    fun dismiss() = dialog.dismiss()
}

/**
 * Both summary outcomes use this shape. It has a title, an optional detail and only the fourth
 * label, set to the platform's OK string. The detail is the failure's message on Failure and null
 * on Success.
 */
private fun notice(title: String, message: String?) =
    ConfirmationDialog.State(title, message, null, DI.translate(android.R.string.ok))
