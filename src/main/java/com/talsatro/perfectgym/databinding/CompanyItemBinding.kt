/*
 * Wraps one company item, whose root must be a CompanyItemView, and holds its logo and name views.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.home.CompanyItemView

class CompanyItemBinding private constructor(
    val root: CompanyItemView,
    val companyItemLogo: ImageView,
    val companyItemName: TextView
) {

    companion object {
        /**
         * The cast to CompanyItemView throws for any other root.
         */
        fun bind(view: View): CompanyItemBinding = CompanyItemBinding(
            view as CompanyItemView,
            view.required(R.id.companyItemLogo),
            view.required(R.id.companyItemName)
        )
    }
}

/**
 * Private to this file, so the same helper in other files of the package does not clash; throws
 * naming a missing id.
 */
private fun <T : View> View.required(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
