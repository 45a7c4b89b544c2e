// Stands in for the gym's server data (it cannot be had here): the in-memory state of StandInServer,
// seeded relative to the time the server starts.
package com.talsatro.perfectgym.server

import com.talsatro.perfectgym.data.AccountPrivacySettings
import com.talsatro.perfectgym.data.AvailableProduct
import com.talsatro.perfectgym.data.BoughtProduct
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.data.DbAccountNotificationsSettings
import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.data.DbClasses
import com.talsatro.perfectgym.data.DbClassesTag
import com.talsatro.perfectgym.data.DbClassesParticipant
import com.talsatro.perfectgym.data.DbClassesVisit
import com.talsatro.perfectgym.data.DbClub
import com.talsatro.perfectgym.data.DbCompany
import com.talsatro.perfectgym.data.DbContractCharge
import com.talsatro.perfectgym.data.DbFeatureSetting
import com.talsatro.perfectgym.data.DbGoal
import com.talsatro.perfectgym.data.DbGoalProgress
import com.talsatro.perfectgym.data.DbPerfectScore
import com.talsatro.perfectgym.data.DbPerfectScoreLevel
import com.talsatro.perfectgym.data.DbPersonalTrainingBooking
import com.talsatro.perfectgym.data.DbPersonalTrainingType
import com.talsatro.perfectgym.data.DbProductCategory
import com.talsatro.perfectgym.data.DbPushNotification
import com.talsatro.perfectgym.data.DbRemoteAccount
import com.talsatro.perfectgym.data.DbTrainer
import com.talsatro.perfectgym.data.DynamicFeature
import com.talsatro.perfectgym.data.GoalStatus
import com.talsatro.perfectgym.data.TargetActivityGoal
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset

/**
 * Builds two companies with two clubs each (ids 11, 12, 21, 22), one trainer per club (ids 101,
 * 102, 201, 202), and per-company products, charges and remote accounts. The init block numbers
 * classes from 1 in club order, 32 days times three hours each, so club 11 owns ids 1 to 96. It
 * then edits several of club 11's upcoming classes by index, which needs at least six of them to
 * fall after startedAt. The 30 days ahead give far more than that.
 */
class StandInState(startedAt: Instant) {
    var member = DbAccount(1, "Alex", "Morgan", StandInServer.SEEDED_EMAIL)
    val companies = listOf(DbCompany(1, "Northside Fitness", null), DbCompany(2, "Riverside Gym", null))
    val clubs = companies.flatMap { c ->
        (1..2).map { DbClub(c.id * 10 + it, c.id, "${c.name} club $it", "Main street $it", if (c.id == 1L) "Europe/Warsaw" else "Europe/London") }
    }
    val trainers = clubs.map { DbTrainer(it.companyId * 100 + it.id % 10, it.companyId, it.id, "Trainer ${it.id}", null) }
    var remoteAccounts = companies.map { DbRemoteAccount(it.id, 1000 + it.id, it.id, it.id == 1L, if (it.id == 1L) 11 else null) }
    val classesTags = listOf("Yoga", "Pilates", "Cycling", "CrossFit", "Zumba").mapIndexed { i, name -> DbClassesTag(i + 1L, name) }
    val classes = linkedMapOf<Long, DbClasses>()
    val classBookings = linkedMapOf<Long, DbClassBooking>()
    val classesParticipants = mutableListOf<DbClassesParticipant>()
    val classesVisits = linkedMapOf<Long, DbClassesVisit>()
    val ratings = mutableMapOf<Long, Int>()
    val personalTrainingBookings = linkedMapOf<Long, DbPersonalTrainingBooking>()
    val personalTrainingTypes = companies.map { DbPersonalTrainingType(it.id, it.id, "Personal training", 60) }
    val products = companies.flatMap { listOf(AvailableProduct(it.id * 10 + 1, it.id, "Monthly pass", 40.0 + it.id * 10), AvailableProduct(it.id * 10 + 2, it.id, "10 entries", 75.5)) }
    val productCategories = companies.map { DbProductCategory(it.id, it.id, "Passes") }
    val contractCharges = companies.associate { it.id to listOf(DbContractCharge(it.id, 49.0, LocalDate.now(ZoneOffset.UTC).plusMonths(1).withDayOfMonth(1))) }
    val boughtProducts = companies.associate { it.id to listOf(BoughtProduct(it.id, "Monthly pass", startedAt - Duration.ofDays(10), startedAt + Duration.ofDays(20))) }
    val goals = listOf(DbGoal(1, "12 visits a month", GoalStatus.InProgress, 12, TargetActivityGoal.VISITS, "GYM_VISIT"))
    val goalProgresses = listOf(DbGoalProgress(1, 1, 5))
    val pushNotifications = (1L..3L).map { DbPushNotification(it, "News $it", "Message $it from your club", startedAt - Duration.ofDays(it), isRead = it == 3L) }
    val perfectScores = listOf(DbPerfectScore(1, LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1), 70))
    val perfectScoreLevels = listOf("BRONZE" to 30, "SILVER" to 60, "GOLD" to 90).mapIndexed { i, (type, min) -> DbPerfectScoreLevel(i + 1L, type, min) }
    val featureSettings = DynamicFeature.values().map { DbFeatureSetting(it.name, true) }
    var notificationsSettings = DbAccountNotificationsSettings(1, isClassReminderActive = true, minutesBeforeClassReminderConfiguration = 60)
    var privacySettings = AccountPrivacySettings(1, isProfilePublic = true, isVisibleOnParticipantsList = true)
    val favouriteClubs = mutableSetOf(11L)
    val favouriteTrainers = mutableSetOf(101L, 201L)
    val favouriteClassTypes = mutableSetOf(1L)

    /**
     * Registration id -> the device's push token.
     */
    val devices = linkedMapOf<String, String>()

    /**
     * The user events sent (newUserStarted, refreshUserData), in order.
     */
    val events = mutableListOf<String>()
    var photo: ByteArray? = null

    init {
        // Three classes a day per club from yesterday on; in club 11, of the upcoming ones, the first is
        // full, the second has only standby spots, the fourth is booked and a booked personal
        // training overlaps the sixth. Yesterday's last one there was visited and is unrated.
        clubs.forEach { club ->
            val zone = ZoneId.of(club.zone)
            val today = startedAt.atZone(zone).toLocalDate()
            for (day in -1L..30L) for (hour in listOf(8, 12, 18)) {
                val id = classes.size + 1L
                val start = today.plusDays(day).atTime(hour, 0).atZone(zone).toInstant()
                val tag = classesTags[(id % classesTags.size).toInt()]
                classes[id] = DbClasses(id, tag.name, start, start + Duration.ofHours(1), club.id, tag.id, trainers.first { it.clubId == club.id }.id,
                    freeSpots = if (id % 5 == 3L) 2 else 12, standbySpots = 5, isStreamingAvailable = id % 4 == 0L)
            }
        }
        val (past, upcoming) = classes.values.filter { it.clubId == 11L }.partition { it.startDate < startedAt }
        classes[upcoming[0].id] = upcoming[0].copy(freeSpots = 0, standbySpots = 0)
        classes[upcoming[1].id] = upcoming[1].copy(freeSpots = 0, standbySpots = 2)
        classes[upcoming[3].id] = upcoming[3].copy(freeSpots = upcoming[3].freeSpots - 1)
        classBookings[1] = DbClassBooking(1, upcoming[3].id)
        listOf("${member.firstName} ${member.lastName}", "Sam Lee", "Kim Park")
            .forEachIndexed { i, name -> classesParticipants += DbClassesParticipant(i + 1L, upcoming[3].id, name) }
        val ptStart = upcoming[5].startDate + Duration.ofMinutes(30)
        personalTrainingBookings[1] = DbPersonalTrainingBooking(1, 101, 11, "Personal training", ptStart, ptStart + Duration.ofHours(1))
        val visited = past.last()
        classesVisits[1] = DbClassesVisit(1, visited.id, classesTags.first { it.id == visited.tagId }.name.uppercase(),
            visited.startDate.atZone(ZoneId.of("Europe/Warsaw")).toString(), clubs.first { it.id == 11L }.name)
    }
}
