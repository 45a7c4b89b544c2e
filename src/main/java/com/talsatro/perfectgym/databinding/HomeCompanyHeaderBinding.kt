/*
 * Holds the company header's logo, title and subtitle views, found once under the given root.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talsatro.perfectgym.R

class HomeCompanyHeaderBinding private constructor(
    val root: View,
    val homeCompanyLogo: ImageView,
    val homeCompanyTitle: TextView,
    val homeCompanySubtitle: TextView
) {

    companion object {
        /**
         * Any View can be the root; only the three ids must be present.
         */
        fun bind(view: View): HomeCompanyHeaderBinding = HomeCompanyHeaderBinding(
            view,
            view.required(R.id.homeCompanyLogo),
            view.required(R.id.homeCompanyTitle),
            view.required(R.id.homeCompanySubtitle)
        )
    }
}

/**
 * File-private helper that returns the view with that id or throws with its resource name.
 */
private fun <T : View> View.required(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
