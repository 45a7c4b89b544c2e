/*
 * A horizontal bar with a Home item and a Classes item. Tapping an item emits that item's Module
 * on moduleChoices, after throttling. render marks the item of the given module active and every
 * other item inactive, so exactly one shows as current when the module is in the map.
 */
package com.talsatro.perfectgym.bottombar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.talsatro.perfectgym.Module
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.BottomNavigationBarBinding
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.throttledClicks
import io.reactivex.Observable

class BottomNavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The layout is inflated into this view first, because bind expects the child views to be
     * attached already.
     */
    private val binding = run {
        inflate(R.layout.bottom_navigation_bar, true)
        BottomNavigationBarBinding.bind(this)
    }

    private val items = mapOf(Module.HOME to binding.navHomeItem, Module.CLASSES to binding.navClassesItem)

    /**
     * The module of each tapped item.
     */
    val moduleChoices: Observable<Module> =
        Observable.merge(items.map { (module, item) -> item.throttledClicks().map { module } })

    init {
        orientation = HORIZONTAL
    }

    fun render(module: Module) = items.forEach { (itemModule, item) -> item.isActive = itemModule == module }
}
