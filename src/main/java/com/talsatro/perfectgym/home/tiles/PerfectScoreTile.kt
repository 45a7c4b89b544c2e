/*
 * Shows the month's score and level as one translated text and sends each throttled click as a
 * Unit on events. render sets only the text and never the tile's visibility.
 */
package com.talsatro.perfectgym.home.tiles

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks

/**
 * The score of the current month and its level. HomeScreen shows and hides it.
 */
class PerfectScoreTile @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs),
    PGView<PerfectScoreTile.State, Unit> {

    /**
     * levelType may be null. render passes an empty string in its place.
     */
    data class State(val score: Int, val levelType: String?)

    override val events: Relay<Unit> = PublishRelay.create()

    init {
        throttledClicks().subscribeForever(events)
    }

    override fun render(state: State?) {
        // A null state clears the text but leaves the tile's visibility as it was.
        text = state?.let { DI.translate(R.string.home_perfect_score, null, it.score, it.levelType.orEmpty()) }
    }
}
