/*
 * Builds the reactive model for the classes screens by turning user events and the token, company,
 * club, time and database-change streams into a ClassesAppOutput and a stream of browser commands.
 * Booking and unbooking go through DataRepo, and their results re-trigger the bookings fetch.
 * Rating and dismissal results re-trigger the ratings fetch. Each database load re-runs when
 * dbChangeS emits, using the latest filter, selected id or time and company, and wraps errors in
 * DbLoadResult.Failure so the stream keeps running. Failures from ten sources are merged into one
 * stream, and composeClassesAppOutput reduces each load result to its latest successful data.
 */
package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.Module
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appresult.ApiResult
import com.talsatro.perfectgym.appresult.CallSuccess
import com.talsatro.perfectgym.appresult.DbLoadResult
import com.talsatro.perfectgym.appresult.Failure
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.appresult.apiSuccessEmpty
import com.talsatro.perfectgym.data.AllData
import com.talsatro.perfectgym.data.AppCommand
import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.AppEvent.User
import com.talsatro.perfectgym.data.ClassBookingInfo
import com.talsatro.perfectgym.data.ClassesAppOutput
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesFilter
import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.data.DbClassesParticipant
import com.talsatro.perfectgym.data.DbClassesTag
import com.talsatro.perfectgym.data.DbClassesVisit
import com.talsatro.perfectgym.data.EmptyResponse
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.data.OpenBrowser
import com.talsatro.perfectgym.data.RefreshType
import com.talsatro.perfectgym.data.RemoteAccountDetails
import com.talsatro.perfectgym.data.StreamingLink
import com.talsatro.perfectgym.util.filterRefresh
import com.talsatro.perfectgym.data.ofSelectedClasses
import com.talsatro.perfectgym.data.repo.DataRepo
import com.talsatro.perfectgym.db.loadFromDbSingle
import com.talsatro.perfectgym.entitiesendpoint.requests.RateClassParams
import com.talsatro.perfectgym.util.LogLevel
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.filterNotNull
import com.talsatro.perfectgym.util.logAny
import com.talsatro.perfectgym.util.mapToLatestFrom
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.pairWithLatestFrom
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever
import com.talsatro.perfectgym.util.startWithNull

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.ofType
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.threeten.bp.Instant
import org.threeten.bp.temporal.ChronoUnit

/**
 * The scheduler given here reaches only rateClasses and dismissClassesRating, where it times the
 * not-logged-in delay. generateStreamingLink is called without it and so uses its default,
 * Schedulers.io().
 */
fun classesAppModel(
    eventS: Observable<AppEvent>,
    dataRepo: DataRepo,
    moduleS: Observable<Module>,
    userTokenS: Observable<Optional<String>>,
    selectedClubsIdsS: Observable<Optional<List<Long>>>,
    currentTimeS: Observable<Instant>,
    selectedCompanyIdS: Observable<Optional<Long>>,
    selectedRemoteAccountS: Observable<Optional<RemoteAccountDetails>>,
    dbChangeS: Observable<Unit>,
    dbLoadClassesDetails: (filter: ClassesFilter) -> Single<List<ClassesDetails>>,
    dbLoadClassDetails: (classesId: Long) -> Single<FullClassesDetails>,
    dbLoadUpcomingClassesDetails: (currentTime: Instant, companyId: Long?) -> Single<List<FullClassesDetails>>,
    dbLoadParticipantsOfClasses: (classesId: Long) -> Single<List<DbClassesParticipant>>,
    dbLoadUnratedClasses: () -> Single<List<DbClassesVisit>>,
    dbLoadBookings: () -> Single<List<DbClassBooking>>,
    apiRateClasses: (token: String, params: RateClassParams) -> Single<EmptyResponse>,
    apiDismissClassRating: (token: String, id: Long) -> Single<EmptyResponse>,
    apiGenerateStreamingLink: (token: String, classesId: Long) -> Single<StreamingLink>,
    scheduler: Scheduler
): ClassesAppModelOutput {

    // Each Book event serves as the id source and the trigger for bookClass, and it also sets
    // bookingInProgressS to true.
    val bookRequestS = eventS.ofType<User.Classes.Book>()
    val bookClassesIdS = bookRequestS.map { it.classesId }

    val bookingResultS = dataRepo
        .bookClass(
            token = userTokenS,
            classesId = bookClassesIdS,
            triggerS = bookRequestS.map { Unit })
        .streamS

    val bookingSuccessS = bookingResultS.ofType<FetchDataResult.Success<ClassBookingInfo>>()

    // Pairs the bookingId with the classesId. The stream is shared so the same emission feeds
    // classesData, the trigger and the in-progress flag.
    val unbookRequestS = eventS
        .ofType<User.Classes.Unbook>()
        .map { it.bookingId to it.classesId }
        .shareEventsForever()

    val unbookingResultS = dataRepo
        .cancelClassBooking(
            token = userTokenS,
            classesData = unbookRequestS,
            triggerS = unbookRequestS.map { Unit })
        .streamS

    val unbookingSuccessS = unbookingResultS.ofType<FetchDataResult.Success<ClassBookingInfo>>()

    // When no remote account is selected, value is null, so this emits an empty Optional rather
    // than skipping.
    val selectedRemoteIdS = selectedRemoteAccountS.map { it.value?.remoteId.optional }
    val selectedRemoteIdStateS = selectedRemoteIdS.shareStatesForever()

    // Holds the latest booking or unbooking result, whatever its kind. It starts with an empty
    // value so subscribers have a state before any booking is made.
    val lastBookingResultS = bookingResultS
        .mergeWith(unbookingResultS)
        .startWithNull<FetchDataResult<ClassBookingInfo>>()
        .logAny("classes.lastBookingResultS", level = LogLevel.VERBOSE)
        .shareStatesForever()

    // Triggers the bookings fetch once at start, on every item of lastBookingResultS, including
    // its initial empty value, and on every booking or unbooking success.
    val bookingRefreshS = Observable.merge(
        lastBookingResultS,
        bookingSuccessS,
        unbookingSuccessS
    ).map { Unit }
        .startWith(Unit)

    val bookingsFetchOutput = dataRepo.fetchBookingsData(
        token = userTokenS,
        companyId = selectedCompanyIdS,
        remoteId = selectedRemoteIdStateS,
        triggerS = bookingRefreshS.shareEventsForever()
    )

    val chooseClubClassesS = eventS.ofType<User.Classes.ChooseClubClasses>()

    val classesFilterS = composeClassesFilterS(
        moduleS = moduleS,
        chooseClubClassesAppEventS = chooseClubClassesS,
        selectedClubIdListS = selectedClubsIdsS,
        currentTimeS = currentTimeS
    )

    // A database change re-emits the latest filter, so the list reloads with unchanged criteria as
    // well as when the filter itself changes.
    val (classesDetailsLoadingS, classesDetailsResultS) = loadClassesDetails(
        triggerS = classesFilterS
            .mergeWith(dbChangeS.mapToLatestFrom(classesFilterS))
            .shareEventsForever(),
        dbLoadClassesDetails = dbLoadClassesDetails
    )

    // loadUnratedClasses has no initial trigger, so this stream stays silent until dbChangeS first
    // emits.
    val unratedClassesS = loadUnratedClasses(dbLoadUnratedClasses, dbChangeS)
        .shareStatesForever()

    val upcomingClassesS = loadUpcomingClassesDetails(
        currentTimeS = currentTimeS,
        companyIdS = selectedCompanyIdS,
        dbChangeS = dbChangeS,
        dbLoadUpcomingClassesDetails = dbLoadUpcomingClassesDetails
    ).shareStatesForever()

    val selectedClassesIdS = eventS.ofSelectedClasses()

    val classesOfTypeIdS = eventS.ofType<User.Classes.ChooseClassesOfTypeDetails>()
        .map { it.classesId }

    val classesForBookingIdS = eventS.ofType<User.Classes.ChooseClassesDetailsForBooking>()
        .map { it.classesId }

    // The selected classes id comes from whichever of three selection events came last. The
    // leading null gives a starting state, and each consumer strips it with filterNotNull.
    val selectedClassesIdStateS = Observable.merge(selectedClassesIdS, classesOfTypeIdS, classesForBookingIdS)
        .startWithNull<Long>()
        .logAny("classes.selectedClassesIdS", level = LogLevel.VERBOSE)
        .shareStatesForever()

    // Reloads the selected class's details on each new selection and on each database change,
    // using the latest non-null id. Because of switchMapSingle, a newer trigger drops a load still
    // in flight, so only the newest result arrives.
    val selectedClassesDetailsResultS = selectedClassesIdStateS
        .filterNotNull()
        .map { Unit }
        .mergeWith(dbChangeS)
        .mapToLatestFrom(selectedClassesIdStateS.filterNotNull())
        .switchMapSingle {
            // Errors become DbLoadResult.Failure, so one failed load does not end the selection
            // stream.
            dbLoadClassDetails(it)
                .map<DbLoadResult<FullClassesDetails>> { DbLoadResult.Success(it) }
                .onErrorReturn { DbLoadResult.Failure(it) }
        }

    val participantsResultS = loadParticipantsOfClasses(
        selectedClassesIdStateS.filterNotNull(),
        dbLoadParticipantsOfClasses,
        dbChangeS
    ).shareEventsForever()

    val rateClassRequestS = eventS.ofType<User.Classes.RateClass>()
    val rateResultS = rateClasses(
        userTokenS,
        rateClassRequestS.shareEventsForever(),
        apiRateClasses,
        scheduler
    ).shareEventsForever()

    val dismissRequestS = eventS.ofType<User.Classes.DismissRating>()

    val dismissResultS = dismissClassesRating(
        userTokenS,
        dismissRequestS.shareEventsForever(),
        apiDismissClassRating,
        scheduler
    ).shareEventsForever()

    // Every rating result, success or failure, refreshes ratings, since rateResultS holds only
    // ApiResult items. Dismissals refresh them only on CallSuccess, and a classes refresh event
    // refreshes them as well.
    val ratingsRefreshS = Observable.merge<Any>(
        rateResultS.ofType<ApiResult<*>>(),
        eventS.filterRefresh<RefreshType.Classes>(),
        dismissResultS.ofType<CallSuccess<*>>()
    )
        .map { }

    val ratingsFetchOutput = dataRepo.fetchClassesRatings(
        token = userTokenS,
        companyId = selectedCompanyIdS,
        remoteId = selectedRemoteIdStateS,
        triggerS = ratingsRefreshS.shareEventsForever()
    )

    // Bookings are read from the database on each change. Only successful loads whose list differs
    // from the previous one reach bookingsStateS.
    val loadDbBookingResultS = loadFromDbSingle(dbChangeS) { dbLoadBookings() }

    val bookingsS = loadDbBookingResultS
        .ofType<DbLoadResult.Success<List<DbClassBooking>>>()
        .map { it.data }
        .distinctUntilChanged()

    val bookingsStateS = bookingsS
        .shareStatesForever()

    // Turns true on a book or unbook request and false on any item from the bookings fetch. For
    // example, Book, then a fetch item, then Unbook gives false, true, false, true, with repeats
    // removed by distinctUntilChanged.
    val bookingInProgressS = Observable.merge(
        bookRequestS.map { true },
        unbookRequestS.map { true },
        bookingsFetchOutput.streamS.map { false }
    )
        .startWith(false)
        .distinctUntilChanged()
        .logAny("classes.bookingInProgressS", level = LogLevel.VERBOSE)
        .shareStatesForever()

    val streamingLinkS = generateStreamingLink(
        generateStreamingLinkRequestS = eventS.ofType<User.Classes.GenerateStreamingLink>().shareEventsForever(),
        userTokenS = userTokenS,
        apiGenerateStreamingLink = apiGenerateStreamingLink
    ).shareStatesForever()

    // Only a successful link becomes a command. Failed link requests go to failureS instead.
    val openStreamingLinkS = streamingLinkS.ofType<ApiResult.Success<String>>()
        .map<AppCommand> { OpenBrowser(it.data) }

    // Collects failures from booking, unbooking, the classes list, participants, both fetches,
    // rating, dismissal, streaming links and database bookings. Failures from loading the selected
    // class, unrated classes and upcoming classes are not included.
    val failureS = Observable.mergeArray(
        bookingResultS.ofType<Failure>(),
        unbookingResultS.ofType<Failure>(),
        classesDetailsResultS.ofType<Failure>(),
        participantsResultS.ofType<Failure>(),
        bookingsFetchOutput.streamS.ofType<Failure>(),
        ratingsFetchOutput.streamS.ofType<Failure>(),
        rateResultS.ofType<Failure>(),
        dismissResultS.ofType<Failure>(),
        streamingLinkS.ofType<Failure>(),
        loadDbBookingResultS.ofType<Failure>()
    )

    val output = composeClassesAppOutput(
        classesFilterS = classesFilterS,
        loadClassesDetailsResultS = classesDetailsResultS,
        selectedClassesDetailsResultS = selectedClassesDetailsResultS,
        loadUpcomingClassesDetailsResultS = upcomingClassesS,
        loadParticipantsOfClassesResultS = participantsResultS,
        loadClassesToRateResults = unratedClassesS,
        fetchBookingDataResultS = bookingsFetchOutput.streamS,
        fetchClassesRatingsResultS = ratingsFetchOutput.streamS,
        failureS = failureS,
        bookingInProgressS = bookingInProgressS,
        lastBookingResultS = lastBookingResultS,
        bookingS = bookingsStateS,
        isLoadingClassesS = classesDetailsLoadingS
    )
    return ClassesAppModelOutput(output, openStreamingLinkS)
}

/**
 * Each request uses the token current when it arrives. flatMapSingle lets overlapping requests all
 * finish instead of cancelling earlier ones.
 */
private fun generateStreamingLink(
    generateStreamingLinkRequestS: Observable<User.Classes.GenerateStreamingLink>,
    userTokenS: Observable<Optional<String>>,
    apiGenerateStreamingLink: (token: String, classesId: Long) -> Single<StreamingLink>,
    scheduler: Scheduler = Schedulers.io()
): Observable<ApiResult<String>> =
    generateStreamingLinkRequestS
        .map { it.classId }
        .pairWithLatestFrom(userTokenS)
        .flatMapSingle { (classId, tokenOp) ->
            // Without a token, report "not logged in" after a short delay
            if (tokenOp.isNull()) Single
                .timer(1, TimeUnit.SECONDS, scheduler)
                .map { ApiResult.Failure<String>(DI.translate(R.string.android_error_not_logged)) }
                .observeOn(scheduler)
            else apiGenerateStreamingLink(tokenOp.value!!, classId)
                .map<ApiResult<String>> { ApiResult.Success(it.url) }
                .onErrorReturn { ApiResult.Failure(it) }
        }

/**
 * Returns a loading flag paired with the results. The flag is true on each trigger and false on
 * each result.
 */
private fun loadClassesDetails(
    triggerS: Observable<ClassesFilter>,
    dbLoadClassesDetails: (filter: ClassesFilter) -> Single<List<ClassesDetails>>
): Pair<Observable<Boolean>, Observable<DbLoadResult<List<ClassesDetails>>>> {

    // Sharing lets the loader and the loading flag see the same trigger emissions.
    val sharedTriggerS = triggerS.shareEventsForever()

    // switchMapSingle cancels a pending load when a new filter arrives. For example, filters A and
    // B in quick succession give the flag true, true, then a single false for B's result.
    val resultS = sharedTriggerS
        .switchMapSingle {
            dbLoadClassesDetails(it)
                .map<DbLoadResult<List<ClassesDetails>>> { DbLoadResult.Success(it) }
                .onErrorReturn { DbLoadResult.Failure(it) }
        }
        .shareEventsForever()

    val loadingS = Observable
        .merge(sharedTriggerS.map { true }, resultS.map { false })
        .shareStatesForever()

    return loadingS to resultS
}


/**
 * Reloads upcoming classes when the time or company changes, or when the database changes.
 */
private fun loadUpcomingClassesDetails(
    currentTimeS: Observable<Instant>,
    companyIdS: Observable<Optional<Long>>,
    dbChangeS: Observable<Unit>,
    dbLoadUpcomingClassesDetails: (currentTime: Instant, companyId: Long?) -> Single<List<FullClassesDetails>>
): Observable<DbLoadResult<List<FullClassesDetails>>> {

    // combineLatest emits only after both time and company have emitted, then again on each change
    // of either one.
    val paramsOnTimeChangeS = Observables.combineLatest(currentTimeS, companyIdS)

    val requestsWithParamsS = paramsOnTimeChangeS
        .mergeWith(dbChangeS.mapToLatestFrom(paramsOnTimeChangeS))

    return requestsWithParamsS
        .switchMapSingle { (currentTime, companyId) ->
            dbLoadUpcomingClassesDetails(currentTime, companyId.value)
                .map<DbLoadResult<List<FullClassesDetails>>> { DbLoadResult.Success(it) }
                .onErrorReturn { DbLoadResult.Failure(it) }
        }
}

/**
 * Loads run only on database changes, and a newer change drops a load still in progress.
 */
private fun loadUnratedClasses(
    dbLoadClassesToRate: () -> Single<List<DbClassesVisit>>,
    dbChangeS: Observable<Unit>
): Observable<DbLoadResult<List<DbClassesVisit>>> =
    dbChangeS
        .switchMapSingle {
            dbLoadClassesToRate()
                .map<DbLoadResult<List<DbClassesVisit>>> { DbLoadResult.Success(it) }
                .onErrorReturn { DbLoadResult.Failure(it) }
        }

/**
 * Loads participants for each selected id, and reloads for the latest id on a database change.
 * Non-null ids are expected from the caller.
 */
fun loadParticipantsOfClasses(
    selectedClassesIdS: Observable<Long>,
    dbLoadParticipantsOfClasses: (classesId: Long) -> Single<List<DbClassesParticipant>>,
    dbChangeS: Observable<Unit>
): Observable<DbLoadResult<List<DbClassesParticipant>>> =

    selectedClassesIdS
        .mergeWith(dbChangeS.mapToLatestFrom(selectedClassesIdS))
        .switchMapSingle { classesId ->
            dbLoadParticipantsOfClasses(classesId)
                .map<DbLoadResult<List<DbClassesParticipant>>> { DbLoadResult.Success(it) }
                .onErrorReturn { DbLoadResult.Failure(it) }
        }

/**
 * withLatestFrom drops any rating request made before the token stream has emitted.
 * switchMapSingle means a new request cancels a rating call still pending.
 */
private fun rateClasses(
    tokenS: Observable<Optional<String>>,
    rateClassesRequestsS: Observable<User.Classes.RateClass>,
    apiRateClasses: (token: String, params: RateClassParams) -> Single<EmptyResponse>,
    scheduler: Scheduler
): Observable<ApiResult<EmptyResponse>> =

    rateClassesRequestsS
        .map { it.toRequestParams() }
        .withLatestFrom(tokenS) { params, token -> token.value to params }
        .switchMapSingle { (token, params) ->
            if (token == null) Single.timer(1, TimeUnit.SECONDS, scheduler)
                .map { ApiResult.Failure<EmptyResponse>(DI.translate(R.string.android_error_not_logged)) }
            else apiRateClasses(token, params)
                .map<ApiResult<EmptyResponse>> { apiSuccessEmpty }
                .onErrorReturn { ApiResult.Failure(it, false) }
        }

/**
 * Follows the same shape as rateClasses, but sends the class visit id taken from the DismissRating
 * event.
 */
private fun dismissClassesRating(
    userTokenS: Observable<Optional<String>>,
    dismissRequestsS: Observable<User.Classes.DismissRating>,
    apiDismissClassRating: (token: String, id: Long) -> Single<EmptyResponse>,
    scheduler: Scheduler
): Observable<ApiResult<EmptyResponse>> =

    dismissRequestsS
        .map { it.id }
        .withLatestFrom(userTokenS) { classVisitId, token -> token.value to classVisitId }
        .switchMapSingle { (token, classVisitId) ->
            if (token == null) Single.timer(1, TimeUnit.SECONDS, scheduler)
                .map { ApiResult.Failure<EmptyResponse>(DI.translate(R.string.android_error_not_logged)) }
            else apiDismissClassRating(token, classVisitId)
                .map<ApiResult<EmptyResponse>> { apiSuccessEmpty }
                .onErrorReturn { ApiResult.Failure(it) }
        }

/**
 * Copies the event's id and rating into the API parameters.
 */
private fun User.Classes.RateClass.toRequestParams(): RateClassParams =
    RateClassParams(id, rating)


/**
 * The tag and club list come from whichever source emitted last. Opening the classes module or
 * changing the selected clubs yields no tag with the selected clubs, while choosing club classes
 * yields that tag with a single club.
 */
fun composeClassesFilterS(
    moduleS: Observable<Module>,
    chooseClubClassesAppEventS: Observable<User.Classes.ChooseClubClasses>,
    selectedClubIdListS: Observable<Optional<List<Long>>>,
    currentTimeS: Observable<Instant>
): Observable<ClassesFilter> {
    // Emits an empty tag at start and each time the module becomes CLASSES, so returning to the
    // module clears a previously chosen tag.
    val nullTagS = moduleS.filter { it == Module.CLASSES }
        .map<Optional<DbClassesTag>> { null.optional }
        .startWith(null.optional)

    // Emits only after a club selection exists. A later club change re-emits with the empty tag
    // and so also clears any chosen tag.
    val initialFilterS = Observables.combineLatest(
        nullTagS,
        selectedClubIdListS.distinctUntilChanged()
    )

    // For example, ChooseClubClasses with club 5 gives its tag and listOf(5).
    val filterFromAppEventS = chooseClubClassesAppEventS
        .map { it.classesTag.optional to listOf(it.clubId).optional }

    val typeAndClubIdsS = Observable.merge(initialFilterS, filterFromAppEventS)

    // Each new time pairs with the latest tag and clubs. With the window starting at currentTime,
    // a changed time gives a new filter that passes distinctUntilChanged.
    return Observables.combineLatest(
        typeAndClubIdsS, currentTimeS
    ) { (typeOp, clubIdsOp), currentTime ->
        // Filter covers the next 30 days
        ClassesFilter(
            currentTime,
            currentTime.plus(30, ChronoUnit.DAYS),
            typeOp.value,
            clubIdsOp.value
        )
    }.distinctUntilChanged().shareStatesForever()
}

/**
 * Reduces each load result to its latest success, defaulting to an empty value. A failed load
 * therefore keeps the previous data on screen, and the error appears only through failureS.
 */
private fun composeClassesAppOutput(
    classesFilterS: Observable<ClassesFilter>,
    loadClassesDetailsResultS: Observable<DbLoadResult<List<ClassesDetails>>>,
    selectedClassesDetailsResultS: Observable<DbLoadResult<FullClassesDetails>>,
    loadUpcomingClassesDetailsResultS: Observable<DbLoadResult<List<FullClassesDetails>>>,
    loadParticipantsOfClassesResultS: Observable<DbLoadResult<List<DbClassesParticipant>>>,
    loadClassesToRateResults: Observable<DbLoadResult<List<DbClassesVisit>>>,
    fetchBookingDataResultS: Observable<FetchDataResult<AllData>>,
    fetchClassesRatingsResultS: Observable<FetchDataResult<AllData>>,
    failureS: Observable<Failure>,
    bookingInProgressS: Observable<Boolean>,
    lastBookingResultS: Observable<Optional<FetchDataResult<ClassBookingInfo>>>,
    bookingS: Observable<List<DbClassBooking>>,
    isLoadingClassesS: Observable<Boolean>
): ClassesAppOutput {

    val classesListS = loadClassesDetailsResultS
        .ofType<DbLoadResult.Success<List<ClassesDetails>>>()
        .map { it.data }
        .startWith(emptyList<ClassesDetails>())
        .logAny("classes.classesListS", level = LogLevel.VERBOSE)
        .shareStatesForever()

    // Supplies a default ClassesFilter until the first real filter arrives, which needs both a
    // club selection and a time.
    val classesFilterS = classesFilterS
        .startWith(ClassesFilter())
        .logAny("classes.classesFilterS", level = LogLevel.VERBOSE)
        .shareStatesForever()

    // The selection holds an empty Optional until a class's details load successfully.
    val selectedClassesDetailsS = selectedClassesDetailsResultS
        .ofType<DbLoadResult.Success<FullClassesDetails>>()
        .map { it.data.optional }
        .startWith(null.optional)
        .shareStatesForever()

    val selectedClassesParticipantsS = loadParticipantsOfClassesResultS
        .ofType<DbLoadResult.Success<List<DbClassesParticipant>>>()
        .map { it.data }
        .startWith(emptyList<DbClassesParticipant>())
        .logAny("classes.selectedClassesParticipantsS", level = LogLevel.VERBOSE)
        .shareStatesForever()

    val classesUpcomingS = loadUpcomingClassesDetailsResultS
        .ofType<DbLoadResult.Success<List<FullClassesDetails>>>()
        .map { it.data }
        .startWith(emptyList<FullClassesDetails>())
        .logAny("classes.classesUpcomingS", level = LogLevel.VERBOSE)
        .shareStatesForever()

    val classesToRate = loadClassesToRateResults
        .ofType<DbLoadResult.Success<List<DbClassesVisit>>>()
        .map { it.data }
        .startWith(emptyList<DbClassesVisit>())
        .shareStatesForever()

    // Only successful fetches count, so loading or failed fetch results do not reach
    // fetchSuccessS.
    val bookingSuccessS = fetchBookingDataResultS
        .ofType<CallSuccess<*>>()

    val ratingSuccessS = fetchClassesRatingsResultS
        .ofType<CallSuccess<*>>()

    // Emits Unit for each successful bookings or ratings fetch, without telling which one
    // succeeded.
    val fetchSuccessS = Observable.merge(bookingSuccessS, ratingSuccessS)
        .map { }

    return ClassesAppOutput(
        classesListS,
        classesFilterS,
        selectedClassesDetailsS,
        selectedClassesParticipantsS,
        classesUpcomingS,
        classesToRate,
        fetchSuccessS,
        failureS,
        bookingInProgressS,
        lastBookingResultS,
        bookingS,
        isLoadingClassesS
    )
}
