/*
 * Makes loadDbTrainerById callable as a (Long) -> Single<DbTrainer>, using the bound PerfectGymDb
 * as target.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbTrainer
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbTrainerByIdRef(o: Any?) :
        FunctionReferenceImpl(1, o, PerfectGymDb::class.java, "loadDbTrainerById", "loadDbTrainerById(J)Lio/reactivex/Single;", 0), (Long) -> Single<DbTrainer> {

    /**
     * The id goes straight to the database method and is not checked here.
     */
    override operator fun invoke(id: Long): Single<DbTrainer> = (receiver as PerfectGymDb).loadDbTrainerById(id)

}
