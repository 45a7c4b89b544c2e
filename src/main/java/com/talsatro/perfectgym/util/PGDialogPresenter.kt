/*
 * Turns ShowDialog commands into dialogs: invoke routes each command by type, and the handler
 * builds the dialog on the current activity on the main thread, renders the command's company info
 * and universal flag into it, and dismisses it on OK.
 */
package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.available.CompanyUnavailable
import com.talsatro.perfectgym.available.CompanyUnavailableDialog
import com.talsatro.perfectgym.data.ShowDialog

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

object PGDialogPresenter : (ShowDialog) -> Unit {

    override fun invoke(command: ShowDialog) = when (command) {
        is ShowDialog.CompanyNotActive -> showCompanyNotActiveDialog(command)
    }

    private fun showCompanyNotActiveDialog(command: ShowDialog.CompanyNotActive) {
        // With no current activity the command is dropped without showing anything.
        currentActivity?.run {
            Single.just(command)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { it.log(LogLevel.ERROR) },
                    onSuccess = {
                        var dialog: CompanyUnavailableDialog? = CompanyUnavailableDialog(this)
                        dialog?.run {
                            render(CompanyUnavailableDialog.State(command.companyInfo, command.isUniversal))
                            eventS.ofType(CompanyUnavailable.Event.OkClicked::class.java).subscribe {
                                dialog?.dismiss()
                                // Clearing the reference turns any later OK event into a no-op
                                // instead of a second dismiss.
                                dialog = null
                            }
                        }
                    })

        }
    }
}
