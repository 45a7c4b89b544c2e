/*
 * A text tile whose only state is whether referrals are on. render shows or hides it and never
 * touches its text, and each throttled click goes out as a Unit on events.
 */
package com.talsatro.perfectgym.home.tiles

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.util.orFalse
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks

class ReferralsTile @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs),
    PGView<ReferralsTile.State, Unit> {

    data class State(val isReferralsEnable: Boolean)

    override val events: Relay<Unit> = PublishRelay.create()

    init {
        throttledClicks().subscribeForever(events)
    }

    override fun render(state: State?) {
        // A null state counts as disabled, so the tile stays hidden until a state turns it on.
        setVisible(state?.isReferralsEnable.orFalse())
    }
}
