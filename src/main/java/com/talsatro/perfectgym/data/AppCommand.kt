package com.talsatro.perfectgym.data

/**
 * Something the app model asks the platform to do.
 */
interface AppCommand

data class OpenBrowser(val url: String) : AppCommand

/**
 * Shows the message to the user.
 */
data class Notify(val message: String) : AppCommand

sealed class ShowDialog : AppCommand {
    data class CompanyNotActive(val companyInfo: DbCompany, val isUniversal: Boolean) : ShowDialog()
}
