/*
 * Holds the goal gauge's views, each found once by id: the progress group with its name, progress
 * text, bar and target, and the set-goal button.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.talsatro.perfectgym.R

/**
 * All fields are set in bind, and the constructor is private, so no binding exists unless every
 * view was found.
 */
class HomeGoalGaugeBinding private constructor(
    val root: View,
    val goalProgressGroup: LinearLayout,
    val goalNameView: TextView,
    val goalProgressView: TextView,
    val goalProgressBar: ProgressBar,
    val goalTargetView: TextView,
    val goalSetButton: Button
) {

    companion object {
        /**
         * A view whose type does not match its field, for example a non-ProgressBar at
         * goalProgressBar, fails with ClassCastException.
         */
        fun bind(view: View): HomeGoalGaugeBinding = HomeGoalGaugeBinding(
            view,
            view.required(R.id.goalProgressGroup),
            view.required(R.id.goalNameView),
            view.required(R.id.goalProgressView),
            view.required(R.id.goalProgressBar),
            view.required(R.id.goalTargetView),
            view.required(R.id.goalSetButton)
        )
    }
}

/**
 * Throws naming the id when the view is absent.
 */
private fun <T : View> View.required(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
