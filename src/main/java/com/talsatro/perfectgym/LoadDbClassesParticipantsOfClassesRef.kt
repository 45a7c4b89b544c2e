/*
 * Binds PerfectGymDb.loadDbClassesParticipantsOfClasses to one database instance as a function of
 * a classes id that returns a Single list of DbClassesParticipant.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbClassesParticipant
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbClassesParticipantsOfClassesRef(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, PerfectGymDb::class.java, "loadDbClassesParticipantsOfClasses", "loadDbClassesParticipantsOfClasses(J)Lio/reactivex/Single;", 0), Function1<Long, Single<List<DbClassesParticipant>>> {
    /**
     * Each call runs the database method again, because this object caches no result.
     */
    override fun invoke(classesId: Long) = (receiver as PerfectGymDb).loadDbClassesParticipantsOfClasses(classesId)
}
