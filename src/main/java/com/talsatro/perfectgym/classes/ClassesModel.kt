/*
 * Builds the Classes screen state and the app events it sends out from one stream of screen events
 * plus many app data streams. Classes are narrowed by available clubs, by favourites and by a
 * search query. Booking, unbooking and personal-training cancelling are handed to the
 * classesBookingFlowModel and ptCancellingFlow sub-models, and their states are merged back into
 * the screen state. A successful booking summary is held back until the classes have been
 * reloaded. The final state comes from combineLatest, so it appears only after every input has
 * emitted at least once, which is why several inner streams start with a default value.
 */
package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.Module
import com.talsatro.perfectgym.Screen
import com.talsatro.perfectgym.account.mapToSelectedCompanyId
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.classes.booking.classesBookingFlowModel
import com.talsatro.perfectgym.clubs.filterAvailable
import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.AppModelOutput
import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.data.ClassBookingInfo
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesFilter
import com.talsatro.perfectgym.data.DataType
import com.talsatro.perfectgym.data.DbAccount
import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.data.DbClassReminderDialogSettings
import com.talsatro.perfectgym.data.DbClub
import com.talsatro.perfectgym.data.DbFavouritesSettings
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.data.RemoteAccountDetails
import com.talsatro.perfectgym.data.isGuestS
import com.talsatro.perfectgym.navigation.shouldFilterByFavourites
import com.talsatro.perfectgym.navigation.shouldFilterByMembership
import com.talsatro.perfectgym.pt.PtCancellingFlow
import com.talsatro.perfectgym.pt.ptCancellingFlow
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.getOverlapping
import com.talsatro.perfectgym.util.getPtOverlappingState
import com.talsatro.perfectgym.util.filterNotNull
import com.talsatro.perfectgym.util.filterByOther
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.mapToLatestFrom
import com.talsatro.perfectgym.util.pairWithLatestFrom
import com.talsatro.perfectgym.util.afterEachOneInOrderS
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever
import com.talsatro.perfectgym.util.toLocalDateTime
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.functions.Function5
import io.reactivex.functions.Function9
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.Instant

/**
 * Takes each input stream from AppModelOutput in the order the main overload expects, and leaves
 * the scheduler at its default.
 */
fun classesModelImpl(
        appModelOutput: AppModelOutput,
        eventS: Observable<Classes.Event>
): Pair<Observable<Classes.State>, Observable<AppEvent>> =
        classesModelImpl(
                eventS,
                appModelOutput.currentTimeTenMinutesS,
                appModelOutput.clubs.currentFullListS,
                appModelOutput.classes.currentListS,
                appModelOutput.classes.currentFilterS,
                appModelOutput.bookedPt.upcomingBookedTrainingS,
                appModelOutput.classes.selectedClassS,
                appModelOutput.moduleS,
                appModelOutput.account.isGuestS(),
                appModelOutput.account.activeRemoteAccountsS,
                appModelOutput.account.userAccountS,
                appModelOutput.classes.bookingInProgressS,
                appModelOutput.classes.lastBookingResultS,
                appModelOutput.classes.bookingsS,
                appModelOutput.classes.isLoadingClassesS,
                appModelOutput.settings.classReminderDialogSettingsS,
                appModelOutput.favourites.settingsS,
                appModelOutput.clubs.favouriteClubS,
                appModelOutput.trainers.favouriteTrainersS,
                appModelOutput.personalTrainings.isCancellingInProgressS,
                appModelOutput.personalTrainings.lastCancellingResultS,
                appModelOutput.bookedPt.isBusyS
        )

/**
 * The scheduler, Schedulers.io() unless given, is passed only to the booking start chain, the
 * reminder dialog chain and ptCancellingFlow.
 */
fun classesModelImpl(
        eventS: Observable<Classes.Event>,
        currentTimeS: Observable<Instant>,
        clubsListS: Observable<List<DbClub>>,
        classesListS: Observable<List<ClassesDetails>>,
        classesFilterS: Observable<ClassesFilter>,
        bookedPersonalTrainingsS: Observable<List<BookedPersonalTraining>>,
        chosenClassesDetailsS: Observable<Optional<FullClassesDetails>>,
        moduleS: Observable<Module>,
        isUserAGuestS: Observable<Boolean>,
        remoteAccountS: Observable<List<RemoteAccountDetails>>,
        userAccountsS: Observable<Optional<DbAccount>>,
        classesBookingInProgressS: Observable<Boolean>,
        classesBookingResultS: Observable<Optional<FetchDataResult<ClassBookingInfo>>>,
        classesBookingsS: Observable<List<DbClassBooking>>,
        isLoadingClassesS: Observable<Boolean>,
        classReminderDialogSettingsS: Observable<DbClassReminderDialogSettings>,
        favouritesSettingsS: Observable<DbFavouritesSettings>,
        favouriteClubsIdS: Observable<Set<Long>>,
        favouriteTrainersIdS: Observable<Set<Long>>,
        ptCancellingInProgressS: Observable<Boolean>,
        ptCancellingResultS: Observable<Optional<FetchDataResult<Long>>>,
        isLoadingBookedPtS: Observable<Boolean>,
        scheduler: Scheduler = Schedulers.io()
): Pair<Observable<Classes.State>, Observable<AppEvent>> {
    // The account id is Optional: its value may be null and is passed on as is to filterAvailable.
    val accountIdS = remoteAccountS.mapToSelectedCompanyId()
    // Recomputed whenever the clubs or the selected company id change. distinctUntilChanged drops
    // an equal id list, so the class filters downstream do not run again for the same clubs.
    val availableClubIdS = Observable.combineLatest(clubsListS, accountIdS,
            BiFunction<List<DbClub>, Optional<Long>, List<Long>> { clubs, accountId ->
                clubs.filterAvailable(accountId.value).map { it.id }
            }).distinctUntilChanged()
    // With membership filtering off, the full list passes unchanged. Nothing is emitted until
    // classes, club ids and the flag have all emitted.
    val classesByClubsS = classesListS
            .filterClassesByClubs(availableClubIdS, moduleS.shouldFilterByMembership())
            .shareStatesForever()
    // Starting with an empty Optional lets filteredClassesS emit before the user types anything,
    // since combineLatest needs a value from each source.
    val queryS = eventS.ofType(Classes.Event.ChangeQuery::class.java)
            .map { it.query.optional }
            .startWith(null.optional)
    // Applied after the club filter, so a class must pass both filters to be shown.
    val classesByFavouritesS = filterClassesByFavourites(
            classesByClubsS,
            moduleS.shouldFilterByFavourites(),
            favouritesSettingsS,
            favouriteClubsIdS,
            favouriteTrainersIdS)
            .shareStatesForever()
    // Re-filters whenever either the favourites-filtered list or the query changes. The query is
    // destructured out of its Optional and may be null.
    val filteredClassesS = Observable.combineLatest(
            classesByFavouritesS, queryS,
            BiFunction<List<ClassesDetails>, Optional<String>, List<ClassesDetails>> { classes, (query) ->
                classes.filteredByQuery(query)
            })
            .shareStatesForever()
    // Shared because three chains below subscribe to this: the details request, the booking start
    // chain and, through it, the PT overlap chain.
    val startBookingIdS = eventS.ofType(Classes.Event.StartBooking::class.java)
            .map { it.classesId }
            .shareEventsForever()
    // Shared for the same reason as startBookingIdS: it feeds the details request and the
    // unbooking chain.
    val startUnbookingIdSharedS = eventS.ofType(Classes.Event.StartUnbooking::class.java)
            .map { it.classesId }
            .shareEventsForever()
    // Booking and unbooking both emit the same app event for the requested id. The two chains
    // below then wait for chosenClassesDetailsS and match it against that id.
    val classesDetailsForBookingSharedS = Observable.merge(startBookingIdS, startUnbookingIdSharedS)
            .map { AppEvent.User.Classes.ChooseClassesDetailsForBooking(it) }
            .shareEventsForever()
    // Built from the unbooking id stream and chosenClassesDetailsS through the ordering helpers,
    // with the requested id as the value carried on.
    val unbookingClassesDetailsS = startUnbookingIdSharedS
            .afterEachOneInOrderS(chosenClassesDetailsS)
            .mapToLatestFrom(startUnbookingIdSharedS)
    // Details pass only if present and matching the requested id, which drops stale details. For
    // example, a request for id 7 while details for id 5 are still selected emits nothing. The !!
    // relies on the isNotNull check just before it.
    val unbookingStartS = unbookingClassesDetailsS
            .pairWithLatestFrom(chosenClassesDetailsS)
            .filter { (id, classesDetails) -> classesDetails.isNotNull() && id == classesDetails.value?.id }
            .map { (_, classesDetails) -> classesDetails.value!! }
            .map { ClassesBookingFlow.Event.StartUnbooking(it) }
            .shareEventsForever()
    // Same id matching as the unbooking chain, but the ordering step runs with the given
    // scheduler. The result is shared because the PT overlap data is built from it.
    val bookingStartDetailsS = startBookingIdS
            .afterEachOneInOrderS(chosenClassesDetailsS, scheduler)
            .mapToLatestFrom(startBookingIdS)
            .pairWithLatestFrom(chosenClassesDetailsS)
            .filter { (id, classesDetails) -> classesDetails.isNotNull() && id == classesDetails.value?.id }
            .map { (_, classesDetails) -> classesDetails.value!! }
            .shareEventsForever()
    // Each booking start is paired with the latest booked personal trainings and the one that
    // overlaps it, if any. Events arriving before bookedPersonalTrainingsS has emitted are dropped
    // by withLatestFrom.
    val bookingStartWithPtSharedS = bookingStartDetailsS
            .withLatestFrom(bookedPersonalTrainingsS,
                    BiFunction<FullClassesDetails, List<BookedPersonalTraining>, PtOverlappingData>
                    { startBookingDetails, bookedPersonalTrainings ->
                        PtOverlappingData(
                                startBookingDetails,
                                startBookingDetails.getOverlapping(bookedPersonalTrainings))
                    }).shareEventsForever()
    // Booking starts at once only when no personal training overlaps. Otherwise the overlap dialog
    // state below takes over.
    val ptOverlappingStartBookingS = bookingStartWithPtSharedS
            .filter { it.bookedPersonalTraining == null }
            .map { (startBookingDetails) -> ClassesBookingFlow.Event.StartBooking(startBookingDetails) }
    // The confirm flag of the screen's answer is passed on to the booking flow unchanged.
    val bookingAnswerFlowS = eventS.ofType(Classes.Event.BookingAnswer::class.java)
            .map { ClassesBookingFlow.Event.Answer(it.confirm) }
            .shareEventsForever()
    // Both unbooking starts and overlap-free booking starts feed the same flow as the answers.
    val bookingFlowEventS = Observable.merge<ClassesBookingFlow.Event>(bookingAnswerFlowS, unbookingStartS, ptOverlappingStartBookingS)
    // Reduced to Unit, because only the moment a reload finishes matters to the refresh gating
    // below.
    val reloadFinishedS = eventS.ofType(Classes.Event.ReloadClassesFinished::class.java).map { }
            .shareEventsForever()
    // The sub-model's state feeds the screen state through the summary gating, and its app events
    // join classesAppEventsSharedS.
    val (bookingFlowStateS, bookingFlowAppEventS) = classesBookingFlowModel(
            bookingFlowEventS,
            isUserAGuestS,
            classesBookingInProgressS,
            classesBookingResultS,
            classesBookingsS
    )

    // Module CLASSES sends ChooseClassesDetails and any other module sends
    // ChooseClassesOfTypeDetails. Events before moduleS has emitted are dropped.
    val chooseDetailsAppEventS = eventS.ofType(Classes.Event.ChooseDetails::class.java)
            .withLatestFrom(moduleS, BiFunction<Classes.Event.ChooseDetails, Module, AppEvent>
            { event, module -> createChooseDetailsAppEvent(event, module) })
    // Each refresh request fans out into four Refresh events, in the order Classes, Clubs,
    // PersonalTrainings, Trainers.
    val refreshAppEventS = eventS.ofType(Classes.Event.RefreshClasses::class.java)
            .flatMap { Observable.just(DataType.Classes, DataType.Clubs, DataType.PersonalTrainings, DataType.Trainers) }
            .map<AppEvent> { AppEvent.User.Refresh(it) }
    // Recomputed whenever the filter, the available clubs or the favourites settings change.
    val hasFiltersS = Observable.combineLatest(classesFilterS, availableClubIdS, favouritesSettingsS,
            Function3<ClassesFilter, List<Long>, DbFavouritesSettings, Boolean>
            { filter, availableClubsIds, favouritesSettings -> hasFilters(filter, availableClubsIds, favouritesSettings) })

    // Shared because summaryToRefreshS, summaryAfterRefreshS and bookingSuccessS all read it.
    val summarySuccessSharedS = bookingFlowStateS
            .ofType(ClassesBookingFlow.State.Summary::class.java)
            .filter { it.result is FetchDataResult.Success<ClassBookingInfo> }
            .shareEventsForever()
    // Failure summaries skip the refresh gating and reach the screen as soon as they arrive.
    val summaryFailureSharedS = bookingFlowStateS
            .ofType(ClassesBookingFlow.State.Summary::class.java)
            .filter { it.result is FetchDataResult.Failure<ClassBookingInfo> }
            .shareEventsForever()
    // Only StartBooking and StartUnbooking events pass here, since answers are excluded. Each one
    // starts a new wait for a reload.
    val bookingFlowBusyOptionalS = bookingFlowEventS
            .filter { it !is ClassesBookingFlow.Event.Answer }
    // Emits once classes have been reloaded after a booking flow event
    val refreshFinishedS = bookingFlowBusyOptionalS.map { false }
            .mergeWith(reloadFinishedS.map { true })
            .startWith(true)
            .distinctUntilChanged()
            .filter { it }
            .map { }
    // The latest value is either a reload-finished marker or an empty Optional after a new start
    // event. A success summary therefore passes here only if a reload has finished since the last
    // start.
    val summaryToRefreshS = summarySuccessSharedS.mapToLatestFrom(
            Observable.merge(
                    refreshFinishedS.map { it.optional },
                    bookingFlowBusyOptionalS.map<Optional<Unit>> { null.optional }))
            .filterNotNull()
    // A successful summary is shown only after the classes have been reloaded
    val summaryAfterRefreshS = Observable.mergeArray(
            summarySuccessSharedS.map { false },
            refreshFinishedS.map { true },
            summaryToRefreshS.map { true })
            .startWith(true)
            .distinctUntilChanged()
            .filter { it }
            .mapToLatestFrom(summarySuccessSharedS)
            .map { it.optional }
            .mergeWith(bookingFlowBusyOptionalS.map { null.optional })
            .distinctUntilChanged()
            .filterNotNull()
    // Summary states are swapped out: success comes from the refresh-gated stream and failure from
    // its own stream. All other flow states pass through unchanged.
    val bookingFlowStateSummaryAfterRefreshS = Observable.mergeArray<ClassesBookingFlow.State>(bookingFlowStateS
            .filter { it !is ClassesBookingFlow.State.Summary }, summaryAfterRefreshS, summaryFailureSharedS)
    // Only success results whose data has signedUp set count, so the reminder dialog is offered
    // after signing up.
    val bookingSuccessS = summarySuccessSharedS
            .map { (it.result as? FetchDataResult.Success<ClassBookingInfo>).optional }
            .filterNotNull()
            .filter { it.data.signedUp }
            .map { }
    // A confirming answer is the second signal the reminder dialog chain waits for after a booking
    // success.
    val closeBookingDialogS = bookingFlowEventS
            .ofType(ClassesBookingFlow.Event.Answer::class.java)
            .filter { it.confirm }
    // Opening the reminder settings both changes screen and hides the reminder dialog, through
    // reminderDialogHideS.
    val openReminderSettingsS = eventS.ofType(Classes.Event.OpenClassReminderSettings::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.SETTINGS_CLASS_REMINDER) }
    // Shown only when showClassReminderDialog accepts the current reminder dialog settings, and
    // only after a booking success followed by a confirming answer.
    val reminderDialogShownS = bookingSuccessS
            .afterEachOneInOrderS(closeBookingDialogS, scheduler)
            .filterByOther(classReminderDialogSettingsS, ::showClassReminderDialog)
            .map { true }
    // Either an explicit hide or opening the settings closes the dialog.
    val reminderDialogHideS = Observable.merge<Any>(
            eventS.ofType(Classes.Event.HideClassReminderDialog::class.java),
            openReminderSettingsS)
    // Starts hidden so the final combineLatest can emit; the latest show or hide wins.
    val isReminderDialogVisibleS = reminderDialogShownS
            .mergeWith(reminderDialogHideS.map { false })
            .startWith(false)
    // Every hide, including the one from opening settings, sends a settings update app event.
    val updateReminderSettingsS = reminderDialogHideS
            .map { AppEvent.User.Settings.UpdateClassReminderDialogSettings }
    // Shared because it both hides the overlap dialog and starts the cancelling flow.
    val ptStartCancellingSharedS = eventS.ofType(Classes.Event.PtStartCancelling::class.java)
            .shareEventsForever()
    // Hiding is an empty Optional, which clears the overlap state.
    val overlappingPtDialogHideS = Observable.merge<Classes.Event>(
            eventS.ofType(Classes.Event.HideOverlappingPtDialog::class.java),
            ptStartCancellingSharedS)
            .map { null.optional }
    // Each booking start yields an overlap state from the overlapping training, which may be
    // absent, and the user account. The state is cleared when hidden or when cancelling starts,
    // and it starts empty so the screen state can emit.
    val overlappingPtDialogStateS = bookingStartWithPtSharedS
            .map { it.bookedPersonalTraining.optional }
            .pairWithLatestFrom(userAccountsS.filterNotNull())
            .map { (bookedPt, account) -> bookedPt.getPtOverlappingState(account) }
            .mergeWith(overlappingPtDialogHideS)
            .startWith(null.optional)
            .shareStatesForever()
    // Cancelling starts for the overlapping training of the latest booking start, using its
    // bookingId. Nothing happens if that start had no overlap.
    val startPtCancellingFlowS = ptStartCancellingSharedS
            .mapToLatestFrom(bookingStartWithPtSharedS)
            .map { it.bookedPersonalTraining.optional }
            .filterNotNull()
            .map { PtCancellingFlow.Event.Start(it.bookingId) }
    // Events from inside the cancelling dialog and the start event share one input to
    // ptCancellingFlow.
    val ptCancellingFlowEventsS = eventS.ofType(Classes.Event.PtCancelling::class.java)
            .map { it.event }
            .mergeWith(startPtCancellingFlowS)
    // The returned state goes into the screen state, and the app events join
    // classesAppEventsSharedS.
    val (ptCancellingStateS, ptCancellingAppEventsS) = ptCancellingFlow(
            ptCancellingFlowEventsS.shareEventsForever(),
            ptCancellingInProgressS,
            ptCancellingResultS,
            bookedPersonalTrainingsS,
            scheduler
    )
    // Each filter request becomes a screen change to the classes filter.
    val chooseClassesFilterEventS = eventS.ofType(Classes.Event.ChooseClassesFilter::class.java)
    // Every app event of this model leaves through this one shared stream, the second element of
    // the returned pair.
    val classesAppEventsSharedS = Observable.mergeArray<AppEvent>(bookingFlowAppEventS,
            ptCancellingAppEventsS,
            classesDetailsForBookingSharedS,
            chooseDetailsAppEventS,
            refreshAppEventS,
            chooseClassesFilterEventS.map { AppEvent.User.ChooseScreen(Screen.CLASSES_FILTER) },
            openReminderSettingsS,
            updateReminderSettingsS)
            .shareEventsForever()
    // Loading is true while either booked trainings or classes are loading.
    val isLoadingSharedS = Observable.combineLatest(isLoadingBookedPtS, isLoadingClassesS,
            BiFunction<Boolean, Boolean, Boolean> { isBookedTrainingsBusy, isClassesBusy -> isBookedTrainingsBusy || isClassesBusy })
            .shareStatesForever()
    // Emits a new state whenever any of the nine inputs changes, once each has emitted at least
    // once. currentDate is the local date of the latest time tick.
    return Pair(Observable.combineLatest(
            isLoadingSharedS,
            classesFilterS,
            filteredClassesS,
            currentTimeS,
            hasFiltersS,
            bookingFlowStateSummaryAfterRefreshS,
            isReminderDialogVisibleS,
            overlappingPtDialogStateS,
            ptCancellingStateS, Function9
    { isClassesBusy, filter, currentClassesList, instant, hasFilters, bookingFlowState, isReminderDialogVisible, ptOverlappingState, ptCancellingState ->
        Classes.State(
                isLoading = isClassesBusy,
                filterTag = filter.tag,
                classesList = currentClassesList,
                currentDate = instant.toLocalDateTime().toLocalDate(),
                hasFilters = hasFilters,
                bookingFlowState = bookingFlowState,
                isClassReminderDialogVisible = isReminderDialogVisible,
                overlappingPtState = ptOverlappingState.value,
                ptCancellingState = ptCancellingState
        )
    }), classesAppEventsSharedS)
}

/**
 * With shouldFilter true, only classes whose clubId is among the available ids are kept. For
 * example, ids [1, 3] keep the classes of clubs 1 and 3 and drop those of club 2.
 */
private fun Observable<List<ClassesDetails>>.filterClassesByClubs(
        availableClubIds: Observable<List<Long>>,
        shouldFilterS: Observable<Boolean>
): Observable<List<ClassesDetails>> =
        Observable.combineLatest(this, availableClubIds, shouldFilterS, Function3 { classes, clubsId, shouldFilter ->
            if (shouldFilter) classes.filter { it.clubId in clubsId }
            else classes
        })

/**
 * When filtering is on, each enabled favourites flag adds a condition that must hold, and a
 * disabled flag lets every class through. With clubs and trainers enabled, a class in a favourite
 * club but with a non-favourite trainer is dropped. Nothing is emitted until all five inputs have
 * emitted.
 */
fun filterClassesByFavourites(
        classesListS: Observable<List<ClassesDetails>>,
        shouldFilterS: Observable<Boolean>,
        favouritesSettingsS: Observable<DbFavouritesSettings>,
        favouriteClubsIdS: Observable<Set<Long>>,
        favouriteTrainersIdS: Observable<Set<Long>>
): Observable<List<ClassesDetails>> =
        Observable.combineLatest(classesListS, shouldFilterS, favouritesSettingsS, favouriteClubsIdS, favouriteTrainersIdS,
                Function5 { classes, shouldFilter, favouriteSettings, favouriteClubsId, favouriteTrainersId ->
                    if (!shouldFilter) classes
                    else classes
                            .filter { if (favouriteSettings.isFavouriteClubsEnabled) favouriteClubsId.contains(it.clubId) else true }
                            .filter { if (favouriteSettings.isFavouriteTrainersEnabled) it.trainerId in favouriteTrainersId else true }
                            .filter { if (favouriteSettings.isFavouriteClassesEnabled) it.isFavourite else true }
                })

/**
 * A null or blank query returns the list unchanged, so "  " shows every class.
 */
private fun List<ClassesDetails>.filteredByQuery(query: String?) =
        if (query == null || query.isBlank()) this
        else filter {
            // Case-insensitive substring match on the name or the trainer name, lowercased with
            // DI.provideLocale. For example, "Yo" matches "Morning Yoga". A class with a null
            // trainerName can match only by its name.
            query.lowercase(DI.provideLocale()).let { lowercaseQuery ->
                it.name.lowercase(DI.provideLocale()).contains(lowercaseQuery)
                        || it.trainerName?.lowercase(DI.provideLocale())?.contains(lowercaseQuery) == true
            }
        }

/**
 * True if any one of the three favourites filters is enabled.
 */
private fun isTurnedOn(favouritesSettings: DbFavouritesSettings) = with(favouritesSettings) {
    isFavouriteClassesEnabled || isFavouriteClubsEnabled || isFavouriteTrainersEnabled
}

/**
 * Since && binds before ||, the club part counts only when clubs are selected and do not cover
 * every available club. For example, selected [1, 2] against available [1, 2, 3] gives true. A
 * null selection, or an empty available list, leaves the result to the favourites settings.
 */
private fun hasFilters(classesFilter: ClassesFilter, availableClubIds: List<Long>, favouritesSettings: DbFavouritesSettings) =
        classesFilter.selectedClubsIds != null && !classesFilter.selectedClubsIds.containsAll(availableClubIds) || isTurnedOn(favouritesSettings)

/**
 * Only Module.CLASSES gives the plain details event; every other module gives the of-type variant,
 * both keyed by the details id.
 */
private fun createChooseDetailsAppEvent(chooseDetails: Classes.Event.ChooseDetails, module: Module): AppEvent =
        if (module == Module.CLASSES) AppEvent.User.Classes.ChooseClassesDetails(chooseDetails.details.id)
        else AppEvent.User.Classes.ChooseClassesOfTypeDetails(chooseDetails.details.id)
