package com.talsatro.perfectgym.data

import org.threeten.bp.Instant

// What the server answers with, beyond the stored shapes of AllData.

class EmptyResponse

data class StreamingLink(val url: String)

data class CreateContractLink(val url: String)

data class FamilyBookingLink(val url: String)

/**
 * The outcome of booking or cancelling a class; signedUp tells whether the member holds a spot after
 * it.
 */
data class ClassBookingInfo(val classesId: Long, val signedUp: Boolean)

data class AccountPrivacySettings(val id: Long, val isProfilePublic: Boolean, val isVisibleOnParticipantsList: Boolean)

data class PersonalTraining(val id: Long, val trainerId: Long, val clubId: Long, val startDate: Instant, val endDate: Instant)

data class DiscountedProductPrice(val productId: Long, val price: Double, val discountedPrice: Double)

data class RegisterDeviceResponse(val registrationId: String)

data class UpdateAccountResponse(val account: DbAccount)

data class GenerateQrCodeResponse(val code: String, val validTo: Instant)
