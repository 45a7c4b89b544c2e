/*
 * Plain data for class reminders: the active flag with its minutes, one selectable period row, and
 * an app output paired with a stream of reminders.
 */
package com.talsatro.perfectgym.profile.settings.reminders

import com.talsatro.perfectgym.data.ClassRemindersAppOutput
import com.talsatro.perfectgym.data.ClassReminderPeriod
import com.talsatro.perfectgym.data.Reminder
import io.reactivex.Observable

data class ClassReminderSettings(val isClassReminderActive: Boolean, val minutesBefore: Int)

data class ClassReminderItem(val period: ClassReminderPeriod, val isSelected: Boolean)

class ClassRemindersAppModelOutput(val output: ClassRemindersAppOutput, val remindersS: Observable<Reminder>)
