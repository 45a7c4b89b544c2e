/*
 * Exposes PerfectGymDb.loadDbTrainersInCompany as a (Long) -> Single function; companyId is passed
 * through unchecked and the db result returned unchanged.
 */
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbTrainer
import com.talsatro.perfectgym.db.PerfectGymDb

import io.reactivex.Single

class LoadDbTrainersInCompanyFunction(private val db: PerfectGymDb) : (Long) -> Single<List<DbTrainer>> {
    override operator fun invoke(companyId: Long) = db.loadDbTrainersInCompany(companyId)
}
