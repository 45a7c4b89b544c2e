/*
 * Wraps clearUserData on a bound PerfectGymDb as a zero-argument function that returns that call's
 * Completable.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Completable
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ClearUserDataRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "clearUserData", "clearUserData()Lio/reactivex/Completable;", 0), () -> Completable {

    override fun invoke(): Completable = (receiver as PerfectGymDb).clearUserData()

}
