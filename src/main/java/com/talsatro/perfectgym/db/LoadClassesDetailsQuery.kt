/*
 * Wraps a classes filter as a function that, given a DAO, runs one matching query and returns a
 * Maybe of class details.
 */
package com.talsatro.perfectgym.db

import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesFilter
import com.talsatro.perfectgym.db.dao.DbClassesDao
import io.reactivex.Maybe

// Picks the DAO query that matches the filter: explicit class ids first, then all clubs, then tag within one club, then selected clubs.
internal class LoadClassesDetailsQuery(private val filter: ClassesFilter) : Function1<DbClassesDao, Maybe<List<ClassesDetails>>> {
    override fun invoke(dao: DbClassesDao): Maybe<List<ClassesDetails>> {
        return when {
            filter.classesIds != null -> {
                // An empty id list throws IllegalArgumentException when invoked, before any query
                // runs.
                require(filter.classesIds.isNotEmpty()) { "Incorrect classes filter classesIds should not be empty" }
                dao.load(filter.from, filter.to, filter.classesIds)
            }
            filter.selectedClubsIds == null -> dao.load(filter.from, filter.to)
            // An empty club selection returns an empty list without touching the DAO, while null
            // means no club restriction.
            filter.selectedClubsIds.isEmpty() -> Maybe.just(emptyList())
            filter.tag != null -> {
                // The tag query takes exactly one club id, so any other count throws.
                require(filter.selectedClubsIds.size == 1) { "Incorrect classes filter selectedClubsIds must have 1 element" }
                dao.load(filter.from, filter.to, filter.tag.id, filter.selectedClubsIds[0])
            }
            else -> dao.loadFromClubs(filter.from, filter.to, filter.selectedClubsIds)
        }
    }
}
