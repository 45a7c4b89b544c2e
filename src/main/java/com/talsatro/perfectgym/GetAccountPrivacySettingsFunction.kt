/*
 * Exposes PerfectGymApi.getAccountPrivacySettings as a plain (String) -> Single function value,
 * forwarding the token unchanged and returning the api's Single as is.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.AccountPrivacySettings

import io.reactivex.Single

class GetAccountPrivacySettingsFunction(private val api: PerfectGymApi) : (String) -> Single<List<AccountPrivacySettings>> {
    override operator fun invoke(token: String) = api.getAccountPrivacySettings(token)
}
