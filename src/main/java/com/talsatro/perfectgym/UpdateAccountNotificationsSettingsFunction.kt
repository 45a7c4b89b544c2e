package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse
import com.talsatro.perfectgym.entitiesendpoint.requests.UpdateAccountNotificationsSettingsParams

import io.reactivex.Single

/**
 * Called through the function type, arguments have no names, so callers must pass token first,
 * then params.
 */
class UpdateAccountNotificationsSettingsFunction(private val api: PerfectGymApi) : (String, UpdateAccountNotificationsSettingsParams) -> Single<EmptyResponse> {
    override operator fun invoke(token: String, params: UpdateAccountNotificationsSettingsParams) = api.updateAccountNotificationsSettings(token, params)
}
