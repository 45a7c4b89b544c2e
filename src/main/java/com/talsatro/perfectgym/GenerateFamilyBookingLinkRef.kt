/*
 * Turns PerfectGymApi.generateFamilyBookingLink into a function object bound to one API instance,
 * taking a token and GenerateFamilyBookingLinkParams and yielding a Single of FamilyBookingLink.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.FamilyBookingLink
import com.talsatro.perfectgym.entitiesendpoint.requests.GenerateFamilyBookingLinkParams
import io.reactivex.Single
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The owner class, method name and descriptor together identify the target method, and the
 * receiver passed in is kept by the base class and read back in invoke.
 */
internal class GenerateFamilyBookingLinkRef(boundReceiver: Any?) : FunctionReferenceImpl(2, boundReceiver, PerfectGymApi::class.java, "generateFamilyBookingLink", "generateFamilyBookingLink(Ljava/lang/String;Lcom/talsatro/perfectgym/entitiesendpoint/requests/GenerateFamilyBookingLinkParams;)Lio/reactivex/Single;", 0), Function2<String, GenerateFamilyBookingLinkParams, Single<FamilyBookingLink>> {
    /**
     * Nothing is checked here: the token and params go straight to the API.
     */
    override fun invoke(token: String, params: GenerateFamilyBookingLinkParams) = (receiver as PerfectGymApi).generateFamilyBookingLink(token, params)
}
