package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse

import io.reactivex.Single

/**
 * Order is token then accountId; their different types stop a swap from compiling.
 */
class SelectRemoteAccountFunction(private val api: PerfectGymApi) : (String, Long) -> Single<EmptyResponse> {
    override operator fun invoke(token: String, accountId: Long) = api.selectRemoteAccount(token, accountId)
}
