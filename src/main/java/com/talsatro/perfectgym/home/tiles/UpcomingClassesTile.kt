/*
 * Lists upcoming classes as text rows, rebuilt on every render, in a layout that also holds a
 * book-classes button. The button's throttled clicks are wired once in init. Each row's clicks are
 * wired when the row is made. Both feed the same events relay, and a row's event carries the id of
 * its class.
 */
package com.talsatro.perfectgym.home.tiles

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.FullClassesDetails
import com.talsatro.perfectgym.databinding.HomeUpcomingClassesTileBinding
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toPx

/**
 * The member's upcoming classes, one row each, or an offer to book classes when there are none.
 */
class UpcomingClassesTile @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs),
    PGView<UpcomingClassesTile.State, UpcomingClassesTile.Event> {

    sealed class Event {
        data class ClassClicked(val id: Long) : Event()
        object BookClassesClicked : Event()
    }

    data class State(val isClassesAvailable: Boolean, val upcomingClasses: List<FullClassesDetails>)

    override val events: Relay<Event> = PublishRelay.create()

    private val binding: HomeUpcomingClassesTileBinding

    init {
        inflate(R.layout.home_upcoming_classes_tile, true)
        binding = HomeUpcomingClassesTileBinding.bind(this)
        binding.upcomingBookClassesButton.throttledClicks().map { Event.BookClassesClicked }.subscribeForever(events)
    }

    override fun render(state: State?) {
        // The whole tile depends on isClassesAvailable, and a null state hides it.
        setVisible(state?.isClassesAvailable == true)
        val classes = state?.upcomingClasses.orEmpty()
        // The button shows only when there are no classes to list. An available module with no
        // bookings therefore offers booking instead.
        binding.upcomingBookClassesButton.setVisible(classes.isEmpty())
        with(binding.upcomingClassesList) {
            // Old rows are removed before new ones are added, so each render shows exactly the
            // given list.
            removeAllViews()
            classes.forEach { item ->
                addView(TextView(context).apply {
                    with(item.details) {
                        // Each row has up to three lines: the name, then the date and time joined
                        // by a comma, then the club. A null name or club loses its line.
                        text = listOfNotNull(name, "$displayLocalizedDate, ${getDisplayTime()}", clubName).joinToString("\n")
                    }
                    // Adds 8 dp above and below, converted to pixels for the screen's density.
                    setPadding(0, 8.toPx(context), 0, 8.toPx(context))
                    // Each row emits its own class id, so a tap on the second row sends the second
                    // class's id.
                    throttledClicks().map { Event.ClassClicked(item.id) }.subscribeForever(events)
                })
            }
        }
    }
}
