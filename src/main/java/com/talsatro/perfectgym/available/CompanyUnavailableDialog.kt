/*
 * Shows an alert that names the company and says it is unavailable, with different wording when
 * the app is universal. Pressing OK emits OkClicked on eventS. The dialog is built once in the
 * constructor. Each render sets the title and message on that same dialog before showing it, so
 * dismiss closes whatever render last showed.
 */
package com.talsatro.perfectgym.available

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.jakewharton.rxrelay2.PublishRelay
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.DbCompany
import io.reactivex.Observable

/**
 * Tells that the company is no longer active; render shows the dialog.
 */
class CompanyUnavailableDialog(activity: Activity) {

    data class State(val companyInfo: DbCompany, val isUniversal: Boolean)

    /**
     * A relay never emits an error or completes, so clicks keep flowing for the life of the
     * dialog.
     */
    private val events = PublishRelay.create<CompanyUnavailable.Event>()

    val eventS: Observable<CompanyUnavailable.Event> = events

    private val dialog = AlertDialog.Builder(activity)
        .setPositiveButton(android.R.string.ok) { _, _ -> events.accept(CompanyUnavailable.Event.OkClicked) }
        .create()

    fun render(state: State) {
        dialog.setTitle(state.companyInfo.name)
        dialog.setMessage(DI.translate(if (state.isUniversal) R.string.home_company_unavailable_universal else R.string.home_company_unavailable))
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
