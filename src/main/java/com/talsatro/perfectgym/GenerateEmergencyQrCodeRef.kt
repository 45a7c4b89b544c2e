/*
 * Binds one QrCodeUtils instance's generateEmergencyQrCode into a Function2 of an id and an
 * Instant, returning its Single of GenerateQrCodeResponse.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.GenerateQrCodeResponse
import com.talsatro.perfectgym.util.QrCodeUtils
import io.reactivex.Single
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl
import org.threeten.bp.Instant

/**
 * In the descriptor, J is the primitive long id and the Instant is the threetenbp class, so the
 * target is the overload taking a non-null Long.
 */
internal class GenerateEmergencyQrCodeRef(boundReceiver: Any?) : FunctionReferenceImpl(2, boundReceiver, QrCodeUtils::class.java, "generateEmergencyQrCode", "generateEmergencyQrCode(JLorg/threeten/bp/Instant;)Lio/reactivex/Single;", 0), Function2<Long, Instant, Single<GenerateQrCodeResponse>> {
    override fun invoke(id: Long, at: Instant) = (receiver as QrCodeUtils).generateEmergencyQrCode(id, at)
}
