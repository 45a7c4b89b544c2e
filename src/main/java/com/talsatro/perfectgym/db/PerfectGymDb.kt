/*
 * Main Room DAO over the cached gym data; reads return Single or Maybe and writes return
 * Completable. Classes details go through LoadClassesDetailsQuery, which Single.defer builds anew
 * for each subscription and runs against DbClassesDao; a run that completes without a value
 * becomes an empty list. Single-row settings are read through protected Maybe queries. When no row
 * is stored they fall back to the entity's default constructor, and that default is not written
 * back. saveAllData writes a whole AllData snapshot with replace-on-conflict. The clear methods
 * remove membership rows, soft-deleted rows, outdated rows or, in clearUserData, every table on
 * the io scheduler.
 */
package com.talsatro.perfectgym.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.talsatro.perfectgym.data.AllData
import com.talsatro.perfectgym.data.AvailableProduct
import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.data.BoughtProduct
import com.talsatro.perfectgym.data.ChallengeDetails
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesFilter
import com.talsatro.perfectgym.data.ClubDetails
import com.talsatro.perfectgym.data.CompetitionDetails
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.data.DbAccountNotificationsSettings
import com.talsatro.perfectgym.data.DbActivityStat
import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.data.DbClassReminderDialogSettings
import com.talsatro.perfectgym.data.DbClasses
import com.talsatro.perfectgym.data.DbClassesParticipant
import com.talsatro.perfectgym.data.DbClassesTag
import com.talsatro.perfectgym.data.DbClassesVisit
import com.talsatro.perfectgym.data.DbClub
import com.talsatro.perfectgym.data.DbCompany
import com.talsatro.perfectgym.data.DbContractCharge
import com.talsatro.perfectgym.data.DbFavouriteClassType
import com.talsatro.perfectgym.data.DbFavouriteClub
import com.talsatro.perfectgym.data.DbFavouriteTrainer
import com.talsatro.perfectgym.data.DbFavouritesSettings
import com.talsatro.perfectgym.data.DbFeatureSetting
import com.talsatro.perfectgym.data.DbGoal
import com.talsatro.perfectgym.data.DbGoalProgress
import com.talsatro.perfectgym.data.DbPendingOrder
import com.talsatro.perfectgym.data.DbPerfectScore
import com.talsatro.perfectgym.data.DbPerfectScoreLevel
import com.talsatro.perfectgym.data.DbPerfectScoreSettings
import com.talsatro.perfectgym.data.DbPersonalTrainingBooking
import com.talsatro.perfectgym.data.DbPersonalTrainingType
import com.talsatro.perfectgym.data.DbProductCategory
import com.talsatro.perfectgym.data.DbPushNotification
import com.talsatro.perfectgym.data.DbRateAppDialogSettings
import com.talsatro.perfectgym.data.DbRemoteAccount
import com.talsatro.perfectgym.data.DbTimelineActivity
import com.talsatro.perfectgym.data.DbTrackingConfiguration
import com.talsatro.perfectgym.data.DbTrackingService
import com.talsatro.perfectgym.data.DbTrainer
import com.talsatro.perfectgym.data.DbTrainerSkill
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.data.GoalWithProgresses
import com.talsatro.perfectgym.data.HomeClubInfo
import com.talsatro.perfectgym.data.PendingOrder
import com.talsatro.perfectgym.data.ReferralsDetails
import com.talsatro.perfectgym.data.RemoteAccountDetails
import com.talsatro.perfectgym.data.TimelineActivityWithStats
import com.talsatro.perfectgym.data.TrackingServiceWithConfigurations
import com.talsatro.perfectgym.db.dao.CLASSES_DETAILS_QUERY
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.Instant

/**
 * Room generates a subclass that passes the database to this constructor; the non-query methods
 * use it to reach DbClassesDao and clearAllTables.
 */
@Dao
abstract class PerfectGymDb(private val database: PerfectGymDatabase) {

    // Classes

    fun loadClassesDetails(filter: ClassesFilter): Single<List<ClassesDetails>> =
        Single.defer { LoadClassesDetailsQuery(filter)(database.classesDao()).toSingle(emptyList()) }

    /**
     * Adds the id condition to the shared details query. That query skips classes with isDeleted
     * set, so the Single fails with Room's EmptyResultSetException both for an unknown id and for
     * a deleted class.
     */
    @Query("$CLASSES_DETAILS_QUERY AND c.id = :classesId")
    abstract fun loadFullClassesDetails(classesId: Long): Single<FullClassesDetails>

    /**
     * The base query joins only bookings with isCanceled = 0, so b.id IS NOT NULL keeps classes
     * with an active booking; only those starting after now are kept, soonest first. A null
     * companyId turns the company test off. With companyId 5, classes whose club is missing or
     * belongs to another company are dropped.
     */
    @Query("$CLASSES_DETAILS_QUERY AND b.id IS NOT NULL AND c.startDate > :now AND (:companyId IS NULL OR club.companyId = :companyId) ORDER BY c.startDate")
    abstract fun loadUpcomingClassesDetails(now: Instant, companyId: Long?): Single<List<FullClassesDetails>>

    @Query("SELECT * FROM DbClassBooking")
    abstract fun loadDbClassBookings(): Single<List<DbClassBooking>>

    @Query("SELECT * FROM DbClassesParticipant WHERE classesId = :classesId")
    abstract fun loadDbClassesParticipantsOfClasses(classesId: Long): Single<List<DbClassesParticipant>>

    /**
     * Visits still waiting for a rating: neither rated nor dismissed, with the booleans stored as
     * 0 and 1.
     */
    @Query("SELECT * FROM DbClassesVisit WHERE isRated = 0 AND isDismissed = 0")
    abstract fun loadUnratedClassesVisits(): Single<List<DbClassesVisit>>

    // Companies, clubs, accounts

    @Query("SELECT * FROM DbCompany")
    abstract fun loadDbCompanies(): Single<List<DbCompany>>

    @Query("SELECT * FROM DbClub")
    abstract fun loadDbClubs(): Single<List<DbClub>>

    /**
     * Runs in a transaction, so any further reads Room makes to fill ClubDetails see the same
     * data; the Maybe completes empty when no club has this id.
     */
    @Transaction
    @Query("SELECT * FROM DbClub WHERE id = :clubId")
    abstract fun loadClubDetails(clubId: Long): Maybe<ClubDetails>

    /**
     * Inner join: the Maybe is empty when no remote account is selected or the selected one's home
     * club is not stored. If several accounts are selected, LIMIT 1 picks one without a defined
     * order.
     */
    @Query("SELECT c.id, c.name, c.address FROM DbClub c JOIN DbRemoteAccount r ON r.homeClubId = c.id WHERE r.isSelected = 1 LIMIT 1")
    abstract fun loadHomeClubInfo(): Maybe<HomeClubInfo>

    /**
     * The LEFT JOIN keeps accounts whose company row is missing; companyName and companyPhotoUrl
     * are then null.
     */
    @Transaction
    @Query("""
        SELECT r.id, r.remoteId, r.companyId, r.isSelected, c.name AS companyName, c.photoUrl AS companyPhotoUrl
        FROM DbRemoteAccount r LEFT JOIN DbCompany c ON c.id = r.companyId""")
    abstract fun loadRemoteAccountsDetails(): Single<List<RemoteAccountDetails>>

    @Query("SELECT * FROM DbAccount")
    abstract fun loadDbAccounts(): Single<List<DbAccount>>

    @Query("SELECT * FROM DbAccountNotificationsSettings")
    abstract fun loadDbAccountNotificationsSettings(): Single<List<DbAccountNotificationsSettings>>

    @Query("SELECT * FROM DbFeatureSetting")
    abstract fun loadDbFeatureSettings(): Single<List<DbFeatureSetting>>

    @Query("SELECT * FROM DbContractCharge")
    abstract fun loadDbContractCharges(): Single<List<DbContractCharge>>

    // Trainers and personal trainings

    @Query("SELECT * FROM DbTrainer WHERE companyId = :companyId")
    abstract fun loadDbTrainersInCompany(companyId: Long): Single<List<DbTrainer>>

    @Query("SELECT * FROM DbTrainer WHERE clubId = :clubId")
    abstract fun loadDbTrainersInClub(clubId: Long): Single<List<DbTrainer>>

    /**
     * The Single fails with EmptyResultSetException when no trainer has this id.
     */
    @Query("SELECT * FROM DbTrainer WHERE id = :id")
    abstract fun loadDbTrainerById(id: Long): Single<DbTrainer>

    @Query("SELECT * FROM DbTrainerSkill WHERE companyId = :companyId")
    abstract fun loadDbTrainersSkillsInCompany(companyId: Long): Single<List<DbTrainerSkill>>

    @Query("SELECT * FROM DbPersonalTrainingType WHERE companyId = :companyId")
    abstract fun loadDbPersonalTrainingTypesForCompany(companyId: Long): Single<List<DbPersonalTrainingType>>

    @Query("SELECT * FROM DbPersonalTrainingBooking")
    abstract fun loadDbPersonalTrainingBookings(): Single<List<DbPersonalTrainingBooking>>

    /**
     * Left joins keep bookings whose trainer or club is not stored, with a null name. A booking
     * counts while its end is after now, so one running from 10:00 to 11:00 is still listed at
     * 10:30. Canceled or deleted bookings are never listed.
     */
    @Query("""
        SELECT b.id AS bookingId, b.name, t.name AS trainerName, c.name AS clubName, b.startDate, b.endDate
        FROM DbPersonalTrainingBooking b LEFT JOIN DbTrainer t ON t.id = b.trainerId LEFT JOIN DbClub c ON c.id = b.clubId
        WHERE b.isCanceled = 0 AND b.isDeleted = 0 AND b.endDate > :now ORDER BY b.startDate""")
    abstract fun loadBookedPersonalTrainings(now: Instant): Single<List<BookedPersonalTraining>>

    // Favourites

    @Query("SELECT * FROM DbFavouriteClub")
    abstract fun loadDbFavouriteClubs(): Single<List<DbFavouriteClub>>

    @Query("SELECT * FROM DbFavouriteTrainer")
    abstract fun loadDbFavouriteTrainers(): Single<List<DbFavouriteTrainer>>

    @Query("SELECT * FROM DbFavouriteClassType")
    abstract fun loadDbFavouriteClasses(): Single<List<DbFavouriteClassType>>

    /**
     * Removes every favourite row for this class type and completes normally when there is none.
     */
    @Query("DELETE FROM DbFavouriteClassType WHERE classesTypeId = :classesTypeId")
    abstract fun deleteDbFavouriteClassType(classesTypeId: Long): Completable

    // Notifications

    @Query("SELECT * FROM DbPushNotification")
    abstract fun loadDbPushNotifications(): Single<List<DbPushNotification>>

    /**
     * Fails with EmptyResultSetException for an unknown id.
     */
    @Query("SELECT * FROM DbPushNotification WHERE id = :id")
    abstract fun loadDbPushNotification(id: Long): Single<DbPushNotification>

    @Query("UPDATE DbPushNotification SET isRead = 1 WHERE id = :id")
    abstract fun markNotificationAsRead(id: Long): Completable

    /**
     * Marks every stored notification read, including those already read.
     */
    @Query("UPDATE DbPushNotification SET isRead = 1")
    abstract fun markAllNotificationsAsRead(): Completable

    // Perfect score, goals, activities

    @Query("SELECT * FROM DbPerfectScore")
    abstract fun loadDbPerfectScores(): Single<List<DbPerfectScore>>

    @Query("SELECT * FROM DbPerfectScoreLevel")
    abstract fun loadDbPerfectScoreLevels(): Single<List<DbPerfectScoreLevel>>

    /**
     * The goal with the highest id, read in one transaction with whatever Room loads to fill
     * GoalWithProgresses; empty when no goal is stored.
     */
    @Transaction
    @Query("SELECT * FROM DbGoal ORDER BY id DESC LIMIT 1")
    abstract fun loadGoal(): Maybe<GoalWithProgresses>

    /**
     * A challenge whose endDate equals now still matches because of >=; an ended or unknown
     * challenge makes the Single fail.
     */
    @Query("SELECT * FROM ChallengeDetails WHERE id = :id AND endDate >= :now")
    abstract fun loadChallengeDetails(id: Long, now: Instant): Single<ChallengeDetails>

    /**
     * Competitions starting after now are skipped. Among started ones the latest start wins, and
     * the Single fails when none has started.
     */
    @Query("SELECT * FROM CompetitionDetails WHERE startDate <= :now ORDER BY startDate DESC LIMIT 1")
    abstract fun loadNewestCompetitionDetails(now: Instant): Single<CompetitionDetails>

    /**
     * Without ORDER BY, which row comes first is up to SQLite.
     */
    @Query("SELECT * FROM ReferralsDetails LIMIT 1")
    abstract fun loadReferralsDetails(): Single<ReferralsDetails>

    /**
     * Room expands :types into one bound value per element; an empty list matches no row and gives
     * an empty list.
     */
    @Transaction
    @Query("SELECT * FROM DbTimelineActivity WHERE type IN (:types)")
    abstract fun loadTimelineActivitiesWithStats(types: List<String>): Single<List<TimelineActivityWithStats>>

    @Transaction
    @Query("SELECT * FROM DbTimelineActivity WHERE id = :id")
    abstract fun loadTimelineActivityWithStats(id: Long): Maybe<TimelineActivityWithStats>

    @Transaction
    @Query("SELECT * FROM DbTrackingService WHERE id = :id")
    abstract fun loadTrackingServiceWithConfigurations(id: Long): Maybe<TrackingServiceWithConfigurations>

    /**
     * Same transaction as the single-service load, but for every service; an empty table gives an
     * empty list.
     */
    @Transaction
    @Query("SELECT * FROM DbTrackingService")
    abstract fun loadTrackingServicesWithConfigurations(): Single<List<TrackingServiceWithConfigurations>>

    // Products and orders

    @Query("SELECT * FROM BoughtProduct WHERE validFrom <= :now AND validTo > :now")
    abstract fun loadBoughtProducts(now: Instant): Single<List<BoughtProduct>>

    @Query("SELECT * FROM AvailableProduct WHERE companyId = :companyId")
    abstract fun loadDbAvailableProducts(companyId: Long): Single<List<AvailableProduct>>

    @Query("SELECT * FROM DbProductCategory WHERE companyId = :companyId")
    abstract fun loadDbProductsCategoriesForCompany(companyId: Long): Single<List<DbProductCategory>>

    /**
     * REPLACE: an order whose primary key is already stored overwrites the old row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveDbPendingOrders(orders: List<DbPendingOrder>): Completable

    @Query("SELECT * FROM DbPendingOrder")
    abstract fun loadDbPendingOrders(): Single<List<DbPendingOrder>>

    /**
     * The left join keeps orders whose product is not stored, with productName null.
     */
    @Query("SELECT o.id, o.productId, p.name AS productName FROM DbPendingOrder o LEFT JOIN AvailableProduct p ON p.id = o.productId")
    abstract fun loadPendingOrders(): Single<List<PendingOrder>>

    @Query("DELETE FROM DbPendingOrder WHERE id = :id")
    abstract fun deletePendingOrder(id: String): Completable

    @Query("DELETE FROM DbPendingOrder")
    abstract fun clearDbPendingOrders(): Completable

    // Single-row settings: the class's defaults until a row is saved

    fun loadDbClassReminderSettings(): Single<DbClassReminderDialogSettings> =
        loadStoredClassReminderSettings().toSingle(DbClassReminderDialogSettings())

    /**
     * Empty until a row is saved; loadDbClassReminderSettings then returns a fresh
     * DbClassReminderDialogSettings() instead. LIMIT 1 reads only one row even if several were
     * saved.
     */
    @Query("SELECT * FROM DbClassReminderDialogSettings LIMIT 1")
    protected abstract fun loadStoredClassReminderSettings(): Maybe<DbClassReminderDialogSettings>

    /**
     * REPLACE overwrites a stored row with the same primary key. A save under a different key adds
     * a row, and LIMIT 1 may not return that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveDbClassReminderSettings(settings: DbClassReminderDialogSettings): Completable

    /**
     * Never empty: falls back to DbFavouritesSettings() defaults without storing them.
     */
    fun loadDbFavouritesSettings(): Single<DbFavouritesSettings> =
        loadStoredFavouritesSettings().toSingle(DbFavouritesSettings())

    @Query("SELECT * FROM DbFavouritesSettings LIMIT 1")
    protected abstract fun loadStoredFavouritesSettings(): Maybe<DbFavouritesSettings>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveDbFavouritesSettings(settings: DbFavouritesSettings): Completable

    /**
     * Same default fallback as the other settings loaders, here with DbPerfectScoreSettings().
     */
    fun loadDbPerfectScoreSettings(): Single<DbPerfectScoreSettings> =
        loadStoredPerfectScoreSettings().toSingle(DbPerfectScoreSettings())

    @Query("SELECT * FROM DbPerfectScoreSettings LIMIT 1")
    protected abstract fun loadStoredPerfectScoreSettings(): Maybe<DbPerfectScoreSettings>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveDbPerfectScoreSettings(settings: DbPerfectScoreSettings): Completable

    fun loadRateAppDialogSettings(): Single<DbRateAppDialogSettings> =
        loadStoredRateAppDialogSettings().toSingle(DbRateAppDialogSettings())

    @Query("SELECT * FROM DbRateAppDialogSettings LIMIT 1")
    protected abstract fun loadStoredRateAppDialogSettings(): Maybe<DbRateAppDialogSettings>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveRateAppDialogSettings(settings: DbRateAppDialogSettings): Completable

    // Saving and clearing

    /**
     * Room runs a multi-parameter insert in one transaction.
     */
    fun saveAllData(data: AllData): Completable = with(data) {
        // Each AllData list goes to the insertAll parameter of the same type; a list in AllData
        // that is not passed here is never saved by this method.
        insertAll(
            accounts, companies, clubs, remoteAccounts, classesTags, classes, trainers, trainerSkills,
            classBookings, classesParticipants, classesVisits, featureSettings, accountNotificationsSettings,
            favouriteClubs, favouriteTrainers, favouriteClassTypes, pushNotifications, perfectScores,
            perfectScoreLevels, goals, goalProgresses, personalTrainingBookings, personalTrainingTypes,
            contractCharges, productCategories, availableProducts, boughtProducts, challenges, competitions,
            referrals, timelineActivities, activityStats, trackingServices, trackingConfigurations
        )
    }

    /**
     * Rows with an existing primary key are replaced and rows absent from the snapshot stay.
     * Saving class 7 twice leaves one row with the second values. Stale rows are removed only by
     * the clear methods.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertAll(
        accounts: List<DbAccount>,
        companies: List<DbCompany>,
        clubs: List<DbClub>,
        remoteAccounts: List<DbRemoteAccount>,
        classesTags: List<DbClassesTag>,
        classes: List<DbClasses>,
        trainers: List<DbTrainer>,
        trainerSkills: List<DbTrainerSkill>,
        classBookings: List<DbClassBooking>,
        classesParticipants: List<DbClassesParticipant>,
        classesVisits: List<DbClassesVisit>,
        featureSettings: List<DbFeatureSetting>,
        accountNotificationsSettings: List<DbAccountNotificationsSettings>,
        favouriteClubs: List<DbFavouriteClub>,
        favouriteTrainers: List<DbFavouriteTrainer>,
        favouriteClassTypes: List<DbFavouriteClassType>,
        pushNotifications: List<DbPushNotification>,
        perfectScores: List<DbPerfectScore>,
        perfectScoreLevels: List<DbPerfectScoreLevel>,
        goals: List<DbGoal>,
        goalProgresses: List<DbGoalProgress>,
        personalTrainingBookings: List<DbPersonalTrainingBooking>,
        personalTrainingTypes: List<DbPersonalTrainingType>,
        contractCharges: List<DbContractCharge>,
        productCategories: List<DbProductCategory>,
        availableProducts: List<AvailableProduct>,
        boughtProducts: List<BoughtProduct>,
        challenges: List<ChallengeDetails>,
        competitions: List<CompetitionDetails>,
        referrals: List<ReferralsDetails>,
        timelineActivities: List<DbTimelineActivity>,
        activityStats: List<DbActivityStat>,
        trackingServices: List<DbTrackingService>,
        trackingConfigurations: List<DbTrackingConfiguration>
    ): Completable

    /**
     * Room's clearAllTables may not run on the main thread.
     */
    fun clearUserData(): Completable = Completable.fromAction(database::clearAllTables).subscribeOn(Schedulers.io())

    /**
     * concatArray subscribes to each delete after the previous one completes. An error stops the
     * rest, while the earlier deletes stay applied because each runs as its own statement.
     * Companies, clubs, classes, trainers and settings are kept.
     */
    fun clearMembershipData(): Completable = Completable.concatArray(
        deleteRemoteAccounts(), deleteContractCharges(), deleteBoughtProducts(), deletePersonalTrainingBookings(),
        deleteClassBookings(), deleteClassesVisits()
    )

    @Query("DELETE FROM DbRemoteAccount")
    protected abstract fun deleteRemoteAccounts(): Completable

    @Query("DELETE FROM DbContractCharge")
    protected abstract fun deleteContractCharges(): Completable

    @Query("DELETE FROM BoughtProduct")
    protected abstract fun deleteBoughtProducts(): Completable

    @Query("DELETE FROM DbPersonalTrainingBooking")
    protected abstract fun deletePersonalTrainingBookings(): Completable

    @Query("DELETE FROM DbClassBooking")
    protected abstract fun deleteClassBookings(): Completable

    @Query("DELETE FROM DbClassesVisit")
    protected abstract fun deleteClassesVisits(): Completable

    /**
     * Removes the rows flagged isDeleted; CLASSES_DETAILS_QUERY already hides deleted classes from
     * reads, and this drops their rows.
     */
    fun clearAllDeletedData(): Completable = Completable.concatArray(deleteDeletedClasses(), deleteDeletedPersonalTrainingBookings())

    @Query("DELETE FROM DbClasses WHERE isDeleted = 1")
    protected abstract fun deleteDeletedClasses(): Completable

    @Query("DELETE FROM DbPersonalTrainingBooking WHERE isDeleted = 1")
    protected abstract fun deleteDeletedPersonalTrainingBookings(): Completable

    /**
     * The deletes run in order through concatArray. Each test is strictly before now, so a class
     * ending exactly at now survives this call.
     */
    fun clearOutdatedEntities(now: Instant): Completable = Completable.concatArray(
        deleteClassesEndedBefore(now), deletePersonalTrainingBookingsEndedBefore(now), deleteBoughtProductsValidBefore(now)
    )

    /**
     * Ended classes are removed whatever their bookings; only DbClasses rows are deleted here.
     */
    @Query("DELETE FROM DbClasses WHERE endDate < :now")
    protected abstract fun deleteClassesEndedBefore(now: Instant): Completable

    @Query("DELETE FROM DbPersonalTrainingBooking WHERE endDate < :now")
    protected abstract fun deletePersonalTrainingBookingsEndedBefore(now: Instant): Completable

    /**
     * A product whose validTo equals now stays here, though loadBoughtProducts already leaves it
     * out because it needs validTo > now.
     */
    @Query("DELETE FROM BoughtProduct WHERE validTo < :now")
    protected abstract fun deleteBoughtProductsValidBefore(now: Instant): Completable
}
