package com.talsatro.perfectgym.pt

import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.pt.PtCancellingFlow.Event
import com.talsatro.perfectgym.pt.PtCancellingFlow.State
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.filterNotNull
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareStatesForever
import io.reactivex.Observable
import io.reactivex.Scheduler

interface PtCancellingFlow {

    sealed class Event {
        data class Start(val bookingId: Long) : Event()
        data class UserConfirmation(val confirmed: Boolean) : Event()
    }

    sealed class State {
        object Idle : State()
        data class Confirmation(val training: BookedPersonalTraining) : State()
        object InProgress : State()
        data class Summary(val result: FetchDataResult<Long>) : State()
    }
}

/**
 * result is the first cancelling result after a yes; the summary waits until cancelling is no longer
 * in progress.
 */
private data class Flow(
    val state: State = State.Idle,
    val appEvent: AppEvent? = null,
    val isInProgress: Boolean = false,
    val result: FetchDataResult<Long>? = null,
    val trainings: List<BookedPersonalTraining> = emptyList()
)

/**
 * Start asks to confirm cancelling the booked training; a yes asks the app to cancel it and shows
 * progress until the next cancelling result, which the summary shows; any other answer returns to
 * Idle. The states start with Idle. Nothing here waits or changes threads, so the scheduler is not
 * used.
 */
@Suppress("UNUSED_PARAMETER")
fun ptCancellingFlow(
    eventS: Observable<Event>,
    isCancellingInProgressS: Observable<Boolean>,
    cancellingResultS: Observable<Optional<FetchDataResult<Long>>>,
    bookedPersonalTrainingsS: Observable<List<BookedPersonalTraining>>,
    scheduler: Scheduler
): Pair<Observable<State>, Observable<AppEvent>> {
    val flowS = Observable.merge<(Flow) -> Flow>(
        eventS.map { event -> { flow: Flow -> flow.on(event) } },
        isCancellingInProgressS.map { isInProgress -> { flow: Flow -> flow.copy(isInProgress = isInProgress).summarized() } },
        cancellingResultS.filterNotNull().map { result ->
            { flow: Flow -> (if (flow.state == State.InProgress) flow.copy(result = result) else flow).summarized() }
        },
        bookedPersonalTrainingsS.map { trainings -> { flow: Flow -> flow.copy(trainings = trainings) } }
    )
        .scan(Flow()) { flow, update -> update(flow.copy(appEvent = null)) }
        .shareStatesForever()
    // skip(1) leaves out the replayed step, whose app event has already been sent.
    return Pair(
        flowS.map { it.state }.distinctUntilChanged(),
        flowS.skip(1).map { it.appEvent.optional }.filterNotNull()
    )
}

private fun Flow.on(event: Event): Flow = when (event) {
    is Event.Start -> trainings.firstOrNull { it.bookingId == event.bookingId }
        ?.let { copy(state = State.Confirmation(it)) }
        ?: this
    is Event.UserConfirmation ->
        if (event.confirmed && state is State.Confirmation)
            copy(state = State.InProgress, appEvent = AppEvent.User.PersonalTrainings.CancelBooking(state.training.bookingId))
        else copy(state = State.Idle)
}

private fun Flow.summarized(): Flow =
    if (result != null && !isInProgress) copy(state = State.Summary(result), result = null) else this
