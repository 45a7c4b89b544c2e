/*
 * Makes PerfectGymDb.loadDbAvailableProducts callable as a function of a company id, bound to one
 * database instance and returning a Single list of AvailableProduct.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.AvailableProduct
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbAvailableProductsRef(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, PerfectGymDb::class.java, "loadDbAvailableProducts", "loadDbAvailableProducts(J)Lio/reactivex/Single;", 0), Function1<Long, Single<List<AvailableProduct>>> {
    /**
     * Here companyId is a primitive long, matching the J in the descriptor.
     */
    override fun invoke(companyId: Long) = (receiver as PerfectGymDb).loadDbAvailableProducts(companyId)
}
