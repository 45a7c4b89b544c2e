/*
 * Wires the app's reactive state. User AppEvents enter a serialized relay, are observed on the io
 * scheduler and fan out to the data, classes and class reminder models and to direct API calls.
 * Each successful write signals dbChangesRelay, which makes the database loaders query again.
 * Refresh requests reach the data model both from users and from refreshRequestRelay. Commands
 * from all sources run on the main thread through commandExecutor, and output bundles the
 * resulting state streams for the screen models.
 */
package com.talsatro.perfectgym

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.talsatro.perfectgym.PerfectGymDataStore.Preference
import com.talsatro.perfectgym.account.mapToSelectedCompanyId
import com.talsatro.perfectgym.account.selectedAccount
import com.talsatro.perfectgym.api.PerfectGymApi
import com.talsatro.perfectgym.appresult.ApiResult
import com.talsatro.perfectgym.appresult.DbLoadResult
import com.talsatro.perfectgym.appresult.Failure
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.classes.classesAppModel
import com.talsatro.perfectgym.data.AccountOutput
import com.talsatro.perfectgym.data.AllData
import com.talsatro.perfectgym.data.AppCommand
import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.AppEvent.User
import com.talsatro.perfectgym.data.AppModelOutput
import com.talsatro.perfectgym.data.AppTypeOutput
import com.talsatro.perfectgym.data.BookedPtOutput
import com.talsatro.perfectgym.data.ClubDetails
import com.talsatro.perfectgym.data.ClubsOutput
import com.talsatro.perfectgym.data.DataType
import com.talsatro.perfectgym.data.DbClassReminderDialogSettings
import com.talsatro.perfectgym.data.FamilyBookingLink
import com.talsatro.perfectgym.data.FavouritesOutput
import com.talsatro.perfectgym.data.GoalsOutput
import com.talsatro.perfectgym.data.HomeClubOutput
import com.talsatro.perfectgym.data.NotificationsOutput
import com.talsatro.perfectgym.data.OpenBrowser
import com.talsatro.perfectgym.data.PerfectScoreOutput
import com.talsatro.perfectgym.data.PersonalTrainingsOutput
import com.talsatro.perfectgym.data.Reminder
import com.talsatro.perfectgym.data.SettingsOutput
import com.talsatro.perfectgym.data.TrainersOutput
import com.talsatro.perfectgym.data.Units
import com.talsatro.perfectgym.data.dataAppModel
import com.talsatro.perfectgym.data.mapToNotifyAppCommandS
import com.talsatro.perfectgym.data.repo.DataRepo
import com.talsatro.perfectgym.db.PerfectGymDb
import com.talsatro.perfectgym.db.loadFromDbSingle
import com.talsatro.perfectgym.entitiesendpoint.requests.GenerateFamilyBookingLinkParams
import com.talsatro.perfectgym.entitiesendpoint.requests.UpdateAccountNotificationsSettingsParams
import com.talsatro.perfectgym.profile.settings.reminders.classRemindersAppModel
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.QrCodeUtils
import com.talsatro.perfectgym.util.mapToLatestOptionalValue
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.retryWithDelay
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.toLocalDate
import com.talsatro.perfectgym.util.withLatestOptionalValue
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.ofType
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.Instant
import java.util.concurrent.TimeUnit

/**
 * The app model: takes the screens' app events on input and offers every screen model the app's
 * state on output. It fetches from the server into the local database, reloads the database after
 * each change, carries out app commands and schedules class reminders. At start it asks for a
 * refresh of all data.
 */
class PGAppModelImpl(
    private val db: PerfectGymDb,
    private val api: PerfectGymApi,
    dataRepo: DataRepo,
    qrCodeUtils: QrCodeUtils,
    commandExecutor: (AppCommand) -> Unit,
    facebookAuthenticatorAction: FacebookAuthenticatorAction,
    accessToken: Preference<Optional<String>>,
    deviceTokenRegistrationId: Preference<Optional<String>>,
    selectedClubsFilter: Preference<Optional<Long>>,
    selectedClubsIds: Preference<Optional<List<Long>>>,
    selectedClubIdForShopping: Preference<Optional<Long>>,
    selectedClubIdForTrainers: Preference<Optional<Long>>,
    selectedActivityTypes: Preference<List<String>>,
    units: Preference<Units>,
    reminderScheduler: (Reminder) -> Unit = DI.provideReminderScheduler(),
    private val scheduler: Scheduler = Schedulers.computation()
) {

    /**
     * Serialized so events accepted from different threads, such as the main thread and init, are
     * passed on one at a time.
     */
    private val inputRelay = PublishRelay.create<AppEvent>().toSerialized()

    /**
     * Exposed only as a Consumer, so callers can push events but cannot subscribe to them.
     */
    val input: Consumer<AppEvent> = inputRelay

    /**
     * Every feature stream below handles events on the io scheduler, not on the thread that called
     * accept.
     */
    private val eventS = inputRelay.observeOn(Schedulers.io()).shareEventsForever()

    /**
     * The default Unit makes each loader query the database once without waiting for a write. The
     * data model, class fetches, reminder settings saves and notification updates push into it.
     */
    private val dbChangesRelay = BehaviorRelay.createDefault(Unit).toSerialized()

    /**
     * Emits after every change to the local database, and to each new subscriber.
     */
    private val dbChangeS = dbChangesRelay.observeOn(Schedulers.io())

    /**
     * Refresh requests raised inside the model rather than by the user. They are merged with
     * User.Refresh types before reaching the data model.
     */
    private val refreshRequestRelay = PublishRelay.create<DataType>().toSerialized()

    private val tokenS = accessToken.valueS

    /**
     * Two clocks on the injected scheduler. Each emits at once and then every one or ten minutes.
     */
    private val currentTimeOneMinuteS = timeS(1)
    private val currentTimeTenMinutesS = timeS(10)

    /**
     * HOME until the first ChooseModule event. It is shared so every screen model sees the current
     * module.
     */
    private val moduleS = eventS.ofType<User.ChooseModule>().map { it.module }
        .startWith(Module.HOME)
        .shareStatesForever()

    /**
     * The screen shown over the module; choosing a module or going back leaves it.
     */
    val screenS: Observable<Optional<Screen>> = Observable.merge(
        eventS.ofType<User.ChooseScreen>().map { it.screen.optional },
        eventS.ofType<User.Back>().map { Optional<Screen>(null) },
        moduleS.map { Optional<Screen>(null) }
    ).shareStatesForever()

    /**
     * Both reload from the database after every change, through loadS.
     */
    private val remoteAccountsS = loadS { db.loadRemoteAccountsDetails() }
    private val clubsS = loadS { db.loadDbClubs() }
    /**
     * Derived from the remote accounts, so it follows an account switch once the database is
     * updated.
     */
    private val selectedCompanyIdS = remoteAccountsS.mapToSelectedCompanyId().shareStatesForever()

    /**
     * Assigned at the end of init, after every stream it bundles exists.
     */
    val output: AppModelOutput

    /**
     * Order matters: all subscriptions are set up before the two Refresh events at the end.
     * inputRelay is a PublishRelay, so events accepted earlier would reach no subscriber.
     */
    init {
        // Adding a favourite only calls the API. Removing one also deletes the local row and then
        // passes the API result on. Only successes survive, reduced to Unit for the data model.
        val changeFavouriteClassesS = Observable.merge(
            eventS.ofType<User.Favourites.AddClassesType>().map { it.classesTypeId }
                .callApi(AddClassesTypeToFavouritesRef(api)::invoke),
            eventS.ofType<User.Favourites.RemoveClassesType>().map { it.classesTypeId }
                .callApi { token, id ->
                    RemoveClassesTypeFromFavouritesRef(api)(token, id).flatMap { db.deleteDbFavouriteClassType(id).toSingleDefault(it) }
                }
        ).ofType<ApiResult.Success<*>>().map { }

        // Choosing another company's account clears the membership data, which refreshes it.
        val selectRemoteAccountSuccessS = eventS.ofType<User.Account.SelectRemoteAccount>().map { it.remoteAccountId }
            .callApi(SelectRemoteAccountFunction(api))
            .ofType<ApiResult.Success<*>>().map { }

        // clearUserDataRequestS is never, so user data is not cleared through this model.
        // Membership data is cleared after a successful account switch. companiesForSelectedClubsS
        // maps the selected club ids to their distinct company ids. For example, ids [1, 3], where
        // clubs 1 and 3 both belong to company 10, give [10]. With no stored ids the result is an
        // empty list.
        val dataModel = dataAppModel(
            dataRepo = dataRepo,
            refreshDataRequestS = Observable.merge(eventS.ofType<User.Refresh<*>>().map { it.type }, refreshRequestRelay),
            clearUserDataRequestS = Observable.never(),
            clearMembershipDataRequestS = selectRemoteAccountSuccessS,
            userTokenS = tokenS,
            dbClearUserData = ClearUserDataRef(db),
            dbClearMembershipData = ClearMembershipDataRef(db),
            dbClearDeletedData = ClearAllDeletedDataRef(db),
            dbClearOutdatedEntities = ClearOutdatedEntitiesRef(db),
            remoteAccountsS = remoteAccountsS,
            currentTimeS = currentTimeOneMinuteS,
            selectedClubS = selectedClubIdForShopping.valueS.switchMap { idOp ->
                dbChangeS.switchMapSingle {
                    // For each selected club preference value, the club details reload after every
                    // db change. No stored id, or no details for it, gives an empty Optional
                    // instead of an error.
                    idOp.value?.let { id -> db.loadClubDetails(id).map { it.optional }.toSingle(Optional(null)) }
                        ?: Single.just(Optional<ClubDetails>(null))
                }
            },
            changeFavouriteClassesS = changeFavouriteClassesS,
            companiesForSelectedClubsS = Observables.combineLatest(selectedClubsIds.valueS, clubsS) { idsOp, clubs ->
                idsOp.value.orEmpty().let { ids -> clubs.filter { it.id in ids }.map { it.companyId }.distinct() }
            },
            scheduler = scheduler
        )
        // Feeding the data model's writes back into dbChangesRelay is what makes every loadS
        // stream and the classes model reload.
        dataModel.output.afterDbChangesS.subscribeForever(dbChangesRelay)

        // The classes model reads through db and api directly and takes dbChangeS to rerun its own
        // queries.
        val classesModel = classesAppModel(
            eventS = eventS,
            dataRepo = dataRepo,
            moduleS = moduleS,
            userTokenS = tokenS,
            selectedClubsIdsS = selectedClubsIds.valueS,
            currentTimeS = currentTimeTenMinutesS,
            selectedCompanyIdS = selectedCompanyIdS,
            selectedRemoteAccountS = remoteAccountsS.selectedAccount(),
            dbChangeS = dbChangeS,
            dbLoadClassesDetails = db::loadClassesDetails,
            dbLoadClassDetails = db::loadFullClassesDetails,
            dbLoadUpcomingClassesDetails = LoadUpcomingClassesDetailsRef(db)::invoke,
            dbLoadParticipantsOfClasses = LoadDbClassesParticipantsOfClassesRef(db)::invoke,
            dbLoadUnratedClasses = LoadUnratedClassesVisitsRef(db)::invoke,
            dbLoadBookings = LoadDbClassBookingsRef(db),
            apiRateClasses = api::rateClasses,
            apiDismissClassRating = DismissClassRatingFunction(api),
            apiGenerateStreamingLink = api::generateStreamingLink,
            scheduler = scheduler
        )

        // The bookings and ratings that classes fetch are saved in the database too.
        classesModel.output.fetchSuccessS.subscribeForever(dbChangesRelay)

        // Only the first stored settings row is used; no rows gives an empty Optional.
        val notificationsSettingsS = loadS { LoadDbAccountNotificationsSettingsRef(db)() }.map { it.firstOrNull().optional }.shareStatesForever()

        // Every reminder this model emits is handed to reminderScheduler.
        classRemindersAppModel(
            bookingS = classesModel.output.bookingsS,
            notificationsSettingsS = notificationsSettingsS,
            dbLoadClassesDetails = db::loadClassesDetails,
            dbChangeS = dbChangeS
        ).remindersS.subscribeForever(reminderScheduler)

        // The event's contents are not read. Each event stores settings with the dialog disabled,
        // then signals a db change.
        eventS.ofType<User.Settings.UpdateClassReminderDialogSettings>()
            .flatMapSingle { SaveDbClassReminderSettingsFunction(db)(DbClassReminderDialogSettings(isDialogEnabled = false)).toSingleDefault(Unit) }
            .subscribeForever(dbChangesRelay)

        // Shared between the API call and the in-progress flag in the output.
        val updateNotificationsS = eventS.ofType<User.Settings.UpdateNotifications>().map { it.settings }.shareEventsForever()
        // The server is updated first, and the settings are saved locally only after it succeeds.
        // A failure skips the save and becomes a Notify command below.
        val updateNotificationsResultS = updateNotificationsS.callApi { token, settings ->
            with(settings) {
                UpdateAccountNotificationsSettingsFunction(api)(
                    token,
                    UpdateAccountNotificationsSettingsParams(isClassReminderActive, minutesBeforeClassReminderConfiguration, isPushEnabled)
                )
            }.flatMap { db.saveAllData(AllData(accountNotificationsSettings = listOf(settings))).toSingleDefault(it) }
        }
        updateNotificationsResultS.ofType<ApiResult.Success<*>>().map { }.subscribeForever(dbChangesRelay)

        // Shared between the result stream and the in-progress flag.
        val cancelPtRequestS = eventS.ofType<User.PersonalTrainings.CancelBooking>().map { it.bookingId }.shareEventsForever()
        // Cancelling bypasses callApi, so there is no retry, and a request without a token is
        // dropped. A server error becomes FetchDataResult.Failure instead of ending the stream.
        val cancelPtResultS = cancelPtRequestS
            .withLatestOptionalValue(tokenS) { id, token -> token to id }
            .flatMapSingle { (token, id) ->
                api.cancelPersonalTrainingBooking(token, id)
                    .map<FetchDataResult<Long>> { FetchDataResult.Success(id) }
                    .onErrorReturn { FetchDataResult.Failure(it) }
            }
            .shareEventsForever()
        // The dashboard brings the booked trainings.
        cancelPtResultS.ofType<FetchDataResult.Success<Long>>().map { DataType.Dashboard }.subscribeForever(refreshRequestRelay)

        // Needs the selected company id. A successful link is opened in the browser through the
        // command stream below.
        val familyBookingLinkS = eventS.ofType<User.Classes.BookForFamily>()
            .mapToLatestOptionalValue(selectedCompanyIdS)
            .map { GenerateFamilyBookingLinkParams(it) }
            .callApi(GenerateFamilyBookingLinkRef(api)::invoke)

        // Commands from every source are merged and moved to the main thread, because the executor
        // shows toasts and starts activities.
        Observable.mergeArray<AppCommand>(
            dataModel.appCommandS,
            classesModel.commandS,
            classesModel.output.failureS.mapToNotifyAppCommandS(),
            updateNotificationsResultS.ofType<Failure>().mapToNotifyAppCommandS(),
            familyBookingLinkS.ofType<ApiResult.Success<FamilyBookingLink>>().map { OpenBrowser(it.data.url) }
        ).observeOn(AndroidSchedulers.mainThread()).subscribeForever(commandExecutor)

        // month is the first day of the current month in the system time zone, so only scores
        // stored for that month count. For example, scores 5 and 7 for this month and 9 for the
        // previous month give 12. The sum is recomputed on each db change and each minute, and
        // emitted only when it changes.
        val perfectScoreS = Observables.combineLatest(loadS { LoadDbPerfectScoresRef(db)() }, currentTimeOneMinuteS) { scores, now ->
            val month = now.toLocalDate(DI.provideTimeZoneId()).withDayOfMonth(1)
            scores.filter { it.month == month }.sumOf { it.score }
        }.distinctUntilChanged().shareStatesForever()

        // Every loadS-based value here queries again after db changes. The new notifications count
        // is the number of unread rows. The current level is the one with the highest minScore not
        // above the score: levels at 0, 50 and 100 with a score of 72 give the 50 level, and no
        // such level gives an empty Optional. Booked trainings reload with the current time on
        // each db change or minute tick.
        output = AppModelOutput(
            currentTimeTenMinutesS = currentTimeTenMinutesS,
            currentTimeOneMinuteS = currentTimeOneMinuteS,
            moduleS = moduleS,
            isBusyS = dataModel.output.isLoadingS,
            unitsS = units.valueS,
            clubs = ClubsOutput(
                currentFullListS = clubsS,
                favouriteClubS = loadS { LoadDbFavouriteClubsRef(db)() }.map { clubs -> clubs.map { it.clubId }.toSet() }
            ),
            classes = classesModel.output,
            bookedPt = BookedPtOutput(
                upcomingBookedTrainingS = Observables.combineLatest(dbChangeS, currentTimeOneMinuteS) { _, now -> now }
                    .switchMapSingle { db.loadBookedPersonalTrainings(it) }
                    .shareStatesForever(),
                isBusyS = dataModel.output.isLoadingS
            ),
            account = AccountOutput(
                activeRemoteAccountsS = remoteAccountsS,
                userAccountS = loadS { db.loadDbAccounts() }.map { it.firstOrNull().optional }
            ),
            settings = SettingsOutput(
                classReminderDialogSettingsS = loadS { LoadDbClassReminderSettingsRef(db)() },
                featureSettingsS = loadS { db.loadDbFeatureSettings() },
                notificationsSettingsS = notificationsSettingsS,
                notificationsSettingsInProgressS = Observable.merge(updateNotificationsS.map { true }, updateNotificationsResultS.map { false })
                    .startWith(false)
                    .shareStatesForever()
            ),
            favourites = FavouritesOutput(settingsS = loadS { LoadDbFavouritesSettingsRef(db)() }),
            trainers = TrainersOutput(
                favouriteTrainersS = loadS { LoadDbFavouriteTrainersRef(db)() }.map { trainers -> trainers.map { it.trainerId }.toSet() }
            ),
            personalTrainings = PersonalTrainingsOutput(
                isCancellingInProgressS = Observable.merge(cancelPtRequestS.map { true }, cancelPtResultS.map { false })
                    .startWith(false)
                    .shareStatesForever(),
                lastCancellingResultS = cancelPtResultS.map { it.optional }.startWith(Optional(null)).shareStatesForever()
            ),
            homeClub = HomeClubOutput(homeClubInfoS = loadS { db.loadHomeClubInfo().map { it.optional }.toSingle(Optional(null)) }),
            goals = GoalsOutput(goalS = loadS { LoadGoalRef(db)().map { it.optional }.toSingle(Optional(null)) }),
            // The universal app is the one that serves many companies.
            appType = AppTypeOutput(isUniversalS = Observable.just(DI.config.multiCompany)),
            notifications = NotificationsOutput(
                newNotificationsS = loadS { LoadDbPushNotificationsRef(db)() }.map { notifications -> notifications.count { !it.isRead } }
            ),
            perfectScore = PerfectScoreOutput(
                currentMonthScore = perfectScoreS,
                currentLevelS = Observables.combineLatest(loadS { LoadDbPerfectScoreLevelsRef(db)() }, perfectScoreS) { levels, score ->
                    levels.filter { it.minScore <= score }.maxByOrNull { it.minScore }.optional
                }.shareStatesForever()
            )
        )

        // Classes are fetched only on their own refresh.
        listOf(DataType.All, DataType.Classes).forEach { inputRelay.accept(User.Refresh(it)) }
    }

    /**
     * Emits Instant.now() rather than the tick count, so the value is wall-clock time even when a
     * test scheduler drives the ticks.
     */
    private fun timeS(minutes: Long): Observable<Instant> =
        Observable.interval(0, minutes, TimeUnit.MINUTES, scheduler).map { Instant.now() }.shareStatesForever()

    /**
     * The load's latest result, loaded again after each database change.
     */
    private fun <T : Any> loadS(load: () -> Single<T>): Observable<T> =
        loadFromDbSingle(dbChangeS, load)
            .flatMap { if (it is DbLoadResult.Success) Observable.just(it.data) else Observable.empty() }
            .shareStatesForever()

    /**
     * Calls the server with the member's token, once again after a "too many requests" answer.
     * Requests made while signed out are dropped.
     */
    private fun <P : Any, T : Any> Observable<P>.callApi(call: (String, P) -> Single<T>): Observable<ApiResult<T>> =
        withLatestOptionalValue(tokenS) { params, token -> token to params }
            .retryWithDelay(call)
            .shareEventsForever()
}
