/*
 * Query results that join local tables for the screens, plus helpers that turn their instants into
 * local dates and display text. The derived date fields are recomputed from startDate on each
 * read, using the provided locale, so none of them is stored.
 */
package com.talsatro.perfectgym.data

import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.util.toLocalDateTime
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.format.TextStyle

// Query results: rows of the local database joined for the screens.

/**
 * One class as the classes list shows it. signedUp holds for any active booking of the member,
 * also one on the reserve list.
 */
data class ClassesDetails(
    val id: Long,
    val name: String,
    val startDate: Instant,
    val endDate: Instant,
    val clubId: Long,
    val clubName: String?,
    val clubZone: String?,
    val trainerId: Long?,
    val trainerName: String?,
    val trainerPhotoUrl: String?,
    val isFavourite: Boolean,
    val isFull: Boolean,
    val haveLastSpots: Boolean,
    val haveOnlyStandbySpots: Boolean,
    val isStreamingAvailable: Boolean,
    val isReservationRequired: Boolean,
    @get:JvmName("isSignedUp") val signedUp: Boolean,
    val isOnReserveList: Boolean,
    val standbyPosition: Int?
) {
    /**
     * Computed from the start only, so a class running past midnight belongs to the day it starts.
     */
    val date: LocalDate
        get() = startDate.toLocalDateTime().toLocalDate()

    val dayOfWeek: String
        get() = date.dayOfWeek.getDisplayName(TextStyle.FULL, DI.provideLocale())

    /**
     * Uses the medium localized form, so the layout depends on the provided locale.
     */
    val displayLocalizedDate: String
        get() = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(DI.provideLocale()))

    /**
     * JvmName renames signedUp's getter to isSignedUp, which leaves the getSignedUp name free for
     * this function on the JVM.
     */
    @Ignore
    fun getSignedUp(): Boolean = signedUp

    fun getSignedUpOnReserveList(): Boolean = isOnReserveList

    /**
     * Start and end time of day, e.g. "18:00 - 19:00".
     */
    fun getDisplayTime(): String = DateTimeFormatter.ofPattern("HH:mm").let {
        "${startDate.toLocalDateTime().format(it)} - ${endDate.toLocalDateTime().format(it)}"
    }
}

data class FullClassesDetails(@Embedded val details: ClassesDetails) {
    val id: Long
        get() = details.id
}

data class RemoteAccountDetails(
    val id: Long,
    val remoteId: Long,
    val companyId: Long,
    val isSelected: Boolean,
    val companyName: String?,
    val companyPhotoUrl: String?,
    @Relation(parentColumn = "companyId", entityColumn = "companyId")
    val companyClubs: List<DbClub>
)

/**
 * company is the DbCompany whose id equals the club's companyId, or null if none matches.
 */
data class ClubDetails(
    @Embedded val club: DbClub,
    @Relation(parentColumn = "companyId", entityColumn = "id")
    val company: DbCompany?
)

data class HomeClubInfo(val id: Long, val name: String, val address: String?)

data class BookedPersonalTraining(
    val bookingId: Long,
    val name: String,
    val trainerName: String?,
    val clubName: String?,
    val startDate: Instant,
    val endDate: Instant
)

data class GoalWithProgresses(
    @Embedded val goal: DbGoal,
    @Relation(parentColumn = "id", entityColumn = "goalId")
    val progresses: List<DbGoalProgress>
)

data class PendingOrder(val id: String, val productId: Long, val productName: String?)

data class TimelineActivityWithStats(
    @Embedded val activity: DbTimelineActivity,
    @Relation(parentColumn = "id", entityColumn = "activityId")
    val stats: List<DbActivityStat>
)

/**
 * Collects each DbTrackingConfiguration whose serviceId equals this service's id.
 */
data class TrackingServiceWithConfigurations(
    @Embedded val service: DbTrackingService,
    @Relation(parentColumn = "id", entityColumn = "serviceId")
    val configurations: List<DbTrackingConfiguration>
)

/**
 * A reminder of a booked class; id is the booking's.
 */
data class DbClassReminder(
    val id: Long,
    val startDate: Instant,
    val clubName: String?,
    val name: String,
    val clubZone: String?,
    val period: ClassReminderPeriod
)

/**
 * Local date of the training's start, using the same conversion as ClassesDetails.date.
 */
fun BookedPersonalTraining.date(): LocalDate = startDate.toLocalDateTime().toLocalDate()
