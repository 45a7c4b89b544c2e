/*
 * Drives ptCancellingFlow with subjects for user events, request progress and the result, plus a
 * fixed list of booked trainings, and checks its states and app events. Start(5) finds training 5
 * in that list for the confirmation state. No returns to Idle, and Yes emits a single
 * CancelBooking(5). The summary follows once progress goes true, a result arrives and progress
 * goes false.
 */
package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.data.AppEvent.User
import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.pt.PtCancellingFlow.Event
import com.talsatro.perfectgym.pt.PtCancellingFlow.State
import com.talsatro.perfectgym.pt.ptCancellingFlow
import com.talsatro.perfectgym.util.Optional
import io.reactivex.Observable
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.junit.Test
import org.threeten.bp.Instant

class PtCancellingFlowTest {

    @Test
    fun cancellingAsksForTheTrainingThenCancelsItOnYesAndShowsTheResultAfterProgress() {
        // Its id 5 matches both Start(5) and the Success(5L) result.
        val training = BookedPersonalTraining(5, "Strength", "Bob", "Club", Instant.EPOCH, Instant.EPOCH.plusSeconds(3600))
        val eventS = PublishSubject.create<Event>()
        val inProgressS = BehaviorSubject.createDefault(false)
        val resultS = BehaviorSubject.createDefault(Optional<FetchDataResult<Long>>(null))
        val (stateS, appEventS) = ptCancellingFlow(eventS, inProgressS, resultS, Observable.just(listOf(training)), TestScheduler())
        val states = stateS.test()
        val appEvents = appEventS.test()

        eventS.onNext(Event.Start(5))
        eventS.onNext(Event.UserConfirmation(false))
        eventS.onNext(Event.Start(5))
        eventS.onNext(Event.UserConfirmation(true))
        inProgressS.onNext(true)
        resultS.onNext(Optional(FetchDataResult.Success(5L)))
        inProgressS.onNext(false)

        val asking = State.Confirmation(training)
        // The last state carries the exact result pushed into resultS.
        states.assertValues(State.Idle, asking, State.Idle, asking, State.InProgress, State.Summary(FetchDataResult.Success(5L)))
        appEvents.assertValues(User.PersonalTrainings.CancelBooking(5))
    }
}
