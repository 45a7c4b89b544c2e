package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse
import io.reactivex.Single

/**
 * Usable wherever a (token, classVisitId) -> Single<EmptyResponse> function is expected.
 */
internal class DismissClassRatingFunction(private val api: PerfectGymApi) : (String, Long) -> Single<EmptyResponse> {

    override fun invoke(token: String, classVisitId: Long) = api.dismissClassRating(token, classVisitId)
}
