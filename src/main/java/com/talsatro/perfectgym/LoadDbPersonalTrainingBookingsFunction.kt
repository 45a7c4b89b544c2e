/*
 * Adapts PerfectGymDb.loadDbPersonalTrainingBookings to a no-argument function type, so callers
 * invoke it like a lambda and get the database's Single directly.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPersonalTrainingBooking
import com.talsatro.perfectgym.db.PerfectGymDb

import io.reactivex.Single

class LoadDbPersonalTrainingBookingsFunction(private val db: PerfectGymDb) : () -> Single<List<DbPersonalTrainingBooking>> {
    override operator fun invoke() = db.loadDbPersonalTrainingBookings()
}
