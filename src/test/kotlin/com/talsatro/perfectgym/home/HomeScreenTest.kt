/*
 * Tests HomeScreen under Robolectric by driving its render and then reading its views. states()
 * builds the home model from fixed streams plus two BehaviorSubjects and renders every state the
 * model emits, so a value pushed into a subject shows on screen before the next assertion. One
 * test checks texts and visibility, and how they change after pushes. One taps each tile and
 * expects the matching Home event, in tap order. One binds company rows through the drawer's
 * adapter, and one shows the company-not-active dialog for both values of the universal flag and
 * closes it with OK.
 */
package com.talsatro.perfectgym.home

import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.DbClassesVisit
import com.talsatro.perfectgym.data.DbCompany
import com.talsatro.perfectgym.data.DbFeatureSetting
import com.talsatro.perfectgym.data.DbGoal
import com.talsatro.perfectgym.data.DbGoalProgress
import com.talsatro.perfectgym.data.DbPerfectScoreLevel
import com.talsatro.perfectgym.data.DynamicFeature
import com.talsatro.perfectgym.data.DynamicFeature.*
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.data.GoalStatus
import com.talsatro.perfectgym.data.GoalWithProgresses
import com.talsatro.perfectgym.data.HomeClubInfo
import com.talsatro.perfectgym.data.RemoteAccountDetails
import com.talsatro.perfectgym.data.ShowDialog
import com.talsatro.perfectgym.data.TargetActivityGoal
import com.talsatro.perfectgym.data.Units
import com.talsatro.perfectgym.databinding.CompanyItemBinding
import com.talsatro.perfectgym.databinding.HomeScreenBinding
import com.talsatro.perfectgym.home.Home.Event
import com.talsatro.perfectgym.util.PGDialogPresenter
import com.talsatro.perfectgym.util.currentActivity
import com.talsatro.perfectgym.util.optional
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    /**
     * Built on first use, so the dialog test, which never touches the screen, never inflates it;
     * the AppTheme wrapper gives the views the app's theme attributes.
     */
    private val screen by lazy { HomeScreen(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)) }
    /**
     * Binds to the screen that is already inflated rather than inflating a new layout, so binding
     * fields and requireViewById reach the same views.
     */
    private val binding by lazy { HomeScreenBinding.bind(screen) }
    /**
     * Fixed start shared by the yoga class and the personal training, each of which ends one hour
     * (3600 seconds) later.
     */
    private val start = Instant.parse("2030-01-07T18:00:00Z")
    /**
     * Starts at 120 new notifications; the first test pushes 99 and then 0 through it to watch the
     * counter change.
     */
    private val notificationsS = BehaviorSubject.createDefault(120)
    /**
     * Target 120 with a single progress of 30, which the first test expects to read as 30 / 120 =
     * 25% done.
     */
    private val goal = GoalWithProgresses(DbGoal(1, "Run more", GoalStatus.InProgress, 120, TargetActivityGoal.DISTANCE, "Running"), listOf(DbGoalProgress(1, 1, 30)))
    /**
     * Holds the goal so a test can replace it; as a BehaviorSubject it hands its latest value to
     * the model when states() subscribes.
     */
    private val goalS = BehaviorSubject.createDefault(goal.optional)

    /**
     * Builds a remote account whose first three numeric fields all take the given id, with a
     * loopback image URL.
     */
    private fun account(id: Long, name: String, isSelected: Boolean) =
        RemoteAccountDetails(id, id, id, isSelected, name, "http://127.0.0.1/$id.png", emptyList())

    /**
     * Feeds homeModelImpl constant inputs and renders each state from the first element of its
     * result. eventS and currentTimeS never emit, so after the first render only goalS and
     * notificationsS change what is shown. Each feature passed in becomes an enabled feature
     * setting, and features left out get no setting at all. The remote accounts list Zeta Gym
     * first, with Alpha Gym (id 1) as the selected one.
     */
    private fun states(vararg features: DynamicFeature) = homeModelImpl(
        eventS = Observable.never(),
        isBusyS = Observable.just(false),
        unitsS = Observable.just(Units.METRIC),
        upcomingClassesS = Observable.just(listOf(FullClassesDetails(ClassesDetails(7, "Yoga Flow", start, start.plusSeconds(3600), 3, "Club A",
            null, null, null, null, false, false, false, false, false, true, true, false, null)))),
        classesToRate = Observable.just(listOf(DbClassesVisit(1, 7, "YOGA", "2030-01-01T10:00:00Z", "Club B"))),
        remoteAccountsS = Observable.just(listOf(account(2, "Zeta Gym", false), account(1, "Alpha Gym", true))),
        featureSettingsS = Observable.just(features.map { DbFeatureSetting(it.name, true) }),
        homeClubInfoS = Observable.just(HomeClubInfo(3, "Club A", "Main St 1").optional),
        goalS = goalS,
        isUniversalS = Observable.just(false),
        newNotificationsS = notificationsS,
        perfectScoreS = Observable.just(42),
        perfectScoreLevelTypeS = Observable.just(DbPerfectScoreLevel(1, "GOLD", 40).optional),
        bookedPersonalTrainingsS = Observable.just(listOf(BookedPersonalTraining(5, "Strength", "Anna", "Club A", start, start.plusSeconds(3600)))),
        currentTimeS = Observable.never()
    ).first.subscribe { screen.render(it) }

    /**
     * requireViewById throws when the id is not in the screen, so a missing view fails the test
     * instead of giving null.
     */
    private fun text(id: Int) = screen.requireViewById<TextView>(id).text.toString()

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private fun visible(view: View) = view.visibility == View.VISIBLE

    @Test
    fun rendersTheStateOfHomeModel() {
        // Six features are enabled; every feature not named here has no setting in this state.
        states(CLASSES, PERSONAL_TRAININGS, GOALS, CLASSES_RATINGS, PERFECT_SCORE, PAYMENTS_PRODUCTS)
        with(binding) {
            // The company header is expected to name the selected account, Alpha Gym, though Zeta
            // Gym comes first in the list.
            assertTrue(visible(homeCompany))
            assertEquals("Alpha Gym", text(R.id.homeCompanyTitle))
            // Each upcoming class is a TextView child of upcomingClassesList; the first one holds
            // the class name on its first line and its club on its last, with lines in between
            // that the test does not check.
            val classRow = upcomingClassesTile.requireViewById<LinearLayout>(R.id.upcomingClassesList).getChildAt(0) as TextView
            assertTrue(classRow.text.startsWith("Yoga Flow\n") && classRow.text.endsWith("\nClub A"))
            // With an upcoming class listed, the book-classes button is expected to be hidden.
            assertFalse(visible(screen.requireViewById(R.id.upcomingBookClassesButton)))
            assertTrue(text(R.id.upcomingPtList).startsWith("Strength\n") && text(R.id.upcomingPtList).endsWith("\nAnna\nClub A"))
            // 30 of the target 120 gives 25%.
            assertEquals("25% done", text(R.id.goalProgressView))
            // With METRIC units, the distance target is expected to read in km.
            assertEquals("Running: 120 km / 7 days 💪", text(R.id.goalTargetView))
            // Only the status changes; the progress stays at 30. The assertion that follows right
            // away relies on the new state reaching render on this thread.
            goalS.onNext(goal.copy(goal = goal.goal.copy(status = GoalStatus.Completed)).optional)
            // A completed goal reads 100% even though its one progress is still 30 of 120.
            assertEquals("100% done", text(R.id.goalProgressView))
            // The visit's type "YOGA" is expected to appear as "Yoga" under the heading, with its
            // club on the last line.
            assertTrue(homeClassesRating.text.startsWith("Rate your last classes\nYoga\n") && homeClassesRating.text.endsWith("\nClub B"))
            // The heading, the club name and the address from homeClubInfoS, one per line.
            assertEquals("Your home club\nClub A\nMain St 1", homeHomeClub.text.toString())
            assertTrue(visible(homePerfectScore))
            // Score 42 comes from perfectScoreS and the level name GOLD from the level row.
            assertEquals("Perfect score: 42 points\nLevel: GOLD", homePerfectScore.text.toString())
            // Features off: no referrals, check-in, facility or family booking
            assertFalse(visible(referralsTile))
            // The booleans match the ids in order: the memberships and buy-products tiles are
            // shown, and the other three are hidden.
            assertEquals(listOf(true, true, false, false, false),
                listOf(R.id.homeMembershipsTile, R.id.homeBuyProductsTile, R.id.homeCheckInTile, R.id.homeFacilityBookingTile, R.id.homeFamilyBookingTile)
                    .map { visible(screen.requireViewById(it)) })
            // 120 is above 99, so the counter is expected to show "+99" rather than the number.
            assertTrue(visible(newNotificationsCounter))
            assertEquals("+99", newNotificationsCounter.text.toString())
            // 99 itself is shown as it is; the cap applies only above 99.
            notificationsS.onNext(99)
            assertEquals("99", newNotificationsCounter.text.toString())
            // Zero hides the counter rather than showing "0".
            notificationsS.onNext(0)
            assertFalse(visible(newNotificationsCounter))
        }
    }

    @Test
    fun tapsReachTheScreenEventsAsHomeEvents() {
        // Enables every feature so that each tile the test taps is present in the rendered state.
        states(*DynamicFeature.values())
        // Subscribed before any tap, so every event the taps send is recorded.
        val events = screen.events.test()
        // Tapping the company header opens the drawer without sending an event; the strict
        // assertValues below lists none for it.
        binding.homeCompany.performClick()
        assertTrue(screen.isDrawerOpen)
        // The ids are tapped in the same order as the expected events below, and each tap must
        // send exactly one event or assertValues fails.
        listOf(R.id.homeMembershipsTile, R.id.homeBuyProductsTile, R.id.homeCheckInTile, R.id.homeFacilityBookingTile, R.id.homeFamilyBookingTile,
            R.id.upcomingBookClassesButton, R.id.goalSetButton, R.id.goalProgressGroup, R.id.upcomingPtBookButton, R.id.upcomingPtList,
            R.id.referralsTile, R.id.notificationsButton, R.id.homeAddNewMemberships, R.id.homeClassesRating, R.id.homeHomeClub, R.id.homePerfectScore
        ).forEach { screen.requireViewById<View>(it).performClick() }
        // The class row is tapped last and is expected to send the id of its class, 7.
        screen.requireViewById<LinearLayout>(R.id.upcomingClassesList).getChildAt(0).performClick()
        events.assertValues(Event.ChooseMemberships, Event.ChooseBuyProducts, Event.ChooseCheckIn, Event.ChooseFacilityBooking, Event.ChooseFamilyBooking,
            Event.ChooseClasses, Event.OpenSetGoalScreen, Event.OpenGoalScreen, Event.BookPt, Event.ChooseBookedPersonalTrainings,
            Event.SendReferralCode, Event.ChoosePushNotificationHistory, Event.AddNewMemberships, Event.ChooseRateClasses,
            Event.ChooseHomeClubDetails, Event.ChoosePerfectScore, Event.ChooseClassesDetails(7))
        // After the taps, the drawer is expected to be closed again.
        assertFalse(screen.isDrawerOpen)
    }

    @Test
    fun companyRowChoosesItsCompanyAndClosesTheDrawer() {
        // One feature is enough here, because the row names come from remoteAccountsS.
        states(CLASSES)
        // The drawer is opened first so the test can see the row tap close it.
        screen.isDrawerOpen = true
        val events = screen.events.test()
        // The adapter's holder type is not known here; the unchecked cast lets createViewHolder
        // and bindViewHolder be called with a plain ViewHolder.
        @Suppress("UNCHECKED_CAST")
        val adapter = binding.homeCompaniesRecycler.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds the holder by hand, so no layout pass is needed for the row to exist.
        val holder = adapter.createViewHolder(binding.homeCompaniesRecycler, adapter.getItemViewType(0))
        val row = CompanyItemBinding.bind(holder.itemView)
        adapter.bindViewHolder(holder, 0)
        // Position 0 shows Alpha Gym although remoteAccountsS gives Zeta Gym first.
        assertEquals("Alpha Gym", row.companyItemName.text.toString())
        // A rebound row reports only the company it now shows
        adapter.bindViewHolder(holder, 1)
        assertEquals("Zeta Gym", row.companyItemName.text.toString())
        // The click is expected to report id 2, Zeta Gym's, and not id 1 from the first binding.
        row.root.performClick()
        events.assertValues(Event.ChooseCompany(2))
        assertFalse(screen.isDrawerOpen)
    }

    @Test
    fun companyNotActiveShowsTheDialogAndOkDismissesIt() {
        // setup() takes the activity through create, start and resume, so a dialog shown on it can
        // become visible.
        currentActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Each pair holds the universal flag and the string resource that the message must match.
        listOf(true to R.string.home_company_unavailable_universal, false to R.string.home_company_unavailable).forEach { (isUniversal, message) ->
            PGDialogPresenter(ShowDialog.CompanyNotActive(DbCompany(1, "Alpha Gym", null, isActive = false), isUniversal))
            // Runs the work queued on the main looper, so the dialog is shown before it is looked
            // up.
            shadowOf(getMainLooper()).idle()
            // The latest dialog is taken in each round, so the second round checks the second
            // dialog and not the first.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            // The dialog's title is expected to be the company name.
            assertEquals("Alpha Gym", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            // The message is expected to be DI.translate of the resource chosen by isUniversal.
            assertEquals(DI.translate(message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // OK is the positive button; the looper is idled again before the dismissal is
            // checked.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(getMainLooper()).idle()
            assertFalse(dialog.isShowing)
        }
    }
}
