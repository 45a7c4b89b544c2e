/*
 * Binds the home screen layout, looking up each child view by id once and keeping typed
 * references. Callers then reach the drawer, the company header and list, the tiles, the buttons,
 * the notification counter and the refresh layout without their own findViewById calls.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.bottombar.BottomNavigationBar
import com.talsatro.perfectgym.home.CompanyHeaderView
import com.talsatro.perfectgym.home.tiles.ClassesRatingTile
import com.talsatro.perfectgym.home.tiles.GoalGaugeView
import com.talsatro.perfectgym.home.tiles.HomeClubTile
import com.talsatro.perfectgym.home.tiles.PerfectScoreTile
import com.talsatro.perfectgym.home.tiles.ReferralsTile
import com.talsatro.perfectgym.home.tiles.UpcomingClassesTile
import com.talsatro.perfectgym.home.tiles.UpcomingPtTile
import com.talsatro.perfectgym.widget.HomeTileHolder

/**
 * The drawer, tiles, company header and bottom bar are held with the app's own view types, while
 * the buttons, texts, recycler and refresh layout are plain widgets.
 */
class HomeScreenBinding private constructor(
    val root: View,
    val bottomNavigation: BottomNavigationBar,
    val homeDrawer: DrawerLayout,
    val homeYourMemberships: TextView,
    val homeCompaniesRecycler: RecyclerView,
    val homeCompany: CompanyHeaderView,
    val homeTileHolder: HomeTileHolder,
    val upcomingClassesTile: UpcomingClassesTile,
    val homeGoalGauge: GoalGaugeView,
    val upcomingPtTile: UpcomingPtTile,
    val referralsTile: ReferralsTile,
    val homeScreenSwipeToRefresh: SwipeRefreshLayout,
    val notificationsButton: Button,
    val homeAddNewMemberships: Button,
    val homeClassesRating: ClassesRatingTile,
    val homeHomeClub: HomeClubTile,
    val homePerfectScore: PerfectScoreTile,
    val newNotificationsCounter: TextView
) {

    companion object {
        /**
         * Lookups run in constructor order and stop with an exception at the first missing id; the
         * root is kept as a plain View with no cast.
         */
        fun bind(view: View): HomeScreenBinding = HomeScreenBinding(
            view,
            view.required(R.id.bottomNavigation),
            view.required(R.id.homeDrawer),
            view.required(R.id.homeYourMemberships),
            view.required(R.id.homeCompaniesRecycler),
            view.required(R.id.homeCompany),
            view.required(R.id.homeTileHolder),
            view.required(R.id.upcomingClassesTile),
            view.required(R.id.homeGoalGauge),
            view.required(R.id.upcomingPtTile),
            view.required(R.id.referralsTile),
            view.required(R.id.homeScreenSwipeToRefresh),
            view.required(R.id.notificationsButton),
            view.required(R.id.homeAddNewMemberships),
            view.required(R.id.homeClassesRating),
            view.required(R.id.homeHomeClub),
            view.required(R.id.homePerfectScore),
            view.required(R.id.newNotificationsCounter)
        )
    }
}

/**
 * Private to this file; findViewById also matches the view itself, and a null result becomes a
 * NullPointerException naming the id.
 */
private fun <T : View> View.required(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
