package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse

import io.reactivex.Single

/**
 * Uses the same (token, deviceToken) order as RegisterDeviceForFirebaseFunction; a swap still compiles.
 */
class UnregisterDeviceForFirebaseFunction(private val api: PerfectGymApi) : (String, String) -> Single<EmptyResponse> {
    override operator fun invoke(token: String, deviceToken: String) = api.unregisterDeviceForFirebase(token, deviceToken)
}
