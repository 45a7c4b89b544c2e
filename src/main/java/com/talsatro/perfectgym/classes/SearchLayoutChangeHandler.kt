package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.databinding.ClassesScreenBinding

/**
 * Lets the search field fill the collapsing toolbar's width, past SearchView's preferred maximum.
 * The width is set only when it changes, as each change lays the search view out again.
 */
class SearchLayoutChangeHandler(private val binding: ClassesScreenBinding) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        with(binding) {
            if (searchView.maxWidth != collapsingToolbar.width) searchView.maxWidth = collapsingToolbar.width
        }
    }
}
