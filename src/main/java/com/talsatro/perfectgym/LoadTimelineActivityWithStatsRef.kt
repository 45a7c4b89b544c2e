/*
 * Exposes PerfectGymDb.loadTimelineActivityWithStats as a Function1 of an activity id, bound to
 * one database instance.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.TimelineActivityWithStats
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Maybe
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Unlike the list variant, this returns a Maybe, which can complete without emitting a
 * TimelineActivityWithStats.
 */
internal class LoadTimelineActivityWithStatsRef(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, PerfectGymDb::class.java, "loadTimelineActivityWithStats", "loadTimelineActivityWithStats(J)Lio/reactivex/Maybe;", 0), Function1<Long, Maybe<TimelineActivityWithStats>> {
    override fun invoke(id: Long) = (receiver as PerfectGymDb).loadTimelineActivityWithStats(id)
}
