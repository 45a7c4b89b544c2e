/*
 * Wraps a day item: its LinearLayout root with the date and week day texts inside.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talsatro.perfectgym.R

class DayItemBinding private constructor(
    val root: LinearLayout,
    val dateView: TextView,
    val weekDayView: TextView
) {
    companion object {
        /**
         * Fails with ClassCastException for a root that is not a LinearLayout, or with
         * NullPointerException for a missing text.
         */
        fun bind(view: View): DayItemBinding =
            DayItemBinding(view as LinearLayout, view.required(R.id.dateView), view.required(R.id.weekDayView))

        /**
         * Names the missing id by its resource name.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
