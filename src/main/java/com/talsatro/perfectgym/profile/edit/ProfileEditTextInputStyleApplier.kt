/*
 * Applies a ProfileEditTextInput's styled XML attributes to its bound views and setters: title,
 * hint, enabled flag, error text, icon, title column width and input type. Text attributes go
 * through translated-string lookup and fall back to an empty string when missing.
 */
package com.talsatro.perfectgym.profile.edit

import android.content.res.TypedArray
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.util.getTranslatedString

internal object ProfileEditTextInputStyleApplier : (ProfileEditTextInput, TypedArray) -> Unit {
    override fun invoke(input: ProfileEditTextInput, attrs: TypedArray) {
        with(input.binding) {
            titleView.text = attrs.getTranslatedString(R.styleable.ProfileEditTextInput_profileInputTitle)
                ?: ""
            editView.hint = attrs.getTranslatedString(R.styleable.ProfileEditTextInput_profileInputHint)
                ?: ""
            editView.isEnabled =
                attrs.getBoolean(R.styleable.ProfileEditTextInput_profileInputEnabled, true)
            errorView.text = attrs.getTranslatedString(R.styleable.ProfileEditTextInput_profileInputError)
                ?: ""
        }

        input.setIcon(attrs.getDrawable(R.styleable.ProfileEditTextInput_profileInputIcon))

        // Uses 0.4 when the attribute is unset.
        input.setTitleColumnWidth(attrs.getFloat(R.styleable.ProfileEditTextInput_profileInputTitleWidth, 0.4f))

        // -1 marks an unset attribute.
        val inputTypeIndex = attrs.getInt(R.styleable.ProfileEditTextInput_profileInputType, -1)

        // A set value is used directly as an ordinal of MyInputType, so the attribute's values
        // must follow the enum's declaration order; an index past its size throws.
        val inputType = if (inputTypeIndex >= 0) {
            ProfileEditTextInput.MyInputType.values()[inputTypeIndex]
        } else {
            ProfileEditTextInput.MyInputType.TEXT
        }

        input.setInputType(inputType)
    }
}
