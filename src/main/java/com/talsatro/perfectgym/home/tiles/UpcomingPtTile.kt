/*
 * Shows the member's booked personal trainings as one block of text, with a button to book
 * another. Button clicks become BookPT and list clicks become ShowBookedPt, both through one
 * events relay. The list is a single view, so a tap anywhere on it names no particular training.
 */
package com.talsatro.perfectgym.home.tiles

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.databinding.HomeUpcomingPtTileBinding
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.render
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toLocalDateTime
import io.reactivex.Observable
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * The member's booked personal trainings, and booking another one.
 */
class UpcomingPtTile @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs),
    PGView<UpcomingPtTile.State, UpcomingPtTile.Event> {

    sealed class Event {
        object BookPT : Event()
        object ShowBookedPt : Event()
    }

    data class State(val isBookingPersonalTrainingsEnabled: Boolean, val bookedTrainings: List<BookedPersonalTraining>)

    override val events: Relay<Event> = PublishRelay.create()

    private val binding: HomeUpcomingPtTileBinding

    init {
        inflate(R.layout.home_upcoming_pt_tile, true)
        binding = HomeUpcomingPtTileBinding.bind(this)
        Observable.merge<Event>(
            binding.upcomingPtBookButton.throttledClicks().map { Event.BookPT },
            binding.upcomingPtList.throttledClicks().map { Event.ShowBookedPt }
        ).subscribeForever(events)
    }

    override fun render(state: State?) {
        // The tile depends only on the booking flag, and a null state hides it. The list text is
        // still computed below.
        setVisible(state?.isBookingPersonalTrainingsEnabled == true)
        // The formatter is made on each render, so it follows the locale DI gives at that time. It
        // uses a medium date with a short time.
        val formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(DI.provideLocale())
        binding.upcomingPtList.render(
            state?.bookedTrainings?.takeIf { it.isNotEmpty() }?.joinToString("\n\n") {
                // Each paragraph lists the name, the local start date and time, the trainer and
                // the club. Null parts are dropped.
                listOfNotNull(it.name, it.startDate.toLocalDateTime().format(formatter), it.trainerName, it.clubName).joinToString("\n")
            }
        )
    }
}
