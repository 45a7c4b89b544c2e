/*
 * Declares the events and the render state passed between the class reminder settings model and
 * its screen.
 */
package com.talsatro.perfectgym.profile.settings.reminders

import com.talsatro.perfectgym.data.ClassReminderPeriod

interface ClassReminder {

    sealed class Event {
        data class PeriodSelected(val period: ClassReminderPeriod) : Event()
        object SavePeriod : Event()
    }

    data class State(val items: List<ClassReminderItem>, val isInProgress: Boolean)
}
