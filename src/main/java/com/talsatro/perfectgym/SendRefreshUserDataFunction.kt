package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse

import io.reactivex.Single

class SendRefreshUserDataFunction(private val api: PerfectGymApi) : (String) -> Single<EmptyResponse> {
    /**
     * Forwards token to api unchanged; the reply is passed through untouched.
     */
    override operator fun invoke(token: String) = api.sendRefreshUserData(token)
}
