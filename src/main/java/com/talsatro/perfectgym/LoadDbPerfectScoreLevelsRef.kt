/*
 * Exposes loadDbPerfectScoreLevels of the bound PerfectGymDb as a function returning a Single list
 * of DbPerfectScoreLevel.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPerfectScoreLevel
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbPerfectScoreLevelsRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbPerfectScoreLevels", "loadDbPerfectScoreLevels()Lio/reactivex/Single;", 0), () -> Single<List<DbPerfectScoreLevel>> {

    /**
     * Delegates directly, so any ordering of the levels comes from the database method.
     */
    override fun invoke(): Single<List<DbPerfectScoreLevel>> = (receiver as PerfectGymDb).loadDbPerfectScoreLevels()

}
