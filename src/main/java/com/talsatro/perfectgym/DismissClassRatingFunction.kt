package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.EmptyResponse
import io.reactivex.Single

/**
 * Usable wherever a (clubId, reservationId) -> Single<EmptyResponse> function is expected.
 */
internal class DismissClassRatingFunction(private val api: PerfectGymApi) : (String, Long) -> Single<EmptyResponse> {

    override fun invoke(clubId: String, reservationId: Long) = api.dismissClassRating(clubId, reservationId)
}
