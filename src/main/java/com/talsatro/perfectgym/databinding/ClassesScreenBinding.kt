/*
 * Binds the classes screen: the bottom bar, calendar, class list, search field, swipe-to-refresh
 * layout and toolbars are found once by id and held with their app-specific types.
 */
package com.talsatro.perfectgym.databinding

import android.view.View
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.bottombar.BottomNavigationBar
import com.talsatro.perfectgym.classes.CalendarView
import com.talsatro.perfectgym.classes.ClassesListView

/**
 * calendarView and classesView are the app's own view types, so the layout must use those classes
 * at these ids.
 */
class ClassesScreenBinding private constructor(
    val root: View,
    val bottomNavigation: BottomNavigationBar,
    val calendarView: CalendarView,
    val classesView: ClassesListView,
    val collapsingToolbar: CollapsingToolbarLayout,
    val searchView: SearchView,
    val swipeToRefresh: SwipeRefreshLayout,
    val toolbar: Toolbar
) {
    companion object {
        /**
         * Each lookup's return type comes from the matching constructor parameter; a view of
         * another type at an id fails with ClassCastException here.
         */
        fun bind(view: View): ClassesScreenBinding = ClassesScreenBinding(
            view,
            view.required(R.id.bottomNavigation),
            view.required(R.id.calendarView),
            view.required(R.id.classesView),
            view.required(R.id.collapsingToolbar),
            view.required(R.id.searchView),
            view.required(R.id.swipeToRefresh),
            view.required(R.id.toolbar)
        )

        /**
         * A null from findViewById throws, naming the id.
         */
        private fun <T : View> View.required(id: Int): T = findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
