/*
 * Binds the reminder settings screen: finds the save button, reminder list and toolbar, and wraps
 * the loader view in its own RoundLoaderBinding.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.talsatro.perfectgym.R

class ClassReminderSettingsScreenBinding private constructor(
    val root: View,
    val loader: RoundLoaderBinding,
    val reminderSettingsSaveButton: Button,
    val remindersRecycler: RecyclerView,
    val toolbar: Toolbar
) {
    companion object {
        /**
         * The loader view is found first and then passed to RoundLoaderBinding.bind, which needs a
         * FrameLayout holding roundLoader, so a wrong loader layout also fails here.
         */
        fun bind(view: View): ClassReminderSettingsScreenBinding = ClassReminderSettingsScreenBinding(
            view,
            RoundLoaderBinding.bind(view.required(R.id.loader)),
            view.required(R.id.reminderSettingsSaveButton),
            view.required(R.id.remindersRecycler),
            view.required(R.id.toolbar)
        )

        /**
         * Throws naming the id when findViewById returns null.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
