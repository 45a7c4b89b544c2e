/*
 * Turns PerfectGymDb.markAllNotificationsAsRead into a no-argument function that returns the
 * database's Completable unchanged.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.db.PerfectGymDb

import io.reactivex.Completable

class MarkAllNotificationsAsReadFunction(private val db: PerfectGymDb) : () -> Completable {
    override operator fun invoke() = db.markAllNotificationsAsRead()
}
