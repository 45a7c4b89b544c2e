// Stands in for the gym's server, which cannot be had here: a small HTTP server on 127.0.0.1 that
// answers every call of api.PerfectGymApi from an in-memory state (StandInState), doing the work the
// real server would do on it. Run standalone: main(port).
package com.talsatro.perfectgym.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.api.perfectGymGson
import com.talsatro.perfectgym.data.AccountPrivacySettings
import com.talsatro.perfectgym.data.AllData
import com.talsatro.perfectgym.data.ClassBookingInfo
import com.talsatro.perfectgym.data.CreateContractLink
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.data.DbClassesParticipant
import com.talsatro.perfectgym.data.DbFavouriteClassType
import com.talsatro.perfectgym.data.DbFavouriteClub
import com.talsatro.perfectgym.data.DbFavouriteTrainer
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
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import java.net.InetSocketAddress
import java.net.URLDecoder

class StandInServer(private val port: Int = 0) {

    private class HttpError(val code: Int, message: String) : Exception(message)

    private class Call(val exchange: HttpExchange, val pathGroups: List<String>) {
        val bytes: ByteArray = exchange.requestBody.readBytes()

        val id: Long
            get() = pathGroups[1].toLong()

        fun <T> body(type: Class<T>): T = perfectGymGson.fromJson(String(bytes), type)

        fun query(name: String): List<String> = exchange.requestURI.rawQuery.orEmpty().split("&")
            .map { it.split("=", limit = 2) }
            .filter { it.size == 2 && it[0] == name }
            .map { URLDecoder.decode(it[1], "UTF-8") }

        fun companyId(): Long? = query("companyId").firstOrNull()?.toLong()
    }

    private class Route(val method: String, path: String, val needsToken: Boolean = true, val answer: StandInState.(Call) -> Any) {
        val regex = Regex(path)
    }

    val state = StandInState(Instant.now())
    private lateinit var server: HttpServer
    private var registrations = 0

    private val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    private val routes = listOf(
        Route("POST", "favourites/class-types/(\\d+)") { favouriteClassTypes += it.id; EmptyResponse() },
        Route("DELETE", "favourites/class-types/(\\d+)") { favouriteClassTypes.removeOrFail(it.id); EmptyResponse() },
        Route("DELETE", "favourites/trainers/(\\d+)") { favouriteTrainers.removeOrFail(it.id); EmptyResponse() },
        Route("POST", "links/contract") { call ->
            val params = call.body(GenerateCreateContractLinkParams::class.java)
            products.find { it.id == params.productId && it.companyId == params.companyId } ?: throw HttpError(404, "No such product")
            CreateContractLink("${baseUrl}contracts/new?companyId=${params.companyId}&productId=${params.productId}&memberId=${member.id}")
        },
        Route("POST", "links/family-booking") { call ->
            val params = call.body(GenerateFamilyBookingLinkParams::class.java)
            companies.find { it.id == params.companyId } ?: throw HttpError(404, "No such company")
            FamilyBookingLink("${baseUrl}family-booking?companyId=${params.companyId}&memberId=${member.id}")
        },
        Route("GET", "personal-trainings") { freePersonalTrainings(it.query("trainerId").single().toLong(), it.query("clubId").single().toLong()) },
        Route("POST", "products/discounted-prices") { call ->
            val params = call.body(DiscountedProductPriceParams::class.java)
            params.productIds.map { id ->
                val product = products.find { it.id == id } ?: throw HttpError(404, "No such product: $id")
                DiscountedProductPrice(id, product.price, Math.round(product.price * (100 - params.discountPercent)) / 100.0)
            }
        },
        Route("POST", "classes-visits/(\\d+)/dismiss") { call ->
            classesVisits[call.id] = visitOrFail(call.id).copy(isDismissed = true)
            EmptyResponse()
        },
        Route("POST", "classes-visits/rate") { call ->
            val params = call.body(RateClassParams::class.java)
            classesVisits[params.id] = visitOrFail(params.id).copy(isRated = true)
            ratings[params.id] = params.rating
            EmptyResponse()
        },
        Route("GET", "account/privacy-settings") { listOf(privacySettings) },
        Route("PUT", "account/privacy-settings") { privacySettings = it.body(AccountPrivacySettings::class.java); EmptyResponse() },
        Route("POST", "devices") { call ->
            val registrationId = "registration-${++registrations}"
            devices[registrationId] = call.query("deviceToken").single()
            RegisterDeviceResponse(registrationId)
        },
        Route("DELETE", "devices") { call ->
            val deviceToken = call.query("deviceToken").single()
            if (!devices.values.removeAll { it == deviceToken }) throw HttpError(404, "No such device")
            EmptyResponse()
        },
        Route("PUT", "devices") { call ->
            val params = call.body(FirebaseDeviceRegistrationParams::class.java)
            if (params.registrationId !in devices) throw HttpError(404, "No such registration")
            devices[params.registrationId] = params.token
            EmptyResponse()
        },
        Route("POST", "account/reset-password", needsToken = false) { call ->
            if (!call.query("email").single().equals(member.email, ignoreCase = true)) throw HttpError(404, "No such member")
            EmptyResponse()
        },
        Route("POST", "remote-accounts/(\\d+)/select") { call ->
            if (remoteAccounts.none { it.id == call.id }) throw HttpError(404, "No such remote account")
            remoteAccounts = remoteAccounts.map { it.copy(isSelected = it.id == call.id) }
            EmptyResponse()
        },
        Route("POST", "events/new-user-started") { events += "newUserStarted"; EmptyResponse() },
        Route("POST", "events/refresh-user-data") { events += "refreshUserData"; EmptyResponse() },
        Route("PUT", "account") { call ->
            val params = call.body(UpdateAccountParams::class.java)
            member = member.copy(firstName = params.firstName, lastName = params.lastName, email = params.email)
            UpdateAccountResponse(member)
        },
        Route("PUT", "account/notifications-settings") { call ->
            val params = call.body(UpdateAccountNotificationsSettingsParams::class.java)
            notificationsSettings = notificationsSettings.copy(
                isClassReminderActive = params.isClassReminderActive,
                minutesBeforeClassReminderConfiguration = params.minutesBeforeClassReminderConfiguration,
                isPushEnabled = params.isPushEnabled
            )
            EmptyResponse()
        },
        Route("POST", "account/photo") { call ->
            // One multipart part: its bytes lie between the blank line after its headers and the
            // closing boundary.
            val boundary = call.exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
            photo = String(call.bytes, Charsets.ISO_8859_1).substringAfter("\r\n\r\n").substringBefore("\r\n--$boundary")
                .toByteArray(Charsets.ISO_8859_1)
            UpdateAccountResponse(member)
        },
        Route("POST", "classes/(\\d+)/streaming-link") { call ->
            if (!classesOrFail(call.id).isStreamingAvailable) throw HttpError(409, "These classes are not streamed")
            StreamingLink("${baseUrl}streams/${call.id}?memberId=${member.id}")
        },
        Route("POST", "personal-trainings/bookings/(\\d+)/cancel") { call ->
            val booking = personalTrainingBookings[call.id]?.takeUnless { it.isCanceled } ?: throw HttpError(404, "No such booking")
            personalTrainingBookings[call.id] = booking.copy(isCanceled = true)
            EmptyResponse()
        },
        Route("GET", "data/login") {
            AllData(
                accounts = listOf(member),
                remoteAccounts = remoteAccounts,
                companies = companies,
                accountNotificationsSettings = listOf(notificationsSettings),
                favouriteClubs = favouriteClubs.map(::DbFavouriteClub),
                favouriteTrainers = favouriteTrainers.map(::DbFavouriteTrainer),
                favouriteClassTypes = favouriteClassTypes.map(::DbFavouriteClassType)
            )
        },
        Route("GET", "data/no-membership") {
            AllData(companies = companies, clubs = clubs, classesTags = classesTags, perfectScoreLevels = perfectScoreLevels, pushNotifications = pushNotifications)
        },
        Route("GET", "data/companies/(\\d+)") { call ->
            companies.find { it.id == call.id } ?: throw HttpError(404, "No such company")
            AllData(
                clubs = clubs.filter { it.companyId == call.id },
                trainers = trainers.filter { it.companyId == call.id },
                personalTrainingTypes = personalTrainingTypes.filter { it.companyId == call.id },
                availableProducts = products.filter { it.companyId == call.id },
                productCategories = productCategories.filter { it.companyId == call.id },
                featureSettings = featureSettings
            )
        },
        Route("GET", "data/membership/(\\d+)") { call ->
            AllData(
                remoteAccounts = remoteAccounts.filter { it.companyId == call.id }.ifEmpty { throw HttpError(404, "No membership in this company") },
                contractCharges = contractCharges[call.id].orEmpty(),
                boughtProducts = boughtProducts[call.id].orEmpty(),
                personalTrainingBookings = personalTrainingBookings.values.filter { isInCompany(it.clubId, call.id) }
            )
        },
        Route("GET", "data/classes") { call ->
            val companiesIds = call.query("companyId").map { it.toLong() }
            val now = Instant.now()
            AllData(
                classes = classes.values.filter {
                    it.startDate > now && it.startDate < now + Duration.ofDays(30) && clubs.any { club -> club.id == it.clubId && club.companyId in companiesIds }
                },
                classesTags = classesTags,
                trainers = trainers.filter { it.companyId in companiesIds },
                favouriteClassTypes = favouriteClassTypes.map(::DbFavouriteClassType)
            )
        },
        Route("GET", "data/dashboard") { call ->
            AllData(
                goals = goals,
                goalProgresses = goalProgresses,
                perfectScores = perfectScores,
                pushNotifications = pushNotifications,
                personalTrainingBookings = personalTrainingBookings.values.filter { isInCompany(it.clubId, call.companyId()) }
            ).merge(bookingsData(call.companyId()))
        },
        Route("GET", "data/bookings") { call -> bookingsData(call.companyId()) },
        Route("GET", "data/classes-ratings") { call ->
            AllData(classesVisits = classesVisits.values.filter { isInCompany(classesOrFail(it.classesId).clubId, call.companyId()) })
        },
        Route("POST", "classes/(\\d+)/book") { book(it.id) },
        Route("POST", "class-bookings/(\\d+)/cancel") { call ->
            val booking = classBookings[call.id]?.takeUnless { it.isCanceled } ?: throw HttpError(404, "No such booking")
            classBookings[call.id] = booking.copy(isCanceled = true)
            classesParticipants.removeAll { it.classesId == booking.classesId && it.name == member.fullName }
            val bookedClasses = classesOrFail(booking.classesId)
            classes[booking.classesId] = if (booking.isOnReserveList) bookedClasses.copy(standbySpots = bookedClasses.standbySpots + 1)
            else bookedClasses.copy(freeSpots = bookedClasses.freeSpots + 1)
            ClassBookingInfo(booking.classesId, signedUp = false)
        }
    )

    fun start(): Int {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
        return server.address.port
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val (code, body) = try {
            val (route, match) = routes.firstNotNullOfOrNull { route ->
                route.regex.matchEntire(path)?.takeIf { route.method == exchange.requestMethod }?.let { route to it }
            } ?: throw HttpError(404, "No such call: ${exchange.requestMethod} $path")
            if (route.needsToken && exchange.requestHeaders.getFirst(PerfectGymApi.TOKEN_HEADER) != SEEDED_TOKEN)
                throw HttpError(401, "Wrong or missing access token")
            200 to synchronized(state) { route.answer(state, Call(exchange, match.groupValues)) }
        } catch (e: HttpError) {
            e.code to mapOf("message" to e.message)
        } catch (e: RuntimeException) {
            400 to mapOf("message" to e.toString())
        }
        val bytes = perfectGymGson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun MutableSet<Long>.removeOrFail(id: Long) {
        if (!remove(id)) throw HttpError(404, "Not among the favourites: $id")
    }

    private fun StandInState.visitOrFail(id: Long) = classesVisits[id] ?: throw HttpError(404, "No such class visit")

    private fun StandInState.classesOrFail(id: Long) = classes[id] ?: throw HttpError(404, "No such classes")

    /**
     * Without a company asked for, in the company of the member's selected remote account.
     */
    private fun StandInState.isInCompany(clubId: Long, companyId: Long?) =
        clubs.any { it.id == clubId && it.companyId == (companyId ?: remoteAccounts.find { account -> account.isSelected }?.companyId) }

    /**
     * The member's class bookings in the company, with the classes they refer to and their participants.
     */
    private fun StandInState.bookingsData(companyId: Long?): AllData {
        val bookings = classBookings.values.filter { isInCompany(classesOrFail(it.classesId).clubId, companyId) }
        val bookedClasses = bookings.map { classesOrFail(it.classesId) }.distinct()
        return AllData(classBookings = bookings, classes = bookedClasses, classesParticipants = classesParticipants.filter { p -> bookedClasses.any { it.id == p.classesId } })
    }

    /**
     * A spot when one is free, else a place on the reserve list when standby spots remain.
     */
    private fun StandInState.book(classesId: Long): ClassBookingInfo {
        val bookedClasses = classesOrFail(classesId).takeUnless { it.isDeleted } ?: throw HttpError(404, "No such classes")
        if (classBookings.values.any { it.classesId == classesId && !it.isCanceled }) throw HttpError(409, "Already booked")
        val onReserveList = when {
            bookedClasses.freeSpots > 0 -> false
            bookedClasses.standbySpots > 0 -> true
            else -> throw HttpError(409, "The classes are full")
        }
        classes[classesId] = if (onReserveList) bookedClasses.copy(standbySpots = bookedClasses.standbySpots - 1)
        else bookedClasses.copy(freeSpots = bookedClasses.freeSpots - 1)
        val id = (classBookings.keys.maxOrNull() ?: 0) + 1
        classBookings[id] = DbClassBooking(id, classesId, isOnReserveList = onReserveList)
        classesParticipants += DbClassesParticipant((classesParticipants.maxOfOrNull { it.id } ?: 0) + 1, classesId, member.fullName)
        return ClassBookingInfo(classesId, signedUp = true)
    }

    /**
     * The trainer's one-hour slots in the club over the coming week, every two hours from 7:00 to
     * 19:00 club time, less those that overlap the trainer's booked personal trainings.
     */
    private fun StandInState.freePersonalTrainings(trainerId: Long, clubId: Long): List<PersonalTraining> {
        val trainer = trainers.find { it.id == trainerId } ?: throw HttpError(404, "No such trainer")
        val club = clubs.find { it.id == clubId && it.companyId == trainer.companyId } ?: throw HttpError(404, "No such club")
        val zone = ZoneId.of(club.zone)
        val now = Instant.now()
        val booked = personalTrainingBookings.values.filter { it.trainerId == trainerId && !it.isCanceled }
        return (0L..6L).flatMap { day -> (7..19 step 2).map { now.atZone(zone).toLocalDate().plusDays(day).atTime(it, 0).atZone(zone).toInstant() } }
            .filter { start -> start > now && booked.none { it.startDate < start + Duration.ofHours(1) && start < it.endDate } }
            .map { PersonalTraining(trainerId * 1_000_000_000 + it.epochSecond / 60, trainerId, clubId, it, it + Duration.ofHours(1)) }
    }

    private val DbAccount.fullName
        get() = "$firstName $lastName"

    companion object {
        const val SEEDED_TOKEN = "seeded-member-token"
        const val SEEDED_EMAIL = "alex.morgan@example.com"

        /**
         * Serves on 127.0.0.1 at the port in args[0] until the process is killed.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            println("Stand-in server on http://127.0.0.1:${StandInServer(args[0].toInt()).start()}/")
        }
    }
}
