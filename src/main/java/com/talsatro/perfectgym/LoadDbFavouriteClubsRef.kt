/*
 * Exposes loadDbFavouriteClubs of a bound PerfectGymDb as a zero-argument function returning a
 * Single list of DbFavouriteClub.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbFavouriteClub
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbFavouriteClubsRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbFavouriteClubs", "loadDbFavouriteClubs()Lio/reactivex/Single;", 0), () -> Single<List<DbFavouriteClub>> {

    /**
     * Casts the stored receiver and delegates with no extra logic.
     */
    override fun invoke(): Single<List<DbFavouriteClub>> = (receiver as PerfectGymDb).loadDbFavouriteClubs()

}
