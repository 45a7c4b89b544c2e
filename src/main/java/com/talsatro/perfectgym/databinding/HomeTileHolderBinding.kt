/*
 * Holds the home tile holder's five tile buttons, found once by id under the given root.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.Button
import com.talsatro.perfectgym.R

class HomeTileHolderBinding private constructor(
    val root: View,
    val homeMembershipsTile: Button,
    val homeBuyProductsTile: Button,
    val homeCheckInTile: Button,
    val homeFacilityBookingTile: Button,
    val homeFamilyBookingTile: Button
) {

    companion object {
        /**
         * Each tile must be a Button, and a missing id throws before any binding exists.
         */
        fun bind(view: View): HomeTileHolderBinding = HomeTileHolderBinding(
            view,
            view.required(R.id.homeMembershipsTile),
            view.required(R.id.homeBuyProductsTile),
            view.required(R.id.homeCheckInTile),
            view.required(R.id.homeFacilityBookingTile),
            view.required(R.id.homeFamilyBookingTile)
        )
    }
}

/**
 * Returns the view for the id or throws with its resource name.
 */
private fun <T : View> View.required(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
