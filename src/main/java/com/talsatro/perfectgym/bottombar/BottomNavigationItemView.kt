/*
 * A bottom-bar entry with a label and an icon, both read from the BottomNavigationItemView
 * styleable attributes during construction. Toggling isActive switches the label colour, the icon
 * colour and the icon drawable between their active and inactive forms.
 */
package com.talsatro.perfectgym.bottombar

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.BottomNavigationItemBinding
import com.talsatro.perfectgym.util.getTranslatedString
import com.talsatro.perfectgym.util.withStyledAttrArray

class BottomNavigationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Every assignment re-applies colours and icon, even when the value has not changed.
     */
    var isActive: Boolean = false
        set(value) {
            field = value
            updateView()
            invalidate()
        }

    var navItemLabel: String
        get() = binding.navItemLabelView.text.toString()
        set(value) {
            binding.navItemLabelView.text = value
        }

    /**
     * Declared before the init block, so the inflated views exist when styleView assigns
     * navItemLabel and the icon.
     */
    private val binding = BottomNavigationItemBinding.inflate(LayoutInflater.from(context), this, true)

    private var iconResId = 0
    private var iconActiveResId = 0

    init {
        withStyledAttrArray(attrs, R.styleable.BottomNavigationItemView, defStyleAttr) {
            it.styleView()
        }
    }

    /**
     * Only isActive decides which colours and icon are used, so the item looks the same after any
     * number of repeated updates.
     */
    private fun updateView() {
        val textColor = ContextCompat.getColor(context, if (isActive) R.color.colorNavigationActiveText else R.color.colorNavigationText)
        val iconColor = ContextCompat.getColor(context, if (isActive) R.color.colorSecondaryAccent else R.color.colorNavigationIcon)
        with(binding) {
            navItemLabelView.setTextColor(textColor)
            navItemIconView.setImageResource(if (isActive) iconActiveResId else iconResId)
            navItemIconView.imageTintList = ColorStateList.valueOf(iconColor)
        }
    }

    /**
     * Sets the inactive icon only. Colours are not applied until isActive is first assigned, so
     * the layout's own tints show until then.
     */
    private fun TypedArray.styleView() {
        // An absent icon yields resource id 0, and an absent active icon the icon.
        iconResId = getResourceId(R.styleable.BottomNavigationItemView_navIcon, 0)
        iconActiveResId = getResourceId(R.styleable.BottomNavigationItemView_navIconActive, iconResId)
        // A missing or untranslatable label becomes an empty string, never null.
        navItemLabel = getTranslatedString(R.styleable.BottomNavigationItemView_navLabel) ?: ""
        binding.navItemIconView.setImageResource(iconResId)
    }
}
