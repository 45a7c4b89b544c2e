/*
 * Turns each AppCommand into an Android side effect: a browser view of a URL, a long toast, or a
 * dialog through PGDialogPresenter. As a plain (AppCommand) -> Unit it can be subscribed straight
 * onto a command stream.
 */
package com.talsatro.perfectgym

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.talsatro.perfectgym.data.AppCommand
import com.talsatro.perfectgym.data.Notify
import com.talsatro.perfectgym.data.OpenBrowser
import com.talsatro.perfectgym.data.ShowDialog
import com.talsatro.perfectgym.util.PGDialogPresenter

/**
 * Carries out the app model's commands; call it on the main thread.
 */
class AppCommandExecutor(private val context: Context) : (AppCommand) -> Unit {

    override fun invoke(command: AppCommand) {
        // NEW_TASK is needed because DI builds this executor with the application context, not an
        // Activity, and startActivity from such a context requires it.
        when (command) {
            is OpenBrowser -> context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(command.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            is Notify -> Toast.makeText(context, command.message, Toast.LENGTH_LONG).show()
            is ShowDialog -> PGDialogPresenter(command)
        }
    }
}
