/*
 * Exercises the Room access layer against an in-memory PerfectGymDatabase under Robolectric. Each
 * test instance saves the same AllData snapshot in init, with times relative to a fixed now, and
 * closes the database afterwards, so every test starts from that snapshot. The tests cover loaders
 * returning what was saved, saves being read back, clearing and marking operations, the
 * filter-dependent classes query, and loadFromDbSingle loading again after a failure. Each loader
 * ref is built around db, invoked, then blocked on.
 */
package com.talsatro.perfectgym.db

import androidx.room.EmptyResultSetException
import androidx.room.Room
import com.talsatro.perfectgym.*
import com.talsatro.perfectgym.appresult.DbLoadResult
import com.talsatro.perfectgym.data.*
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class PerfectGymDbTest {

    /**
     * In-memory Room database. Nothing outlives close(), and a fresh one is built for each test
     * instance.
     */
    private val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PerfectGymDatabase::class.java).build()
    private val db = database.perfectGymDb()
    private val now = Instant.parse("2024-05-01T10:00:00Z")
    /**
     * h(n) is now shifted by n hours. Negative values give past times, which the clearing test
     * relies on.
     */
    private fun h(hours: Long) = now.plusSeconds(hours * 3600)

    private val clubs = listOf(DbClub(10, 1, "Centre", "Main St", "A"), DbClub(20, 2, "North", null, "B"))
    private val trainers = listOf(DbTrainer(3, 1, 10, "Tom", "t.png"), DbTrainer(4, 2, null, "Kim", null))
    /**
     * Booking 2 ended before now, 3 is cancelled and 4 is deleted. The clearing test expects
     * ClearOutdatedEntities to drop 2 and ClearAllDeletedData to drop 4, while 3 stays.
     */
    private val pts = listOf(
        DbPersonalTrainingBooking(1, 3, 10, "PT", h(1), h(2)),
        DbPersonalTrainingBooking(2, 3, 10, "Ended", h(-3), h(-2)),
        DbPersonalTrainingBooking(3, 4, 20, "Canceled", h(3), h(4), isCanceled = true),
        DbPersonalTrainingBooking(4, 4, 20, "Deleted", h(5), h(6), isDeleted = true)
    )
    private val notifications = listOf(DbPushNotification(1, "Hi", "a", now), DbPushNotification(2, "Yo", "b", now))
    /**
     * The snapshot mixes live, ended, cancelled, deleted and rated rows so that each loader's
     * filtering shows up. Example: class 102 ended three hours ago and class 103 is deleted, so
     * the default filter returns 102 until outdated rows are cleared, and never returns 103.
     */
    private val data = AllData(
        accounts = listOf(DbAccount(1, "Ann", "Lee", "ann@mail.com")),
        companies = listOf(DbCompany(1, "Gym", null), DbCompany(2, "Other", "o.png")),
        clubs = clubs,
        remoteAccounts = listOf(DbRemoteAccount(5, 55, 1, true, 10), DbRemoteAccount(6, 66, 2, false)),
        classes = listOf(
            DbClasses(100, "Yoga", h(1), h(2), 10, 7, 3, 0, 0),
            DbClasses(101, "Box", h(3), h(4), 20, 8, null, 0, 2),
            DbClasses(102, "Spin", h(-3), h(-2), 10, 8, 4, 2, 0),
            DbClasses(103, "Gone", h(5), h(6), 10, 7, null, 9, 0, isDeleted = true)
        ),
        trainers = trainers,
        trainerSkills = listOf(DbTrainerSkill(1, 3, 1, "Pilates"), DbTrainerSkill(2, 4, 2, "Boxing")),
        classBookings = listOf(DbClassBooking(1, 100), DbClassBooking(2, 101, false, true, 2), DbClassBooking(3, 102, true)),
        classesParticipants = listOf(DbClassesParticipant(1, 100, "Bob"), DbClassesParticipant(2, 101, "Eve")),
        classesVisits = listOf(
            DbClassesVisit(1, 100, "Yoga", "2024-04-01T10:00Z", null),
            DbClassesVisit(2, 101, "Box", "2024-04-02T10:00Z", "North", isRated = true),
            DbClassesVisit(3, 102, "Spin", "2024-04-03T10:00Z", "Centre", isDismissed = true)
        ),
        featureSettings = listOf(DbFeatureSetting("GOALS", true)),
        accountNotificationsSettings = listOf(DbAccountNotificationsSettings(1, true, 30)),
        favouriteClubs = listOf(DbFavouriteClub(10)),
        favouriteTrainers = listOf(DbFavouriteTrainer(3)),
        favouriteClassTypes = listOf(DbFavouriteClassType(7)),
        pushNotifications = notifications,
        perfectScores = listOf(DbPerfectScore(1, LocalDate.of(2024, 4, 1), 80)),
        perfectScoreLevels = listOf(DbPerfectScoreLevel(1, "GOLD", 70)),
        goals = listOf(DbGoal(1, "Old", GoalStatus.Completed, 5, TargetActivityGoal.VISITS, "gym"), DbGoal(2, "Run", GoalStatus.InProgress, 10, TargetActivityGoal.DISTANCE, "run")),
        goalProgresses = listOf(DbGoalProgress(1, 2, 3), DbGoalProgress(2, 1, null)),
        personalTrainingBookings = pts,
        personalTrainingTypes = listOf(DbPersonalTrainingType(1, 1, "Solo", 60), DbPersonalTrainingType(2, 2, "Duo", 30)),
        contractCharges = listOf(DbContractCharge(1, 9.5, LocalDate.of(2024, 5, 1))),
        productCategories = listOf(DbProductCategory(1, 1, "Cards"), DbProductCategory(2, 2, "Passes")),
        availableProducts = listOf(AvailableProduct(1, 1, "Card", 10.0), AvailableProduct(2, 2, "Pass", 5.0)),
        boughtProducts = listOf(BoughtProduct(1, "Card", h(-1), h(1)), BoughtProduct(2, "Ended", h(-3), h(-2)), BoughtProduct(3, "Later", h(1), h(2))),
        challenges = listOf(ChallengeDetails(1, "On", h(-5), h(5)), ChallengeDetails(2, "Over", h(-5), h(-1))),
        competitions = listOf(CompetitionDetails(1, "A", h(-5), h(5)), CompetitionDetails(2, "B", h(-2), h(5)), CompetitionDetails(3, "C", h(2), h(5))),
        referrals = listOf(ReferralsDetails(1, "CODE", 2)),
        timelineActivities = listOf(DbTimelineActivity(1, "RUN", now), DbTimelineActivity(2, "SWIM", now)),
        activityStats = listOf(DbActivityStat(1, 1, "km", 5.0)),
        trackingServices = listOf(DbTrackingService(1, "Fit", true), DbTrackingService(2, "Band", false)),
        trackingConfigurations = listOf(DbTrackingConfiguration(1, 1, "key", "value"))
    )
    /**
     * The expected joined row for class 100 draws on club 10, trainer 3 and booking 1. The save
     * test shows that isFavourite follows favourite class type 7.
     */
    private val yoga = ClassesDetails(100, "Yoga", h(1), h(2), 10, "Centre", "A", 3, "Tom", "t.png", true, true, false, false, false, true, true, false, null)
    /**
     * Class 101 has no trainer, so the trainer fields are null. Its last value 2 matches the 2 in
     * its class booking.
     */
    private val box = ClassesDetails(101, "Box", h(3), h(4), 20, "North", "B", null, null, null, false, false, false, true, false, true, true, true, 2)

    init {
        // blockingAwait makes the seed finish before any test reads from the database.
        db.saveAllData(data).blockingAwait()
    }

    @After
    fun close() = database.close()

    /**
     * Reduces a classes query result to ids, keeping the query's order.
     */
    private fun ids(filter: ClassesFilter) = db.loadClassesDetails(filter).blockingGet().map { it.id }

    @Test
    fun loadsReturnWhatWasSaved() {
        val stats = listOf(TimelineActivityWithStats(data.timelineActivities[0], data.activityStats))
        val service = TrackingServiceWithConfigurations(data.trackingServices[0], data.trackingConfigurations)
        // Pairs each expected value with a Single, turning Maybe loaders into Singles with
        // toSingle so one loop can block on all of them. Time-based loaders pick only what matches
        // now. Bought product 1 runs from h(-1) to h(1), so only it is active. Competition 2 is
        // the newest that has started, since 3 starts later. Only booking 1 is a live booked
        // training. Upcoming classes from h(2) with 2 leave only box. The RUN/WALK query matches
        // only the RUN activity. Visits 2 and 3 are rated or dismissed, which leaves visit 1.
        listOf<Pair<Any?, Single<*>>>(
            listOf(data.boughtProducts[0]) to LoadBoughtProductsRef(db)(now),
            data.challenges[0] to LoadChallengeDetailsRef(db)(1, now),
            listOf(data.availableProducts[0]) to LoadDbAvailableProductsRef(db)(1),
            listOf(data.classesParticipants[1]) to LoadDbClassesParticipantsOfClassesRef(db)(101),
            data.companies to LoadDbCompaniesRef(db)(),
            GoalWithProgresses(data.goals[1], listOf(data.goalProgresses[0])) to LoadGoalRef(db)().toSingle(),
            data.competitions[1] to LoadNewestCompetitionDetailsRef(db)(now),
            data.referrals[0] to LoadReferralsDetailsRef(db)(),
            stats to LoadTimelineActivitiesWithStatsRef(db)(listOf("RUN", "WALK")),
            stats[0] to LoadTimelineActivityWithStatsRef(db)(1).toSingle(),
            service to LoadTrackingServiceWithConfigurationsRef(db)(1).toSingle(),
            listOf(service, TrackingServiceWithConfigurations(data.trackingServices[1], emptyList())) to LoadTrackingServicesWithConfigurationsRef(db)(),
            listOf(data.classesVisits[0]) to LoadUnratedClassesVisitsRef(db)(),
            listOf(FullClassesDetails(yoga), FullClassesDetails(box)) to LoadUpcomingClassesDetailsRef(db)(now, null),
            listOf(FullClassesDetails(box)) to LoadUpcomingClassesDetailsRef(db)(h(2), 2),
            pts to LoadDbPersonalTrainingBookingsFunction(db)(),
            listOf(trainers[0]) to LoadDbTrainersInCompanyFunction(db)(1),
            data.contractCharges to LoadDbContractChargesRef(db)(),
            data.accountNotificationsSettings to LoadDbAccountNotificationsSettingsRef(db)(),
            data.classBookings to LoadDbClassBookingsRef(db)(),
            notifications to LoadDbPushNotificationsRef(db)(),
            notifications[1] to LoadDbPushNotificationRef(db)(2),
            data.perfectScores to LoadDbPerfectScoresRef(db)(),
            data.perfectScoreLevels to LoadDbPerfectScoreLevelsRef(db)(),
            data.favouriteClubs to LoadDbFavouriteClubsRef(db)(),
            data.favouriteTrainers to LoadDbFavouriteTrainersRef(db)(),
            trainers[1] to LoadDbTrainerByIdRef(db)(4),
            listOf(trainers[0]) to LoadDbTrainersInClubRef(db)(10),
            listOf(data.trainerSkills[1]) to LoadDbTrainersSkillsInCompanyRef(db)(2),
            data.favouriteClassTypes to LoadDbFavouriteClassesRef(db)(),
            listOf(data.personalTrainingTypes[1]) to LoadDbPersonalTrainingTypesForCompanyRef(db)(2),
            listOf(data.productCategories[0]) to LoadDbProductsCategoriesForCompanyRef(db)(1),
            clubs to db.loadDbClubs(),
            data.accounts to db.loadDbAccounts(),
            data.featureSettings to db.loadDbFeatureSettings(),
            listOf(RemoteAccountDetails(5, 55, 1, true, "Gym", null, listOf(clubs[0])), RemoteAccountDetails(6, 66, 2, false, "Other", "o.png", listOf(clubs[1]))) to db.loadRemoteAccountsDetails(),
            HomeClubInfo(10, "Centre", "Main St") to db.loadHomeClubInfo().toSingle(),
            ClubDetails(clubs[1], data.companies[1]) to db.loadClubDetails(20).toSingle(),
            listOf(BookedPersonalTraining(1, "PT", "Tom", "Centre", h(1), h(2))) to db.loadBookedPersonalTrainings(now),
            FullClassesDetails(box) to db.loadFullClassesDetails(101)
        ).forEach { (expected, load) -> assertEquals(expected, load.blockingGet()) }
        // Challenge 2 ended before now, so the query finds no row and Room's Single fails with
        // EmptyResultSetException.
        LoadChallengeDetailsRef(db)(2, now).test().await().assertError(EmptyResultSetException::class.java)
    }

    @Test
    fun savesAreReadBack() {
        // Before anything is saved, these loaders return the default settings objects.
        assertEquals(DbClassReminderDialogSettings(), LoadDbClassReminderSettingsRef(db)().blockingGet())
        assertEquals(DbRateAppDialogSettings(), LoadRateAppDialogSettingsRef(db)().blockingGet())
        SaveDbClassReminderSettingsFunction(db)(DbClassReminderDialogSettings(isDialogEnabled = false)).blockingAwait()
        SaveDbFavouritesSettingsFunction(db)(DbFavouritesSettings(isFavouriteClubsEnabled = true)).blockingAwait()
        SaveDbPerfectScoreSettingsFunction(db)(DbPerfectScoreSettings(isIntroShown = true)).blockingAwait()
        SaveRateAppDialogSettingsFunction(db)(DbRateAppDialogSettings(isRated = true, lastShownDate = now)).blockingAwait()
        val orders = listOf(DbPendingOrder("a", 2, now), DbPendingOrder("b", 9, now))
        SaveDbPendingOrdersFunction(db)(orders).blockingAwait()

        assertEquals(DbClassReminderDialogSettings(isDialogEnabled = false), LoadDbClassReminderSettingsRef(db)().blockingGet())
        assertEquals(DbFavouritesSettings(isFavouriteClubsEnabled = true), LoadDbFavouritesSettingsRef(db)().blockingGet())
        assertEquals(DbPerfectScoreSettings(isIntroShown = true), LoadDbPerfectScoreSettingsRef(db)().blockingGet())
        assertEquals(DbRateAppDialogSettings(isRated = true, lastShownDate = now), LoadRateAppDialogSettingsRef(db)().blockingGet())
        assertEquals(orders, LoadDbPendingOrdersRef(db)().blockingGet())
        // LoadPendingOrders joins each order to a product. Order a with 2 gets the name Pass of
        // available product 2, while 9 matches no product and gets null.
        assertEquals(listOf(PendingOrder("a", 2, "Pass"), PendingOrder("b", 9, null)), LoadPendingOrdersRef(db)().blockingGet())
        // A second saveAllData holding only a renamed class 100 overwrites that row. The joined
        // details keep yoga's other values, except isFavourite, which is lost once class type 7 is
        // no longer a favourite.
        db.saveAllData(AllData(classes = listOf(data.classes[0].copy(name = "Hatha")))).blockingAwait()
        db.deleteDbFavouriteClassType(7).blockingAwait()
        assertEquals(yoga.copy(name = "Hatha", isFavourite = false), db.loadFullClassesDetails(100).blockingGet().details)
    }

    @Test
    fun clearsAndMarksChangeLaterLoads() {
        // Marking notification 1 read leaves 2 unread, and mark-all then sets 2 as well.
        MarkNotificationAsReadFunction(db)(1).blockingAwait()
        assertEquals(listOf(true, false), LoadDbPushNotificationsRef(db)().blockingGet().map { it.isRead })
        MarkAllNotificationsAsReadFunction(db)().blockingAwait()
        assertEquals(true, LoadDbPushNotificationRef(db)(2).blockingGet().isRead)

        SaveDbPendingOrdersFunction(db)(listOf(DbPendingOrder("a", 1, now), DbPendingOrder("b", 1, now))).blockingAwait()
        DeletePendingOrderRef(db)("a").blockingAwait()
        assertEquals(listOf("b"), LoadDbPendingOrdersRef(db)().blockingGet().map { it.id })
        ClearDbPendingOrdersRef(db)().blockingAwait()
        assertEquals(emptyList<Any>(), LoadDbPendingOrdersRef(db)().blockingGet())

        // Clearing with now removes rows that have ended: class 102, PT booking 2 and bought
        // product 2. That is why loading bought products at h(-3), when only product 2 was active,
        // returns nothing.
        ClearOutdatedEntitiesRef(db)(now).blockingAwait()
        assertEquals(listOf(100L, 101L), ids(ClassesFilter()))
        assertEquals(listOf(1L, 3L, 4L), LoadDbPersonalTrainingBookingsFunction(db)().blockingGet().map { it.id })
        assertEquals(emptyList<Any>(), LoadBoughtProductsRef(db)(h(-3)).blockingGet())
        ClearAllDeletedDataRef(db)().blockingAwait()
        assertEquals(listOf(1L, 3L), LoadDbPersonalTrainingBookingsFunction(db)().blockingGet().map { it.id })

        // ClearMembershipData empties the member-specific tables but keeps both companies.
        // ClearUserData then removes companies and classes too.
        ClearMembershipDataRef(db)().blockingAwait()
        listOf(LoadDbContractChargesRef(db)(), LoadDbClassBookingsRef(db)(), LoadUnratedClassesVisitsRef(db)(), LoadDbPersonalTrainingBookingsFunction(db)(), db.loadRemoteAccountsDetails(), LoadBoughtProductsRef(db)(now))
            .forEach { assertEquals(emptyList<Any>(), it.blockingGet()) }
        assertEquals(2, LoadDbCompaniesRef(db)().blockingGet().size)
        ClearUserDataRef(db)().blockingAwait()
        assertEquals(emptyList<Any>(), LoadDbCompaniesRef(db)().blockingGet())
        assertEquals(emptyList<Any>(), ids(ClassesFilter()))
    }

    @Test
    fun classesQueryPicksTheFilterQuery() {
        // With explicit ids, deleted class 103 is still left out, so only 101 returns.
        assertEquals(listOf(101L), ids(ClassesFilter(classesIds = listOf(101, 103))))
        // The default filter returns every non-deleted class ordered by start time, so the ended
        // 102 comes first.
        assertEquals(listOf(102L, 100L, 101L), ids(ClassesFilter()))
        // Only class 100 falls in the range from now to h(2).
        assertEquals(listOf(100L), ids(ClassesFilter(now, h(2))))
        // An empty club selection matches nothing.
        assertEquals(emptyList<Long>(), ids(ClassesFilter(selectedClubsIds = emptyList())))
        // A tag with a single club filters by class type 7 within club 10.
        assertEquals(listOf(100L), ids(ClassesFilter(tag = DbClassesTag(7, "Yoga"), selectedClubsIds = listOf(10))))
        assertEquals(listOf(101L), ids(ClassesFilter(selectedClubsIds = listOf(20))))
        // An empty id list and a tag with more than one club are both expected to fail with
        // IllegalArgumentException.
        db.loadClassesDetails(ClassesFilter(classesIds = emptyList())).test().assertError(IllegalArgumentException::class.java)
        db.loadClassesDetails(ClassesFilter(tag = DbClassesTag(7, "Yoga"), selectedClubsIds = listOf(10, 20))).test().assertError(IllegalArgumentException::class.java)
        assertEquals(listOf(yoga, box), db.loadClassesDetails(ClassesFilter(classesIds = listOf(100, 101))).blockingGet())
        // Class 102's only booking is cancelled, so signedUp is false, and its trainer id 4
        // resolves to Kim.
        val spin = db.loadClassesDetails(ClassesFilter(classesIds = listOf(102))).blockingGet()[0]
        assertEquals(listOf(true, false, "Kim"), listOf(spin.haveLastSpots, spin.signedUp, spin.trainerName))
    }

    @Test
    fun loadFromDbSingleLoadsAgainAfterAFailure() {
        // Each trigger calls the lambda again, and the lambda hands out the next prepared Single.
        // The first fails and arrives as a Failure value without ending the stream, so the second
        // trigger still yields Success(1).
        val triggerS = PublishSubject.create<Unit>()
        val failure = IllegalStateException()
        var answers = listOf(Single.error<Int>(failure), Single.just(1))
        val results = loadFromDbSingle(triggerS) { answers[0].also { answers = answers.drop(1) } }.test()
        triggerS.onNext(Unit)
        triggerS.onNext(Unit)
        results.assertValues(DbLoadResult.Failure(failure), DbLoadResult.Success(1))
    }
}
