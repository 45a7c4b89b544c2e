/*
 * Presents loadDbClassBookings of the receiver as a zero-argument function returning a Single list
 * of DbClassBooking.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 matches the empty parameter list in the descriptor.
 */
internal class LoadDbClassBookingsRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbClassBookings", "loadDbClassBookings()Lio/reactivex/Single;", 0), () -> Single<List<DbClassBooking>> {

    override fun invoke(): Single<List<DbClassBooking>> = (receiver as PerfectGymDb).loadDbClassBookings()

}
