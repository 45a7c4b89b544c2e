package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.RegisterDeviceResponse

import io.reactivex.Single

/**
 * Both parameters are String: token comes first, deviceToken second, and swapped arguments still
 * compile.
 */
class RegisterDeviceForFirebaseFunction(private val api: PerfectGymApi) : (String, String) -> Single<RegisterDeviceResponse> {
    override operator fun invoke(token: String, deviceToken: String) = api.registerDeviceForFirebase(token, deviceToken)
}
