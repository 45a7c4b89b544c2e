package com.talsatro.perfectgym.data

import org.threeten.bp.Instant

/**
 * Which classes to load. The default window is the widest there is, so ClassesFilter() selects every
 * stored class.
 */
data class ClassesFilter(
    val from: Instant = Instant.ofEpochMilli(Long.MIN_VALUE),
    val to: Instant = Instant.ofEpochMilli(Long.MAX_VALUE),
    val tag: DbClassesTag? = null,
    val selectedClubsIds: List<Long>? = null,
    val classesIds: List<Long>? = null
)
