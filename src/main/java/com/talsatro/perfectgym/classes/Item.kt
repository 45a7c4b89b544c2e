package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.data.ClassesDetails
import org.threeten.bp.LocalDate

/**
 * A row of the classes list: a class, or the header of a day.
 */
sealed class Item {
    abstract val date: LocalDate
}

data class ClassesItem(val id: Long, val details: ClassesDetails) : Item() {
    override val date: LocalDate
        get() = details.date
}

data class DayItem(override val date: LocalDate, val dayOfWeek: String, val displayDate: String) : Item()
