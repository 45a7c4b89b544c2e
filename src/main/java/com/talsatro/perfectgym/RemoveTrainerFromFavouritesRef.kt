/*
 * Exposes PerfectGymApi.removeTrainerFromFavourites as a Function2 bound to one API instance,
 * taking a token and a trainer id and returning a Single of EmptyResponse.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse
import io.reactivex.Single
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RemoveTrainerFromFavouritesRef(boundReceiver: Any?) : FunctionReferenceImpl(2, boundReceiver, PerfectGymApi::class.java, "removeTrainerFromFavourites", "removeTrainerFromFavourites(Ljava/lang/String;J)Lio/reactivex/Single;", 0), Function2<String, Long, Single<EmptyResponse>> {
    /**
     * Here trainerId is a primitive long, matching the J in the descriptor string.
     */
    override fun invoke(token: String, trainerId: Long) = (receiver as PerfectGymApi).removeTrainerFromFavourites(token, trainerId)
}
