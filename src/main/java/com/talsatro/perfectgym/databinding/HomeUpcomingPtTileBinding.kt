/*
 * Holds the upcoming Pt tile's list text and book button, found under the given root.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talsatro.perfectgym.R

class HomeUpcomingPtTileBinding private constructor(
    val root: View,
    val upcomingPtList: TextView,
    val upcomingPtBookButton: Button
) {

    companion object {
        /**
         * upcomingPtList is a TextView, not a container, so the layout must use one at that id.
         */
        fun bind(view: View): HomeUpcomingPtTileBinding = HomeUpcomingPtTileBinding(
            view,
            view.required(R.id.upcomingPtList),
            view.required(R.id.upcomingPtBookButton)
        )
    }
}

/**
 * Throws naming the missing id.
 */
private fun <T : View> View.required(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
