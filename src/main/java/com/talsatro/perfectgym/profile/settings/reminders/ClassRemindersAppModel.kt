/*
 * Turns class bookings and account notification settings into a stream of reminder commands and a
 * separate stream of load failures. Canceled bookings are dropped, and the reminder period is
 * taken from the settings. Class details for the active bookings reload when bookings become
 * non-empty, the period changes or the database signals a change. Each such change sends a
 * cancel-all at once, and the add commands come half a second later, after that cancel-all.
 */
package com.talsatro.perfectgym.profile.settings.reminders

import com.talsatro.perfectgym.appresult.DbLoadResult
import com.talsatro.perfectgym.appresult.Failure
import com.talsatro.perfectgym.data.ClassReminderPeriod
import com.talsatro.perfectgym.data.ClassRemindersAppOutput
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesFilter
import com.talsatro.perfectgym.data.DbAccountNotificationsSettings
import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.data.DbClassReminder
import com.talsatro.perfectgym.data.Reminder
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.getOptional
import com.talsatro.perfectgym.util.mapToLatestFrom
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever
import com.talsatro.perfectgym.util.toPeriod

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.ofType
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * The scheduler is used only for the 500 ms delay on added reminders, so another scheduler can be
 * passed in to control that timing.
 */
fun classRemindersAppModel(
    bookingS: Observable<List<DbClassBooking>>,
    notificationsSettingsS: Observable<Optional<DbAccountNotificationsSettings>>,
    dbLoadClassesDetails: (ClassesFilter) -> Single<List<ClassesDetails>>,
    dbChangeS: Observable<Unit>,
    scheduler: Scheduler = Schedulers.computation()
): ClassRemindersAppModelOutput {

    // distinctUntilChanged drops repeated periods, so an unchanged setting neither reloads details
    // nor sends another cancel-all.
    val periodS = notificationsSettingsS
        .map { it.value.toOptionalPeriod() }
        .distinctUntilChanged()
        .shareStatesForever()

    // Only bookings that are not canceled get reminders; repeats of an equal list are dropped.
    val activeBookingS = bookingS
        .map { it.filter { !it.isCanceled } }
        .distinctUntilChanged()
        .shareStatesForever()

    // Null and NONE periods become an empty period, for which createReminders adds nothing, so
    // turning reminders off leaves only the cancel-all, also when bookings change afterwards.
    val periodDataS = periodS
        .map { it.value?.takeIf { it != ClassReminderPeriod.NONE }.optional }
        .shareStatesForever()

    // Empty booking lists cannot trigger here, but period and database changes still can; the
    // filter on ids below then stops a load when there are no active bookings.
    val classesDetailsTriggerS = Observable.merge(
        activeBookingS.filter { it.isNotEmpty() },
        periodS,
        dbChangeS
    )

    // Each trigger leads to a details load for the class ids of the active bookings; an empty id
    // list never reaches the database.
    val classesDetailsS = loadClassesDetails(
        classesDetailsTriggerS
            .mapToLatestFrom(activeBookingS)
            .map { it.map { it.classesId } }
            .filter { it.isNotEmpty() },
        dbLoadClassesDetails
    )
        .shareStatesForever()

    // Only successful loads pass, and an equal reload result is dropped, so it causes no extra
    // cancel-all or re-add.
    val classesDbLoadDetailsS = classesDetailsS
        .ofType<DbLoadResult.Success<List<ClassesDetails>>>()
        .map { it.data }
        .distinctUntilChanged()
        .shareStatesForever()

    // Every period, raw booking or new details emission becomes one cancel-all command.
    val cancelAllReminders = Observable
        .merge(periodS, bookingS, classesDbLoadDetailsS)
        .map { Reminder.CancelAllReminders }
        .shareEventsForever()

    // Nothing is added until all three sources have emitted. For example, two active bookings with
    // details found for one of them and a period set give one AddReminder, 500 ms after the
    // cancel-all.
    val createReminders = Observables
        .combineLatest(activeBookingS, classesDbLoadDetailsS, periodDataS) { bookings, classesDetails, period ->
            period.value?.let { createReminderDetails(bookings, classesDetails, it) }.orEmpty()
        }
        .delay(500, TimeUnit.MILLISECONDS, scheduler)
        .flatMapIterable { it }
        .map { Reminder.AddReminder(it) }
        .shareEventsForever()

    // Failed loads go only to the error output and never produce reminder commands.
    val errorS = classesDetailsS
        .ofType(DbLoadResult.Failure::class.java)
        .cast(Failure::class.java)

    return ClassRemindersAppModelOutput(
        ClassRemindersAppOutput(errorS),
        Observable.merge(cancelAllReminders, createReminders)
    )
}

// Pairs each booking with its class details and builds a reminder for every booking whose details were found
fun createReminderDetails(
    bookings: List<DbClassBooking>,
    classesDetails: List<ClassesDetails>,
    period: ClassReminderPeriod
): List<DbClassReminder> =
    bookings.map { booking ->
        booking.id to classesDetails.firstOrNull { details ->
            details.id == booking.classesId
        }
    }.filter { it.second != null }
        .map { it.first to it.second!! }
        .map { (id, details) -> DbClassReminder(id, details.startDate, details.clubName, details.name, details.clubZone, period) }

/**
 * onErrorReturn sits inside flatMapSingle, so a failed load emits a Failure and later triggers
 * still load.
 */
fun loadClassesDetails(
    triggerS: Observable<List<Long>>,
    dbLoadClassesDetails: (ClassesFilter) -> Single<List<ClassesDetails>>
): Observable<DbLoadResult<List<ClassesDetails>>> = triggerS
    .flatMapSingle {
        dbLoadClassesDetails(
            ClassesFilter(classesIds = it)
        )
            .map<DbLoadResult<List<ClassesDetails>>> { DbLoadResult.Success(it) }
            .onErrorReturn { DbLoadResult.Failure(it) }
    }

/**
 * Missing settings give an empty Optional, which later becomes the empty period that adds no
 * reminders.
 */
fun DbAccountNotificationsSettings?.toOptionalPeriod(): Optional<ClassReminderPeriod> =
    this?.let {
        ClassReminderSettings(it.isClassReminderActive, it.minutesBeforeClassReminderConfiguration).toPeriod().getOptional()
    } ?: Optional(null)
