/*
 * Binds loadDbPerfectScoreSettings to a PerfectGymDb as a () -> Single<DbPerfectScoreSettings>,
 * one settings object per call.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPerfectScoreSettings
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbPerfectScoreSettingsRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbPerfectScoreSettings", "loadDbPerfectScoreSettings()Lio/reactivex/Single;", 0), () -> Single<DbPerfectScoreSettings> {

    /**
     * Casts the receiver, then returns the database method's Single unchanged, with no fallback
     * for missing settings.
     */
    override fun invoke(): Single<DbPerfectScoreSettings> = (receiver as PerfectGymDb).loadDbPerfectScoreSettings()

}
