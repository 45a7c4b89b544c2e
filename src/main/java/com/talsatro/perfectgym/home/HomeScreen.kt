/*
 * Shows the home dashboard and turns every user action on it into one stream of Home.Event values.
 * The init block inflates the layout, then wires each child's events, clicks and swipe-to-refresh
 * into the `events` relay, mapping each to an Event. A presenter calls render with a possibly null
 * State, which is split into per-child states and pushed to each child. The company list is a
 * mutable list that this view and the recycler adapter share: render refills it and then notifies
 * the adapter. The company drawer opens only when `DI.config.multiCompany` is set.
 */
package com.talsatro.perfectgym.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.bottombar.BottomNavigationBar
import com.talsatro.perfectgym.databinding.CompanyItemBinding
import com.talsatro.perfectgym.databinding.HomeScreenBinding
import com.talsatro.perfectgym.home.Home.CompanyItem
import com.talsatro.perfectgym.home.Home.Event
import com.talsatro.perfectgym.home.Home.State
import com.talsatro.perfectgym.home.tiles.GoalTileEvent
import com.talsatro.perfectgym.home.tiles.ReferralsTile
import com.talsatro.perfectgym.home.tiles.UpcomingClassesTile
import com.talsatro.perfectgym.home.tiles.UpcomingPtTile
import com.talsatro.perfectgym.util.ViewHolderBinder
import com.talsatro.perfectgym.util.basicAdapterWithConstructors
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.applyGradient
import com.talsatro.perfectgym.util.orFalse
import com.talsatro.perfectgym.util.replaceWith
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.widget.HomeTileHolder
import com.jakewharton.rxbinding3.swiperefreshlayout.refreshes
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.ofType

class HomeScreen @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs),
    PGView<State, Event> {

    /**
     * A PublishRelay replays nothing, so any event emitted before a subscriber attaches is
     * dropped.
     */
    override val events: Relay<Event> = PublishRelay.create<Event>()

    /**
     * The adapter holds this same list instance, so changing it in place (see render) needs a
     * later notify on the adapter for the rows to update.
     */
    private val companiesItems = mutableListOf<CompanyItem>()

    private val binding: HomeScreenBinding

    val bottomNavigation: BottomNavigationBar
        get() = binding.bottomNavigation

    /**
     * The setter does nothing when the drawer is already in the requested state or when
     * multiCompany is off. In single-company mode even code cannot open the drawer.
     */
    var isDrawerOpen: Boolean
        get() = binding.homeDrawer.isDrawerOpen(GravityCompat.START)
        set(value) {
            if (isDrawerOpen != value && DI.config.multiCompany) {
                with(binding.homeDrawer) {
                    // The guard above makes sure the current state differs from `value`, so
                    // toggling here always reaches the requested state.
                    if (isDrawerOpen) {
                        closeDrawer(GravityCompat.START)
                    } else {
                        openDrawer(GravityCompat.START)
                    }
                }
            }
        }

    init {
        inflate(R.layout.home_screen, toAttach = true)
        binding = HomeScreenBinding.bind(this)
        // Locking the drawer closed also stops the user from swiping it open in single-company
        // mode.
        binding.homeDrawer.setDrawerLockMode(if (!DI.config.multiCompany) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
        binding.homeYourMemberships.applyGradient()
        binding.homeCompaniesRecycler.apply {
            adapter = basicAdapterWithConstructors(companiesItems) { R.layout.company_item to { itemView: View -> CompanyHolder(itemView) } }
                .apply { setHasStableIds(false) }
            // Image loads stop when a holder is recycled, so a slow image cannot land on a row
            // that now shows another company.
            setRecyclerListener { holder ->
                (holder as CompanyHolder).stopImageLoading()
            }
        }
        // In single-company mode the subtitle is null, so the change-company hint is not shown.
        binding.homeCompany.setSubtitle(if (!DI.config.multiCompany) null else DI.translate(R.string.android_home_change_company))
        // A tap asks for the drawer, and the setter ignores the request unless multiCompany is on.
        binding.homeCompany.events.subscribeForever {
            isDrawerOpen = true
        }
        // ofType keeps only these five tile-holder event types. Any other HomeTileHolder event is
        // not forwarded.
        Observable.mergeArray<Event>(
            binding.homeTileHolder.events.ofType<HomeTileHolder.Event.ManageMemberships>().map { Event.ChooseMemberships },
            binding.homeTileHolder.events.ofType<HomeTileHolder.Event.BuyProducts>().map { Event.ChooseBuyProducts },
            binding.homeTileHolder.events.ofType<HomeTileHolder.Event.MobileCheckIn>().map { Event.ChooseCheckIn },
            binding.homeTileHolder.events.ofType<HomeTileHolder.Event.FacilityBooking>().map { Event.ChooseFacilityBooking },
            binding.homeTileHolder.events.ofType<HomeTileHolder.Event.FamilyBooking>().map { Event.ChooseFamilyBooking },
        ).subscribeForever(events)

        Observable.merge<Event>(
            binding.upcomingClassesTile.events.ofType<UpcomingClassesTile.Event.ClassClicked>().map { Event.ChooseClassesDetails(it.id) },
            binding.upcomingClassesTile.events.ofType<UpcomingClassesTile.Event.BookClassesClicked>().map { Event.ChooseClasses },
        ).subscribeForever(events)

        Observable.merge<Event>(
            binding.homeGoalGauge.events.ofType<GoalTileEvent.SetGoalClicked>().map { Event.OpenSetGoalScreen },
            binding.homeGoalGauge.events.ofType<GoalTileEvent.GoalProgressClicked>().map { Event.OpenGoalScreen },
        ).subscribeForever(events)

        Observable.merge<Event>(
            binding.upcomingPtTile.events.ofType<UpcomingPtTile.Event.BookPT>().map { Event.BookPt },
            binding.upcomingPtTile.events.ofType<UpcomingPtTile.Event.ShowBookedPt>().map { Event.ChooseBookedPersonalTrainings },
        ).subscribeForever(events)

        binding.referralsTile.events.map { Event.SendReferralCode }.subscribeForever(events)

        // Each pull emits a refresh request. The spinner stops only when a later render has isBusy
        // not true.
        binding.homeScreenSwipeToRefresh.refreshes().map { Event.RefreshDashboard }.subscribeForever(events)

        binding.notificationsButton.throttledClicks().map { Event.ChoosePushNotificationHistory }.subscribeForever(events)

        // doAfterNext closes the drawer only after the event has reached the relay's subscribers.
        binding.homeAddNewMemberships.throttledClicks()
            .map { Event.AddNewMemberships }
            .doAfterNext { isDrawerOpen = false }
            .subscribeForever(events)

        binding.homeClassesRating.events.map { Event.ChooseRateClasses }.subscribeForever(events)

        binding.homeHomeClub.events.map { Event.ChooseHomeClubDetails }.subscribeForever(events)

        binding.homePerfectScore.events.map { Event.ChoosePerfectScore }.subscribeForever(events)
    }

    /**
     * A null state is valid and gives an empty company list, a hidden goal gauge, counter,
     * perfect-score tile and company header, and no refresh spinner.
     */
    override fun render(state: State?) {
        // The shared list is refilled in place. The notifyDataSetChanged call further down makes
        // the recycler redraw from it.
        companiesItems.replaceWith(state?.companyItems ?: emptyList())
        renderGoal(state)
        renderNotifications(state)
        renderPerfectScore(state)
        with(binding) {
            homeScreenSwipeToRefresh.isRefreshing = state?.isBusy == true
            referralsTile.render(state = ReferralsTile.State(isReferralsEnable = state?.isReferralEnabled.orFalse()))
            homeCompany.apply {
                setTitle(state?.selectedRemoteAccountName)
                setLogoUrl(state?.selectedRemoteAccountLogoUrl)
                // The header is hidden whenever no account name is selected, even if a logo URL is
                // set.
                setVisible(state?.selectedRemoteAccountName != null)
            }
            homeCompaniesRecycler.adapter?.notifyDataSetChanged()
            homeTileHolder.render(state.toTileHolderState())
            homeClassesRating.render(state?.let(State::ratingItem))
            homeHomeClub.render(state?.homeClubInfo)
            upcomingClassesTile.render(state.toUpcomingClassesState())
            upcomingPtTile.render(state.toUpcomingPtState())
        }
    }

    private fun renderGoal(state: State?) {
        with(binding.homeGoalGauge) {
            // The gauge is still rendered while hidden, so its content is ready when goals become
            // enabled.
            setVisible(state != null && state.areGoalsEnabled)
            render(state?.goalProgressData)
        }
    }

    private fun renderPerfectScore(state: State?) {
        with(binding.homePerfectScore) {
            setVisible(state?.isPerfectScoreEnabled.orFalse())
            render(state.toPerfectScoreState())
        }
    }

    private fun renderNotifications(state: State?) {
        with(binding.newNotificationsCounter) {
            // A null count is treated as 0, and 0 hides the badge.
            setVisible((state?.newPushNotificationsCount ?: 0) > 0)
            text = getNotificationsNumber(state?.newPushNotificationsCount ?: 0)
        }
    }

    /**
     * The badge is capped: 5 gives "5", 99 gives "99", 100 or more gives "+99".
     */
    private fun getNotificationsNumber(number: Int) =
        if (number <= 99) number.toString() else "+99"

    /**
     * It is an inner class so rows can emit into HomeScreen's events and close its drawer.
     */
    inner class CompanyHolder(itemView: View) : ViewHolderBinder<CompanyItem>(itemView) {

        private val binding: CompanyItemBinding = CompanyItemBinding.bind(itemView)

        override fun bind(item: CompanyItem) {
            with(binding.root) {
                renderItem(item)
                // The previous click subscription is kept in the view tag so a recycled view drops it.
                (tag as? Disposable)?.dispose()
                // Each bind subscribes anew with the current item's id, so a reused
                // row reports the company it now shows.
                tag = events
                    .map { Event.ChooseCompany(item.id) }
                    .doAfterNext { isDrawerOpen = false }
                    .subscribe(this@HomeScreen.events)
            }
        }

        /**
         * This is called from the recycler listener set in init each time this holder is recycled.
         */
        fun stopImageLoading() {
            binding.root.stopImageLoading()
        }
    }
}
