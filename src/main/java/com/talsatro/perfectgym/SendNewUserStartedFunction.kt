package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse

import io.reactivex.Single

class SendNewUserStartedFunction(private val api: PerfectGymApi) : (String) -> Single<EmptyResponse> {
    /**
     * token is forwarded verbatim to api; no validation happens here.
     */
    override operator fun invoke(token: String) = api.sendNewUserStarted(token)
}
