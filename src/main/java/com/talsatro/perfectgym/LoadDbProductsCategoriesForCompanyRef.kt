/*
 * Turns loadDbProductsCategoriesForCompany into a one-argument function that takes a company id
 * and returns a Single list of DbProductCategory.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbProductCategory
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the (J) descriptor both reflect the single long companyId parameter.
 */
internal class LoadDbProductsCategoriesForCompanyRef(o: Any?) :
        FunctionReferenceImpl(1, o, PerfectGymDb::class.java, "loadDbProductsCategoriesForCompany", "loadDbProductsCategoriesForCompany(J)Lio/reactivex/Single;", 0), (Long) -> Single<List<DbProductCategory>> {

    /**
     * Forwards companyId unchanged to the database method.
     */
    override operator fun invoke(companyId: Long): Single<List<DbProductCategory>> = (receiver as PerfectGymDb).loadDbProductsCategoriesForCompany(companyId)

}
