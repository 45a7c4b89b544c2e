/*
 * Turns loadDbContractCharges of the bound PerfectGymDb into a function value returning a Single
 * list of DbContractCharge.
 */
@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.talsatro.perfectgym

import com.talsatro.perfectgym.data.DbContractCharge
import com.talsatro.perfectgym.db.PerfectGymDb
import io.reactivex.Single
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadDbContractChargesRef(o: Any?) :
        FunctionReferenceImpl(0, o, PerfectGymDb::class.java, "loadDbContractCharges", "loadDbContractCharges()Lio/reactivex/Single;", 0), () -> Single<List<DbContractCharge>> {

    /**
     * Each call goes to the database method again and returns its Single.
     */
    override fun invoke(): Single<List<DbContractCharge>> = (receiver as PerfectGymDb).loadDbContractCharges()

}
