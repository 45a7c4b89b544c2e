/*
 * Wraps one calendar day item, holding its root LinearLayout and the four views found inside it by
 * id.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talsatro.perfectgym.R

class CalendarItemBinding private constructor(
    val root: LinearLayout,
    val bookedDateIndicatorView: View,
    val dateLayout: LinearLayout,
    val dayOfMonthView: TextView,
    val dayOfWeekView: TextView
) {
    companion object {
        /**
         * Casting the root fails with ClassCastException for any other root type; each required
         * lookup throws on the first missing id.
         */
        fun bind(view: View): CalendarItemBinding = CalendarItemBinding(
            view as LinearLayout,
            view.required(R.id.bookedDateIndicatorView),
            view.required(R.id.dateLayout),
            view.required(R.id.dayOfMonthView),
            view.required(R.id.dayOfWeekView)
        )

        /**
         * Names the missing id in the exception instead of returning null.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
