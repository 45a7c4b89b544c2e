/*
 * Holds the views of one class row: name, time, duration, club and trainer texts, the spot and
 * status labels, and the sign-up and cancel buttons. bind looks each one up by id once, so the
 * binding can be kept with the row and its views set without searching again.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talsatro.perfectgym.R

/**
 * Every property is non-null, because an instance is only built through bind after every id has
 * been found.
 */
class ClassesItemBinding private constructor(
    val root: ConstraintLayout,
    val cancelBookingButton: Button,
    val classesDurationView: TextView,
    val classesFullView: TextView,
    val classesIsFavourite: TextView,
    val classesLastSpotsView: TextView,
    val classesLiveStreamingView: TextView,
    val classesNameView: TextView,
    val classesOnlyStandbySpotsView: TextView,
    val classesTimeView: TextView,
    val clubNameView: TextView,
    val positionOnListView: TextView,
    val signUpForClassesButton: Button,
    val signUpForClassesOpen: TextView,
    val trainerIconView: ImageView,
    val trainerNameView: TextView
) {
    companion object {
        /**
         * The root must be a ConstraintLayout or the cast throws; each required call then throws
         * on the first missing id, so no binding is made from a partial layout.
         */
        fun bind(view: View): ClassesItemBinding = ClassesItemBinding(
            view as ConstraintLayout,
            view.required(R.id.cancelBookingButton),
            view.required(R.id.classesDurationView),
            view.required(R.id.classesFullView),
            view.required(R.id.classesIsFavourite),
            view.required(R.id.classesLastSpotsView),
            view.required(R.id.classesLiveStreamingView),
            view.required(R.id.classesNameView),
            view.required(R.id.classesOnlyStandbySpotsView),
            view.required(R.id.classesTimeView),
            view.required(R.id.clubNameView),
            view.required(R.id.positionOnListView),
            view.required(R.id.signUpForClassesButton),
            view.required(R.id.signUpForClassesOpen),
            view.required(R.id.trainerIconView),
            view.required(R.id.trainerNameView)
        )

        /**
         * findViewById also checks the view itself; a null result becomes a NullPointerException
         * carrying the resource name of the id.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
