/*
 * Creates or wraps one bottom navigation item: inflate builds it from its layout, then bind checks
 * that the root is a LinearLayout and finds the icon and label.
 */
package com.talsatro.perfectgym.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talsatro.perfectgym.R

class BottomNavigationItemBinding private constructor(
    val root: LinearLayout,
    val navItemIconView: ImageView,
    val navItemLabelView: TextView
) {
    companion object {
        /**
         * Inflates without attaching, so the parent only supplies layout params, then adds the
         * root itself when asked; with a null parent nothing is attached.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BottomNavigationItemBinding {
            val root = inflater.inflate(R.layout.bottom_navigation_item, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The cast throws ClassCastException if the root is not a LinearLayout.
         */
        fun bind(view: View): BottomNavigationItemBinding = BottomNavigationItemBinding(
            view as LinearLayout,
            view.required(R.id.navItemIconView),
            view.required(R.id.navItemLabelView)
        )

        /**
         * Throws with the resource name of an id that has no view.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
