/*
 * Lets clearDbPendingOrders on one PerfectGymDb be passed around as a plain () -> Completable
 * value.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Completable
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ClearDbPendingOrdersRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "clearDbPendingOrders", "clearDbPendingOrders()Lio/reactivex/Completable;", 0), () -> Completable {

    /**
     * The receiver is cast only here, so a receiver of the wrong type fails when invoked, not when
     * constructed.
     */
    override fun invoke(): Completable = (receiver as PerfectGymDb).clearDbPendingOrders()

}
