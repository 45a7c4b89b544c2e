/*
 * Forwards a DbClassReminderDialogSettings value to PerfectGymDb.saveDbClassReminderSettings and
 * returns its Completable, so this object can stand in for a matching lambda.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbClassReminderDialogSettings
import com.talsatro.perfectgym.db.PerfectGymDb

import io.reactivex.Completable

class SaveDbClassReminderSettingsFunction(private val db: PerfectGymDb) : (DbClassReminderDialogSettings) -> Completable {
    override operator fun invoke(settings: DbClassReminderDialogSettings) = db.saveDbClassReminderSettings(settings)
}
