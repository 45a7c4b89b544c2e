/*
 * Exposes PerfectGymDb.loadGoal as a Function0 bound to one database instance.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.GoalWithProgresses
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Maybe
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadGoalRef(boundReceiver: Any?) : FunctionReferenceImpl(0, boundReceiver, PerfectGymDb::class.java, "loadGoal", "loadGoal()Lio/reactivex/Maybe;", 0), Function0<Maybe<GoalWithProgresses>> {
    /**
     * Returns a Maybe rather than a Single, so the stream can complete without emitting a
     * GoalWithProgresses.
     */
    override fun invoke() = (receiver as PerfectGymDb).loadGoal()
}
