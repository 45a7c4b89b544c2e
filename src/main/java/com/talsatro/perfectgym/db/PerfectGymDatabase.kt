/*
 * Room database holding every cached table of the app in a single schema, with Converters
 * registered so Instant and LocalDate columns are stored as Long values. Room generates the
 * implementation and both DAO getters. PerfectGymDb receives this database in its constructor and
 * reaches DbClassesDao through classesDao() when it loads classes details, so both DAOs work on
 * the same tables.
 */
package com.talsatro.perfectgym.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.talsatro.perfectgym.data.AvailableProduct
import com.talsatro.perfectgym.data.BoughtProduct
import com.talsatro.perfectgym.data.ChallengeDetails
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
import com.talsatro.perfectgym.data.ReferralsDetails
import com.talsatro.perfectgym.db.dao.DbClassesDao

/**
 * Each listed class becomes a table, and a query naming a table missing from this list fails
 * Room's compile-time check. The version is 1 and no schema is exported, so changing an entity's
 * columns needs a higher version plus a migration or a destructive fallback; without one, Room
 * refuses to open an existing database file.
 */
@Database(
    entities = [
        DbAccount::class, DbCompany::class, DbClub::class, DbRemoteAccount::class, DbClassesTag::class,
        DbClasses::class, DbTrainer::class, DbTrainerSkill::class, DbClassBooking::class,
        DbClassesParticipant::class, DbClassesVisit::class, DbFeatureSetting::class,
        DbAccountNotificationsSettings::class, DbClassReminderDialogSettings::class, DbFavouritesSettings::class,
        DbFavouriteClub::class, DbFavouriteTrainer::class, DbFavouriteClassType::class, DbPushNotification::class,
        DbPerfectScore::class, DbPerfectScoreLevel::class, DbPerfectScoreSettings::class,
        DbRateAppDialogSettings::class, DbGoal::class, DbGoalProgress::class, DbPersonalTrainingBooking::class,
        DbPersonalTrainingType::class, DbContractCharge::class, DbPendingOrder::class, DbProductCategory::class,
        AvailableProduct::class, BoughtProduct::class, ChallengeDetails::class, CompetitionDetails::class,
        ReferralsDetails::class, DbTimelineActivity::class, DbActivityStat::class, DbTrackingService::class,
        DbTrackingConfiguration::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Registered at database level, so the conversions apply in every entity and DAO. Because an
 * Instant becomes milliseconds, queries such as startDate > :now compare plain numbers.
 */
@TypeConverters(Converters::class)
abstract class PerfectGymDatabase : RoomDatabase() {
    /**
     * Main DAO for loading, saving and clearing the cached data.
     */
    abstract fun perfectGymDb(): PerfectGymDb

    /**
     * Used by PerfectGymDb for the windowed classes queries built on CLASSES_DETAILS_QUERY.
     */
    abstract fun classesDao(): DbClassesDao
}
