/*
 * A profile form row that inflates its own layout of icon, title column and edit field, then hands
 * its XML attributes to ProfileEditTextInputStyleApplier. After construction, setters change the
 * icon, the title column's width and the input type of the edit field.
 */
package com.talsatro.perfectgym.profile.edit

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.ProfileEditTextInputBinding
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.withStyledAttrArray

class ProfileEditTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Property initialisers and init blocks run in order, so the binding is ready before init
     * passes this view to the style applier.
     */
    internal val binding: ProfileEditTextInputBinding = run {
        inflate(R.layout.profile_edit_text_input, true)
        ProfileEditTextInputBinding.bind(this)
    }

    init {
        // The typed array is recycled once the applier returns, so the applier must not keep it.
        withStyledAttrArray(attrs, R.styleable.ProfileEditTextInput, 0) { ProfileEditTextInputStyleApplier(this, it) }
    }

    fun setIcon(icon: Drawable?) = with(binding.iconView) {
        setImageDrawable(icon)
        // A null icon also sets the view to GONE, so it takes no room.
        setVisible(icon != null)
    }

    /**
     * fraction is the title column's share of the width.
     */
    fun setTitleColumnWidth(fraction: Float) = binding.titleColumnGuideline.setGuidelinePercent(fraction)

    fun setInputType(type: MyInputType) {
        binding.editView.inputType = type.inputType
    }

    /**
     * The ordinals are the profileInputType attribute's values.
     */
    enum class MyInputType(val inputType: Int) {
        /**
         * Each value is a set of InputType flags. EMAIL and PASSWORD add a variation to the text
         * class.
         */
        TEXT(InputType.TYPE_CLASS_TEXT),
        EMAIL(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        NUMBER(InputType.TYPE_CLASS_NUMBER),
        PHONE(InputType.TYPE_CLASS_PHONE),
        PASSWORD(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
    }
}
