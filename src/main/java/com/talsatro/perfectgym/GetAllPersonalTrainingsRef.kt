/*
 * Adapts PerfectGymApi.getAllPersonalTrainings to a three-argument function bound to one API
 * instance, producing a Single list of PersonalTraining for a token, a trainer id and a club id.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.PersonalTraining
import io.reactivex.Single
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity 3 matches Function3, and the JJ in the descriptor are the two primitive long ids, in
 * the order trainerId then clubId.
 */
internal class GetAllPersonalTrainingsRef(boundReceiver: Any?) : FunctionReferenceImpl(3, boundReceiver, PerfectGymApi::class.java, "getAllPersonalTrainings", "getAllPersonalTrainings(Ljava/lang/String;JJ)Lio/reactivex/Single;", 0), Function3<String, Long, Long, Single<List<PersonalTraining>>> {
    override fun invoke(token: String, trainerId: Long, clubId: Long) = (receiver as PerfectGymApi).getAllPersonalTrainings(token, trainerId, clubId)
}
