/*
 * Forwards a DbRateAppDialogSettings value to PerfectGymDb.saveRateAppDialogSettings and returns
 * its Completable unchanged, so it fits a (DbRateAppDialogSettings) -> Completable slot.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbRateAppDialogSettings
import com.talsatro.perfectgym.db.PerfectGymDb

import io.reactivex.Completable

class SaveRateAppDialogSettingsFunction(private val db: PerfectGymDb) : (DbRateAppDialogSettings) -> Completable {
    override fun invoke(settings: DbRateAppDialogSettings) = db.saveRateAppDialogSettings(settings)
}
