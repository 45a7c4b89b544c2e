/*
 * Room entities, one table per class. They hold the app's local copy of companies, clubs,
 * accounts, classes and bookings, trainers, settings and favourites, notifications, scores, goals,
 * personal trainings, products and activity tracking. Single-row settings tables default their key
 * to 1, so a default-constructed row always has the same key.
 */
package com.talsatro.perfectgym.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate

// The local database's tables. The server answers with these same shapes (see AllData).

@Entity
data class DbAccount(@PrimaryKey val id: Long, val firstName: String, val lastName: String, val email: String)

/**
 * isActive defaults to true, so a company counts as active unless the data says otherwise.
 */
@Entity
data class DbCompany(@PrimaryKey val id: Long, val name: String, val photoUrl: String?, val isActive: Boolean = true)

/**
 * companyId links a club to its company. filterAvailable and RemoteAccountDetails.companyClubs
 * both select clubs by it.
 */
@Entity
data class DbClub(@PrimaryKey val id: Long, val companyId: Long, val name: String, val address: String?, val zone: String)

/**
 * The member's account (membership) in one company; the selected one drives what the app shows.
 */
@Entity
data class DbRemoteAccount(
    @PrimaryKey val id: Long,
    val remoteId: Long,
    val companyId: Long,
    val isSelected: Boolean,
    val homeClubId: Long? = null
)

/**
 * Its id is what DbClasses.tagId refers to. ClassesFilter and ChooseClubClasses carry a whole tag.
 */
@Entity
data class DbClassesTag(@PrimaryKey val id: Long, val name: String)

/**
 * clubId and tagId refer to DbClub and DbClassesTag rows. trainerId may be null.
 */
@Entity
data class DbClasses(
    @PrimaryKey val id: Long,
    val name: String,
    val startDate: Instant,
    val endDate: Instant,
    val clubId: Long,
    val tagId: Long,
    val trainerId: Long?,
    val freeSpots: Int,
    val standbySpots: Int,
    val isStreamingAvailable: Boolean = false,
    val isReservationRequired: Boolean = true,
    val isDeleted: Boolean = false
)

/**
 * clubId is nullable, so a trainer need not belong to a single club.
 */
@Entity
data class DbTrainer(@PrimaryKey val id: Long, val companyId: Long, val clubId: Long?, val name: String, val photoUrl: String?)

/**
 * trainerId links a skill to its DbTrainer.
 */
@Entity
data class DbTrainerSkill(@PrimaryKey val id: Long, val trainerId: Long, val companyId: Long, val name: String)

/**
 * standbyPosition is the place on the reserve list, when the booking is on it and the place is known.
 */
@Entity
data class DbClassBooking(
    @PrimaryKey val id: Long,
    val classesId: Long,
    val isCanceled: Boolean = false,
    val isOnReserveList: Boolean = false,
    val standbyPosition: Int? = null
)

/**
 * classesId links a participant to a class. ClassesAppOutput.participantsS lists these rows.
 */
@Entity
data class DbClassesParticipant(@PrimaryKey val id: Long, val classesId: Long, val name: String)

/**
 * startDate is an ISO zoned date-time.
 */
@Entity
data class DbClassesVisit(
    @PrimaryKey val id: Long,
    val classesId: Long,
    val classTagType: String,
    val startDate: String,
    val clubName: String?,
    val isRated: Boolean = false,
    val isDismissed: Boolean = false
)

/**
 * Keyed by the feature name, so each feature has at most one row.
 */
@Entity
data class DbFeatureSetting(@PrimaryKey val feature: String, val isEnabled: Boolean)

@Entity
data class DbAccountNotificationsSettings(
    @PrimaryKey val id: Long,
    val isClassReminderActive: Boolean,
    val minutesBeforeClassReminderConfiguration: Int,
    val isPushEnabled: Boolean = true
)

/**
 * The dialog stays enabled until the member answers it. showClassReminderDialog reads
 * isDialogEnabled.
 */
@Entity
data class DbClassReminderDialogSettings(@PrimaryKey val id: Long = 1, val isDialogEnabled: Boolean = true)

/**
 * Each favourites feature is off until it is enabled.
 */
@Entity
data class DbFavouritesSettings(
    @PrimaryKey val id: Long = 1,
    val isFavouriteClubsEnabled: Boolean = false,
    val isFavouriteTrainersEnabled: Boolean = false,
    val isFavouriteClassesEnabled: Boolean = false
)

/**
 * The key alone is the data: a row's presence marks the club as a favourite. The trainer and class
 * type tables below work the same way.
 */
@Entity
data class DbFavouriteClub(@PrimaryKey val clubId: Long)

@Entity
data class DbFavouriteTrainer(@PrimaryKey val trainerId: Long)

@Entity
data class DbFavouriteClassType(@PrimaryKey val classesTypeId: Long)

/**
 * isRead defaults to false, so new notifications start unread.
 */
@Entity
data class DbPushNotification(@PrimaryKey val id: Long, val title: String, val message: String, val date: Instant, val isRead: Boolean = false)

/**
 * month is the first day of the month the score belongs to.
 */
@Entity
data class DbPerfectScore(@PrimaryKey val id: Long, val month: LocalDate, val score: Int)

/**
 * A member reaches a level with at least minScore points in a month.
 */
@Entity
data class DbPerfectScoreLevel(@PrimaryKey val id: Long, val type: String, val minScore: Int)

@Entity
data class DbPerfectScoreSettings(@PrimaryKey val id: Long = 1, val isIntroShown: Boolean = false)

@Entity
data class DbRateAppDialogSettings(@PrimaryKey val id: Long = 1, val isRated: Boolean = false, val lastShownDate: Instant? = null)

@Entity
data class DbGoal(
    @PrimaryKey val id: Long,
    val name: String,
    val status: GoalStatus,
    val targetValue: Int,
    val targetActivityGoal: TargetActivityGoal,
    val activityType: String
)

/**
 * goalId links each progress to its DbGoal, and GoalWithProgresses gathers them.
 */
@Entity
data class DbGoalProgress(@PrimaryKey val id: Long, val goalId: Long, val activityValue: Int?)

/**
 * As with DbClasses, cancelling and deleting are flags, both false by default.
 */
@Entity
data class DbPersonalTrainingBooking(
    @PrimaryKey val id: Long,
    val trainerId: Long,
    val clubId: Long,
    val name: String,
    val startDate: Instant,
    val endDate: Instant,
    val isCanceled: Boolean = false,
    val isDeleted: Boolean = false
)

@Entity
data class DbPersonalTrainingType(@PrimaryKey val id: Long, val companyId: Long, val name: String, val durationMinutes: Int)

/**
 * dueDate is a date without a time, unlike the Instant dates elsewhere.
 */
@Entity
data class DbContractCharge(@PrimaryKey val id: Long, val amount: Double, val dueDate: LocalDate)

@Entity
data class DbPendingOrder(@PrimaryKey val id: String, val productId: Long, val createdAt: Instant)

@Entity
data class DbProductCategory(@PrimaryKey val id: Long, val companyId: Long, val name: String)

@Entity
data class AvailableProduct(@PrimaryKey val id: Long, val companyId: Long, val name: String, val price: Double)

@Entity
data class BoughtProduct(@PrimaryKey val id: Long, val name: String, val validFrom: Instant, val validTo: Instant)

@Entity
data class ChallengeDetails(@PrimaryKey val id: Long, val name: String, val startDate: Instant, val endDate: Instant)

@Entity
data class CompetitionDetails(@PrimaryKey val id: Long, val name: String, val startDate: Instant, val endDate: Instant)

@Entity
data class ReferralsDetails(@PrimaryKey val id: Long, val code: String, val invitedCount: Int)

@Entity
data class DbTimelineActivity(@PrimaryKey val id: Long, val type: String, val date: Instant)

/**
 * activityId links a stat to its DbTimelineActivity, and TimelineActivityWithStats gathers them.
 */
@Entity
data class DbActivityStat(@PrimaryKey val id: Long, val activityId: Long, val name: String, val value: Double)

@Entity
data class DbTrackingService(@PrimaryKey val id: Long, val name: String, val isConnected: Boolean)

/**
 * serviceId links a key-value pair to its DbTrackingService.
 */
@Entity
data class DbTrackingConfiguration(@PrimaryKey val id: Long, val serviceId: Long, val key: String, val value: String)
