/*
 * Holds the upcoming classes tile's list container and book button, found under the given root.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.talsatro.perfectgym.R

class HomeUpcomingClassesTileBinding private constructor(
    val root: View,
    val upcomingClassesList: LinearLayout,
    val upcomingBookClassesButton: Button
) {

    companion object {
        /**
         * upcomingClassesList must be a LinearLayout and the button a Button, or the assignment
         * throws.
         */
        fun bind(view: View): HomeUpcomingClassesTileBinding = HomeUpcomingClassesTileBinding(
            view,
            view.required(R.id.upcomingClassesList),
            view.required(R.id.upcomingBookClassesButton)
        )
    }
}

/**
 * Throws naming the missing id.
 */
private fun <T : View> View.required(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
