/*
 * Binds PerfectGymDb.loadUpcomingClassesDetails as a Function2 of an Instant and an optional
 * company id, returning a Single list of FullClassesDetails from one database instance.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import org.threeten.bp.Instant

/**
 * Because companyId is nullable, the descriptor uses the boxed java/lang/Long, and a null is
 * passed through unchanged.
 */
internal class LoadUpcomingClassesDetailsRef(boundReceiver: Any?) : FunctionReferenceImpl(2, boundReceiver, PerfectGymDb::class.java, "loadUpcomingClassesDetails", "loadUpcomingClassesDetails(Lorg/threeten/bp/Instant;Ljava/lang/Long;)Lio/reactivex/Single;", 0), Function2<Instant, Long?, Single<List<FullClassesDetails>>> {
    override fun invoke(now: Instant, companyId: Long?) = (receiver as PerfectGymDb).loadUpcomingClassesDetails(now, companyId)
}
