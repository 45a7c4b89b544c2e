/*
 * Finds the two navigation items inside a bottom bar view and holds them with the root, so each is
 * looked up once per bind.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.bottombar.BottomNavigationItemView

class BottomNavigationBarBinding private constructor(
    val root: View,
    val navClassesItem: BottomNavigationItemView,
    val navHomeItem: BottomNavigationItemView
) {
    companion object {
        /**
         * Both ids must be found under view, or bind throws.
         */
        fun bind(view: View): BottomNavigationBarBinding =
            BottomNavigationBarBinding(view, view.required(R.id.navClassesItem), view.required(R.id.navHomeItem))

        /**
         * Throws with the id's resource name when findViewById finds nothing, so the crash names
         * the missing view.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
