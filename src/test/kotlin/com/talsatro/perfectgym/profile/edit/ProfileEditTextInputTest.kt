/*
 * Checks that ProfileEditTextInput turns each of its custom XML attributes into state on its bound
 * views and on its title column guideline, and what it shows when it is built with no attributes
 * at all.
 */
package com.talsatro.perfectgym.profile.edit

import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.talsatro.perfectgym.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileEditTextInputTest {

    /**
     * The app theme lets the view's styled attributes and layout resolve as they do in the app.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * The title column's width is the guideline's guidePercent, read from its ConstraintLayout
     * params.
     */
    private val ProfileEditTextInput.titleColumn: Float
        get() = (binding.titleColumnGuideline.layoutParams as ConstraintLayout.LayoutParams).guidePercent

    @Test
    fun showsEachAttribute() {
        // Values are given as XML strings: "false" as a boolean, "email" as the name of an input
        // type, and an android drawable reference for the icon.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.profileInputEnabled, "false")
            .addAttribute(R.attr.profileInputError, "Wrong address")
            .addAttribute(R.attr.profileInputHint, "you@example.com")
            .addAttribute(R.attr.profileInputType, "email")
            .addAttribute(R.attr.profileInputIcon, "@android:drawable/ic_delete")
            .addAttribute(R.attr.profileInputTitle, "Email")
            .addAttribute(R.attr.profileInputTitleWidth, "0.25")
            .build()
        val input = ProfileEditTextInput(context, attrs)

        with(input.binding) {
            assertEquals("Email", titleView.text.toString())
            assertEquals("you@example.com", editView.hint.toString())
            assertEquals("Wrong address", errorView.text.toString())
            assertFalse(editView.isEnabled)
            // Giving an icon is expected to make the icon view visible and set its drawable.
            assertEquals(View.VISIBLE, iconView.visibility)
            assertNotNull(iconView.drawable)
            // "email" is expected to map to the text class combined with the email-address
            // variation.
            assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, editView.inputType)
        }
        // With a delta of 0, the guideline must hold exactly 0.25.
        assertEquals(0.25f, input.titleColumn, 0f)
    }

    @Test
    fun withoutAttributesIsEnabledTextWithDefaultColumn() {
        // No attribute set is passed, so every value falls back to its default.
        val input = ProfileEditTextInput(context)

        with(input.binding) {
            assertTrue(editView.isEnabled)
            assertEquals(InputType.TYPE_CLASS_TEXT, editView.inputType)
            assertEquals(View.GONE, iconView.visibility)
        }
        // 0.4 is the title column used when no width is given.
        assertEquals(0.4f, input.titleColumn, 0f)
    }
}
