/*
 * Holds the class list's recycler and its no-matches group and text, found by id under the given
 * root view.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.talsatro.perfectgym.R

class ClassesListViewBinding private constructor(
    val root: View,
    val classesRecyclerView: RecyclerView,
    val noMatchesGroup: Group,
    val noMatchesView: TextView
) {
    companion object {
        /**
         * The root stays a plain View; only the three children must exist, or bind throws.
         */
        fun bind(view: View): ClassesListViewBinding = ClassesListViewBinding(
            view,
            view.required(R.id.classesRecyclerView),
            view.required(R.id.noMatchesGroup),
            view.required(R.id.noMatchesView)
        )

        /**
         * Reports the missing id by its resource name.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
