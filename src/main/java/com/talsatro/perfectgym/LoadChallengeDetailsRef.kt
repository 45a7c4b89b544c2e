/*
 * Presents PerfectGymDb.loadChallengeDetails as a Function2 bound to one database instance,
 * mapping a challenge id and a reference Instant to a Single of ChallengeDetails.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.ChallengeDetails
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import org.threeten.bp.Instant

internal class LoadChallengeDetailsRef(boundReceiver: Any?) : FunctionReferenceImpl(2, boundReceiver, PerfectGymDb::class.java, "loadChallengeDetails", "loadChallengeDetails(JLorg/threeten/bp/Instant;)Lio/reactivex/Single;", 0), Function2<Long, Instant, Single<ChallengeDetails>> {
    /**
     * The argument order, id then now, follows the descriptor, where J comes before the Instant.
     */
    override fun invoke(id: Long, now: Instant) = (receiver as PerfectGymDb).loadChallengeDetails(id, now)
}
