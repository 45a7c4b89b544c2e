package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse

import io.reactivex.Single

/**
 * Uses the same (userId, token) order as RegisterDeviceForFirebaseFunction; a swap still compiles.
 */
class UnregisterDeviceForFirebaseFunction(private val api: PerfectGymApi) : (String, String) -> Single<EmptyResponse> {
    override operator fun invoke(userId: String, token: String) = api.unregisterDeviceForFirebase(userId, token)
}
