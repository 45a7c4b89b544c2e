/*
 * Room type converters that store an Instant as epoch milliseconds and a LocalDate as an epoch day
 * count, so 1970-01-02 becomes 1; null maps to null both ways.
 */
package com.talsatro.perfectgym.db

import androidx.room.TypeConverter
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate

class Converters {
    @TypeConverter
    fun fromInstant(instant: Instant?): Long? = instant?.toEpochMilli()

    @TypeConverter
    fun toInstant(millis: Long?): Instant? = millis?.let { Instant.ofEpochMilli(it) }

    @TypeConverter
    fun fromLocalDate(date: LocalDate?): Long? = date?.toEpochDay()

    @TypeConverter
    fun toLocalDate(epochDay: Long?): LocalDate? = epochDay?.let { LocalDate.ofEpochDay(it) }
}
