/*
 * Shows the member's home club as a text tile and sends each throttled click as a Unit on events.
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
import com.talsatro.perfectgym.data.HomeClubInfo
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks

class HomeClubTile @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs),
    PGView<HomeClubInfo, Unit> {

    override val events: Relay<Unit> = PublishRelay.create()

    init {
        throttledClicks().subscribeForever(events)
    }

    override fun render(state: HomeClubInfo?) {
        // A null club hides the tile, and the next line clears its text.
        setVisible(state != null)
        // The title, name and address go on separate lines. Any null part is left out without a
        // blank line, so a club with no address gives two lines.
        text = state?.let { listOfNotNull(DI.translate(R.string.home_club_title), it.name, it.address).joinToString("\n") }
    }
}
