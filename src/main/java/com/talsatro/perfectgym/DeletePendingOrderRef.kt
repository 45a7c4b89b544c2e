/*
 * Makes deletePendingOrder usable as a (String) -> Completable, with the bound PerfectGymDb as the
 * target of each call.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Completable
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DeletePendingOrderRef(o: Any?) :
        FunctionReferenceImpl(1, o, PerfectGymDb::class.java, "deletePendingOrder", "deletePendingOrder(Ljava/lang/String;)Lio/reactivex/Completable;", 0), (String) -> Completable {

    /**
     * orderId is forwarded unchanged; this class does no check for empty or unknown ids.
     */
    override operator fun invoke(orderId: String): Completable = (receiver as PerfectGymDb).deletePendingOrder(orderId)

}
