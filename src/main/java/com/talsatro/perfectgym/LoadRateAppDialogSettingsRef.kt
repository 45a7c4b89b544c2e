/*
 * Adapts loadRateAppDialogSettings into a zero-argument function returning a Single of one
 * DbRateAppDialogSettings from the bound receiver.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbRateAppDialogSettings
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadRateAppDialogSettingsRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadRateAppDialogSettings", "loadRateAppDialogSettings()Lio/reactivex/Single;", 0), () -> Single<DbRateAppDialogSettings> {

    /**
     * Casts the receiver on each call and returns the method's Single as it is.
     */
    override fun invoke(): Single<DbRateAppDialogSettings> = (receiver as PerfectGymDb).loadRateAppDialogSettings()

}
