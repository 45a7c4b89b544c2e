/*
 * Binds PerfectGymApi.getDiscountedProductPrice into a Function2 of a token and
 * DiscountedProductPriceParams, whose Single emits a list of DiscountedProductPrice entries.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.DiscountedProductPrice
import com.talsatro.perfectgym.entitiesendpoint.requests.DiscountedProductPriceParams
import io.reactivex.Single
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The return type Single<List<DiscountedProductPrice>> shows only as Single in the descriptor
 * because generic arguments are erased, so the Function2 type arguments carry the element type.
 */
internal class GetDiscountedProductPriceRef(boundReceiver: Any?) : FunctionReferenceImpl(2, boundReceiver, PerfectGymApi::class.java, "getDiscountedProductPrice", "getDiscountedProductPrice(Ljava/lang/String;Lcom/talsatro/perfectgym/entitiesendpoint/requests/DiscountedProductPriceParams;)Lio/reactivex/Single;", 0), Function2<String, DiscountedProductPriceParams, Single<List<DiscountedProductPrice>>> {
    /**
     * The cast works only if the constructor was given a PerfectGymApi.
     */
    override fun invoke(token: String, params: DiscountedProductPriceParams) = (receiver as PerfectGymApi).getDiscountedProductPrice(token, params)
}
