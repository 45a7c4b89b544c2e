/*
 * Runs MainActivity under Robolectric against a StandInServer and drives it the way a member
 * would. It uses the bottom bar, list rows, dialog buttons and, in some places, the screens' event
 * relays or the app model's input. Every test builds its own RunningApp into app, and stop tears
 * it down afterwards; state reads the server's live data through that app. Checks look at the
 * views on screen, the server state and Robolectric's shadows of alarms, notifications, toasts and
 * started activities. Each check waits through app.waitUntil, which polls until the condition
 * holds or times out.
 */
package com.talsatro.perfectgym

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.talsatro.perfectgym.classes.Classes
import com.talsatro.perfectgym.classes.ClassesScreen
import com.talsatro.perfectgym.data.AppEvent.User
import com.talsatro.perfectgym.home.HomeScreen
import com.talsatro.perfectgym.profile.settings.reminders.ClassReminderSettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * The app as the member drives it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * Must be assigned at the very start of every test, because stop reads it after each test.
     */
    private lateinit var app: RunningApp
    /**
     * A getter rather than a stored value, so it always reads the server of the app that the
     * current test created.
     */
    private val state
        get() = app.server.state

    @After
    fun stop() = app.stop()

    @Test
    fun startShowsTheMembersHomeFromTheServerAndTheBottomBarSwitchesModules() {
        app = RunningApp()
        // Booking 1 is the seeded booking, and its classesId looks up the booked class. getValue
        // throws instead of returning null if either key is missing.
        val bookedClasses = state.classes.getValue(state.classBookings.getValue(1).classesId)
        // The company name must equal a whole shown text, while the booked class name only has to
        // appear inside some shown text.
        app.waitUntil { app.find<HomeScreen>() != null && state.companies[0].name in app.visibleTexts() && app.visibleTexts().any { bookedClasses.name in it } }
        openClasses()
        app.chooseModule("Home")
        // Checks that no ClassesScreen remains in the view tree after switching back to Home.
        app.waitUntil { app.find<HomeScreen>() != null && app.find<ClassesScreen>() == null }
    }

    @Test
    fun signingUpAsksThenBooksThenOffersRemindersWhoseNewPeriodIsSavedAndScheduled() {
        app = RunningApp()
        openClasses()
        // Past the seeded full, booked and overlapped classes, and with the reminders' times still to
        // come at any time of day.
        openDay(3)
        // row scrolls the list until a sign-up button is shown, then this clicks the first shown
        // one.
        row(R.id.signUpForClassesButton).performClick()
        press("Sign up for")
        // One seeded booking plus the new one; the new booking is read back under key 2 further
        // down.
        app.waitUntil { state.classBookings.size == 2 }
        press("You are signed up")
        press("reminder before your classes")
        // 1 hour before is the period that is checked before any change.
        app.waitUntil { app.find<ClassReminderSettingsScreen>() != null && checkedPeriod() == "1 hour before" }
        periodRows().first { it.findViewById<TextView>(R.id.itemName).text == "30 minutes before" }.performClick()
        app.activity.findViewById<View>(R.id.reminderSettingsSaveButton).performClick()
        app.waitUntil { state.notificationsSettings.minutesBeforeClassReminderConfiguration == 30 }
        val start = state.classes.getValue(state.classBookings.getValue(2).classesId).startDate
        // Alarms hold epoch milliseconds. For example, once the period is 30 minutes, a class
        // starting at 18:00 needs an alarm at 17:30.
        app.waitUntil { alarms().contains((start - Duration.ofMinutes(30)).toEpochMilli()) }
        // Going back from the reminder settings must land on the Classes screen again.
        app.activity.onBackPressed()
        app.waitUntil { app.find<ClassesScreen>() != null }
    }

    @Test
    fun cancellingABookingAsksThenUnbooks() {
        app = RunningApp()
        openClasses()
        row(R.id.cancelBookingButton).performClick()
        press("Cancel your booking")
        // The server must mark the seeded booking canceled before the result dialog is checked.
        app.waitUntil { state.classBookings.getValue(1).isCanceled }
        press("Your booking is canceled")
    }

    @Test
    fun signingUpOverABookedPersonalTrainingOffersToCancelTheTraining() {
        app = RunningApp()
        openClasses()
        val training = state.personalTrainingBookings.getValue(1)
        // Two intervals overlap when each starts before the other ends. A 10:00-11:00 training
        // overlaps a 10:30-11:30 class but not one from 11:00 to 12:00.
        val overlapping = state.classes.values.first { it.clubId == training.clubId && it.startDate < training.endDate && training.startDate < it.endDate }
        // Starts the booking through the screen's event relay, so the class need not be scrolled
        // into view.
        app.find<ClassesScreen>()!!.events.accept(Classes.Event.StartBooking(overlapping.id))
        // The negative button is the one that starts cancelling the training.
        press("overlaps your personal training", DialogInterface.BUTTON_NEGATIVE)
        press("Cancel your personal training")
        app.waitUntil { state.personalTrainingBookings.getValue(1).isCanceled }
        press("Your personal training is canceled")
        // Only the seeded class booking remains, so cancelling the training did not also book the
        // class.
        assertEquals(1, state.classBookings.size)
    }

    @Test
    fun aCalendarDayScrollsTheListToItSearchFiltersItByNameAndClassesDeletedAtTheGymLeaveItOnRefresh() {
        app = RunningApp()
        openClasses()
        openDay(2)
        val search = app.find<SearchView>()!!
        // false leaves the query unsubmitted, so the list filters on the text as typed. The
        // lowercase query still has to yield names spelled Pilates.
        search.setQuery("pilates", false)
        app.waitUntil { classNames().let { it.isNotEmpty() && it.all { name -> name == "Pilates" } } }
        // Edits the server data while holding the state's lock. The OR keeps already deleted
        // classes deleted.
        synchronized(state) { state.classes.replaceAll { _, classes -> classes.copy(isDeleted = classes.isDeleted || classes.name == "Pilates") } }
        app.find<ClassesScreen>()!!.events.accept(Classes.Event.RefreshClasses)
        // Once every match is deleted, the refreshed list shows its no-match text.
        app.waitUntil { "No classes match your search" in app.visibleTexts() }
    }

    @Test
    fun choosingAnotherCompanySelectsItOnTheServerAndShowsItsClassesAndTrainingsAndFamilyBookingOpensItsLink() {
        app = RunningApp()
        app.waitUntil { state.companies[0].name in app.visibleTexts() }
        // The drawer lists both companies in order, and index 1 picks the second one.
        assertEquals(listOf("Northside Fitness", "Riverside Gym"), chooseCompany(1))
        // Exactly one remote account may be selected, and it must belong to company 2.
        app.waitUntil { state.remoteAccounts.single { it.isSelected }.companyId == 2L }
        app.waitUntil { app.visibleTexts(app.activity.findViewById(R.id.homeCompany)).contains("Riverside Gym") }
        app.activity.findViewById<View>(R.id.homeFamilyBookingTile).performClick()
        // nextStartedActivity consumes the intent it returns, so each poll looks at the next
        // started intent.
        app.waitUntil { startedActivity()?.dataString?.contains("family-booking?companyId=2") == true }
        // The list must show a club whose name starts with the chosen company's club prefix.
        openClasses(club = "Riverside Gym club")
        app.chooseModule("Home")
        app.waitUntil { app.find<HomeScreen>() != null && "Riverside Gym" in app.visibleTexts(app.activity.findViewById(R.id.homeCompany)) }
        // The second company's home lists no upcoming personal trainings.
        assertEquals(emptyList<String>(), app.visibleTexts(app.activity.findViewById(R.id.upcomingPtList)))
        // No stored personal training booking at club 11 may remain after the switch.
        assertTrue(DI.providePerfectGymDb().loadDbPersonalTrainingBookings().blockingGet().none { it.clubId == 11L })
        chooseCompany(0)
        // Switching back must bring the first company's trainings back into the list.
        app.waitUntil { app.visibleTexts(app.activity.findViewById(R.id.upcomingPtList)).any { "Northside Fitness club 1" in it } }
        openClasses(club = "Northside Fitness club")
    }

    @Test
    fun ratingDismissingStreamingAndClassesDetailsReachTheServerAndTheDatabase() {
        // Copies visit 1 as visit 2 before the app starts, so two classes wait for rating.
        app = RunningApp(seed = { classesVisits[2] = classesVisits.getValue(1).copy(id = 2) })
        val output = app.activity.appModel.output
        app.waitUntil { output.classes.classesToRateS.blockingFirst().size == 2 }
        app.activity.appModel.input.accept(User.Classes.RateClass(1, 4))
        app.activity.appModel.input.accept(User.Classes.DismissRating(2))
        app.waitUntil { output.classes.classesToRateS.blockingFirst().isEmpty() }
        // The rating is stored under visit id 1.
        assertEquals(4, state.ratings[1])
        assertTrue(state.classesVisits.getValue(2).isDismissed)

        // Needs at least one seeded class with streaming; first throws otherwise.
        val streamed = state.classes.values.first { it.isStreamingAvailable }
        app.activity.appModel.input.accept(User.Classes.GenerateStreamingLink(streamed.id))
        app.waitUntil { startedActivity()?.dataString?.contains("streams/${streamed.id}") == true }

        // The chosen class, the one after the booked one, is deleted at the gym: its details no
        // longer load, and another class's still do.
        val booked = state.classBookings.getValue(1).classesId
        // Relies on a seeded class existing with the id right after the booked one.
        app.activity.appModel.input.accept(User.Classes.ChooseClassesDetails(booked + 1))
        app.waitUntil { output.classes.selectedClassS.blockingFirst().value?.id == booked + 1 }
        synchronized(state) { state.classes.computeIfPresent(booked + 1) { _, classes -> classes.copy(isDeleted = true) } }
        app.activity.appModel.input.accept(User.Refresh(com.talsatro.perfectgym.data.DataType.Classes))
        // runCatching turns the load's error into a failure, so the loop ends once the deleted
        // class has left the database.
        app.waitUntil { runCatching { DI.providePerfectGymDb().loadFullClassesDetails(booked + 1).blockingGet() }.isFailure }
        app.activity.appModel.input.accept(User.Classes.ChooseClassesDetails(booked))
        app.waitUntil { output.classes.selectedClassS.blockingFirst().value?.id == booked }
        // The names are compared in order, so the participants must come back in exactly this
        // sequence.
        app.waitUntil { output.classes.participantsS.blockingFirst().map { it.name } == listOf("Alex Morgan", "Sam Lee", "Kim Park") }
    }

    @Test
    fun remindersFollowTheBookingsUntilTurnedOffAndAFailedFetchNotifies() {
        app = RunningApp()
        val start = state.classes.getValue(state.classBookings.getValue(1).classesId).startDate
        // With default settings, the only alarm is set one hour before the booked class.
        app.waitUntil { alarms() == listOf((start - Duration.ofHours(1)).toEpochMilli()) }
        // Sends the single scheduled alarm's PendingIntent directly, as if the alarm went off.
        shadowOf(app.activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.single().operation!!.send()
        val bookedName = state.classes.getValue(state.classBookings.getValue(1).classesId).name
        app.waitUntil { shadowOf(app.activity.getSystemService(NotificationManager::class.java)).allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == bookedName } }
        val settings = app.activity.appModel.output.settings.notificationsSettingsS.blockingFirst().value!!
        // Turns reminders off and sets the minutes to -1 in the same update.
        app.activity.appModel.input.accept(User.Settings.UpdateNotifications(settings.copy(isClassReminderActive = false, minutesBeforeClassReminderConfiguration = -1)))
        app.waitUntil { !state.notificationsSettings.isClassReminderActive && alarms().isEmpty() }
        val booked = state.classBookings.getValue(1).classesId
        app.activity.appModel.input.accept(User.Classes.Book(booked + 1))
        // Waits until the app itself lists two bookings, so any rescheduling would already have
        // its input.
        app.waitUntil { app.activity.appModel.output.classes.bookingsS.blockingFirst().size == 2 }
        // Gives the app one more second before asserting, so an alarm set late for the new booking
        // would still be caught.
        val settled = System.currentTimeMillis() + 1_000
        app.waitUntil { System.currentTimeMillis() > settled }
        assertEquals(emptyList<Long>(), alarms())

        // With the server stopped the refresh fails, and that failure must show up as a toast.
        app.server.stop()
        app.activity.appModel.input.accept(User.Refresh(com.talsatro.perfectgym.data.DataType.All))
        app.waitUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    /**
     * Opens the Classes tab and waits until its list shows classes, of the club when one is given.
     */
    private fun openClasses(club: String = "") {
        app.chooseModule("Classes")
        // The default empty club matches every row, since every string starts with the empty
        // string.
        app.waitUntil { app.find<ClassesScreen>() != null && rows(R.id.classesRecyclerView).any { it.findViewById<TextView>(R.id.clubNameView)?.text?.startsWith(club) == true } }
    }

    /**
     * Taps the calendar's day that many days from today and waits until the list starts at its header.
     */
    private fun openDay(daysFromToday: Int) {
        val days = app.activity.findViewById<RecyclerView>(R.id.daysView)
        app.waitUntil { days.childCount > daysFromToday }
        // Assumes the calendar's first child is today, so the child index equals the offset in
        // days.
        days.getChildAt(daysFromToday).performClick()
        // The first row's date header must show exactly this text: a medium localized date in the
        // app's time zone and locale.
        val date = LocalDate.now(DI.provideTimeZoneId()).plusDays(daysFromToday.toLong())
            .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(DI.provideLocale()))
        app.waitUntil { rows(R.id.classesRecyclerView).first().findViewById<TextView>(R.id.dateView)?.text == date }
    }

    /**
     * Chooses the company at the index in Home's company drawer and waits until the drawer closes;
     * returns the companies that the drawer listed.
     */
    private fun chooseCompany(index: Int): List<String> {
        val home = app.find<HomeScreen>()!!
        app.activity.findViewById<View>(R.id.homeCompany).performClick()
        val companies = app.activity.findViewById<RecyclerView>(R.id.homeCompaniesRecycler)
        // The drawer moves on draws, which Robolectric does not make.
        val drawer = app.activity.findViewById<DrawerLayout>(R.id.homeDrawer)
        // computeScroll advances the drawer's slide on each poll. The list must show both
        // companies before one is chosen.
        app.waitUntil { drawer.computeScroll(); home.isDrawerOpen && companies.childCount == 2 }
        val listed = app.visibleTexts(companies)
        companies.getChildAt(index).performClick()
        app.waitUntil { drawer.computeScroll(); !home.isDrawerOpen }
        return listed
    }

    /**
     * Rows that have no class name view are skipped.
     */
    private fun classNames() = rows(R.id.classesRecyclerView).mapNotNull { it.findViewById<TextView>(R.id.classesNameView)?.text?.toString() }

    /**
     * Only the list's attached children are returned, so rows outside the laid-out area are not
     * included.
     */
    private fun rows(recyclerId: Int) = app.activity.findViewById<RecyclerView>(recyclerId).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * The first shown view with the id in a row of the classes list, scrolling down to it.
     */
    private fun row(id: Int): View {
        val list = app.activity.findViewById<RecyclerView>(R.id.classesRecyclerView)
        var view: View? = null
        app.waitUntil {
            view = rows(R.id.classesRecyclerView).mapNotNull { it.findViewById<View>(id) }.firstOrNull { it.isShown }
            // Scrolls half the list's height after each poll that finds no match, so views further
            // down come into view before the timeout.
            if (view == null) list.scrollBy(0, list.height / 2)
            view != null
        }
        return view!!
    }

    private fun periodRows() = rows(R.id.remindersRecycler)

    /**
     * Null when no period is checked.
     */
    private fun checkedPeriod() = periodRows().firstOrNull { it.findViewById<CheckBox>(R.id.itemCheckbox).isChecked }
        ?.findViewById<TextView>(R.id.itemName)?.text?.toString()

    /**
     * Presses the button of the shown dialog whose texts hold the text.
     */
    private fun press(text: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
        var dialog: AlertDialog? = null
        app.waitUntil {
            // Only the latest dialog is considered. It must be showing, and one of its shown texts
            // must contain the given text.
            dialog = (ShadowDialog.getLatestDialog() as? AlertDialog)
                ?.takeIf { it.isShowing && app.visibleTexts(it.window!!.decorView).any { shown -> text in shown } }
            dialog != null
        }
        // The default, BUTTON_POSITIVE, presses the dialog's confirm answer.
        dialog!!.getButton(button).performClick()
    }

    /**
     * Trigger times in epoch milliseconds, in the order the shadow keeps them.
     */
    private fun alarms() = shadowOf(app.activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.map { it.triggerAtMs }

    private fun startedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}
