/*
 * Binds PerfectGymDb.loadTimelineActivitiesWithStats as a function from a list of type strings to
 * a Single list of TimelineActivityWithStats, tied to one database instance.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.TimelineActivityWithStats
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The List<String> parameter appears as java/util/List in the descriptor because element types are
 * erased.
 */
internal class LoadTimelineActivitiesWithStatsRef(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, PerfectGymDb::class.java, "loadTimelineActivitiesWithStats", "loadTimelineActivitiesWithStats(Ljava/util/List;)Lio/reactivex/Single;", 0), Function1<List<String>, Single<List<TimelineActivityWithStats>>> {
    override fun invoke(types: List<String>) = (receiver as PerfectGymDb).loadTimelineActivitiesWithStats(types)
}
