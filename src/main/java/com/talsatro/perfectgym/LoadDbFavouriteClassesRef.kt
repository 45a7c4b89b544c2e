/*
 * Wraps loadDbFavouriteClasses on the receiver as a () -> Single list of DbFavouriteClassType.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbFavouriteClassType
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbFavouriteClassesRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbFavouriteClasses", "loadDbFavouriteClasses()Lio/reactivex/Single;", 0), () -> Single<List<DbFavouriteClassType>> {

    /**
     * The method name says classes, but the element type is DbFavouriteClassType.
     */
    override fun invoke(): Single<List<DbFavouriteClassType>> = (receiver as PerfectGymDb).loadDbFavouriteClasses()

}
