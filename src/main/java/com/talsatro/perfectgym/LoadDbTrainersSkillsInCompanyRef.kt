/*
 * Adapts PerfectGymDb.loadDbTrainersSkillsInCompany to a (Long) -> Single function value bound to
 * one receiver. The receiver is checked as PerfectGymDb only when invoke runs, not when the
 * reference is built.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbTrainerSkill
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * o is kept as the bound receiver that invoke casts.
 */
internal class LoadDbTrainersSkillsInCompanyRef(o: Any?) :
        FunctionReferenceImpl(1, o, PerfectGymDb::class.java, "loadDbTrainersSkillsInCompany", "loadDbTrainersSkillsInCompany(J)Lio/reactivex/Single;", 0), (Long) -> Single<List<DbTrainerSkill>> {

    /**
     * companyId is forwarded unchanged. The name, descriptor and arity 1 above must all match
     * loadDbTrainersSkillsInCompany.
     */
    override operator fun invoke(companyId: Long): Single<List<DbTrainerSkill>> = (receiver as PerfectGymDb).loadDbTrainersSkillsInCompany(companyId)

}
