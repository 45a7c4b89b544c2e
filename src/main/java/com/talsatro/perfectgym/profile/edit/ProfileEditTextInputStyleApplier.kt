package com.talsatro.perfectgym.profile.edit

import android.content.res.TypedArray
import com.talsatro.perfectgym.util.getTranslatedString

// Attribute indices refer to the ProfileEditTextInput styleable.
internal object ProfileEditTextInputStyleApplier : (ProfileEditTextInput, TypedArray) -> Unit {
    override fun invoke(input: ProfileEditTextInput, attrs: TypedArray) {
        with(input.binding) {
            titleView.text = attrs.getTranslatedString(5)
                ?: ""
            editView.hint = attrs.getTranslatedString(2)
                ?: ""
            editView.isEnabled =
                attrs.getBoolean(0, true)
            errorView.text = attrs.getTranslatedString(1)
                ?: ""
        }

        input.setIcon(attrs.getDrawable(4))

        // With no attribute set, the title column gets a width fraction of 0.4.
        input.setTitleColumnWidth(attrs.getFloat(6, 0.4f))

        // A value of -1 means the attribute is unset, so the type falls back to TEXT.
        val inputTypeIndex = attrs.getInt(3, -1)

        val inputType = if (inputTypeIndex >= 0) {
            // Any non-negative value must be a valid MyInputType ordinal, or indexing the enum
            // throws.
            ProfileEditTextInput.MyInputType.values()[inputTypeIndex]
        } else {
            ProfileEditTextInput.MyInputType.TEXT
        }

        input.setInputType(inputType)
    }
}
