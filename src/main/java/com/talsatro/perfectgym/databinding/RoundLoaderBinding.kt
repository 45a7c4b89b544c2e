/*
 * Wraps a round loader: a FrameLayout root holding one ProgressBar.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.talsatro.perfectgym.R

class RoundLoaderBinding private constructor(
    val root: FrameLayout,
    val roundLoader: ProgressBar
) {
    companion object {
        /**
         * ClassReminderSettingsScreenBinding also uses this for its loader; the root must be a
         * FrameLayout.
         */
        fun bind(view: View): RoundLoaderBinding =
            RoundLoaderBinding(view as FrameLayout, view.required(R.id.roundLoader))

        /**
         * Throws naming a missing id.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
