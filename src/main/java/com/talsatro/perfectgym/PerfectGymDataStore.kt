/*
 * Backs each setting with one key in the private "perfectgym" SharedPreferences file and a
 * BehaviorRelay that holds the value read at construction. Subscribers get the current value at
 * once and then every value passed to set. Preference is generic over read and write lambdas. The
 * fields build on it optional strings, optional longs, a comma-joined id list, a string set and an
 * enum name.
 */
package com.talsatro.perfectgym

import android.content.Context
import android.content.SharedPreferences
import com.jakewharton.rxrelay2.BehaviorRelay
import com.talsatro.perfectgym.data.Units
import com.talsatro.perfectgym.util.Optional
import com.talsatro.perfectgym.util.optional
import io.reactivex.Observable

/**
 * The values the app keeps between starts, each as a stream that starts with the stored value.
 */
class PerfectGymDataStore(context: Context) {

    class Preference<T : Any>(
        private val prefs: SharedPreferences,
        private val key: String,
        read: SharedPreferences.(String) -> T,
        private val write: SharedPreferences.Editor.(String, T) -> Unit
    ) {
        /**
         * The key is read only once, here, so changes made to the file other than through set
         * never reach valueS.
         */
        private val relay = BehaviorRelay.createDefault(prefs.read(key))

        val valueS: Observable<T>
            get() = relay

        fun set(value: T) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after sees the new value.
            prefs.edit().apply { write(key, value) }.apply()
            relay.accept(value)
        }
    }

    private val prefs = context.getSharedPreferences("perfectgym", Context.MODE_PRIVATE)

    private fun optionalString(key: String) =
        Preference(prefs, key, { getString(it, null).optional }, { k, v -> putString(k, v.value) })

    private fun optionalLong(key: String) =
        Preference(prefs, key, { (if (contains(it)) getLong(it, 0) else null).optional }, { k, v ->
            v.value?.let { putLong(k, it) } ?: remove(k)
        })

    val token: Preference<Optional<String>> = optionalString("token")
    val deviceTokenRegistrationId: Preference<Optional<String>> = optionalString("deviceTokenRegistrationId")
    val selectedClubsFilter: Preference<Optional<Long>> = optionalLong("selectedClubsFilter")
    /**
     * For example [3, 17] is stored as "3,17". An empty list is stored as "", which splits to one
     * empty piece that the filter drops, so it reads back as an empty list rather than an empty
     * Optional.
     */
    val selectedClubsIds: Preference<Optional<List<Long>>> = Preference(prefs, "selectedClubsIds",
        { getString(it, null)?.split(',')?.filter { id -> id.isNotEmpty() }?.map { id -> id.toLong() }.optional },
        { k, v -> putString(k, v.value?.joinToString(",")) })
    val selectedClubIdForShopping: Preference<Optional<Long>> = optionalLong("selectedClubIdForShopping")
    val selectedClubIdForTrainers: Preference<Optional<Long>> = optionalLong("selectedClubIdForTrainers")
    /**
     * A string set keeps no order, so the list reads back sorted, not in the order it was written;
     * duplicates collapse.
     */
    val selectedActivityTypes: Preference<List<String>> = Preference(prefs, "selectedActivityTypes",
        { getStringSet(it, emptySet())!!.sorted() }, { k, v -> putStringSet(k, v.toSet()) })
    /**
     * With no stored name the value is METRIC.
     */
    val units: Preference<Units> = Preference(prefs, "units",
        { Units.valueOf(getString(it, Units.METRIC.name)!!) }, { k, v -> putString(k, v.name) })
}
