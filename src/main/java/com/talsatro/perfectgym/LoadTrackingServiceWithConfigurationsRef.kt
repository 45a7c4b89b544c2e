/*
 * Wraps PerfectGymDb.loadTrackingServiceWithConfigurations as a one-argument function bound to one
 * database instance, mapping an id to a Maybe of TrackingServiceWithConfigurations.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.TrackingServiceWithConfigurations
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Maybe
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadTrackingServiceWithConfigurationsRef(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, PerfectGymDb::class.java, "loadTrackingServiceWithConfigurations", "loadTrackingServiceWithConfigurations(J)Lio/reactivex/Maybe;", 0), Function1<Long, Maybe<TrackingServiceWithConfigurations>> {
    /**
     * The Maybe result can complete with no value, and callers must handle that case apart from a
     * normal emission.
     */
    override fun invoke(id: Long) = (receiver as PerfectGymDb).loadTrackingServiceWithConfigurations(id)
}
