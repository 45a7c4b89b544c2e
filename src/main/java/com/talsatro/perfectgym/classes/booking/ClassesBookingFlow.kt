/*
 * Drives booking and unbooking a class as a state machine over one Flow value. Each input stream
 * is mapped to a function on Flow. The functions are merged and applied in order by scan, so every
 * input sees the latest state. States and app events come from the same shared scan. A start asks
 * for confirmation, or sends a guest to SignInRequired. A yes moves to InProgress and emits Book
 * or Unbook. The first booking result that arrives while InProgress is held until the in-progress
 * flag turns false, and is then shown as Summary.
 */
package com.talsatro.perfectgym.classes.booking

import com.talsatro.perfectgym.appresult.FetchDataResult
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.Event
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.State
import com.talsatro.perfectgym.data.AppEvent
import com.talsatro.perfectgym.data.ClassBookingInfo
import com.talsatro.perfectgym.data.DbClassBooking
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.filterNotNull
import com.talsatro.perfectgym.util.optional
import com.talsatro.perfectgym.util.shareStatesForever
import io.reactivex.Observable

interface ClassesBookingFlow {

    sealed class Event {
        data class StartBooking(val details: FullClassesDetails) : Event()
        data class StartUnbooking(val details: FullClassesDetails) : Event()
        data class Answer(val confirm: Boolean) : Event()
    }

    sealed class State {
        object Idle : State()
        object SignInRequired : State()
        data class BookingConfirmation(val details: FullClassesDetails) : State()
        data class UnbookingConfirmation(val details: FullClassesDetails) : State()
        object InProgress : State()
        data class Summary(val result: FetchDataResult<ClassBookingInfo>) : State()
    }
}

/**
 * result is the first booking result after a yes; the summary waits until the booking is no longer
 * in progress.
 */
private data class Flow(
    val state: State = State.Idle,
    val appEvent: AppEvent? = null,
    val isGuest: Boolean = false,
    val isInProgress: Boolean = false,
    val result: FetchDataResult<ClassBookingInfo>? = null,
    val bookings: List<DbClassBooking> = emptyList()
)

/**
 * A start asks for confirmation, or tells a guest to sign in. A yes asks the app to book or unbook
 * and shows progress until the next booking result, which the summary shows; any other answer
 * returns to Idle. The states start with Idle.
 */
fun classesBookingFlowModel(
    eventS: Observable<Event>,
    isUserAGuestS: Observable<Boolean>,
    bookingInProgressS: Observable<Boolean>,
    bookingResultS: Observable<Optional<FetchDataResult<ClassBookingInfo>>>,
    bookingsS: Observable<List<DbClassBooking>>
): Pair<Observable<State>, Observable<AppEvent>> {
    /**
     * Every update starts from a copy with appEvent cleared, so each app event is emitted once, by
     * the step that set it. For example, a yes on BookingConfirmation for class 7 yields Book(7).
     * The next guest or bookings update yields a null event, which filterNotNull drops.
     */
    val flowS = Observable.mergeArray<(Flow) -> Flow>(
        eventS.map { event -> { flow: Flow -> flow.on(event) } },
        isUserAGuestS.map { isGuest -> { flow: Flow -> flow.copy(isGuest = isGuest) } },
        bookingInProgressS.map { isInProgress -> { flow: Flow -> flow.copy(isInProgress = isInProgress).summarized() } },
        bookingResultS.filterNotNull().map { result ->
            { flow: Flow -> (if (flow.state == State.InProgress) flow.copy(result = result) else flow).summarized() }
        },
        bookingsS.map { bookings -> { flow: Flow -> flow.copy(bookings = bookings) } }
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
    is Event.StartBooking -> copy(state = if (isGuest) State.SignInRequired else State.BookingConfirmation(event.details))
    is Event.StartUnbooking -> copy(state = if (isGuest) State.SignInRequired else State.UnbookingConfirmation(event.details))
    is Event.Answer -> when {
        // A no always returns to Idle, whatever the current state.
        !event.confirm -> copy(state = State.Idle)
        state is State.BookingConfirmation ->
            copy(state = State.InProgress, appEvent = AppEvent.User.Classes.Book(state.details.id))
        // Unbooking needs a booking id, so the first non-canceled booking of this class is used.
        // With no such booking, the flow returns to Idle and sends no app event.
        state is State.UnbookingConfirmation -> bookings
            .firstOrNull { it.classesId == state.details.id && !it.isCanceled }
            ?.let { copy(state = State.InProgress, appEvent = AppEvent.User.Classes.Unbook(it.id, it.classesId)) }
            ?: copy(state = State.Idle)
        else -> copy(state = State.Idle)
    }
}

/**
 * Both a held result and a finished booking are required; otherwise the flow is unchanged. The
 * held result is cleared so it is summarized only once.
 */
private fun Flow.summarized(): Flow =
    if (result != null && !isInProgress) copy(state = State.Summary(result), result = null) else this
