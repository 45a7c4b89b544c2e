/*
 * Binds loadDbFavouriteTrainers to one PerfectGymDb so it can be passed as a () -> Single list of
 * DbFavouriteTrainer.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbFavouriteTrainer
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbFavouriteTrainersRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbFavouriteTrainers", "loadDbFavouriteTrainers()Lio/reactivex/Single;", 0), () -> Single<List<DbFavouriteTrainer>> {

    /**
     * Whatever the Single emits, including an empty list, reaches the caller untouched.
     */
    override fun invoke(): Single<List<DbFavouriteTrainer>> = (receiver as PerfectGymDb).loadDbFavouriteTrainers()

}
