/*
 * Small extensions shared across the app. They convert instants to dates in the zone DI gives, map
 * reminder settings to a period, look up feature flags, and find a booked training whose time
 * clashes with a class.
 */
package com.talsatro.perfectgym.util

import android.app.Activity
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.data.ClassReminderPeriod
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.data.DbFeatureSetting
import com.talsatro.perfectgym.data.DynamicFeature
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.profile.settings.reminders.ClassReminderSettings
import com.talsatro.perfectgym.views.dialog.pt.PtOverlapState
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * The activity in front, kept by the application.
 */
var currentActivity: Activity? = null

/**
 * Counts whole minutes between start and end, truncated. For example, 45 min 30 s gives "45 min".
 */
fun ClassesDetails.displayDuration(): String = "${Duration.between(startDate, endDate).toMinutes()} min"

/**
 * Uses the zone from DI, unlike toLocalDate below, which takes its zone as an argument.
 */
fun Instant.toLocalDateTime(): LocalDateTime = LocalDateTime.ofInstant(this, DI.provideTimeZoneId())

fun Instant.toLocalDate(zoneId: ZoneId): LocalDate = atZone(zoneId).toLocalDate()

/**
 * Inactive settings are NONE; active ones are the period of their minutes, or null when no period
 * has them.
 */
fun ClassReminderSettings.toPeriod(): ClassReminderPeriod? =
    if (!isClassReminderActive) ClassReminderPeriod.NONE
    else ClassReminderPeriod.values().firstOrNull { it != ClassReminderPeriod.NONE && it.minutes == minutesBefore }

fun <T> T?.getOptional(): Optional<T> = optional

fun Boolean?.orFalse(): Boolean = this ?: false

/**
 * Compares the enum constant's name with the stored feature string. A feature with no setting, or
 * only disabled settings, gives false.
 */
fun List<DbFeatureSetting>.enabled(feature: DynamicFeature): Boolean = any { it.feature == feature.name && it.isEnabled }

/**
 * The first booked training whose time overlaps the class's.
 */
fun FullClassesDetails.getOverlapping(trainings: List<BookedPersonalTraining>): BookedPersonalTraining? =
    trainings.firstOrNull { it.startDate < details.endDate && details.startDate < it.endDate }

/**
 * An empty optional stays empty. Otherwise the state pairs the account's first name with the
 * training's name, trainer and start.
 */
fun Optional<BookedPersonalTraining>.getPtOverlappingState(account: DbAccount): Optional<PtOverlapState> =
    value?.let { PtOverlapState(account.firstName, it.name, it.trainerName, it.startDate) }.optional
