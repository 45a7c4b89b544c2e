/*
 * Screen that shows every reminder period as a checkable row and emits user intents through its
 * events relay. Row clicks send PeriodSelected, and the save button sends SavePeriod. render
 * copies the state's items into a list that the adapter reads, refreshes the whole list and
 * toggles the loader. Nothing here changes selection locally: a checkbox only changes when a new
 * state is rendered.
 */
package com.talsatro.perfectgym.profile.settings.reminders

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.ClassReminderSettingsScreenBinding
import com.talsatro.perfectgym.databinding.ItemCheckableBinding
import com.talsatro.perfectgym.util.ViewHolderBinder
import com.talsatro.perfectgym.util.applyGradientToTitle
import com.talsatro.perfectgym.util.basicAdapterWithConstructors
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.replaceWith
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay

class ClassReminderSettingsScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), PGView<ClassReminder.State, ClassReminder.Event> {

    override val events: Relay<ClassReminder.Event> = PublishRelay.create()

    val toolbar: Toolbar
        get() = binding.toolbar

    private val binding: ClassReminderSettingsScreenBinding = run {
        // The layout is inflated into this view before binding, which needs the children to exist.
        inflate(R.layout.class_reminder_settings_screen, true)
        ClassReminderSettingsScreenBinding.bind(this)
    }

    /**
     * Owned by the screen and read directly by the adapter, so it is updated in place rather than
     * reassigned.
     */
    private val items: MutableList<ClassReminderItem> = mutableListOf()

    init {
        with(binding) {
            toolbar.applyGradientToTitle()

            remindersRecycler.apply {
                setHasFixedSize(true)
                adapter = basicAdapterWithConstructors(items) {
                    R.layout.item_checkable to { view: View -> ClassReminderViewHolderBinder(view) }
                }
            }

            // Throttled clicks become save intents on the shared relay.
            reminderSettingsSaveButton.throttledClicks()
                .map { ClassReminder.Event.SavePeriod }
                .subscribeForever(events)
        }
    }

    override fun render(state: ClassReminder.State?) {
        // A null state clears the rows.
        items replaceWith (state?.items ?: emptyList())
        // The whole list is redrawn because the item diff is not computed.
        binding.remindersRecycler.adapter?.notifyDataSetChanged()
        // A null state hides the loader.
        binding.loader.roundLoader.setVisible(state?.isInProgress ?: false)
    }

    inner class ClassReminderViewHolderBinder(view: View) : ViewHolderBinder<ClassReminderItem>(view) {

        private val binding = ItemCheckableBinding.bind(view)

        override fun bind(item: ClassReminderItem) {
            // Each bind also subscribes a new click stream on the row root that forwards this
            // item's period to the screen's events.
            setIsRecyclable(false)
            with(binding) {
                itemName.text = item.period.title
                itemCheckbox.isChecked = item.isSelected

                root.throttledClicks()
                    .map { ClassReminder.Event.PeriodSelected(item.period) }
                    .subscribeForever(this@ClassReminderSettingsScreen.events)
            }
        }
    }
}
