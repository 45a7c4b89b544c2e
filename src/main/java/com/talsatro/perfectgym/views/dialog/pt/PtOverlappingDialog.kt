/*
 * Warns that a class being booked overlaps a booked personal training. It maps a PtOverlapState
 * onto a ConfirmationDialog that it owns and exposes that dialog's events. It also defines
 * ptDateFormatter, which PtCancellingDialog uses too, so both dialogs print training times the
 * same way.
 */
package com.talsatro.perfectgym.views.dialog.pt

import android.content.Context
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.util.toLocalDateTime
import com.talsatro.perfectgym.views.dialog.DialogEvent
import com.talsatro.perfectgym.views.dialog.confirmation.ConfirmationDialog
import io.reactivex.Observable
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * Confirm keeps the booked training (the class is not booked); Cancel starts cancelling the training.
 */
class PtOverlappingDialog(context: Context) {

    private val dialog = ConfirmationDialog(context)

    val events: Observable<DialogEvent> = dialog.events

    /**
     * A null state is passed on as null. Otherwise the message lists the training name and, when
     * present, the trainer. For example, trainingName "T" with a null trainerName gives "T", and
     * with trainerName "R" it gives "T, R".
     */
    fun render(state: PtOverlapState?) = dialog.render(state?.let {
        ConfirmationDialog.State(
            DI.translate(R.string.pt_overlapping_title),
            DI.translate(
                R.string.pt_overlapping_message, null,
                it.memberName,
                listOfNotNull(it.trainingName, it.trainerName).joinToString(", "),
                it.startDate.toLocalDateTime().format(ptDateFormatter())
            ),
            DI.translate(R.string.pt_cancel_training),
            DI.translate(R.string.pt_keep_training)
        )
    })

    fun dismiss() = dialog.dismiss()
}

/**
 * Builds a new formatter on every call, with a medium date and a short time, in whatever locale DI
 * provides at that moment.
 */
internal fun ptDateFormatter(): DateTimeFormatter =
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(DI.provideLocale())
