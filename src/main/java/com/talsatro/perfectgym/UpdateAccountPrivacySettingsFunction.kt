/*
 * Sends one AccountPrivacySettings item to PerfectGymApi.updateAccountPrivacySettings with the
 * token first; GetAccountPrivacySettingsFunction returns a list of this same type.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.AccountPrivacySettings
import com.talsatro.perfectgym.data.EmptyResponse

import io.reactivex.Single

class UpdateAccountPrivacySettingsFunction(private val api: PerfectGymApi) : (String, AccountPrivacySettings) -> Single<EmptyResponse> {
    override operator fun invoke(token: String, accountPrivacySettings: AccountPrivacySettings) = api.updateAccountPrivacySettings(token, accountPrivacySettings)
}
