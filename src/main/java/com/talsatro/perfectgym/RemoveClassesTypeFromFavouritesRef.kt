/*
 * Wraps PerfectGymApi.removeClassesTypeFromFavourites as a two-argument function bound to one API
 * instance, the counterpart of the add wrapper with the same token and classes type id arguments.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse
import io.reactivex.Single
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RemoveClassesTypeFromFavouritesRef(boundReceiver: Any?) : FunctionReferenceImpl(2, boundReceiver, PerfectGymApi::class.java, "removeClassesTypeFromFavourites", "removeClassesTypeFromFavourites(Ljava/lang/String;J)Lio/reactivex/Single;", 0), Function2<String, Long, Single<EmptyResponse>> {
    /**
     * Returns the API's Single of EmptyResponse as it is.
     */
    override fun invoke(token: String, classesTypeId: Long) = (receiver as PerfectGymApi).removeClassesTypeFromFavourites(token, classesTypeId)
}
