package com.talsatro.perfectgym.views.dialog.confirmation

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.views.dialog.CancelDialogEvent
import com.talsatro.perfectgym.views.dialog.ConfirmDialogEvent
import com.talsatro.perfectgym.views.dialog.DialogEvent

/**
 * Shows a dialog while the rendered state is not null, a new one each time the state changes. It
 * can't be cancelled by back or an outside tap, so it stays in step with the state it renders.
 */
class ConfirmationDialog(private val context: Context) {

    /**
     * A button with a null label is left out.
     */
    data class State(val title: String, val message: String?, val cancelLabel: String?, val confirmLabel: String?)

    val events: Relay<DialogEvent> = PublishRelay.create()

    private var state: State? = null
    private var dialog: AlertDialog? = null

    fun render(state: State?) {
        if (state == this.state) return
        dismiss()
        this.state = state
        dialog = state?.let {
            AlertDialog.Builder(context)
                .setTitle(it.title)
                .setMessage(it.message)
                .setCancelable(false)
                .apply {
                    it.confirmLabel?.let { label -> setPositiveButton(label) { _, _ -> events.accept(ConfirmDialogEvent) } }
                    it.cancelLabel?.let { label -> setNegativeButton(label) { _, _ -> events.accept(CancelDialogEvent) } }
                }
                .show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
        state = null
    }
}

fun confirmationDialog(title: String, cancelLabel: String, confirmLabel: String) =
    ConfirmationDialog.State(title, null, cancelLabel, confirmLabel)
