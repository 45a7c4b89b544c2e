/*
 * Holds a profile text input's views: the edit field, error text, icon and title, plus the
 * guideline that places the title column.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import com.talsatro.perfectgym.R

/**
 * titleColumnGuideline is a ConstraintLayout Guideline, so it is found by id like any other view
 * even though it draws nothing.
 */
class ProfileEditTextInputBinding private constructor(
    val root: View,
    val editView: EditText,
    val errorView: TextView,
    val iconView: ImageView,
    val titleColumnGuideline: Guideline,
    val titleView: TextView
) {
    companion object {
        /**
         * Any View may be the root, but all five ids must exist under it.
         */
        fun bind(view: View): ProfileEditTextInputBinding = ProfileEditTextInputBinding(
            view,
            view.required(R.id.editView),
            view.required(R.id.errorView),
            view.required(R.id.iconView),
            view.required(R.id.titleColumnGuideline),
            view.required(R.id.titleView)
        )

        /**
         * Throws naming the id when it is absent.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
