/*
 * Wraps loadDbPendingOrders on a PerfectGymDb as a () -> Single list of DbPendingOrder.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPendingOrder
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbPendingOrdersRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbPendingOrders", "loadDbPendingOrders()Lio/reactivex/Single;", 0), () -> Single<List<DbPendingOrder>> {

    /**
     * Returns the Db-level rows; the LoadPendingOrdersRef wrapper calls loadPendingOrders, which
     * yields PendingOrder instead.
     */
    override fun invoke(): Single<List<DbPendingOrder>> = (receiver as PerfectGymDb).loadDbPendingOrders()

}
