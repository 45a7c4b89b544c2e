/*
 * Inflates or wraps the calendar layout, whose root is a RecyclerView exposed both as root and as
 * daysView.
 */
package com.talsatro.perfectgym.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talsatro.perfectgym.R

/**
 * root and daysView are the same object, so a change made through one shows through the other.
 */
class CalendarViewBinding private constructor(
    val root: RecyclerView,
    val daysView: RecyclerView
) {
    companion object {
        /**
         * The parent only lends layout params during inflation; the root is added to it afterwards
         * only when attachToParent is true and parent is not null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CalendarViewBinding {
            val root = inflater.inflate(R.layout.calendar_view, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The layout's root is daysView itself.
         */
        fun bind(view: View): CalendarViewBinding = CalendarViewBinding(view as RecyclerView, view)
    }
}
