/*
 * Forwards the token and FirebaseDeviceRegistrationParams to
 * PerfectGymApi.updateDeviceRegistrationForFirebase; unlike register and unregister, which take
 * two Strings, here a swapped call fails to compile.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse
import com.talsatro.perfectgym.entitiesendpoint.requests.FirebaseDeviceRegistrationParams

import io.reactivex.Single

class UpdateDeviceRegistrationForFirebaseFunction(private val api: PerfectGymApi) : (String, FirebaseDeviceRegistrationParams) -> Single<EmptyResponse> {
    override operator fun invoke(token: String, params: FirebaseDeviceRegistrationParams) = api.updateDeviceRegistrationForFirebase(token, params)
}
