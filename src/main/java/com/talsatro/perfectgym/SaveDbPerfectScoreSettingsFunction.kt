/*
 * Forwards a DbPerfectScoreSettings value to PerfectGymDb.saveDbPerfectScoreSettings and returns
 * its Completable unchanged, so it fits a (DbPerfectScoreSettings) -> Completable slot.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPerfectScoreSettings
import com.talsatro.perfectgym.db.PerfectGymDb

import io.reactivex.Completable

class SaveDbPerfectScoreSettingsFunction(private val db: PerfectGymDb) : (DbPerfectScoreSettings) -> Completable {
    override operator fun invoke(settings: DbPerfectScoreSettings) = db.saveDbPerfectScoreSettings(settings)
}
