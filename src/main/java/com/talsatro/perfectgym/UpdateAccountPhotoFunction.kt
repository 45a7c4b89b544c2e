/*
 * Forwards the token and photo File to PerfectGymApi.updateAccountPhoto; no check on the file
 * happens here.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.data.UpdateAccountResponse

import io.reactivex.Single

import java.io.File

class UpdateAccountPhotoFunction(private val api: PerfectGymApi) : (String, File) -> Single<UpdateAccountResponse> {
    override operator fun invoke(token: String, photo: File) = api.updateAccountPhoto(token, photo)
}
