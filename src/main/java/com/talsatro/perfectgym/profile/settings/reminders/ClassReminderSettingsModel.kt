/*
 * Models class reminder settings as two streams: render states for the screen and app events for
 * persistence. The chosen period comes from user selections merged with the stored notification
 * settings, whichever emitted last. A save event takes that period and the latest stored settings
 * and emits an update event with only the reminder fields changed. The public entry pulls its
 * inputs from the app model's settings.
 */
package com.talsatro.perfectgym.profile.settings.reminders

import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.AppModelOutput
import com.talsatro.perfectgym.data.ClassReminderPeriod
import com.talsatro.perfectgym.data.DbAccountNotificationsSettings
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.filterNotNull
import com.talsatro.perfectgym.util.mapToLatestFrom
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.pairWithLatestFrom
import com.talsatro.perfectgym.util.shareStatesForever
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.ofType

fun classRemindersSettingsModel(
    appModelOutput: AppModelOutput,
    eventS: Observable<ClassReminder.Event>
): Pair<Observable<ClassReminder.State>,
    Observable<AppEvent>
> = with(appModelOutput.settings) {
    classRemindersSettingsModelImpl(
        eventS = eventS,
        notificationsSettingsS = notificationsSettingsS,
        inProgressS = notificationsSettingsInProgressS
    )
}

fun classRemindersSettingsModelImpl(
    eventS: Observable<ClassReminder.Event>,
    notificationsSettingsS: Observable<Optional<DbAccountNotificationsSettings>>,
    inProgressS: Observable<Boolean>
): Pair<
    Observable<ClassReminder.State>,
    Observable<AppEvent>
    > {
    val selectReminderPeriodS = eventS.ofType<ClassReminder.Event.PeriodSelected>()
        .map { it.period.optional }
    val notificationSettingsPeriodS = notificationsSettingsS
        .map { it.value.toOptionalPeriod() }
    // A selection overrides the stored period until the stored settings emit again. Both the state
    // stream and the save path read this single shared stream.
    val periodS = Observable.merge(selectReminderPeriodS, notificationSettingsPeriodS)
        .shareStatesForever()

    // State re-emits whenever the period or the progress flag changes.
    return Pair(
        Observables.combineLatest(
            periodS.map { it.value.createItems() },
            inProgressS
        ) { items, isInProgress -> ClassReminder.State(items, isInProgress) },
        eventS.ofType<ClassReminder.Event.SavePeriod>()
            .mapToLatestFrom(periodS)
            .map { it.value.toClassReminderSettings() }
            .pairWithLatestFrom(notificationsSettingsS.filterNotNull())
            .map { it.second.copy(isClassReminderActive = it.first.isClassReminderActive, minutesBeforeClassReminderConfiguration = it.first.minutesBefore) }
            .map<AppEvent> { AppEvent.User.Settings.UpdateNotifications(it) }
    )
}

/**
 * Null or NONE disables the reminder with -1 minutes; any other period enables it with its own
 * minutes, e.g. a 30-minute period gives (true, 30).
 */
fun ClassReminderPeriod?.toClassReminderSettings() =
    if (this == null || this == ClassReminderPeriod.NONE) ClassReminderSettings(false, -1)
    else ClassReminderSettings(true, minutes)

/**
 * Builds one item per period in enum order and marks the item equal to the receiver as selected; a
 * null receiver selects none.
 */
private fun ClassReminderPeriod?.createItems() = ClassReminderPeriod.values().map { ClassReminderItem(it, it == this) }
