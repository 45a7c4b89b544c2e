package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse

import io.reactivex.Single

/**
 * Needs only an email, not a token, unlike the other api calls here.
 */
class ResetPasswordFunction(private val api: PerfectGymApi) : (String) -> Single<EmptyResponse> {
    override operator fun invoke(email: String) = api.resetPassword(email)
}
