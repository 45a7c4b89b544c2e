/*
 * Extension functions that cut Home.State into each tile's state. this?.run gives a null tile
 * state for a null home state; otherwise the fields are copied by position.
 */
package com.talsatro.perfectgym.home

import com.talsatro.perfectgym.home.tiles.PerfectScoreTile
import com.talsatro.perfectgym.home.tiles.UpcomingClassesTile
import com.talsatro.perfectgym.home.tiles.UpcomingPtTile
import com.talsatro.perfectgym.widget.HomeTileHolder

fun Home.State?.toTileHolderState(): HomeTileHolder.State? = this?.run {
    // Four Booleans passed by position; swapping two still compiles.
    HomeTileHolder.State(isBuyProductsEnabled, isMobileCheckInEnabled, isBookFacilityEnabled, isBookForFamilyEnabled)
}

fun Home.State?.toUpcomingClassesState(): UpcomingClassesTile.State? = this?.run {
    UpcomingClassesTile.State(isClassesAvailable, upcomingClasses)
}

fun Home.State?.toUpcomingPtState(): UpcomingPtTile.State? = this?.run {
    UpcomingPtTile.State(isBookingPersonalTrainingsEnabled, bookedTrainings)
}

fun Home.State?.toPerfectScoreState(): PerfectScoreTile.State? = this?.run {
    PerfectScoreTile.State(perfectScoreQuestionsCount, perfectScoreLevelType)
}
