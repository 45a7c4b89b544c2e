/*
 * Wraps PerfectGymDb.loadBoughtProducts as a one-argument function bound to one database instance,
 * taking an Instant and returning a Single list of BoughtProduct.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.BoughtProduct
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import org.threeten.bp.Instant

internal class LoadBoughtProductsRef(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, PerfectGymDb::class.java, "loadBoughtProducts", "loadBoughtProducts(Lorg/threeten/bp/Instant;)Lio/reactivex/Single;", 0), Function1<Instant, Single<List<BoughtProduct>>> {
    /**
     * The caller supplies now, so the reference time comes from outside this object.
     */
    override fun invoke(now: Instant) = (receiver as PerfectGymDb).loadBoughtProducts(now)
}
