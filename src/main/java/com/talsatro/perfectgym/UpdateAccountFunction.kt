/*
 * Forwards the token and UpdateAccountParams, in that order, to PerfectGymApi.updateAccount and
 * returns its Single unchanged.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.UpdateAccountResponse
import com.talsatro.perfectgym.entitiesendpoint.requests.UpdateAccountParams

import io.reactivex.Single

class UpdateAccountFunction(private val api: PerfectGymApi) : (String, UpdateAccountParams) -> Single<UpdateAccountResponse> {
    /**
     * Arguments are positional through the function type, but their different types stop a swap
     * from compiling.
     */
    override operator fun invoke(token: String, updateAccountParams: UpdateAccountParams) = api.updateAccount(token, updateAccountParams)
}
