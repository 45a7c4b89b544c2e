/*
 * Calls the app's PerfectGymApi and its wrapper functions against a StandInServer over HTTP.
 * Results are checked both in what the api returns and in the server's state. setUp starts the
 * server on a local port and builds the api on that address; tearDown stops the server. Refusals
 * are checked by HTTP status through httpCode, and the last test uses QrCodeUtils without the
 * server.
 */
package com.talsatro.perfectgym.api

import com.talsatro.perfectgym.AddClassesTypeToFavouritesRef
import com.talsatro.perfectgym.DismissClassRatingFunction
import com.talsatro.perfectgym.GenerateCreateContractLinkRef
import com.talsatro.perfectgym.GenerateEmergencyQrCodeRef
import com.talsatro.perfectgym.GenerateFamilyBookingLinkRef
import com.talsatro.perfectgym.GetAccountPrivacySettingsFunction
import com.talsatro.perfectgym.GetAllPersonalTrainingsRef
import com.talsatro.perfectgym.GetDiscountedProductPriceRef
import com.talsatro.perfectgym.RegisterDeviceForFirebaseFunction
import com.talsatro.perfectgym.RemoveClassesTypeFromFavouritesRef
import com.talsatro.perfectgym.RemoveTrainerFromFavouritesRef
import com.talsatro.perfectgym.ResetPasswordFunction
import com.talsatro.perfectgym.SelectRemoteAccountFunction
import com.talsatro.perfectgym.SendNewUserStartedFunction
import com.talsatro.perfectgym.SendRefreshUserDataFunction
import com.talsatro.perfectgym.UnregisterDeviceForFirebaseFunction
import com.talsatro.perfectgym.UpdateAccountFunction
import com.talsatro.perfectgym.UpdateAccountNotificationsSettingsFunction
import com.talsatro.perfectgym.UpdateAccountPhotoFunction
import com.talsatro.perfectgym.UpdateAccountPrivacySettingsFunction
import com.talsatro.perfectgym.UpdateDeviceRegistrationForFirebaseFunction
import com.talsatro.perfectgym.data.AccountPrivacySettings
import com.talsatro.perfectgym.data.ClassBookingInfo
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.data.DbAccountNotificationsSettings
import com.talsatro.perfectgym.data.DbFavouriteClassType
import com.talsatro.perfectgym.data.DbFavouriteTrainer
import com.talsatro.perfectgym.entitiesendpoint.requests.DiscountedProductPriceParams
import com.talsatro.perfectgym.entitiesendpoint.requests.FirebaseDeviceRegistrationParams
import com.talsatro.perfectgym.entitiesendpoint.requests.GenerateCreateContractLinkParams
import com.talsatro.perfectgym.entitiesendpoint.requests.GenerateFamilyBookingLinkParams
import com.talsatro.perfectgym.entitiesendpoint.requests.RateClassParams
import com.talsatro.perfectgym.entitiesendpoint.requests.UpdateAccountNotificationsSettingsParams
import com.talsatro.perfectgym.entitiesendpoint.requests.UpdateAccountParams
import com.talsatro.perfectgym.server.StandInServer
import com.talsatro.perfectgym.server.StandInServer.Companion.SEEDED_TOKEN
import com.talsatro.perfectgym.util.QrCodeUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import retrofit2.HttpException
import java.io.File

class PerfectGymApiTest {
    /**
     * JUnit makes a new instance for every test, so each test gets a freshly seeded server.
     */
    private val server = StandInServer()
    private val state = server.state
    /**
     * Kept so tests can check that generated links point back at this server.
     */
    private lateinit var baseUrl: String
    private lateinit var api: PerfectGymApi

    @Before
    fun setUp() {
        baseUrl = "http://127.0.0.1:${server.start()}/"
        api = createPerfectGymApi(baseUrl)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Fails unless the call throws HttpException, and returns that exception's status code.
     * blockingGet rethrows the Single's runtime error unchanged.
     */
    private fun httpCode(call: () -> Any) = assertThrows(HttpException::class.java) { call() }.code()

    @Test
    fun favouritesAreAddedAndRemoved() {
        // Adds class type 3 for the seeded member and checks it through the login data.
        AddClassesTypeToFavouritesRef(api)(SEEDED_TOKEN, 3).blockingGet()
        assertTrue(DbFavouriteClassType(3) in api.fetchLoginData(SEEDED_TOKEN).blockingGet().favouriteClassTypes)

        RemoveClassesTypeFromFavouritesRef(api)(SEEDED_TOKEN, 3).blockingGet()
        RemoveTrainerFromFavouritesRef(api)(SEEDED_TOKEN, 101).blockingGet()
        val login = api.fetchLoginData(SEEDED_TOKEN).blockingGet()
        // After the removals, the seeded favourites are left as class type 1 and trainer 201.
        assertEquals(listOf(DbFavouriteClassType(1)), login.favouriteClassTypes)
        assertEquals(listOf(DbFavouriteTrainer(201)), login.favouriteTrainers)
    }

    @Test
    fun linksAreMadeFromTheRequestOnTheServersAddress() {
        val contract = GenerateCreateContractLinkRef(api)(SEEDED_TOKEN, GenerateCreateContractLinkParams(1, 12)).blockingGet().url
        // Each link must start with the server's own address and carry the request's ids as query
        // values.
        assertTrue(contract, contract.startsWith(baseUrl) && "companyId=1" in contract && "productId=12" in contract)
        val family = GenerateFamilyBookingLinkRef(api)(SEEDED_TOKEN, GenerateFamilyBookingLinkParams(2)).blockingGet().url
        assertTrue(family, family.startsWith(baseUrl) && "companyId=2" in family)

        // partition needs at least one streamable and one non-streamable class, or the index reads
        // below fail.
        val (streamed, notStreamed) = state.classes.values.partition { it.isStreamingAvailable }
        assertTrue(api.generateStreamingLink(SEEDED_TOKEN, streamed[0].id).blockingGet().url.startsWith(baseUrl))
        // Asking for a stream of a class without streaming is refused with 409.
        assertEquals(409, httpCode { api.generateStreamingLink(SEEDED_TOKEN, notStreamed[0].id).blockingGet() })
    }

    @Test
    fun personalTrainingSlotsAreTheTrainersFreeOnes() {
        val booked = state.personalTrainingBookings.getValue(1)
        fun slots() = GetAllPersonalTrainingsRef(api)(SEEDED_TOKEN, 101, 11).blockingGet()
        // Counts slots that overlap the booked training. A 9:00-10:00 slot overlaps a 9:30-10:30
        // booking, but a slot ending at 9:30 does not overlap a booking starting at 9:30.
        fun overlapsBooked() = slots().count { it.startDate < booked.endDate && booked.startDate < it.endDate }
        val now = Instant.now()
        // Every slot belongs to trainer 101 at club 11 and starts in the future.
        assertTrue(slots().run { isNotEmpty() && all { it.trainerId == 101L && it.clubId == 11L && it.startDate > now } })
        // While the training is booked, its time is not offered as a slot.
        assertEquals(0, overlapsBooked())

        api.cancelPersonalTrainingBooking(SEEDED_TOKEN, 1).blockingGet()
        // Cancelling frees exactly one overlapping slot.
        assertEquals(1, overlapsBooked())
        assertTrue(api.fetchMembershipData(SEEDED_TOKEN, 1).blockingGet().personalTrainingBookings.single().isCanceled)
    }

    @Test
    fun discountedPricesComeFromEachProductsPrice() {
        val prices = GetDiscountedProductPriceRef(api)(SEEDED_TOKEN, DiscountedProductPriceParams(listOf(11, 12), 20)).blockingGet()
        // Each pair is a price and that price less 20 percent: 50.0 gives 40.0, and 75.5 gives
        // 60.4.
        assertEquals(listOf(Triple(11L, 50.0, 40.0), Triple(12L, 75.5, 60.4)), prices.map { Triple(it.productId, it.price, it.discountedPrice) })
    }

    @Test
    fun settingsAndAccountAreStoredAndReturned() {
        val privacy = AccountPrivacySettings(1, isProfilePublic = false, isVisibleOnParticipantsList = true)
        UpdateAccountPrivacySettingsFunction(api)(SEEDED_TOKEN, privacy).blockingGet()
        // The stored privacy settings come back as a one-element list.
        assertEquals(listOf(privacy), GetAccountPrivacySettingsFunction(api)(SEEDED_TOKEN).blockingGet())

        UpdateAccountNotificationsSettingsFunction(api)(SEEDED_TOKEN, UpdateAccountNotificationsSettingsParams(false, 15, true)).blockingGet()
        val login = api.fetchLoginData(SEEDED_TOKEN).blockingGet()
        // The three sent values come back in order after a leading 1.
        assertEquals(listOf(DbAccountNotificationsSettings(1, false, 15, true)), login.accountNotificationsSettings)

        val account = DbAccount(1, "Sam", "Lee", "sam.lee@example.com")
        // The update returns the account with the sent names and email.
        assertEquals(account, UpdateAccountFunction(api)(SEEDED_TOKEN, UpdateAccountParams("Sam", "Lee", "sam.lee@example.com")).blockingGet().account)
        // The file is deleted when the JVM exits.
        val photo = File.createTempFile("photo", ".jpg").apply { deleteOnExit(); writeBytes(byteArrayOf(1, 0, -1, 13, 10, 45, 45)) }
        assertEquals(account, UpdateAccountPhotoFunction(api)(SEEDED_TOKEN, photo).blockingGet().account)
        // The server keeps the uploaded bytes unchanged.
        assertArrayEquals(photo.readBytes(), state.photo)
    }

    @Test
    fun deviceRegistrationsAreKept() {
        val id = RegisterDeviceForFirebaseFunction(api)(SEEDED_TOKEN, "device-a").blockingGet().registrationId
        // Updating replaces the device token kept under the returned registration id.
        UpdateDeviceRegistrationForFirebaseFunction(api)(SEEDED_TOKEN, FirebaseDeviceRegistrationParams(id, "device-b")).blockingGet()
        assertEquals(mapOf(id to "device-b"), state.devices)
        // Unregistering by the current token leaves no device.
        UnregisterDeviceForFirebaseFunction(api)(SEEDED_TOKEN, "device-b").blockingGet()
        assertTrue(state.devices.isEmpty())
    }

    @Test
    fun remoteAccountSelectionAndUserEventsReachTheServer() {
        SelectRemoteAccountFunction(api)(SEEDED_TOKEN, 2).blockingGet()
        // After the call, only account 2 is selected.
        assertEquals(listOf(2L), api.fetchLoginData(SEEDED_TOKEN).blockingGet().remoteAccounts.filter { it.isSelected }.map { it.id })
        SendNewUserStartedFunction(api)(SEEDED_TOKEN).blockingGet()
        SendRefreshUserDataFunction(api)(SEEDED_TOKEN).blockingGet()
        // Events are recorded in the order they were sent.
        assertEquals(listOf("newUserStarted", "refreshUserData"), state.events)
    }

    @Test
    fun ratingAndDismissingMarkTheVisit() {
        // Fetches afresh on each call, and single fails unless the member has exactly one visit.
        fun visit() = api.fetchClassesRatings(SEEDED_TOKEN, 1).blockingGet().classesVisits.single()
        DismissClassRatingFunction(api)(SEEDED_TOKEN, 1).blockingGet()
        // Dismissing does not count as rating.
        assertTrue(visit().isDismissed && !visit().isRated)
        api.rateClasses(SEEDED_TOKEN, RateClassParams(1, 4)).blockingGet()
        assertTrue(visit().isRated)
        assertEquals(4, state.ratings[1])
    }

    @Test
    fun aWrongTokenOrAnUnknownEmailFails() {
        assertEquals(401, httpCode { GetAccountPrivacySettingsFunction(api)("wrong-token").blockingGet() })
        // An empty token is refused just like a wrong one.
        assertEquals(401, httpCode { api.fetchLoginData("").blockingGet() })
        ResetPasswordFunction(api)(StandInServer.SEEDED_EMAIL).blockingGet()
        // Resetting the password for an unknown email gives 404.
        assertEquals(404, httpCode { ResetPasswordFunction(api)("someone.else@example.com").blockingGet() })
    }

    @Test
    fun bookingTakesASpotOrAReservePlaceAndCancellingGivesItBack() {
        // Destructuring takes the first three future classes at club 11 in the map's order. These
        // must be, in turn, full, standbyOnly and open.
        val (full, standbyOnly, open) = state.classes.values.filter { it.clubId == 11L && it.startDate > Instant.now() }
        // A full class refuses booking with 409.
        assertEquals(409, httpCode { api.bookClass(SEEDED_TOKEN, full.id).blockingGet() })
        // The true flag confirms the booking of the open class.
        assertEquals(ClassBookingInfo(open.id, true), api.bookClass(SEEDED_TOKEN, open.id).blockingGet())
        // The standbyOnly class accepts the booking, which is checked below to be on the reserve
        // list.
        api.bookClass(SEEDED_TOKEN, standbyOnly.id).blockingGet()
        // Booking the same class twice is refused with 409.
        assertEquals(409, httpCode { api.bookClass(SEEDED_TOKEN, open.id).blockingGet() })

        val bookings = api.fetchBookings(SEEDED_TOKEN, 1).blockingGet()
        val booking = bookings.classBookings.single { it.classesId == open.id }
        assertTrue(bookings.classBookings.single { it.classesId == standbyOnly.id }.isOnReserveList)
        // Booking takes one free spot; for example, 5 free spots become 4.
        assertEquals(open.copy(freeSpots = open.freeSpots - 1), bookings.classes.single { it.id == open.id })

        // Cancelling returns the false flag for the class.
        assertEquals(ClassBookingInfo(open.id, false), api.cancelClassBooking(SEEDED_TOKEN, booking.id).blockingGet())
        val after = api.fetchBookings(SEEDED_TOKEN, 1).blockingGet()
        assertTrue(after.classBookings.single { it.id == booking.id }.isCanceled)
        // The class is back to its original number of free spots.
        assertEquals(open, after.classes.single { it.id == open.id })
    }

    @Test
    fun fetchesGiveTheAskedCompaniesPart() {
        val now = Instant.now()
        val classes = api.fetchClasses(SEEDED_TOKEN, listOf(2)).blockingGet().classes
        // Company 2's classes are at its clubs 21 and 22, and all start in the future but within
        // 30 days.
        assertTrue(classes.isNotEmpty() && classes.all { it.clubId in setOf(21L, 22L) && it.startDate > now && it.startDate < now + Duration.ofDays(30) })
        assertEquals(listOf(21L, 22L), api.fetchCompanyData(SEEDED_TOKEN, 2).blockingGet().clubs.map { it.id })
        // Membership data holds only the asked company's remote account.
        assertEquals(listOf(2L), api.fetchMembershipData(SEEDED_TOKEN, 2).blockingGet().remoteAccounts.map { it.companyId })
    }

    @Test
    fun emergencyCodeNamesTheMemberAndTimeForAShortWhile() {
        val at = Instant.parse("2024-03-01T10:00:00Z")
        val response = GenerateEmergencyQrCodeRef(QrCodeUtils())(7, at).blockingGet()
        // The code joins EMERGENCY, the member id and the time in epoch seconds, separated by
        // colons.
        assertEquals("EMERGENCY:7:${at.epochSecond}", response.code)
        // The code is valid for five minutes from the given time.
        assertEquals(at + Duration.ofMinutes(5), response.validTo)
    }
}
