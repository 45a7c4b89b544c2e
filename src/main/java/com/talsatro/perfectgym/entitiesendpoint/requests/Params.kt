/*
 * Data classes carrying the arguments of entity endpoint requests; equal field values compare
 * equal, and copy() changes single fields.
 */
package com.talsatro.perfectgym.entitiesendpoint.requests

data class GenerateCreateContractLinkParams(val companyId: Long, val productId: Long)

data class GenerateFamilyBookingLinkParams(val companyId: Long)

/**
 * discountPercent is taken off each product's price.
 */
data class DiscountedProductPriceParams(val productIds: List<Long>, val discountPercent: Int)

/**
 * Every field is non-null, so callers supply both names and the email at once.
 */
data class UpdateAccountParams(val firstName: String, val lastName: String, val email: String)

data class UpdateAccountNotificationsSettingsParams(
    val isClassReminderActive: Boolean,
    val minutesBeforeClassReminderConfiguration: Int,
    val isPushEnabled: Boolean
)

data class FirebaseDeviceRegistrationParams(val registrationId: String, val token: String)

data class RateClassParams(val id: Long, val rating: Int)
