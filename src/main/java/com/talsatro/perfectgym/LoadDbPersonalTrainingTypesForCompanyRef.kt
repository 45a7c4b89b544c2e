/*
 * Adapts loadDbPersonalTrainingTypesForCompany into a (Long) -> Single function, so a company id
 * selects which DbPersonalTrainingType list the bound PerfectGymDb returns.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbPersonalTrainingType
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The J in the descriptor is the JVM code for the primitive long companyId.
 */
internal class LoadDbPersonalTrainingTypesForCompanyRef(o: Any?) :
        FunctionReferenceImpl(1, o, PerfectGymDb::class.java, "loadDbPersonalTrainingTypesForCompany", "loadDbPersonalTrainingTypesForCompany(J)Lio/reactivex/Single;", 0), (Long) -> Single<List<DbPersonalTrainingType>> {

    /**
     * companyId is passed through as given; zero or negative ids are not checked here.
     */
    override operator fun invoke(companyId: Long): Single<List<DbPersonalTrainingType>> = (receiver as PerfectGymDb).loadDbPersonalTrainingTypesForCompany(companyId)

}
