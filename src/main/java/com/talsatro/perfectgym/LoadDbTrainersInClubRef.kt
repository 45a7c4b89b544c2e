/*
 * Adapts PerfectGymDb.loadDbTrainersInClub to a (Long) -> Single function value bound to one
 * receiver, which invoke casts to PerfectGymDb on every call.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbTrainer
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * o is kept as the bound receiver that invoke casts.
 */
internal class LoadDbTrainersInClubRef(o: Any?) :
        FunctionReferenceImpl(1, o, PerfectGymDb::class.java, "loadDbTrainersInClub", "loadDbTrainersInClub(J)Lio/reactivex/Single;", 0), (Long) -> Single<List<DbTrainer>> {

    /**
     * clubId goes straight to loadDbTrainersInClub. Arity 1 above must match this one-parameter
     * invoke.
     */
    override operator fun invoke(clubId: Long): Single<List<DbTrainer>> = (receiver as PerfectGymDb).loadDbTrainersInClub(clubId)

}
