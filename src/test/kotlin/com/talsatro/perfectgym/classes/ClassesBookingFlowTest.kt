/*
 * Drives the classes booking flow through Rx subjects and checks the flow states and app events it
 * emits. The first test wires the full classes model with classesModelImpl: it feeds user events,
 * a subject for the chosen class details and the shared progress and result subjects, and advances
 * a TestScheduler so scheduled steps run. The other two tests call classesBookingFlowModel on its
 * own, with a guest flag and a list of bookings. JUnit builds a new instance for each test, so
 * inProgressS and resultS always start at false and at no result.
 */
package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.Module
import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.Event
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.State
import com.talsatro.perfectgym.classes.booking.classesBookingFlowModel
import com.talsatro.perfectgym.data.AppEvent.User
import com.talsatro.perfectgym.data.ClassBookingInfo
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesFilter
import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.data.DbClassReminderDialogSettings
import com.talsatro.perfectgym.data.DbFavouritesSettings
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.util.Optional
import io.reactivex.Observable.just
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.junit.Test
import org.threeten.bp.Instant
import java.util.concurrent.TimeUnit.MILLISECONDS

class ClassesBookingFlowTest {

    /**
     * A single class with id 7, which is the id used by StartBooking(7), by ClassBookingInfo below
     * and by the Unbook expectation.
     */
    private val details = FullClassesDetails(ClassesDetails(7, "Yoga", Instant.parse("2030-01-01T10:00:00Z"), Instant.parse("2030-01-01T11:00:00Z"),
        1, "Club", null, null, "Ann", null, false, false, false, false, false, true, false, false, null))
    private val inProgressS = BehaviorSubject.createDefault(false)
    /**
     * An empty Optional means no booking result has arrived, so the flow has nothing to summarize
     * yet.
     */
    private val resultS = BehaviorSubject.createDefault(Optional<FetchDataResult<ClassBookingInfo>>(null))
    /**
     * Success for class 7 that the first test pushes into resultS and expects back inside
     * State.Summary.
     */
    private val booked = FetchDataResult.Success(ClassBookingInfo(7, true))

    @Test
    fun signUpIsConfirmedBookedSummarizedAfterReloadThenOffersReminders() {
        val scheduler = TestScheduler()
        val eventS = PublishSubject.create<Classes.Event>()
        val chosenS = BehaviorSubject.createDefault(Optional<FullClassesDetails>(null))
        // Only eventS, chosenS, inProgressS, resultS and the scheduler change during the test.
        // Every other input is a single-value just(...) stream. The call returns the state stream
        // and the app event stream as a pair.
        val (stateS, appEventS) = classesModelImpl(eventS, just(Instant.now()), just(emptyList()), just(listOf(details.details)),
            just(ClassesFilter()), just(emptyList()), chosenS, just(Module.CLASSES), just(false), just(emptyList()), just(Optional(null)),
            inProgressS, resultS, just(emptyList()), just(false), just(DbClassReminderDialogSettings()), just(DbFavouritesSettings()),
            just(emptySet()), just(emptySet()), just(false), just(Optional(null)), just(false), scheduler)
        // distinctUntilChanged keeps only transitions, so each flow state is listed once even when
        // the model re-emits the whole Classes.State for other changes.
        val flowStates = stateS.map { it.bookingFlowState }.distinctUntilChanged().test()
        val reminderShown = stateS.map { it.isClassReminderDialogVisible }.distinctUntilChanged().test()
        val appEvents = appEventS.test()

        // Booking starts with only the class id. The expected first app event asks for the
        // details, and the confirmation can only show them after chosenS delivers them.
        eventS.onNext(Classes.Event.StartBooking(7))
        chosenS.onNext(Optional(details))
        // Moves virtual time forward by 100 ms, so work queued on the TestScheduler runs before
        // the answer is sent.
        scheduler.advanceTimeBy(100, MILLISECONDS)
        eventS.onNext(Classes.Event.BookingAnswer(true))
        // The sequence progress true, then result, then progress false stands in for a booking
        // request. The flow should move to InProgress and show the summary only with the finished
        // result.
        inProgressS.onNext(true)
        resultS.onNext(Optional(booked))
        inProgressS.onNext(false)
        // The summary is expected after ReloadClassesFinished. The second BookingAnswer(true) then
        // returns the flow to Idle, and reminderShown shows that the class reminder dialog opens.
        eventS.onNext(Classes.Event.ReloadClassesFinished)
        eventS.onNext(Classes.Event.BookingAnswer(true))
        scheduler.advanceTimeBy(100, MILLISECONDS)

        // Exactly two app events are expected: a request for class 7's details, then booking it.
        // The answer that closes the summary sends nothing.
        appEvents.assertValues(User.Classes.ChooseClassesDetailsForBooking(7), User.Classes.Book(7))
        flowStates.assertValues(State.Idle, State.BookingConfirmation(details), State.InProgress, State.Summary(booked), State.Idle)
        reminderShown.assertValues(false, true)
    }

    @Test
    fun guestIsToldToSignInAndNothingIsBooked() {
        val eventS = PublishSubject.create<Event>()
        // With just(true) as the second input, StartBooking should lead to SignInRequired instead
        // of a confirmation. Answering then returns to Idle without any app event.
        val (stateS, appEventS) = classesBookingFlowModel(eventS, just(true), inProgressS, resultS, just(emptyList()))
        val states = stateS.test()
        val appEvents = appEventS.test()

        eventS.onNext(Event.StartBooking(details))
        eventS.onNext(Event.Answer(true))

        states.assertValues(State.Idle, State.SignInRequired, State.Idle)
        appEvents.assertNoValues()
    }

    @Test
    fun unbookingCancelsTheMembersActiveBookingOfTheClassOnlyAfterYes() {
        val eventS = PublishSubject.create<Event>()
        // Booking 1 is for class 7 but cancelled, and booking 2 is for class 8. So booking 3 is
        // the only active booking of class 7, and its id 3 goes into Unbook(3, 7).
        val bookings = listOf(DbClassBooking(1, 7, isCanceled = true), DbClassBooking(2, 8), DbClassBooking(3, 7))
        val (stateS, appEventS) = classesBookingFlowModel(eventS, just(false), inProgressS, resultS, just(bookings))
        val states = stateS.test()
        val appEvents = appEventS.test()

        eventS.onNext(Event.StartUnbooking(details))
        // A No answer returns to Idle and emits nothing. The same start is then repeated and
        // confirmed with Yes.
        eventS.onNext(Event.Answer(false))
        eventS.onNext(Event.StartUnbooking(details))
        eventS.onNext(Event.Answer(true))

        val asking = State.UnbookingConfirmation(details)
        // The flow ends in InProgress because this test never pushes a result into resultS.
        states.assertValues(State.Idle, asking, State.Idle, asking, State.InProgress)
        appEvents.assertValues(User.Classes.Unbook(3, 7))
    }
}
