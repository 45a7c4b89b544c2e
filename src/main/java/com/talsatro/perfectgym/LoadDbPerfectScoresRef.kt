/*
 * Presents loadDbPerfectScores of the receiver as a zero-argument function yielding a Single list
 * of DbPerfectScore.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPerfectScore
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbPerfectScoresRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbPerfectScores", "loadDbPerfectScores()Lio/reactivex/Single;", 0), () -> Single<List<DbPerfectScore>> {

    /**
     * Forwards the call; this class never filters the list.
     */
    override fun invoke(): Single<List<DbPerfectScore>> = (receiver as PerfectGymDb).loadDbPerfectScores()

}
