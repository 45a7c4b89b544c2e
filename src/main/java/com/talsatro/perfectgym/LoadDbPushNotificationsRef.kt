/*
 * Exposes loadDbPushNotifications of a bound PerfectGymDb as a zero-argument function returning a
 * Single list of DbPushNotification.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPushNotification
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbPushNotificationsRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbPushNotifications", "loadDbPushNotifications()Lio/reactivex/Single;", 0), () -> Single<List<DbPushNotification>> {

    /**
     * Unlike LoadDbPushNotificationRef, this takes no id and returns a list, not one item.
     */
    override fun invoke(): Single<List<DbPushNotification>> = (receiver as PerfectGymDb).loadDbPushNotifications()

}
