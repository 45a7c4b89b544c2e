/*
 * Builds the home dashboard's reactive model by turning app data streams and user events into a
 * stream of Home.State and a stream of AppEvent. The first homeModelImpl pulls the needed streams
 * out of AppModelOutput and hands them to the second, which derives intermediate streams (company
 * list, goal progress, rating item, feature flags, date-filtered trainings). These are combined
 * into one state per change of any input. Separately, each Home.Event type is mapped to a
 * navigation, selection or refresh AppEvent and merged into one output stream. The private helpers
 * at the end convert visits and remote accounts into the view items Home.State holds.
 */
package com.talsatro.perfectgym.home

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.Module
import com.talsatro.perfectgym.Screen
import com.talsatro.perfectgym.account.selectedAccount
import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.AppModelOutput
import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.data.DataType
import com.talsatro.perfectgym.data.DbClassesVisit
import com.talsatro.perfectgym.data.DbFeatureSetting
import com.talsatro.perfectgym.data.DbPerfectScoreLevel
import com.talsatro.perfectgym.data.DynamicFeature
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.data.GoalStatus
import com.talsatro.perfectgym.data.GoalWithProgresses
import com.talsatro.perfectgym.data.HomeClubInfo
import com.talsatro.perfectgym.data.RemoteAccountDetails
import com.talsatro.perfectgym.data.Units
import com.talsatro.perfectgym.data.date
import com.talsatro.perfectgym.units.formatTarget
import com.talsatro.perfectgym.util.ClassesTag
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.Quartet
import com.talsatro.perfectgym.util.combineLatest
import com.talsatro.perfectgym.util.enabled
import com.talsatro.perfectgym.util.filterNotNull
import com.talsatro.perfectgym.util.mapToLatestFrom
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareEventsForever
import com.talsatro.perfectgym.util.shareStatesForever
import com.talsatro.perfectgym.util.toLocalDate

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.rxkotlin.Observables

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

/**
 * Unpacks AppModelOutput into the explicit stream parameters of the overload below and returns its
 * result unchanged, so the mapping logic can be fed arbitrary streams without an AppModelOutput.
 */
fun homeModelImpl(
    appModelOutput: AppModelOutput,
    eventS: Observable<Home.Event>
): Pair<Observable<Home.State>, Observable<AppEvent>> = appModelOutput.run {
    homeModelImpl(
        eventS = eventS,
        isBusyS = isBusyS,
        unitsS = unitsS,
        upcomingClassesS = classes.upcomingS,
        classesToRate = classes.classesToRateS,
        remoteAccountsS = account.activeRemoteAccountsS,
        featureSettingsS = settings.featureSettingsS,
        homeClubInfoS = homeClub.homeClubInfoS,
        goalS = goals.goalS,
        isUniversalS = appType.isUniversalS,
        newNotificationsS = notifications.newNotificationsS,
        perfectScoreS = perfectScore.currentMonthScore,
        perfectScoreLevelTypeS = perfectScore.currentLevelS,
        bookedPersonalTrainingsS = bookedPt.upcomingBookedTrainingS,
        currentTimeS = currentTimeOneMinuteS
    )
}

/**
 * Returns the state stream first and the event stream second; the state stream has no dependency
 * on eventS, so the two can be subscribed independently.
 */
fun homeModelImpl(
    eventS: Observable<Home.Event>,
    isBusyS: Observable<Boolean>,
    unitsS: Observable<Units>,
    upcomingClassesS: Observable<List<FullClassesDetails>>,
    classesToRate: Observable<List<DbClassesVisit>>,
    remoteAccountsS: Observable<List<RemoteAccountDetails>>,
    featureSettingsS: Observable<List<DbFeatureSetting>>,
    homeClubInfoS: Observable<Optional<HomeClubInfo>>,
    goalS: Observable<Optional<GoalWithProgresses>>,
    isUniversalS: Observable<Boolean>,
    newNotificationsS: Observable<Int>,
    perfectScoreS: Observable<Int>,
    perfectScoreLevelTypeS: Observable<Optional<DbPerfectScoreLevel>>,
    bookedPersonalTrainingsS: Observable<List<BookedPersonalTraining>>,
    currentTimeS: Observable<Instant>
): Pair<Observable<Home.State>, Observable<AppEvent>> {
    val selectedAccountS = remoteAccountsS.selectedAccount().shareStatesForever()
    // Company items are sorted with the collator from DI rather than plain string order; a null
    // company name compares as an empty string.
    val companyItemsS = remoteAccountsS
        .map { it.toCompanyItems() }
        .map { list -> list.sortedWith(compareBy(DI.provideCollator()) { it.companyName ?: "" }) }
        .shareStatesForever()
    // The result is an Optional so an absent goal still emits a value that combineLatest can use;
    // an empty goal yields an empty Optional rather than stopping the stream.
    val goalProgressDataS =
        Observables.combineLatest(goalS, unitsS).map { (goalWithProgresses, units) ->
            goalWithProgresses.value?.run {
                val goalAchieved = goal.status == GoalStatus.Completed
                val value = goal.targetValue
                // Only the first progress entry is read; a goal with no progress entries counts as
                // 0 progress.
                val progress = progresses.firstOrNull()?.activityValue ?: 0
                // Integer activity progress is scaled as a double, so 30 of a 120 target gives 30
                // * 100.0 / 120 = 25. A zero target does not throw: the result becomes
                // Int.MAX_VALUE, or 0 when progress is also 0. A completed goal reports 100.
                val percentProgress = if (goalAchieved) 100 else (progress * 100.0 / value).toInt()

                // The formatted target gets a trailing emoji when stored in targetGoal below.
                val target = formatTarget(goal.targetActivityGoal, goal.activityType, value, 7, units)

                Home.GoalProgressData(
                    progress = percentProgress,
                    goalName = goal.name,
                    targetGoal = "$target 💪"
                )
            }.optional
        }.startWith(null.optional)
    // Because goalProgressDataS starts with an empty Optional, the combined state does not wait
    // for goalS and unitsS to emit before appearing.
    val goalProgressS = goalProgressDataS.shareStatesForever()
    // When CLASSES_RATINGS is disabled, this emits an empty Optional whatever the classes list
    // holds, so the state carries no rating item. When enabled, an empty classes list still yields
    // a RatingItem with no tags and null date and club.
    val ratingS = Observable.combineLatest(
        classesToRate, featureSettingsS,
        BiFunction<List<DbClassesVisit>, List<DbFeatureSetting>, Optional<Home.RatingItem>> { classes, features ->
            (if (features.enabled(DynamicFeature.CLASSES_RATINGS)) classes.toRatingItem() else null)
                .optional
        })
        .shareStatesForever()
    // Goals show for universal apps regardless of feature settings; otherwise the GOALS feature
    // must be enabled. Starts as false until both sources have emitted.
    val goalsEnabledS =
        Observable.combineLatest(isUniversalS, featureSettingsS,
            BiFunction<Boolean, List<DbFeatureSetting>, Boolean> { isUniversal, featureSettings ->
                isUniversal || featureSettings.enabled(DynamicFeature.GOALS)
            }).startWith(false)
            .shareStatesForever()
    // Unlike goals, perfect score also needs a current level to be present: a universal app with
    // no level gives false.
    val perfectScoreEnabledS =
        Observable.combineLatest(
            isUniversalS, featureSettingsS, perfectScoreLevelTypeS,
            Function3<Boolean,
                    List<DbFeatureSetting>,
                    Optional<DbPerfectScoreLevel>,
                    Boolean> { isUniversal, featureSettings, level ->
                (isUniversal || featureSettings.enabled(DynamicFeature.PERFECT_SCORE)) && level.isNotNull()
            }).startWith(false)
            .shareStatesForever()
    // Each ChooseHomeClubDetails event is paired with the latest home club info and turned into a
    // club-details event carrying that club's id.
    val clubDetailsEventS = eventS
        .ofType(Home.Event.ChooseHomeClubDetails::class.java)
        .mapToLatestFrom(homeClubInfoS)
        .filterNotNull()
        .map { AppEvent.User.Clubs.ChooseClubDetails(it.id) }
        .shareEventsForever()

    // Starting at 0 lets the state appear before the first score arrives.
    val perfectScoreCountS: Observable<Int> = perfectScoreS.startWith(0).shareStatesForever()

    // Instant.EPOCH seeds the stream, so the first date is the epoch's local date in the provided
    // zone. distinctUntilChanged then passes only actual date changes, so repeated time ticks
    // within one day do not re-run the training filter.
    val currentDateS: Observable<LocalDate> = currentTimeS.startWith(Instant.EPOCH)
        .map { time -> time.toLocalDate(DI.provideTimeZoneId()) }
        .distinctUntilChanged()
        .shareStatesForever()

    // Trainings dated before the current date are dropped and the rest are sorted ascending by
    // date. For example, with today as the current date, trainings dated tomorrow, yesterday and
    // today become [today, tomorrow]. Until the first real time tick, the comparison uses the
    // epoch date from currentDateS.
    val bookedTrainingsS: Observable<List<BookedPersonalTraining>> =
        Observable.combineLatest(
            currentDateS, bookedPersonalTrainingsS,
            BiFunction { currentDate: LocalDate, bookedTrainings: List<BookedPersonalTraining> ->
                bookedTrainings
                    .filter { it.date() >= currentDate }
                    .sortedBy { it.date() }
            })
            .startWith(emptyList<BookedPersonalTraining>())
            .shareStatesForever()

    // The inputs are grouped into tuples because Observable.combineLatest is called below with a
    // four-argument combiner; each group emits only once all its members have emitted.
    val firstGroupS = combineLatest(isBusyS, featureSettingsS, companyItemsS, upcomingClassesS)
    val secondGroupS = combineLatest(selectedAccountS, goalProgressS, ratingS, homeClubInfoS)
    val thirdGroupS = combineLatest(goalsEnabledS, newNotificationsS, perfectScoreEnabledS)
    val fourthGroupS = combineLatest(perfectScoreCountS, perfectScoreLevelTypeS, bookedTrainingsS)

    // A state is produced only after every group has emitted at least once. Streams seeded with
    // startWith never hold it back, but isBusyS, featureSettingsS, remoteAccountsS,
    // upcomingClassesS, homeClubInfoS, newNotificationsS and perfectScoreLevelTypeS must each emit
    // first.
    val stateS = Observable.combineLatest(
        firstGroupS, secondGroupS, thirdGroupS, fourthGroupS,
        Function4<Quartet<Boolean, List<DbFeatureSetting>, List<Home.CompanyItem>, List<FullClassesDetails>>,
                Quartet<Optional<RemoteAccountDetails>, Optional<Home.GoalProgressData>, Optional<Home.RatingItem>, Optional<HomeClubInfo>>,
                Triple<Boolean, Int, Boolean>,
                Triple<Int, Optional<DbPerfectScoreLevel>, List<BookedPersonalTraining>>,
                Home.State> { firstGroup, secondGroup, thirdGroup, fourthGroup ->

            val (isBusy, features, companies, upcoming) = firstGroup
            val (selectedAccount, goalProgress, ratingItem, homeClubInfo) = secondGroup
            val (goalsEnabled, newNotifications, perfectScoreEnabled) = thirdGroup
            val (perfectScore, currentPerfectScoreLevel, bookedTrainings) = fourthGroup
            // All the is…Enabled flags come straight from the current feature settings.
            // isRatingItemEnabled can therefore be true while ratingItem is null, and the perfect
            // score flag also requires a level.
            Home.State(
                isBusy = isBusy,
                isClassesAvailable = features.enabled(DynamicFeature.CLASSES),
                isReferralEnabled = features.enabled(DynamicFeature.REFERRALS),
                isMobileCheckInEnabled = features.enabled(DynamicFeature.MOBILE_CHECK_IN),
                isRatingItemEnabled = features.enabled(DynamicFeature.CLASSES_RATINGS),
                isBuyProductsEnabled = features.enabled(DynamicFeature.PAYMENTS_PRODUCTS),
                isBookingPersonalTrainingsEnabled = features.enabled(DynamicFeature.PERSONAL_TRAININGS),
                isBookFacilityEnabled = features.enabled(DynamicFeature.FACILITY_BOOKING),
                companyItems = companies,
                upcomingClasses = upcoming,
                goalProgressData = goalProgress.value,
                selectedRemoteAccountName = selectedAccount.value?.companyName,
                selectedRemoteAccountLogoUrl = selectedAccount.value?.companyPhotoUrl,
                ratingItem = ratingItem.value,
                homeClubInfo = homeClubInfo.value,
                areGoalsEnabled = goalsEnabled,
                newPushNotificationsCount = newNotifications,
                isPerfectScoreEnabled = perfectScoreEnabled,
                perfectScoreQuestionsCount = perfectScore,
                isBookForFamilyEnabled = features.enabled(DynamicFeature.FAMILY_BOOKING),
                perfectScoreLevelType = currentPerfectScoreLevel.value?.type,
                bookedTrainings = bookedTrainings
            )
        }
    )

    // Each event type maps to exactly one AppEvent with no state lookup, except club details,
    // which needs the latest home club info and is built above. Event types not matched here
    // produce no output.
    return stateS to Observable.mergeArray(
        eventS.ofType(Home.Event.AddNewMemberships::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.FIND_MEMBERSHIP_COMPANIES) },
        eventS.ofType(Home.Event.ChooseBuyProducts::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.PRODUCTS) },
        eventS.ofType(Home.Event.ChooseCheckIn::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.CHECK_IN_SELECTION) },
        eventS.ofType(Home.Event.ChooseClassesDetails::class.java)
            .map { AppEvent.User.Classes.ChooseClassesDetails(it.classesId) },
        eventS.ofType(Home.Event.ChooseClasses::class.java)
            .map { AppEvent.User.ChooseModule(Module.CLASSES) },
        eventS.ofType(Home.Event.ChooseCompany::class.java)
            .map { AppEvent.User.Account.SelectRemoteAccount(it.remoteAccountId) },
        eventS.ofType(Home.Event.ChooseFacilityBooking::class.java)
            .map { AppEvent.User.Classes.BookFacility },
        eventS.ofType(Home.Event.ChooseFamilyBooking::class.java)
            .map { AppEvent.User.Classes.BookForFamily },
        eventS.ofType(Home.Event.ChooseMemberships::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.CONTRACTS) },
        eventS.ofType(Home.Event.ChoosePerfectScore::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.PERFECT_SCORE) },
        eventS.ofType(Home.Event.ChoosePushNotificationHistory::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.NOTIFICATIONS) },
        eventS.ofType(Home.Event.ChooseRateClasses::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.CLASSES_RATING) },
        eventS.ofType(Home.Event.OpenGoalScreen::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.GOAL) },
        eventS.ofType(Home.Event.OpenSetGoalScreen::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.GOAL_WIZARD) },
        eventS.ofType(Home.Event.RefreshDashboard::class.java)
            .map { AppEvent.User.Refresh(DataType.Dashboard) },
        eventS.ofType(Home.Event.SendReferralCode::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.REFERRALS) },
        eventS.ofType(Home.Event.BookPt::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.PT_TRAINERS) },
        eventS.ofType(Home.Event.ChooseBookedPersonalTrainings::class.java)
            .map { AppEvent.User.ChooseScreen(Screen.PT_BOOKED_TRAININGS) },
        clubDetailsEventS
    )
}

/**
 * Builds a RatingItem from every visit's tag and from the visit with the latest start time, which
 * supplies the date and club name.
 */
private fun List<DbClassesVisit>.toRatingItem(): Home.RatingItem {
    fun DbClassesVisit.toClassTag() = ClassesTag.getTag(this.classTagType)

    val classTags = this.map { visit -> visit.toClassTag() }
    // Every startDate is parsed as a zoned date-time; a string that does not parse makes
    // ZonedDateTime.parse throw. On an empty list, maxByOrNull returns null, so date and clubName
    // become null.
    val lastClassVisitDateAndClub = this
        .map { ZonedDateTime.parse(it.startDate).toInstant() to it.clubName }
        .maxByOrNull { it.first }

    return Home.RatingItem(
        tags = classTags,
        date = lastClassVisitDateAndClub?.first,
        clubName = lastClassVisitDateAndClub?.second
    )
}

/**
 * Copies the account's id, name, photo URL and clubs field for field into the item shown in the
 * company list.
 */
private fun RemoteAccountDetails.toCompanyItem(): Home.CompanyItem = Home.CompanyItem(
    id = id,
    companyName = companyName,
    companyPhotoUrl = companyPhotoUrl,
    companyClubs = companyClubs
)

private fun List<RemoteAccountDetails>.toCompanyItems() =
    map { it.toCompanyItem() }
