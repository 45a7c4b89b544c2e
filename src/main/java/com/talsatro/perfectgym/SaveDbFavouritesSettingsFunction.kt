/*
 * Hands a DbFavouritesSettings value to PerfectGymDb.saveDbFavouritesSettings unchanged and
 * returns its Completable, letting callers treat the save as a plain function.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbFavouritesSettings
import com.talsatro.perfectgym.db.PerfectGymDb

import io.reactivex.Completable

class SaveDbFavouritesSettingsFunction(private val db: PerfectGymDb) : (DbFavouritesSettings) -> Completable {
    override operator fun invoke(favouritesSettings: DbFavouritesSettings) = db.saveDbFavouritesSettings(favouritesSettings)
}
