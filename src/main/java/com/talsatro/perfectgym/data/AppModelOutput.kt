/*
 * Streams the app model hands to screen models, grouped into one holder per area. The top level
 * carries time ticks, the current module, a busy flag and units. The area holders cover clubs,
 * classes, booked trainings, account, settings, favourites, trainers, personal trainings, home
 * club, goals, app type, notifications and scores. Values that may be absent are wrapped in
 * Optional, so such a stream still emits when there is no value.
 */
package com.talsatro.perfectgym.data

import com.talsatro.perfectgym.Module
import com.talsatro.perfectgym.appresult.Failure
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.util.Optional
import io.reactivex.Observable
import org.threeten.bp.Instant

/**
 * What the app model offers every screen model.
 */
class AppModelOutput(
    val currentTimeTenMinutesS: Observable<Instant>,
    val currentTimeOneMinuteS: Observable<Instant>,
    val moduleS: Observable<Module>,
    val isBusyS: Observable<Boolean>,
    val unitsS: Observable<Units>,
    val clubs: ClubsOutput,
    val classes: ClassesAppOutput,
    val bookedPt: BookedPtOutput,
    val account: AccountOutput,
    val settings: SettingsOutput,
    val favourites: FavouritesOutput,
    val trainers: TrainersOutput,
    val personalTrainings: PersonalTrainingsOutput,
    val homeClub: HomeClubOutput,
    val goals: GoalsOutput,
    val appType: AppTypeOutput,
    val notifications: NotificationsOutput,
    val perfectScore: PerfectScoreOutput
)

class ClubsOutput(val currentFullListS: Observable<List<DbClub>>, val favouriteClubS: Observable<Set<Long>>)

class BookedPtOutput(val upcomingBookedTrainingS: Observable<List<BookedPersonalTraining>>, val isBusyS: Observable<Boolean>)

/**
 * An empty userAccountS marks a guest, which is how isGuestS reads it.
 */
class AccountOutput(
    val activeRemoteAccountsS: Observable<List<RemoteAccountDetails>>,
    val userAccountS: Observable<Optional<DbAccount>>
)

class SettingsOutput(
    val classReminderDialogSettingsS: Observable<DbClassReminderDialogSettings>,
    val featureSettingsS: Observable<List<DbFeatureSetting>>,
    val notificationsSettingsS: Observable<Optional<DbAccountNotificationsSettings>>,
    val notificationsSettingsInProgressS: Observable<Boolean>
)

class FavouritesOutput(val settingsS: Observable<DbFavouritesSettings>)

class TrainersOutput(val favouriteTrainersS: Observable<Set<Long>>)

/**
 * lastCancellingResultS holds the latest cancelling result, or an empty Optional when there is
 * none.
 */
class PersonalTrainingsOutput(
    val isCancellingInProgressS: Observable<Boolean>,
    val lastCancellingResultS: Observable<Optional<FetchDataResult<Long>>>
)

class HomeClubOutput(val homeClubInfoS: Observable<Optional<HomeClubInfo>>)

class GoalsOutput(val goalS: Observable<Optional<GoalWithProgresses>>)

class AppTypeOutput(val isUniversalS: Observable<Boolean>)

class NotificationsOutput(val newNotificationsS: Observable<Int>)

class PerfectScoreOutput(val currentMonthScore: Observable<Int>, val currentLevelS: Observable<Optional<DbPerfectScoreLevel>>)

/**
 * Feeds the classes screen and the booking flow. bookingInProgressS, lastBookingResultS and
 * bookingsS match the inputs of classesBookingFlowModel. failureS carries Failure values, the type
 * that mapToNotifyAppCommandS turns into Notify commands.
 */
class ClassesAppOutput(
    val currentListS: Observable<List<ClassesDetails>>,
    val currentFilterS: Observable<ClassesFilter>,
    val selectedClassS: Observable<Optional<FullClassesDetails>>,
    val participantsS: Observable<List<DbClassesParticipant>>,
    val upcomingS: Observable<List<FullClassesDetails>>,
    val classesToRateS: Observable<List<DbClassesVisit>>,
    val fetchSuccessS: Observable<Unit>,
    val failureS: Observable<Failure>,
    val bookingInProgressS: Observable<Boolean>,
    val lastBookingResultS: Observable<Optional<FetchDataResult<ClassBookingInfo>>>,
    val bookingsS: Observable<List<DbClassBooking>>,
    val isLoadingClassesS: Observable<Boolean>
)

/**
 * dataStreamS carries fetch results of any data type, hence the star projection.
 */
class DataAppOutput(
    val isLoadingS: Observable<Boolean>,
    val dataStreamS: Observable<out FetchDataResult<*>>,
    val afterDbChangesS: Observable<Unit>
)

/**
 * Pairs the data output with the commands, such as Notify, that the data model asks the platform
 * to run.
 */
class DataAppModelOutput(val output: DataAppOutput, val appCommandS: Observable<AppCommand>)

/**
 * Reports class reminder errors as Failure values.
 */
class ClassRemindersAppOutput(val errorS: Observable<Failure>)
