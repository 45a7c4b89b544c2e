package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.data.AppCommand
import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.data.ClassesAppOutput
import com.talsatro.perfectgym.data.DbClassReminderDialogSettings
import com.talsatro.perfectgym.data.FullClassesDetails
import io.reactivex.Observable

class ClassesAppModelOutput(val output: ClassesAppOutput, val commandS: Observable<AppCommand>)

data class PtOverlappingData(val startBookingDetails: FullClassesDetails, val bookedPersonalTraining: BookedPersonalTraining?)

/**
 * The reminder dialog is offered after a booking until the member has answered it once.
 */
fun showClassReminderDialog(settings: DbClassReminderDialogSettings): Boolean = settings.isDialogEnabled
