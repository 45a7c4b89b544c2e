/*
 * Wraps PerfectGymApi.generateCreateContractLink in a bound Function2, so one API instance can be
 * handed around as a function from a token and GenerateCreateContractLinkParams to a Single
 * emitting a CreateContractLink.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.CreateContractLink
import com.talsatro.perfectgym.entitiesendpoint.requests.GenerateCreateContractLinkParams
import io.reactivex.Single
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor string must name the same parameter and return types as the Kotlin method, with
 * the params class written as its full slash-separated path; the arity 2 matches Function2.
 */
internal class GenerateCreateContractLinkRef(boundReceiver: Any?) : FunctionReferenceImpl(2, boundReceiver, PerfectGymApi::class.java, "generateCreateContractLink", "generateCreateContractLink(Ljava/lang/String;Lcom/talsatro/perfectgym/entitiesendpoint/requests/GenerateCreateContractLinkParams;)Lio/reactivex/Single;", 0), Function2<String, GenerateCreateContractLinkParams, Single<CreateContractLink>> {
    /**
     * Forwards both arguments unchanged and returns the Single that the API gives back.
     */
    override fun invoke(token: String, params: GenerateCreateContractLinkParams) = (receiver as PerfectGymApi).generateCreateContractLink(token, params)
}
