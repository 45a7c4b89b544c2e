/*
 * The two answers a confirmation dialog can report, as objects with no data.
 */
package com.talsatro.perfectgym.views.dialog

sealed class DialogEvent

object ConfirmDialogEvent : DialogEvent()

object CancelDialogEvent : DialogEvent()
