package com.talsatro.perfectgym.classes

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

data class CalendarItem(
    val localDate: LocalDate,
    val dayOfWeek: String,
    val dayOfMonth: String,
    var isSelected: Boolean,
    val hasClasses: Boolean,
    val hasBookedClasses: Boolean
) {
    /**
     * The start of the day and the start of the next one.
     */
    fun getDayLimits(): Pair<LocalDateTime, LocalDateTime> =
        localDate.atStartOfDay() to localDate.plusDays(1).atStartOfDay()
}

/**
 * Start included, end excluded.
 */
fun LocalDateTime.isBetween(start: LocalDateTime, end: LocalDateTime): Boolean = !isBefore(start) && isBefore(end)
