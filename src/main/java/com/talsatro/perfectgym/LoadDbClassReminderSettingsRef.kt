/*
 * Wraps loadDbClassReminderSettings so callers get a () -> Single<DbClassReminderDialogSettings>
 * bound to one PerfectGymDb.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbClassReminderDialogSettings
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbClassReminderSettingsRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbClassReminderSettings", "loadDbClassReminderSettings()Lio/reactivex/Single;", 0), () -> Single<DbClassReminderDialogSettings> {

    /**
     * Unlike the list loaders, this yields a single settings object rather than a list.
     */
    override fun invoke(): Single<DbClassReminderDialogSettings> = (receiver as PerfectGymDb).loadDbClassReminderSettings()

}
