/*
 * Shows a scrollable schedule of classes grouped under day headers, and turns adapter changes,
 * scroll stops and row taps into Classes.Event values on one relay. render builds the row list on
 * a background scheduler, swaps it into the adapter on the main thread and then emits
 * RenderComplete; it skips the rebuild when the list and date hash codes match the last successful
 * build. The mutable items list is shared by the adapter, the scroll-to-day mapping and
 * scrollToDate, and it is only replaced on the main thread. Stopping a scroll reports the first
 * visible row's date as SelectDay, and scrollToDate moves the list back to a date's header.
 */
package com.talsatro.perfectgym.classes

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.databinding.ClassesItemBinding
import com.talsatro.perfectgym.databinding.ClassesListViewBinding
import com.talsatro.perfectgym.databinding.DayItemBinding
import com.talsatro.perfectgym.util.ViewHolderBinder
import com.talsatro.perfectgym.util.addVerticalDivider
import com.talsatro.perfectgym.util.basicAdapterWithConstructors
import com.talsatro.perfectgym.util.cancelLoadImage
import com.talsatro.perfectgym.util.displayDuration
import com.talsatro.perfectgym.util.getCompatColor
import com.talsatro.perfectgym.util.getFirstVisiblePosition
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.put
import com.talsatro.perfectgym.util.render
import com.talsatro.perfectgym.util.replaceWith
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toPx
import com.talsatro.perfectgym.widget.StartLayoutManager
import com.jakewharton.rxbinding3.recyclerview.dataChanges
import com.jakewharton.rxbinding3.recyclerview.scrollStateChanges
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.LocalDate
import kotlin.math.abs

class ClassesListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs), PGView<Classes.State, Classes.Event> {

    /**
     * Bound lazily so the first access, in init, comes after inflate has added the layout's
     * children.
     */
    private val binding by lazy { ClassesListViewBinding.bind(this) }
    /**
     * Backing list for the adapter, indexed directly by position in the day-change mapping and in
     * scrollToDate.
     */
    private val items = mutableListOf<Item>()
    private val disposables = CompositeDisposable()
    /**
     * Null until a build succeeds, so the first render always builds items.
     */
    private var lastListHashCode: Int? = null
    private var lastTodayHashCode: Int? = null

    override val events: Relay<Classes.Event> = PublishRelay.create()

    init {
        inflate(R.layout.classes_list_view, true)
        binding.classesRecyclerView.let {
            it.addVerticalDivider()
            // The layout and holder are picked by item class; ClassesViewHolder is inner, so its
            // constructor is bound to this view to reach events.
            val adapter = basicAdapterWithConstructors(items) { position ->
                when (items[position]) {
                    is ClassesItem -> R.layout.classes_item to this@ClassesListView::ClassesViewHolder
                    is DayItem -> R.layout.day_item to ::DayViewHolder
                }
            }
            // Each adapter change, including the notifyDataSetChanged in render, is reported as
            // ReloadClassesFinished.
            adapter.dataChanges()
                    .map { Classes.Event.ReloadClassesFinished }
                    .subscribeForever(events)
            it.adapter = adapter
            // Cancels a trainer photo that is still loading before the row is reused for another
            // class.
            it.setRecyclerListener {
                (it as? ClassesViewHolder)?.apply { stopImageLoading() }
            }
        }
        getDayChangesEvents().subscribeForever(events)
    }

    private fun getDayChangesEvents(): Observable<Classes.Event.SelectDay> {
        return binding.classesRecyclerView.run {
            // Example: rows [Day Mon, class Mon, Day Tue]; stopping with row 1 on top emits
            // SelectDay(Mon). distinctUntilChanged drops a stop on the same first row, and both
            // item kinds carry a date, so headers and classes map alike.
            scrollStateChanges()
                    .map { getFirstVisiblePosition() }
                    .filter { it != RecyclerView.NO_POSITION }
                    .distinctUntilChanged()
                    .map { items[it].date }
                    .map { Classes.Event.SelectDay(it) }
        }
    }

    override fun render(state: Classes.State?) {
        // Drops any build still pending, so an older result cannot replace the items after a newer
        // render.
        disposables.clear()
        val list = state?.classesList.orEmpty()
        val today = state?.currentDate
        // A null state gives an empty list and a null date; in Kotlin a null hashCode is 0.
        val listHashCode = list.hashCode()
        val todayHashCode = today.hashCode()

        // Nothing changed since the last render, so the items are not rebuilt
        if (lastListHashCode != null && listHashCode == lastListHashCode && today?.hashCode() == lastTodayHashCode) {
            events.put(Classes.Event.RenderComplete)
            return
        }
        // The item list is built on the computation scheduler. It replaces the adapter's items, and
        // the RecyclerView is notified and shown or hidden, on the main thread.
        Single.fromCallable { createItems(list, today) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { events.put(Classes.Event.RenderComplete) },
                        onSuccess = {
                            items.replaceWith(it)
                            binding.run {
                                // The adapter is notified before RenderComplete is sent, so
                                // ReloadClassesFinished comes first.
                                classesRecyclerView.adapter?.notifyDataSetChanged()
                                // Exactly one of the list and the no-matches group is shown.
                                classesRecyclerView.setVisible(items.isNotEmpty())
                                noMatchesGroup.setVisible(items.isEmpty())
                            }
                            lastListHashCode = listHashCode
                            lastTodayHashCode = todayHashCode
                            events.put(Classes.Event.RenderComplete)
                        }
                ).addTo(disposables)
    }

    /**
     * Does nothing if no header exists for the date. Example: first visible row 10, header at 30
     * gives a distance of 20, so it animates; a header at 50 gives 40, so it jumps and the header
     * lands at the top with offset 0.
     */
    fun scrollToDate(date: LocalDate) {
        binding.classesRecyclerView.run {
            val firstVisiblePosition = getFirstVisiblePosition()
            val dayItemIndex = items.indexOfFirst { it is DayItem && it.date == date }

            if (dayItemIndex != -1)
                if (abs(dayItemIndex - firstVisiblePosition) < SMOOTH_SCROLL_THRESHOLD)
                    smoothScrollToPosition(dayItemIndex)
                else
                    (layoutManager as StartLayoutManager).scrollToPositionWithOffset(dayItemIndex, 0)
        }
    }

    // A day header is inserted before the first classes of each date
    private fun createItems(currentList: List<ClassesDetails>, today: LocalDate?): List<Item> = mutableListOf<Item>().apply {
        // Example: dates [Mon, Mon, Tue] give Day(Mon), class, class, Day(Tue), class. Only
        // adjacent dates are compared, so a date that comes back after a different one gets a
        // second header.
        currentList.forEachIndexed { index, details ->
            if (index == 0 || currentList[index - 1].date != details.date)
                add(DayItem(details.date, getDayLabel(details, today), details.displayLocalizedDate))
            add(ClassesItem(details.id, details))
        }
    }

    /**
     * With no current date the weekday is used. A class on today's date gets the today label, and
     * one a day later gets the tomorrow label: if today is the 10th, a class on the 11th shows
     * tomorrow.
     */
    private fun getDayLabel(classes: ClassesDetails, today: LocalDate?) =
            when (today?.let { t -> classes.date == t }){
                true -> DI.translate(R.string.glossary_today)
                else-> when (today?.let { t -> t == classes.date.minusDays(1) }){
                    true -> DI.translate(R.string.glossary_tomorrow)
                    else -> classes.dayOfWeek
                }
            }

    /**
     * Stops a pending build from writing items after the view leaves the window; the forever
     * subscriptions to events are not part of disposables.
     */
    override fun onDetachedFromWindow() {
        disposables.clear()
        super.onDetachedFromWindow()
    }

    /**
     * Inner so the click streams can feed the outer view's events relay.
     */
    private inner class ClassesViewHolder(itemView: View) : ViewHolderBinder<Item>(itemView) {

        private val binding = ClassesItemBinding.bind(itemView)

        override fun bind(item: Item) {
            (item as ClassesItem).details.run {
                binding.classesNameView.text = name
                binding.trainerIconView.loadImage(trainerPhotoUrl, R.drawable.ic_photo_placeholder, true, cornerRadius = 16.toPx(context))
                // A missing trainer name shows the translated placeholder.
                binding.trainerNameView.text = trainerName
                        ?: DI.translate(R.string.android_classes_details_trainer_name_placeholder)
                binding.clubNameView.text = clubName
                binding.classesTimeView.text = getDisplayTime()
                binding.classesDurationView.text = displayDuration()
                binding.classesFullView.setVisible(isFull)
                binding.classesLastSpotsView.setVisible(haveLastSpots)
                binding.classesOnlyStandbySpotsView.setVisible(haveOnlyStandbySpots)
                binding.classesLiveStreamingView.setVisible(isStreamingAvailable)
                // INVISIBLE rather than gone keeps the button's space. It shows only when the
                // class is not full, the user is not signed up and booking is required.
                binding.signUpForClassesButton.visibility = if (!isFull && !getSignedUp() && isReservationRequired) View.VISIBLE else View.INVISIBLE
                binding.signUpForClassesOpen.setVisible(!isReservationRequired)
                // Signed-up rows are tinted light blue, and the cancel button takes the same
                // color.
                val backgroundColor = context.getCompatColor(if (getSignedUp()) R.color.colorLightBlue else R.color.colorPrimary)
                binding.root.setBackgroundColor(backgroundColor)
                binding.cancelBookingButton.setVisible(getSignedUp() && isReservationRequired)
                binding.cancelBookingButton.setBackgroundColor(backgroundColor)
                binding.positionOnListView.render(getSignedOnReserveListText())
                binding.classesIsFavourite.setVisible(isFavourite)

                // Opening details sends the whole ClassesDetails; booking and cancelling send only
                // its id.
                val classClickEvents = binding.root.throttledClicks().map { Classes.Event.ChooseDetails(this) }
                val bookingEvents = binding.signUpForClassesButton.throttledClicks().map { Classes.Event.StartBooking(id) }
                val cancelEvents = binding.cancelBookingButton.throttledClicks().map { Classes.Event.StartUnbooking(id) }
                Observable.merge(classClickEvents, bookingEvents, cancelEvents)
                        .subscribeForever(events)
            }
        }

        fun stopImageLoading() {
            binding.trainerIconView.cancelLoadImage()
        }

        /**
         * Null when the user is not on the reserve list; the position is shown when it is known.
         */
        private fun ClassesDetails.getSignedOnReserveListText() = if (getSignedUpOnReserveList()) {
            if (standbyPosition == null)
                DI.translate(R.string.android_classes_signed_up_reserve_list)
            else
                DI.translate(R.string.android_classes_position_on_reserve_list, null, standbyPosition)
        } else null

    }

    /**
     * Not inner: it only shows the day name and date and sends no events.
     */
    private class DayViewHolder(itemView: View) : ViewHolderBinder<Item>(itemView) {
        private val binding = DayItemBinding.bind(itemView)
        override fun bind(item: Item) {
            (item as DayItem).run {
                binding.weekDayView.text = dayOfWeek
                binding.dateView.text = displayDate
            }
        }
    }

    companion object {
        /**
         * Measured in adapter positions between the target header and the first visible row.
         */
        private const val SMOOTH_SCROLL_THRESHOLD = 32
    }
}
