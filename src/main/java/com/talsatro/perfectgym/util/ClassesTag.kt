package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.R

/**
 * The kinds of classes the app knows by name; any other name is OTHER.
 */
enum class ClassesTag(private val titleId: Int) {
    YOGA(R.string.classes_tag_yoga),
    PILATES(R.string.classes_tag_pilates),
    CYCLING(R.string.classes_tag_cycling),
    CROSSFIT(R.string.classes_tag_crossfit),
    OTHER(R.string.classes_tag_other);

    fun translatedTag(translate: (Int) -> String): String = translate(titleId)

    companion object {
        fun getTag(name: String): ClassesTag = values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: OTHER
    }
}
