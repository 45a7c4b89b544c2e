/*
 * Adapts clearOutdatedEntities into a one-argument (Instant) -> Completable, passing the given
 * Instant straight to the PerfectGymDb held as receiver.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Completable
import kotlin.jvm.internal.FunctionReferenceImpl
import org.threeten.bp.Instant

/**
 * Arity is 1 here, matching the single Instant parameter named in the descriptor string.
 */
internal class ClearOutdatedEntitiesRef(o: Any?) :
        FunctionReferenceImpl(1, o, PerfectGymDb::class.java, "clearOutdatedEntities", "clearOutdatedEntities(Lorg/threeten/bp/Instant;)Lio/reactivex/Completable;", 0), (Instant) -> Completable {

    override operator fun invoke(instant: Instant): Completable = (receiver as PerfectGymDb).clearOutdatedEntities(instant)

}
