/*
 * Exposes clearMembershipData of the PerfectGymDb held as receiver as a () -> Completable function
 * value.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Completable
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and descriptor passed up must match the real method, since the reference uses them to
 * identify its target.
 */
internal class ClearMembershipDataRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "clearMembershipData", "clearMembershipData()Lio/reactivex/Completable;", 0), () -> Completable {

    override fun invoke(): Completable = (receiver as PerfectGymDb).clearMembershipData()

}
