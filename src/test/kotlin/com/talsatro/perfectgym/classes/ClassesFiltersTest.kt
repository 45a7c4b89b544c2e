/*
 * Checks how the classes model narrows its list by the selected account's company, by favourite
 * clubs and by module. It feeds classesModelImpl three clubs with one class each and two remote
 * accounts. It then switches favourites and the module through BehaviorSubjects and reads the club
 * ids from the newest emitted list.
 */
package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.Module
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesFilter
import com.talsatro.perfectgym.data.DbClassReminderDialogSettings
import com.talsatro.perfectgym.data.DbClub
import com.talsatro.perfectgym.data.DbFavouritesSettings
import com.talsatro.perfectgym.data.RemoteAccountDetails
import com.talsatro.perfectgym.util.Optional
import io.reactivex.Observable.just
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.Instant

/**
 * The classes list keeps the clubs of the selected account's company, then the favourites, only in
 * the classes module.
 */
class ClassesFiltersTest {

    private val start = Instant.parse("2030-01-01T10:00:00Z")
    /**
     * Clubs 11 and 12 belong to company 1 and club 21 to company 2. Each class below reuses its
     * club's id as both its class id and its club id.
     */
    private val clubs = listOf(DbClub(11, 1, "A", null, "UTC"), DbClub(12, 1, "B", null, "UTC"), DbClub(21, 2, "C", null, "UTC"))
    private val classes = clubs.map { club ->
        ClassesDetails(club.id, "Yoga", start, start.plusSeconds(3600), club.id, club.name, "UTC", null, null, null,
            false, false, false, false, false, true, false, false, null)
    }
    /**
     * Only the first account, of company 1, carries true in the fourth position. The expected
     * clubs 11 and 12 are company 1's clubs.
     */
    private val accounts = listOf(RemoteAccountDetails(1, 1, 1, true, "One", null, emptyList()), RemoteAccountDetails(2, 2, 2, false, "Two", null, emptyList()))
    private val moduleS = BehaviorSubject.createDefault(Module.CLASSES)
    private val favouritesS = BehaviorSubject.createDefault(DbFavouritesSettings())

    @Test
    fun theClassesModuleKeepsTheSelectedCompanysClubsThenTheFavouriteOnes() {
        // The set of 12 and 21 acts as the favourite club ids. With favourites on, 21 is still
        // dropped by the company filter, which leaves only 12. The event stream is a single
        // ReloadClassesFinished.
        val listS = classesModelImpl(just(Classes.Event.ReloadClassesFinished), just(start), just(clubs), just(classes),
            just(ClassesFilter()), just(emptyList()), just(Optional(null)), moduleS, just(false), just(accounts), just(Optional(null)),
            just(false), just(Optional(null)), just(emptyList()), just(false), just(DbClassReminderDialogSettings()), favouritesS,
            just(setOf(12L, 21L)), just(emptySet()), just(false), just(Optional(null)), just(false), TestScheduler()
        ).first.map { state -> state.classesList.map { it.clubId } }.test()

        // Reads the last value, because the combined inputs may emit intermediate lists before the
        // final one.
        listS.assertValueAt(listS.valueCount() - 1, listOf(11L, 12L))
        favouritesS.onNext(DbFavouritesSettings(isFavouriteClubsEnabled = true))
        assertEquals(listOf(12L), listS.values().last())
        // Outside the classes module neither filter applies, so all three clubs come back.
        moduleS.onNext(Module.HOME)
        assertEquals(listOf(11L, 12L, 21L), listS.values().last())
    }
}
