/*
 * Forwards a notification id to PerfectGymDb.markNotificationAsRead and returns its Completable,
 * usable wherever a (Long) -> Completable is expected.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.db.PerfectGymDb

import io.reactivex.Completable

class MarkNotificationAsReadFunction(private val db: PerfectGymDb) : (Long) -> Completable {
    override operator fun invoke(notificationId: Long) = db.markNotificationAsRead(notificationId)
}
