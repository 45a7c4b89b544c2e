/*
 * Binds loadDbAccountNotificationsSettings of a PerfectGymDb into a () -> Single of a list of
 * DbAccountNotificationsSettings.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbAccountNotificationsSettings
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbAccountNotificationsSettingsRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbAccountNotificationsSettings", "loadDbAccountNotificationsSettings()Lio/reactivex/Single;", 0), () -> Single<List<DbAccountNotificationsSettings>> {

    /**
     * The result is whatever Single the database method returns, with nothing mapped or cached
     * here.
     */
    override fun invoke(): Single<List<DbAccountNotificationsSettings>> = (receiver as PerfectGymDb).loadDbAccountNotificationsSettings()

}
