/*
 * Shows a horizontal strip of day cells for today and the next fourteen days, and highlights one
 * selected day. Each cell marks whether that day has classes and whether it has classes the user
 * signed up for. render compares the incoming class list and date with the last ones drawn. It
 * rebuilds the days off the main thread only when they differ, and emits RenderComplete once a
 * render is skipped, built or failed. Tapping a cell, or calling selectDate, selects that item,
 * refreshes the adapter and scrolls to it; a tap also emits SelectDay with the cell's date.
 */
package com.talsatro.perfectgym.classes

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.databinding.CalendarItemBinding
import com.talsatro.perfectgym.databinding.CalendarViewBinding
import com.talsatro.perfectgym.util.ViewHolderBinder
import com.talsatro.perfectgym.util.basicAdapterWithConstructors
import com.talsatro.perfectgym.util.getCompatColor
import com.talsatro.perfectgym.util.put
import com.talsatro.perfectgym.util.replaceWith
import com.talsatro.perfectgym.util.setString
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toLocalDateTime
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.LocalDate
import org.threeten.bp.format.TextStyle

class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    PGView<Classes.State, Classes.Event> {
    override val events: Relay<Classes.Event> = PublishRelay.create()

    /**
     * Together with lastToday, this holds what was last drawn so render can skip unchanged states;
     * it starts at 0 and null until the first successful build.
     */
    private var lastListHash: Int = 0
    private var lastToday: LocalDate? = null
    /**
     * Index of the selected cell in days, or -1 when indexOf finds no match. createCalendarItem
     * reuses it, so a rebuilt strip keeps the same offset selected. For example, position 3 stays
     * highlighted even after the start date moves on.
     */
    private var selectedPosition: Int = 0
    /**
     * The adapter is given this list itself, so it is mutated in place by replaceWith and
     * selectItem and then followed by notifyDataSetChanged.
     */
    private val days: MutableList<CalendarItem> = mutableListOf()

    private val binding: CalendarViewBinding = CalendarViewBinding.inflate(LayoutInflater.from(context), this, true)

    private val disposables = CompositeDisposable()

    init {
        binding.daysView.adapter = basicAdapterWithConstructors(
            items = days,
            instantiate = { R.layout.calendar_item to ::DayItemHolder }
        )
    }

    override fun render(state: Classes.State?) {
        // Drops any build still pending from an earlier render, so a stale result cannot replace
        // the days of a newer state.
        disposables.clear()
        val list = state?.classesList ?: emptyList()
        val today = state?.currentDate

        // Only hashes are compared; a null today matches a null lastToday, so an empty state
        // renders once and is then skipped.
        if (list.hashCode() == lastListHash && today?.hashCode() == lastToday?.hashCode()) {
            events.put(Classes.Event.RenderComplete)
            return
        }

        // The days are built on the computation scheduler and replace the adapter's list on the main
        // thread, where the hashes are kept too, so a render cancelled before then is redone.
        disposables += Single.fromCallable {
            // Builds 15 days, today plus the next 14. With no today, days is emptied.
            today?.let { mapToCalendarItems(0..14, it, list) }.orEmpty()
        }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { events.put(Classes.Event.RenderComplete) },
                onSuccess = {
                    days.replaceWith(it)
                    lastListHash = list.hashCode()
                    lastToday = today
                    binding.daysView.adapter?.notifyDataSetChanged()
                    events.put(Classes.Event.RenderComplete)
                }
            )
    }

    /**
     * Cancels an in-flight build so its success handler does not touch the adapter after the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
    }

    /**
     * Does nothing when the date is not among the days currently built.
     */
    fun selectDate(localDate: LocalDate) {
        days.firstOrNull() { it.localDate == localDate }?.let { selectItem(it) }
    }

    private fun selectItem(item: CalendarItem) {
        // Found by equality, so the first equal item's index is stored.
        selectedPosition = days.indexOf(item)
        days.forEach { it.isSelected = false }
        item.isSelected = true

        with(binding) {
            daysView.adapter?.notifyDataSetChanged()
            // Posted so the scroll runs after the refreshed list has been handed to the view.
            daysView.post {
                if (selectedPosition != -1) {
                    daysView.smoothScrollToPosition(selectedPosition)
                }
            }
        }
    }

    /**
     * position is both the day offset and the list index. With a start date of Monday the 10th,
     * position 2 gives Wednesday the 12th, which is selected when selectedPosition is 2.
     */
    private fun createCalendarItem(startDate: LocalDate, position: Int): CalendarItem {
        val localDate = startDate.plusDays(position.toLong())
        val dayOfWeek = localDate.dayOfWeek.getDisplayName(TextStyle.SHORT, DI.provideLocale())
        val dayOfMonth = localDate.dayOfMonth.toString()
        val isSelected = selectedPosition == position

        return CalendarItem(
            localDate = localDate,
            dayOfWeek = dayOfWeek,
            dayOfMonth = dayOfMonth,
            isSelected = isSelected,
            hasClasses = false,
            hasBookedClasses = false
        )
    }

    private fun mapToCalendarItems(range: IntRange, startDate: LocalDate, list: List<ClassesDetails>): List<CalendarItem> {
        val calendarItems = range.map { createCalendarItem(startDate, it) }
        // Start times of the user's signed-up classes are kept as date-times so each can be tested
        // against a day's limits.
        val signedUpClasses = list.filter { it.signedUp }.map { it.startDate.toLocalDateTime() }
        val classesDates = list.map { it.startDate.toLocalDateTime().toLocalDate() }.toSet()
        // hasClasses is a plain date match. hasBookedClasses asks whether any signed-up start lies
        // between the limits getDayLimits gives for that day.
        return calendarItems.map { calendarItem ->
            val (dayStart, dayEnd) = calendarItem.getDayLimits()
            calendarItem.copy(
                hasClasses = classesDates.contains(dayStart.toLocalDate()),
                hasBookedClasses = signedUpClasses.any { it.isBetween(dayStart, dayEnd) }
            )
        }
    }

    inner class DayItemHolder(itemView: View) : ViewHolderBinder<CalendarItem>(itemView) {

        private val binding: CalendarItemBinding = CalendarItemBinding.bind(itemView)

        override fun bind(item: CalendarItem) {
            with(binding) {
                dayOfWeekView.setString(item.dayOfWeek)
                dayOfMonthView.setString(item.dayOfMonth)

                // The item is selected locally before its date is mapped to SelectDay and emitted,
                // so the highlight updates ahead of the event.
                root.throttledClicks()
                    .doOnNext { selectItem(item) }
                    .map { item.localDate }
                    .map(Classes.Event::SelectDay).subscribeForever(events)

                // INVISIBLE keeps the indicator's space, so cells with and without bookings keep
                // the same size.
                bookedDateIndicatorView.visibility = if (item.hasBookedClasses) View.VISIBLE else View.INVISIBLE

                // Selection takes precedence over hasClasses; a day with neither is drawn entirely
                // in the dimmed color.
                if (item.isSelected) {
                    dateLayout.setBackgroundResource(R.drawable.calendar_item_background)
                    val color = context.getCompatColor(R.color.colorPrimary)
                    dayOfWeekView.setTextColor(color)
                    dayOfMonthView.setTextColor(color)
                } else if (item.hasClasses) {
                    dateLayout.background = null
                    dayOfWeekView.setTextColor(context.getCompatColor(R.color.colorNavigationActiveText))
                    dayOfMonthView.setTextColor(context.getCompatColor(R.color.colorRegular))
                } else {
                    dateLayout.background = null
                    dayOfWeekView.setTextColor(context.getCompatColor(R.color.colorDimmedText))
                    dayOfMonthView.setTextColor(context.getCompatColor(R.color.colorDimmedText))
                }
            }
        }
    }
}
