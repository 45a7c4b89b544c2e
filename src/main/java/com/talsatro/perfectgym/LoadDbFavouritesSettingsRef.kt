/*
 * Adapts loadDbFavouritesSettings into a zero-argument function returning a Single of one
 * DbFavouritesSettings from the bound receiver.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbFavouritesSettings
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbFavouritesSettingsRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbFavouritesSettings", "loadDbFavouritesSettings()Lio/reactivex/Single;", 0), () -> Single<DbFavouritesSettings> {

    /**
     * The receiver cast happens on every call, so the bound object must be a PerfectGymDb.
     */
    override fun invoke(): Single<DbFavouritesSettings> = (receiver as PerfectGymDb).loadDbFavouritesSettings()

}
