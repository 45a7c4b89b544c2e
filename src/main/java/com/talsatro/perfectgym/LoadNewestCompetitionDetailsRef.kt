/*
 * Adapts PerfectGymDb.loadNewestCompetitionDetails into a one-argument function bound to one
 * database instance, mapping an Instant to a Single of CompetitionDetails.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.CompetitionDetails
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import org.threeten.bp.Instant

/**
 * The Instant in the descriptor is the threetenbp type imported here, not java.time, so a method
 * taking another Instant type would not match.
 */
internal class LoadNewestCompetitionDetailsRef(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, PerfectGymDb::class.java, "loadNewestCompetitionDetails", "loadNewestCompetitionDetails(Lorg/threeten/bp/Instant;)Lio/reactivex/Single;", 0), Function1<Instant, Single<CompetitionDetails>> {
    override fun invoke(now: Instant) = (receiver as PerfectGymDb).loadNewestCompetitionDetails(now)
}
