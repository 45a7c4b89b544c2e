package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.data.GenerateQrCodeResponse
import io.reactivex.Single
import org.threeten.bp.Duration
import org.threeten.bp.Instant

private val EMERGENCY_CODE_VALIDITY = Duration.ofMinutes(5)

class QrCodeUtils {

    /**
     * Made on the device, with no server: the code names the member and the moment, and stays valid
     * for EMERGENCY_CODE_VALIDITY from it.
     */
    fun generateEmergencyQrCode(id: Long, at: Instant): Single<GenerateQrCodeResponse> = Single.fromCallable {
        GenerateQrCodeResponse("EMERGENCY:$id:${at.epochSecond}", at + EMERGENCY_CODE_VALIDITY)
    }
}
