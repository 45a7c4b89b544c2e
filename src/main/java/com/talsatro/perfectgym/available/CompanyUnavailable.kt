/*
 * Events of the company-unavailable dialog; OK is its only one.
 */
package com.talsatro.perfectgym.available

interface CompanyUnavailable {

    sealed class Event {
        object OkClicked : Event()
    }
}
