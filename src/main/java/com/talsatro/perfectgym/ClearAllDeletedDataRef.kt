/*
 * Turns a receiver into a zero-argument function that calls clearAllDeletedData on it as a
 * PerfectGymDb and returns that Completable to the caller.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Completable
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ClearAllDeletedDataRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "clearAllDeletedData", "clearAllDeletedData()Lio/reactivex/Completable;", 0), () -> Completable {

    override fun invoke(): Completable = (receiver as PerfectGymDb).clearAllDeletedData()

}
