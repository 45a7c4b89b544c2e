/*
 * A LinearLayout that inflates the home tile layout into itself. It turns taps on its five tiles
 * into Event values on one relay and sets the optional tiles' visibility from a State. Clicks flow
 * from the bound tile views through throttledClicks and mergeArray into events, which whoever
 * observes this view subscribes to. render is the only input, and it sets visibility on four
 * tiles.
 */
package com.talsatro.perfectgym.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.HomeTileHolderBinding
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.orFalse
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import io.reactivex.Observable

/**
 * The shortcut tiles of the home screen. Memberships are always offered; each other tile shows
 * only while its feature is on.
 */
class HomeTileHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs),
    PGView<HomeTileHolder.State, HomeTileHolder.Event> {

    sealed class Event {
        object ManageMemberships : Event()
        object BuyProducts : Event()
        object MobileCheckIn : Event()
        object FacilityBooking : Event()
        object FamilyBooking : Event()
    }

    data class State(
        val isBuyProductsEnabled: Boolean,
        val isMobileCheckInEnabled: Boolean,
        val isBookFacilityEnabled: Boolean,
        val isBookForFamilyEnabled: Boolean
    )

    /**
     * A PublishRelay keeps no past value, so a subscriber sees only the taps made after it
     * subscribes.
     */
    override val events: Relay<Event> = PublishRelay.create()

    private val binding: HomeTileHolderBinding

    init {
        // The inflated layout is attached to this view, so bind runs after it, with this as the
        // root, to find the tile views.
        inflate(R.layout.home_tile_holder, true)
        binding = HomeTileHolderBinding.bind(this)
        with(binding) {
            // Each tile maps to exactly one Event object. Each tile has its own throttledClicks
            // stream, so taps on different tiles are throttled separately from each other.
            Observable.mergeArray<Event>(
                homeMembershipsTile.throttledClicks().map { Event.ManageMemberships },
                homeBuyProductsTile.throttledClicks().map { Event.BuyProducts },
                homeCheckInTile.throttledClicks().map { Event.MobileCheckIn },
                homeFacilityBookingTile.throttledClicks().map { Event.FacilityBooking },
                homeFamilyBookingTile.throttledClicks().map { Event.FamilyBooking }
            ).subscribeForever(events)
        }
    }

    /**
     * The memberships tile is never touched here, so it keeps the visibility the layout gives it.
     * With a null state, each flag reaches orFalse as null.
     */
    override fun render(state: State?) {
        with(binding) {
            homeBuyProductsTile.setVisible(state?.isBuyProductsEnabled.orFalse())
            homeCheckInTile.setVisible(state?.isMobileCheckInEnabled.orFalse())
            homeFacilityBookingTile.setVisible(state?.isBookFacilityEnabled.orFalse())
            homeFamilyBookingTile.setVisible(state?.isBookForFamilyEnabled.orFalse())
        }
    }
}
