/*
 * Binds loadPendingOrders to a PerfectGymDb as a () -> Single list of PendingOrder.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.PendingOrder
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadPendingOrdersRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadPendingOrders", "loadPendingOrders()Lio/reactivex/Single;", 0), () -> Single<List<PendingOrder>> {

    /**
     * Yields PendingOrder from the data package, not the DbPendingOrder rows that
     * loadDbPendingOrders returns.
     */
    override fun invoke(): Single<List<PendingOrder>> = (receiver as PerfectGymDb).loadPendingOrders()

}
