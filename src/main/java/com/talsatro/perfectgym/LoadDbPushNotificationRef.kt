/*
 * Wraps loadDbPushNotification as a (Long) -> Single<DbPushNotification> that looks up one
 * notification by id on the bound receiver.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPushNotification
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbPushNotificationRef(o: Any?) :
        FunctionReferenceImpl(1, o, PerfectGymDb::class.java, "loadDbPushNotification", "loadDbPushNotification(J)Lio/reactivex/Single;", 0), (Long) -> Single<DbPushNotification> {

    /**
     * Any lookup failure is left to the returned Single; nothing here handles it.
     */
    override operator fun invoke(id: Long): Single<DbPushNotification> = (receiver as PerfectGymDb).loadDbPushNotification(id)

}
