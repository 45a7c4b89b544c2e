/*
 * Renders the home goal gauge from an inflated layout. With goal data it fills the name, the
 * progress bar, the percentage text and the target. With no data it shows only the set-goal
 * button. Clicks on the button and on the progress group are throttled, mapped to the two
 * GoalTileEvent objects and merged into one events relay, so a screen subscribes once for both.
 */
package com.talsatro.perfectgym.home.tiles

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.HomeGoalGaugeBinding
import com.talsatro.perfectgym.home.Home
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import io.reactivex.Observable

/**
 * The two taps the gauge reports. They are objects because they carry no data.
 */
sealed class GoalTileEvent {
    object SetGoalClicked : GoalTileEvent()
    object GoalProgressClicked : GoalTileEvent()
}

/**
 * The progress of the member's goal, or an offer to set one when there is none.
 */
class GoalGaugeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs),
    PGView<Home.GoalProgressData, GoalTileEvent> {

    override val events: Relay<GoalTileEvent> = PublishRelay.create()

    private val binding: HomeGoalGaugeBinding

    init {
        // The layout is attached to this view first, so that bind(this) below can find its child
        // views.
        inflate(R.layout.home_goal_gauge, true)
        binding = HomeGoalGaugeBinding.bind(this)
        Observable.merge<GoalTileEvent>(
            binding.goalSetButton.throttledClicks().map { GoalTileEvent.SetGoalClicked },
            binding.goalProgressGroup.throttledClicks().map { GoalTileEvent.GoalProgressClicked }
        ).subscribeForever(events)
    }

    override fun render(state: Home.GoalProgressData?) {
        with(binding) {
            // For any state exactly one of the button and the progress group is visible.
            goalSetButton.setVisible(state == null)
            goalProgressGroup.setVisible(state != null)
            state?.let {
                goalNameView.text = it.goalName
                // The same progress value drives both the bar and the translated percentage text.
                goalProgressBar.progress = it.progress
                goalProgressView.text = DI.translate(R.string.home_goal_progress, null, it.progress)
                goalTargetView.text = it.targetGoal
            }
        }
    }
}
