/*
 * Shows the classes waiting for a rating as one multi-line text tile and sends each throttled
 * click as a Unit on events. render picks visibility from the tags and builds the text from a
 * title, the tags, the date and the club.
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
import com.talsatro.perfectgym.home.Home
import com.talsatro.perfectgym.util.setVisible
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toLocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * The classes waiting for a rating. HomeModel gives an item without tags when none waits, so that
 * hides the tile too.
 */
class ClassesRatingTile @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs),
    PGView<Home.RatingItem, Unit> {

    /**
     * Filled by the tile's own throttled clicks in init. Screens subscribe here to learn of taps.
     */
    override val events: Relay<Unit> = PublishRelay.create()

    init {
        throttledClicks().subscribeForever(events)
    }

    override fun render(state: Home.RatingItem?) {
        // A null state or an empty tag list hides the tile, but the text below is still set.
        setVisible(!state?.tags.isNullOrEmpty())
        // listOfNotNull drops a missing date or club, so no blank line is left. For example, with
        // no date the text has three lines. A null state clears the text.
        text = state?.run {
            listOfNotNull(
                DI.translate(R.string.home_rating_title),
                tags.joinToString { it.translatedTag(DI.translate) },
                date?.toLocalDateTime()?.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(DI.provideLocale())),
                clubName
            ).joinToString("\n")
        }
    }
}
