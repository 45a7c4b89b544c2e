package com.talsatro.perfectgym.api

import com.talsatro.perfectgym.data.AccountPrivacySettings
import com.talsatro.perfectgym.data.AllData
import com.talsatro.perfectgym.data.ClassBookingInfo
import com.talsatro.perfectgym.data.CreateContractLink
import com.talsatro.perfectgym.data.DiscountedProductPrice
import com.talsatro.perfectgym.data.EmptyResponse
import com.talsatro.perfectgym.data.FamilyBookingLink
import com.talsatro.perfectgym.data.PersonalTraining
import com.talsatro.perfectgym.data.RegisterDeviceResponse
import com.talsatro.perfectgym.data.StreamingLink
import com.talsatro.perfectgym.data.UpdateAccountResponse
import com.talsatro.perfectgym.entitiesendpoint.requests.DiscountedProductPriceParams
import com.talsatro.perfectgym.entitiesendpoint.requests.FirebaseDeviceRegistrationParams
import com.talsatro.perfectgym.entitiesendpoint.requests.GenerateCreateContractLinkParams
import com.talsatro.perfectgym.entitiesendpoint.requests.GenerateFamilyBookingLinkParams
import com.talsatro.perfectgym.entitiesendpoint.requests.RateClassParams
import com.talsatro.perfectgym.entitiesendpoint.requests.UpdateAccountNotificationsSettingsParams
import com.talsatro.perfectgym.entitiesendpoint.requests.UpdateAccountParams
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import java.io.File

/**
 * The gym's server. The first String of each call is the member's access token, sent in the
 * TOKEN_HEADER header.
 */
interface PerfectGymApi {

    /**
     * POST and DELETE on the same path add and remove a class type from favourites; the id is
     * placed into the path.
     */
    @POST("favourites/class-types/{id}")
    fun addClassesTypeToFavourites(@Header(TOKEN_HEADER) token: String, @Path("id") classesTypeId: Long): Single<EmptyResponse>

    @DELETE("favourites/class-types/{id}")
    fun removeClassesTypeFromFavourites(@Header(TOKEN_HEADER) token: String, @Path("id") classesTypeId: Long): Single<EmptyResponse>

    /**
     * Takes the trainer's id in the path and returns an empty body.
     */
    @DELETE("favourites/trainers/{id}")
    fun removeTrainerFromFavourites(@Header(TOKEN_HEADER) token: String, @Path("id") trainerId: Long): Single<EmptyResponse>

    /**
     * The two link calls post their params as a JSON body and return the generated link object.
     */
    @POST("links/contract")
    fun generateCreateContractLink(@Header(TOKEN_HEADER) token: String, @Body params: GenerateCreateContractLinkParams): Single<CreateContractLink>

    @POST("links/family-booking")
    fun generateFamilyBookingLink(@Header(TOKEN_HEADER) token: String, @Body params: GenerateFamilyBookingLinkParams): Single<FamilyBookingLink>

    /**
     * Both ids are required and go in the query, for example ?trainerId=5&clubId=2.
     */
    @GET("personal-trainings")
    fun getAllPersonalTrainings(
        @Header(TOKEN_HEADER) token: String,
        @Query("trainerId") trainerId: Long,
        @Query("clubId") clubId: Long
    ): Single<List<PersonalTraining>>

    /**
     * Although it only queries prices, it is a POST so that the params travel in the body; it
     * returns a list of prices.
     */
    @POST("products/discounted-prices")
    fun getDiscountedProductPrice(@Header(TOKEN_HEADER) token: String, @Body params: DiscountedProductPriceParams): Single<List<DiscountedProductPrice>>

    /**
     * Dismiss takes one visit id in the path, while rateClasses sends its ratings in the body.
     */
    @POST("classes-visits/{id}/dismiss")
    fun dismissClassRating(@Header(TOKEN_HEADER) token: String, @Path("id") classVisitId: Long): Single<EmptyResponse>

    @POST("classes-visits/rate")
    fun rateClasses(@Header(TOKEN_HEADER) token: String, @Body params: RateClassParams): Single<EmptyResponse>

    @GET("account/privacy-settings")
    fun getAccountPrivacySettings(@Header(TOKEN_HEADER) token: String): Single<List<AccountPrivacySettings>>

    /**
     * Sends back a single settings object, whereas the GET returns a list of them.
     */
    @PUT("account/privacy-settings")
    fun updateAccountPrivacySettings(@Header(TOKEN_HEADER) token: String, @Body settings: AccountPrivacySettings): Single<EmptyResponse>

    /**
     * Register and unregister pass the device token in the query string; updating sends
     * FirebaseDeviceRegistrationParams in the body instead.
     */
    @POST("devices")
    fun registerDeviceForFirebase(@Header(TOKEN_HEADER) token: String, @Query("deviceToken") deviceToken: String): Single<RegisterDeviceResponse>

    @DELETE("devices")
    fun unregisterDeviceForFirebase(@Header(TOKEN_HEADER) token: String, @Query("deviceToken") deviceToken: String): Single<EmptyResponse>

    @PUT("devices")
    fun updateDeviceRegistrationForFirebase(@Header(TOKEN_HEADER) token: String, @Body params: FirebaseDeviceRegistrationParams): Single<EmptyResponse>

    /**
     * Needs no token; the email goes in the query string, so it is part of the request URL.
     */
    @POST("account/reset-password")
    fun resetPassword(@Query("email") email: String): Single<EmptyResponse>

    @POST("remote-accounts/{id}/select")
    fun selectRemoteAccount(@Header(TOKEN_HEADER) token: String, @Path("id") accountId: Long): Single<EmptyResponse>

    @POST("events/new-user-started")
    fun sendNewUserStarted(@Header(TOKEN_HEADER) token: String): Single<EmptyResponse>

    @POST("events/refresh-user-data")
    fun sendRefreshUserData(@Header(TOKEN_HEADER) token: String): Single<EmptyResponse>

    /**
     * updateAccount and updateAccountPhoto both return UpdateAccountResponse.
     */
    @PUT("account")
    fun updateAccount(@Header(TOKEN_HEADER) token: String, @Body params: UpdateAccountParams): Single<UpdateAccountResponse>

    @PUT("account/notifications-settings")
    fun updateAccountNotificationsSettings(
        @Header(TOKEN_HEADER) token: String,
        @Body params: UpdateAccountNotificationsSettingsParams
    ): Single<EmptyResponse>

    /**
     * The photo goes as the multipart part PHOTO_PART (see FileConverterFactory).
     */
    @Multipart
    @POST("account/photo")
    fun updateAccountPhoto(@Header(TOKEN_HEADER) token: String, @Part(PHOTO_PART) photo: File): Single<UpdateAccountResponse>

    /**
     * Returns the link for the class given in the path.
     */
    @POST("classes/{id}/streaming-link")
    fun generateStreamingLink(@Header(TOKEN_HEADER) token: String, @Path("id") classesId: Long): Single<StreamingLink>

    @POST("personal-trainings/bookings/{id}/cancel")
    fun cancelPersonalTrainingBooking(@Header(TOKEN_HEADER) token: String, @Path("id") bookingId: Long): Single<EmptyResponse>

    /**
     * The login, no-membership, company and membership fetches take their scope from the token or
     * a path id.
     */
    @GET("data/login")
    fun fetchLoginData(@Header(TOKEN_HEADER) token: String): Single<AllData>

    @GET("data/no-membership")
    fun fetchNoMembershipData(@Header(TOKEN_HEADER) token: String): Single<AllData>

    @GET("data/companies/{id}")
    fun fetchCompanyData(@Header(TOKEN_HEADER) token: String, @Path("id") companyId: Long): Single<AllData>

    @GET("data/membership/{id}")
    fun fetchMembershipData(@Header(TOKEN_HEADER) token: String, @Path("id") companyId: Long): Single<AllData>

    /**
     * A List query repeats the parameter, so [1, 2] becomes ?companyId=1&companyId=2, and an empty
     * list sends none.
     */
    @GET("data/classes")
    fun fetchClasses(@Header(TOKEN_HEADER) token: String, @Query("companyId") companiesIds: List<Long>): Single<AllData>

    /**
     * Retrofit omits a null query value, so a null companyId sends the request without companyId
     * at all.
     */
    @GET("data/dashboard")
    fun fetchDashboardData(@Header(TOKEN_HEADER) token: String, @Query("companyId") companyId: Long?): Single<AllData>

    @GET("data/bookings")
    fun fetchBookings(@Header(TOKEN_HEADER) token: String, @Query("companyId") companyId: Long?): Single<AllData>

    @GET("data/classes-ratings")
    fun fetchClassesRatings(@Header(TOKEN_HEADER) token: String, @Query("companyId") companyId: Long?): Single<AllData>

    /**
     * Booking and cancelling both return ClassBookingInfo.
     */
    @POST("classes/{id}/book")
    fun bookClass(@Header(TOKEN_HEADER) token: String, @Path("id") classesId: Long): Single<ClassBookingInfo>

    @POST("class-bookings/{id}/cancel")
    fun cancelClassBooking(@Header(TOKEN_HEADER) token: String, @Path("id") bookingId: Long): Single<ClassBookingInfo>

    companion object {
        // The token is sent as this header's value exactly as passed; nothing here adds a scheme
        // prefix.
        const val TOKEN_HEADER = "Authorization"
        // Names the multipart part that holds the photo bytes.
        const val PHOTO_PART = "photo"
    }
}
