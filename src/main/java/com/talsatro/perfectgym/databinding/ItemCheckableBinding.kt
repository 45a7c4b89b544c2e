/*
 * Wraps a checkable row: a LinearLayout root holding a CheckBox and a name text.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.talsatro.perfectgym.R

class ItemCheckableBinding private constructor(
    val root: LinearLayout,
    val itemCheckbox: CheckBox,
    val itemName: TextView
) {
    companion object {
        /**
         * The root cast and both lookups must succeed, or bind throws.
         */
        fun bind(view: View): ItemCheckableBinding =
            ItemCheckableBinding(view as LinearLayout, view.required(R.id.itemCheckbox), view.required(R.id.itemName))

        /**
         * Turns a null lookup into an exception naming the id.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
